/*
 * Runtime type annotation whose @Component meta-annotation makes Spring component scanning
 * register each annotated class as a bean.
 */
package com.dc.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Validator标签，用于标记一个Bean是用于校验用途
 */

@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Component
public @interface JsictValidator {
	// Spring reads this as the bean name; empty means a generated name.
	String value() default "";
}
