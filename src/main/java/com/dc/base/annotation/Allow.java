package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 检查权限注解
 * 
 * 作用目标：Method、Field
 * 
 * 描述：用于标注属性、方法是否拥有权限进行访问、操作
 * 
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
@Deprecated
public @interface Allow {
    /**
     * 权力照编码
     * 
     * @return
     */
    String permissionCode() default "";
}
