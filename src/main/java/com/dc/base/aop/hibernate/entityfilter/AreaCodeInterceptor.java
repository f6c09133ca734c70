/*
 * Adds an area-code LIKE condition for the signed-in user to an entity query filter.
 * doDataAccessIntercept first asks isCanIntercept, which checks thread-local refusal flags, then
 * the base class's cached field lookup, then the DataAccessControlAble annotation. It always
 * returns true, so a chain moves on to its next interceptor.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.annotation.AccessControlType;
import com.dc.base.annotation.DataAccessControlAble;
import com.dc.base.aop.AopConsts;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.Op;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SecurityConsts;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.lang.annotation.Annotation;

/**
 * 地域过滤器
 *
 */
public class AreaCodeInterceptor extends BaseEntityFilterInterceptor {


    public static final String AREA_CODE = "areacode";


    public AreaCodeInterceptor() {
        this.setFieldName(AREA_CODE);
    }

    @Override
    public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {

        //判断是否能进行拦截
        if (!this.isCanIntercept(entityClass, this.getFieldName())) {
            return true;
        }
        //判断条件是否已经存在
        if (ef.isFilterExist(this.getFieldName())) {
            return true;
        }

        //获取用户
        IDcUser user = SpringSecurityUtils.getUser();
        // No signed-in user, or a user whose area code equals AopConsts.SPECIAL_AREACODE, gets no
        // area condition at all.
        if (user != null && !AopConsts.SPECIAL_AREACODE.equals(user.getAreaCode())) {

            // With alias "t" the condition targets "t.areacode"; with no alias it targets
            // "areacode".
            String filterName = StringUtils.isNullString(ef.getAlias()) ? this.getFieldName() : ef.getAlias() + "." + this.getFieldName();
            //类型为-1的用户不加地域过滤
            if (!SecurityConsts.EMPLOPYEE_TYPE.equals(user.getType())) {
                ef.addFilter(filterName, Op.LIKE, user.getAreaCode());
            }
        }
        return true;
    }

    /**
     * The thread-local flags are checked before the cache, so a refusal for one call is never
     * stored and later calls are judged afresh.
     */
    @Override
    protected boolean isCanIntercept(Class entityClass, String fieldName) {
        //先判断控制符
        Object refuseDataAccess = ThreadLocalContext
                .getAttribute(AopConsts.REFUSE_DATA_ACCESS);
        Object refuseDataAccessAreacode = ThreadLocalContext
                .getAttribute(AopConsts.REFUSE_DATA_ACCESS_AREACODE);
        if (refuseDataAccess != null || refuseDataAccessAreacode != null) {
            return false;
        }
        //判断是否需要进行拦截的标识
        boolean isCanIntercept = super.isCanIntercept(entityClass, fieldName);

        if (isCanIntercept) {
            //如果需要拦截，那么判断该类是否设置了不拦截标识
            Annotation an = entityClass.getAnnotation(DataAccessControlAble.class);
            // Only an annotation with controlAble true and control type AREA_CODE or ALL lets
            // filtering go ahead.
            if (an != null) {
                DataAccessControlAble dataAccessControlAble = (DataAccessControlAble) an;
                if (dataAccessControlAble.controlAble()) {
                    if (dataAccessControlAble.controlType() == AccessControlType.AREA_CODE ||
                            dataAccessControlAble.controlType() == AccessControlType.ALL) {
                        return true;
                    } else {
                        // Storing false makes the base class answer false from its cache next
                        // time, without the reflection lookup.
                        this.cacheClassMap.put(entityClass, false);
                        return false;
                    }
                } else {
                    this.cacheClassMap.put(entityClass, false);
                    return false;
                }
            }
        }
        // Reached when the class lacks the field or has no DataAccessControlAble annotation, so
        // the field alone never enables filtering; this path leaves the cache as it was.
        return false;
    }


}
