package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 操作日志注解
 *
 * 作用目标：Field,Class
 *
 * 描述：用于实体中某个字段被操作，如insert/update/delete操作时将操作日志存入数据库
 *
 */
@Target({ ElementType.FIELD, ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface OperateLogAnnotation {
    /**
     * 操作类型，默认枚举ALL(All MODIFY )
     * 
     * @see com.dc.base.annotation.LogType
     * @return
     */
    LogType[] logType() default LogType.WHEN_ALL;

    /**
     * 属性名称
     * 
     * @return
     */
    String property() default "";
}
