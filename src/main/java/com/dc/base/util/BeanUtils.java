/*
 * Reads, writes and copies bean properties by reflection, trying public getX/setX accessors first
 * and falling back to direct field access. setFieldValue and copyProperties pass values through
 * convertValue, which turns text and other values into the numeric, boolean or Date type the
 * target expects. Errors inside accessor or field access are logged at debug level and swallowed,
 * so callers get null or an unchanged target. The one exception that reaches the caller is
 * NoSuchFieldException, thrown when the field cannot be found.
 */
package com.dc.base.util;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.PropertyUtilsBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.ReflectionUtils;

/**
 * BeanUtils 关键信息的快捷接口
 * 
 */

public class BeanUtils {

	private static final Log LOG = LogFactory.getLog(BeanUtils.class);

	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private BeanUtils() {
		super();
	}

	/**
	 * 从target中读取fName的内容
	 * 
	 * @param target
	 * @param fName
	 * @return
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("rawtypes")
	public static Object getValue(Object target, String fName) throws NoSuchFieldException {
		// A null target, or a name that StringUtils.isNullString rejects, yields null before any
		// reflection is done.
		if (target == null || StringUtils.isNullString(fName)) {
			return null;
		}
		// A trailing "[]" is stripped, so "ids[]" is looked up as "ids".
		if (fName.endsWith("[]")) {
			fName = fName.substring(0, fName.length() - 2);
		}
		try {
			// 尝试通过get方法取对象的值
			Class clazz = target.getClass();
			// getMethod sees only public methods, inherited ones included; the name "userName"
			// becomes "getUserName".
			Method method = clazz.getMethod("get" + StringUtils.upperFirstChar(fName));
			if (!Modifier.isPublic((method.getModifiers()))) {
				method.setAccessible(true);
			}
			return method.invoke(target);
		} catch (Exception ex) {
			// Any failure lands here, whether the getter is missing or the getter itself throws,
			// and the value is then read from the field.
			LOG.debug("there is no get method for" + fName, ex);
			// getDeclaredField searches only the runtime class, not its superclasses, so an
			// inherited field without a public getter raises NoSuchFieldException to the caller.
			Field field = target.getClass().getDeclaredField(fName);
			try {
				if (!Modifier.isPublic((field.getModifiers()))) {
					field.setAccessible(true);
				}
				return field.get(target);
			} catch (Exception fe) {
				LOG.debug("get value faild", fe);
				// Null here can mean either that the field holds null or that it could not be
				// read.
				return null;
			}
		}
	}

	/**
	 * 为fName指定的实例域赋值
	 * 
	 * @param target
	 * @param fName
	 * @param fValue
	 * @throws NoSuchFieldException
	 */
	@SuppressWarnings("rawtypes")
	public static void setFieldValue(Object target, String fName, Object fValue) throws NoSuchFieldException {
		if (target == null || StringUtils.isNullString(fName)) {
			return;
		}
		if (fName.endsWith("[]")) {
			fName = fName.substring(0, fName.length() - 2);
		}
		// The field must exist on the runtime class or a superclass even when a setter exists,
		// since its type picks the setter signature and drives conversion.
		Field field = ReflectionUtils.findField(target.getClass(), fName);
		if (field == null) {
			throw new NoSuchFieldException(fName);
		}
		// The field type decides both whether the value is converted and which setter signature is
		// looked up.
		Class fType = field.getType();
		// Only simple types are converted: the String "12" bound for an int field becomes Integer
		// 12 before the setter is called.
		if ((fValue != null) && ClassUtils.isSimpleType(fType)) {
			fValue = BeanUtils.convertValue(fType, fValue);
		}
		try {
			// 尝试通过set方法设置对象的值
			Class clazz = target.getClass();
			// The setter must take exactly the field's declared type, so a setX(Object) for an int
			// field is not found and the field is written directly.
			Method method = clazz.getMethod("set" + StringUtils.upperFirstChar(fName), fType);
			if (!Modifier.isPublic((method.getModifiers()))) {
				method.setAccessible(true);
			}
			method.invoke(target, fValue);
		} catch (Exception ex) {
			LOG.debug("there is no set method for" + ex);
			// If writing the field also fails, the error is only logged and the method returns
			// normally with the target unchanged.
			try {
				if (!Modifier.isPublic((field.getModifiers()))) {
					field.setAccessible(true);
				}
				field.set(target, fValue);
			} catch (Exception fe) {
				LOG.debug("set value faild", fe);
			}
		}
	}

	/**
	 * 转换fValue的类型到fType
	 * 
	 * @param fType
	 *            目标类型
	 * @param fValue
	 *            要转换的值
	 * @return 转换后的值
	 */
	@SuppressWarnings("rawtypes")
	public static Object convertValue(Class fType, Object fValue) {
		// Null stays null for every target type.
		if (fValue == null) {
			return null;
		}
		// Example: fType int.class and fValue Long 5 is not an Integer, but "5" passes isInteger,
		// so Integer 5 is returned. Text that fails the check falls through and is returned
		// unchanged.
		if (int.class.isAssignableFrom(fType) || Integer.class.isAssignableFrom(fType)) {
			if (int.class.isAssignableFrom(fValue.getClass()) || Integer.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			if (StringUtils.isInteger(fValue.toString())) {
				return Integer.parseInt(fValue.toString());
			}
		} else if (short.class.isAssignableFrom(fType) || Short.class.isAssignableFrom(fType)) {
			if (short.class.isAssignableFrom(fValue.getClass()) || Short.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			if (StringUtils.isShort(fValue.toString())) {
				return Short.parseShort(fValue.toString());
			}
		} else if (long.class.isAssignableFrom(fType) || Long.class.isAssignableFrom(fType)) {
			if (long.class.isAssignableFrom(fValue.getClass()) || Long.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			if (StringUtils.isLong(fValue.toString())) {
				return Long.parseLong(fValue.toString());
			}
		} else if (double.class.isAssignableFrom(fType) || Double.class.isAssignableFrom(fType)) {
			if (double.class.isAssignableFrom(fValue.getClass()) || Double.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			if (StringUtils.isDouble(fValue.toString())) {
				return Double.parseDouble(fValue.toString());
			}
		} else if (float.class.isAssignableFrom(fType) || Float.class.isAssignableFrom(fType)) {
			if (float.class.isAssignableFrom(fValue.getClass()) || Float.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			if (StringUtils.isFloat(fValue.toString())) {
				return Float.parseFloat(fValue.toString());
			}
		} else if (boolean.class.isAssignableFrom(fType) || Boolean.class.isAssignableFrom(fType)) {
			if (boolean.class.isAssignableFrom(fValue.getClass()) || Boolean.class.isAssignableFrom(fValue.getClass())) {
				return fValue;
			}
			// Any non-Boolean value other than "true" in any letter case, such as "yes" or "1",
			// becomes false.
			if ("true".equalsIgnoreCase(fValue.toString())) {
				return true;
			} else {
				return false;
			}
		} else if (Date.class.isAssignableFrom(fType)) {
			if (!(fValue instanceof Date)) {
				// Patterns run from most to least precise, and each later one is tried only after
				// the earlier gave null. The result is null if all three give null.
				Date d = DcDateUtils.toDate(fValue.toString(), "yyyy-MM-dd HH:mm:ss");
				if (d == null) {
					d = DcDateUtils.toDate(fValue.toString(), "yyyy-MM-dd HH:mm");
				}
				if (d == null) {
					d = DcDateUtils.toDate(fValue.toString(), "yyyy-MM-dd");
				}
				return d;
			}
		}

		// Types with no branch, such as String or BigDecimal, come back as given.
		return fValue;
	}

	/**
	 * 拷贝属性
	 * 
	 * @param dest
	 *            目标对象
	 * @param orig
	 *            对象来源
	 */
	public static void copyProperties(Object dest, Object orig) {
		if (dest == null) {
			throw new IllegalArgumentException("No destination bean specified");
		}
		if (orig == null) {
			throw new IllegalArgumentException("No origin bean specified");
		}
		PropertyUtilsBean pub = BeanUtilsBean.getInstance().getPropertyUtils();
		PropertyDescriptor[] origDescriptors = pub.getPropertyDescriptors(orig);
		// The loop walks the origin's properties, and a name is copied only when it is readable on
		// orig and writable on dest.
		for (int i = 0; i < origDescriptors.length; i++) {
			String name = origDescriptors[i].getName();
			if (pub.isReadable(orig, name) && pub.isWriteable(dest, name)) {
				try {
					Object value = null;
					@SuppressWarnings("rawtypes")
					Class targetClass = pub.getPropertyType(dest, name);
					@SuppressWarnings("rawtypes")
					Class origClass = pub.getPropertyType(orig, name);
					// A Date destination receives the origin value through convertValue, so a
					// String source in "yyyy-MM-dd" form becomes a Date.
					if (Date.class.isAssignableFrom(targetClass)) {
						value = BeanUtils.convertValue(Date.class, pub.getSimpleProperty(orig, name));
					} else if (Date.class.isAssignableFrom(origClass) && !Date.class.isAssignableFrom(targetClass)) {
						continue;
					} else {
						value = pub.getSimpleProperty(orig, name);
					}

					// Null values are not written, so the destination keeps what it already holds.
					if (value != null) {
						pub.setSimpleProperty(dest, name, value);
					}
				} catch (Exception e) {
					// A failure on one property is logged and the loop carries on with the next.
					if (LOG.isDebugEnabled()) {
						LOG.debug("Error writing" + " to '" + name + "' on class '" + dest.getClass() + "'", e);
					}
				}
			}
		}

	}
}
