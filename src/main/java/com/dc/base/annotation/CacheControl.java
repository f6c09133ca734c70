package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 缓存集合控制注解
 * 
 * 作用目标：Method，Class
 * 
 * 描述：控制缓存键值,用于清除或者加入缓存
 * 
 * <br/>
 * add与remove注意 当controlType的值为CACHE_ADD的时候,controlKey未定义时，自动由 类名.方法名.参数名组成
 * <b>controlType的值为CACHE_REMOVE的时候，controlKey
 * 代表的是类名，该类名下带有CacheControl注解的所有方法在缓存中添加的对象都将被清空 <br/>>
 * <b>refuseAccessControl属性表示本次方法执行的返回结果是否需要进行权限过滤，true代表将被拒绝，false代表不拒绝。
 * <br/>
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface CacheControl {

	/**
	 * 缓存增加
	 */
	static final String CACHE_ADD = "add";

	/**
	 * 缓存清空
	 */
	static final String CACHE_REMOVE = "remove";

	/**
	 * 请求缓存机制 CACHE_ADD 添加 CACHE_REMOVE 删除
	 * 
	 * @return
	 */
	String controlType() default CACHE_ADD;

	/**
	 * 缓存参数名-请根据controlType属性进行定义
	 * 
	 * @return
	 */
	String controlKey() default "";

	/**
	 * 是否需要过滤
	 * 
	 * @return
	 */
	boolean refuseAccessControl() default false;

	/**
	 * 是否需要启用查询缓存
	 * 
	 * @return
	 */
	boolean useQueryCache() default true;
}
