/*
 * Validators report through supports whether they apply to a service.
 */
package com.dc.base.core.validator;

import com.dc.base.core.business.IBaseService;

public interface IBaseValidator {
    boolean supports(final IBaseService service);
}
