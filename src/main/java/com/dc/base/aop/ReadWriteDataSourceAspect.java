package com.dc.base.aop;

import com.dc.base.util.ThreadLocalContext;

import java.lang.reflect.Method;

import org.apache.commons.lang.StringUtils;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * 读取写入数据源(基于AOP机制切换数据源)
 *
 * 
 */
public class ReadWriteDataSourceAspect implements MethodBeforeAdvice {
    @Override
    public void before(Method method, Object[] args, Object target)
            throws Throwable {
        String contextValue = (String) ThreadLocalContext
                .getAttribute("CURRENT_DATASOURCE");
        Transactional transactional = method
                .getAnnotation(Transactional.class);
        // If a data source is already chosen on this thread and the method joins a transaction that
        // is active on it, the choice made by the outer call is kept.
        if (StringUtils.isNotEmpty(contextValue) && transactional != null
                && transactional.propagation() != Propagation.REQUIRES_NEW
                && TransactionSynchronizationManager.isActualTransactionActive()) {
            // 如果有事务，并不要求产生新事务，则沿用原来状态
            return;
        }
        // 如果没有事务标注或有事务，但要求产生新事务
        // 那么在方法被调用时切换数据源状态
        boolean readonly = transactional == null ? true : transactional
                .readOnly();
        // No @Transactional means READ; otherwise readOnly picks READ or WRITE.
        ThreadLocalContext.setAttribute("CURRENT_DATASOURCE",
                readonly ? "READ" : "WRITE");
    }
}
