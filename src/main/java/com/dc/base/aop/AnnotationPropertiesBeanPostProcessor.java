package com.dc.base.aop;

import com.dc.base.util.BeanUtils;
import com.dc.base.util.ClassUtils;

import java.lang.reflect.Field;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.util.ReflectionUtils;

/**
 * 将 java属性properties设置值进自定义properties注解属性
 * 
 * <pre>
 * <code>
@Properties(name = "db.conn.method")
private String metName;
</code>
 * </pre>
 */
public class AnnotationPropertiesBeanPostProcessor extends PropertyPlaceholderConfigurer implements BeanPostProcessor,
		InitializingBean {

	private static transient Log logger = LogFactory.getLog(AnnotationPropertiesBeanPostProcessor.class);

	private Properties pros;

	private Class[] enableClassList = new Class[] { String.class };

	/**
	 * set the enabled class list
	 * 
	 * @param enableClassList
	 *            the enableClassList to set
	 */
	public void setEnableClassList(Class[] enableClassList) {
		this.enableClassList = enableClassList;
	}

	/**
	 * 字段值设置
	 */
	public Object postProcessAfterInitialization(final Object bean, final String beanName) throws BeansException {
		// Runs after the bean's own initialisation, so values set here overwrite whatever its init
		// code put into @Properties fields; the same bean instance is always returned.
		handlePropertiesAnnotatedBean(bean, bean.getClass(), beanName);
		return bean;
	}

	/**
	 * handle annotated fields of the bean, including those declared in its super classes
	 * 
	 * @param bean
	 *            the bean object
	 * @param asClass
	 *            the class
	 * @param beanName
	 * @throws SecurityException
	 */
	private void handlePropertiesAnnotatedBean(final Object bean, final Class asClass, final String beanName) throws SecurityException {
		// Superclasses are handled first, so fields declared anywhere in the hierarchy are filled,
		// root class first.
		if (asClass.getSuperclass() != null) {
			handlePropertiesAnnotatedBean(bean, asClass.getSuperclass(), beanName);
		}
		final Field[] fields = asClass.getDeclaredFields();
		for (final Field field : fields) {
			// Only fields whose type ClassUtils.isSimpleType accepts, or that enableClassList
			// names, are filled; other annotated fields are skipped silently.
			if (field.isAnnotationPresent(com.dc.base.annotation.Properties.class) && filterType(field.getType())) {
				try {
					ReflectionUtils.makeAccessible(field);
					final com.dc.base.annotation.Properties p = field.getAnnotation(com.dc.base.annotation.Properties.class);
					// An absent key falls back to defaultValue; an absent key with the empty
					// default is no value, so the field is left alone.
					Object value = pros.getProperty(p.name()) == null && p.defaultValue().isEmpty() ? null
							: BeanUtils.convertValue(field.getType(), pros.getProperty(p.name(), p.defaultValue()));
					if (value != null) {
						field.set(bean, value);
					} else if (p.required()) {
						// This exception passes the catch below, so a missing required property
						// stops bean creation.
						throw new BeanInitializationException("The field:" + field.getName() + " of Bean:" + beanName + " if required!! ");

					}
				} catch (BeanInitializationException e) {
					throw e;
				} catch (Exception e) {
					logger.error("Set properties for the field：" + field.getName() + " error!!", e);
				}

			}
		}
	}

	/**
	 * whether the class type is a simple type
	 * 
	 * @param clz
	 *            the class type
	 * @return boolean
	 */
	private boolean filterType(Class<?> clz) {
		if (ClassUtils.isSimpleType(clz) || ArrayUtils.contains(enableClassList, clz)) {
			return true;
		}else{
			return false;
		}
	}

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// pros stays null until this runs, so postProcessAfterInitialization and getProperties
		// depend on afterPropertiesSet having run first.
		pros = mergeProperties();
	}

	/**
	 * 获取指定键的属性值
	 * 
	 * @param key
	 * @return
	 */
	public String getProperties(String key) {

		return pros.getProperty(key);
	}

}
