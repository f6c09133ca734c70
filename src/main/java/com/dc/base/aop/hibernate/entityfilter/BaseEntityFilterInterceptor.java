/*
 * Base for interceptors that add one named field condition to an EntityFilter. Subclasses set the
 * field name and call isCanIntercept to decide per entity class, and results go into a concurrent
 * map that subclasses may also write.
 */
package com.dc.base.aop.hibernate.entityfilter;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IEntityFilterInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.ReflectionUtils;

/**
 * 数据过滤拦截器的抽象类
 *
 */
public abstract class BaseEntityFilterInterceptor implements IEntityFilterInterceptor
{

    /**
     * 缓存该类中的字段信息,提升对该类的操作性能
     */
    protected Map<Class,Boolean> cacheClassMap = new ConcurrentHashMap<Class, Boolean>();


    private String fieldName;

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }


    public String getFieldName()
    {
        return fieldName;
    }

    @Override
    public boolean doDataAccessIntercept(EntityFilter ef, Class entityClass)
    {
        // Returning false makes EntityFilterInterceptorChain stop at this interceptor.
        return false;
    }

    /**
     * 是否能进行拦截<br>
     * 如果对该实体类已经进行判断过,那么从缓存中取出
     * @param entityClass
     * @param fieldName
     * @return boolean
     */
    protected boolean isCanIntercept(Class entityClass, String fieldName)
    {

        //从缓存中判断
        if (this.cacheClassMap.containsKey(entityClass))
        {
            // Cached entries include false values that subclasses store, so a class once rejected
            // stays rejected for this interceptor instance.
            return this.cacheClassMap.get(entityClass);
        }

        boolean isNeedIntercept = false;

        try
        {
            // 判断该实体类或其父类是否声明了该字段
            isNeedIntercept = ReflectionUtils.findField(entityClass, fieldName) != null;
            this.cacheClassMap.put(entityClass, isNeedIntercept);
        }
        catch (Exception e)
        {
            // A lookup that throws is cached as false and is not retried.
            this.cacheClassMap.put(entityClass, false);
            isNeedIntercept = false;
        }

        return isNeedIntercept;
    }

}
