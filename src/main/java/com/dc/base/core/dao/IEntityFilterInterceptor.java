/*
 * Declares a hook that receives an EntityFilter and an entity class and answers with a boolean.
 */
package com.dc.base.core.dao;

public interface IEntityFilterInterceptor {

	public boolean doDataAccessIntercept(EntityFilter entityFilter, Class clazz);
}
