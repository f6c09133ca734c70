/*
 * Runs a configured list of entity filter interceptors over one EntityFilter in list order,
 * stopping at the first one that returns false.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IEntityFilterInterceptor;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * 区域数据过滤处理拦截链
 *
 */
public class EntityFilterInterceptorChain implements IEntityFilterInterceptor {
    private static final Log LOG = LogFactory
            .getLog(EntityFilterInterceptorChain.class);

    /**
     * Injected and required; a null list ends in an exception that doDataAccessIntercept catches
     * and logs.
     */
    private List<IEntityFilterInterceptor> chain;


    @Required
    public void setChain(List<IEntityFilterInterceptor> chain) {
        this.chain = chain;
    }

    @Override
    public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass) {
        try {
            for (IEntityFilterInterceptor interceptor : this.chain) {
                //如果返回值为false，那么不继续执行了
                if (!interceptor.doDataAccessIntercept(ef, entityClass)) {
                    break;
                }
            }
        } catch (Exception e) {
            // An exception in any interceptor is logged and swallowed, and the interceptors after
            // it do not run.
            LOG.error("对EntityFilter进行处理过程中发生了异常!", e);
        }
        // Always true, so a chain nested inside another never stops the outer one.
        return true;
    }
}
