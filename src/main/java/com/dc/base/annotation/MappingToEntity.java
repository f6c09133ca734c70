package com.dc.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 映射到领域模型标签，当用于模型属性时标识该本层的属性映射到entity层的那个属性上，entityClass无效 ；
 * 当用于模型时标识该层映射到哪一个entityClass的属性
 */
@Target({ ElementType.TYPE ,ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface MappingToEntity {
	/**
	 * 领域模型包括包路径信息
	 * 
	 * @return
	 */
	String entityClass();
}
