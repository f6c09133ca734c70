/*
 * Package-private EntityFilter subclass with no members, created when no thread-local filter
 * exists.
 */
package com.dc.base.core.business;

import com.dc.base.core.dao.EntityFilter;

class EntityFilterProxy extends EntityFilter {
}
