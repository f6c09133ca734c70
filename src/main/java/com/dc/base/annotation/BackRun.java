package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 后台运行注解
 * 
 * 作用目标：Method、Field
 * 
 * 描述：用于标注某个方法执行在一个单独的线程内，与主流程同时进行
 * 
 */
@Target({ ElementType.FIELD, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface BackRun {

	/**
	 * 默认事务名
	 */
	static final String DEFAULT = "default";

	/**
	 * 该方法运行时采用的事务管理器名称(<b>所有的事务名称定义在applicationContext.xml中，参考如下：</b>)
	 * <p>
	 * {@code<entry key="default" value-ref="DataCollectManager" />}
	 * </p>
	 * 
	 * @return 事务名
	 */
	String transactionManager() default DEFAULT;

	/**
	 * 是否需要事务支持
	 * 
	 * @return true表示需要事务支持,false表示不需要
	 */
	boolean needTransaction() default true;
}
