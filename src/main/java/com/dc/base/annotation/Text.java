/*
 * Runtime annotation on fields or methods carrying a label, an optional format and a convert flag,
 * all read by reflection.
 */
package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 属性标注注解，用于在导入是标示出该属性是用来什么作用，如：年龄，性别等
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
public @interface Text {
	String label() default "";

	String format() default "";

	boolean convert() default true;
}
