/*
 * Runtime field annotation giving the filter name and the Op comparison under which a field joins
 * generated criteria queries. An empty filterName means the name comes from the property path, and
 * op defaults to Op.EQUAL.
 */
package com.dc.base.annotation;

import com.dc.base.core.dao.Op;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
/**
 * 查询过滤器注解
 * 
 *  作用目标：Field
 *  
 *  描述：用于标注实体中的某字段用于CRITERIA查询过滤器构成，没有设置该注释方法的字段在生成Filter基类中依然存在，但不参与构造查询器
 *
 */
public @interface SearchFilter{
		
		/**
		 * 查询过滤器的名称，如果设置过滤器名字，请从字典表中进行选择，否则生生成的Filter名不带任何_
		 * 	如果设置为""表示由属性名生成，如"通讯地址.省份"生成：COMMUNICATIONADRESS_PROVINCE
		 */
		String filterName() default "";
		
		/**
		 * 采用操作符进行过滤
		 */
		Op op() default Op.EQUAL;

}
