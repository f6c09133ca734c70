package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 访问控制使能注解
 * 
 * 作用目标：Method，Class
 * 
 * 描述：用于标注该类、接口、方法是否需要进行权限过滤 <br/>
 * controlAble说明 ：value值未false代表不需要控制,true代表需要进行权限过滤 <br/>
 * controlType说明：采用哪种控制方式
 * <p>
 * AreaCodeAccessControl：根据行政区划进行过滤 DataOrgAccessControl：根据采集机构进行过滤
 * NullAccessControl：根据空进行过滤，这种情况进行展开后返回数据必定为空 ownerFieldName：权限维度为人时,拥有者的属性名称，默认值为空表示没有
 * orgCodeFieldName：权限维度为数据时，表的字段属性名称，默认值为空 表示没有
 * </p>
 */
@Target({ ElementType.TYPE, ElementType.METHOD })
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface DataAccessControlAble {

	// Plain string constant "null" exposed to code that reads this annotation.
	static final String NULL = "null";

	/**
	 * 本次操作是否需要进行权限控制 true 是 false 否
	 * 
	 * @return
	 */
	boolean controlAble() default true;

	/**
	 * 控制方式 控制方式分为行政区划控制{@link AreaCodeAccessControl}
	 * 采集单位控制{@link DataOrgAccessControl}
	 * 
	 * @see com.dc.base.annotation.AccessControlType
	 * @return
	 */
	AccessControlType controlType() default AccessControlType.ALL;

	/**
	 * 权限维度为人时,拥有者(User对象)的属性名称 默认值为空，表示没有该维度
	 * 
	 * @return
	 */
	String ownerFieldName() default "";

	/**
	 * 需要控制的采集机构属性名称 默认值为空 表示没有该维度
	 * 
	 * @return
	 */
	String orgCodeFieldName() default "";
}
