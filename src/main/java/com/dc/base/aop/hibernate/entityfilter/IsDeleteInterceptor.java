/*
 * Adds a deletion-flag condition on the is-delete field to an EntityFilter, when the filter asks
 * for it and the entity class has that field.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.aop.hibernate.InsertDataInterceptor;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.StringUtils;

/**
 * 数据删除标识过滤器
 *
 */
public class IsDeleteInterceptor extends BaseEntityFilterInterceptor {

    public IsDeleteInterceptor() {
        this.setFieldName(InsertDataInterceptor.IS_DELETE);
    }

    @Override
    public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
        // The filter opts in through its auto delete flag; when the flag is off, no condition is
        // added.
        if (!ef.isAutoDeleteFlag()) {
            return true;
        }
        //判断是否能进行拦截
        if (!this.isCanIntercept(entityClass, this.getFieldName())) {
            return true;
        }
        //判断条件是否已经存在
        if (ef.isFilterExist(this.getFieldName())) {
            return true;
        }

        String filterName = StringUtils.isNullString(ef.getAlias()) ? this
                .getFieldName() : ef.getAlias() + "." + this.getFieldName();

        // Uses the two-argument addFilter, so the operator is whatever EntityFilter applies by
        // default.
        ef.addFilter(filterName, "9901");

        return true;
    }
}
