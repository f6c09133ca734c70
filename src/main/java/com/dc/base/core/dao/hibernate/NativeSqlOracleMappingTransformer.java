/*
 * Maps each row of a native SQL query onto a new bean of resultClass. The constructor indexes
 * every writable property once, under its name with underscores removed and lower-cased.
 * transformTuple normalizes each column alias the same way, converts the cell to the setter's type
 * and calls the setter. Columns with no matching property, and null cells, are skipped, so those
 * properties keep their defaults. transformList returns the list as is, and any reflection failure
 * surfaces as HibernateException.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.util.BeanUtils;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.HibernateException;
import org.hibernate.transform.ResultTransformer;

/**
 * 原生SQL结果转换为JavaBean：列别名(如USER_NAME)忽略大小写与下划线对应到属性(userName)，
 * 数值(如Oracle的BigDecimal)转换为属性的类型后赋值
 */
public class NativeSqlOracleMappingTransformer<T> implements ResultTransformer {

	private static final long serialVersionUID = 1L;

	private final Class<T> resultClass;

	private final Map<String, PropertyDescriptor> properties = new HashMap<String, PropertyDescriptor>();

	public NativeSqlOracleMappingTransformer(Class<T> resultClass) {
		this.resultClass = resultClass;
		try {
			for (PropertyDescriptor pd : Introspector.getBeanInfo(resultClass).getPropertyDescriptors()) {
				if (pd.getWriteMethod() != null) {
					// Example: property userName and alias USER_NAME both become "username". Two
					// properties that normalize alike share a key, and the later one wins.
					properties.put(normalize(pd.getName()), pd);
				}
			}
		} catch (Exception e) {
			throw new HibernateException("can't read the properties of " + resultClass, e);
		}
	}

	@Override
	public Object transformTuple(Object[] tuple, String[] aliases) {
		try {
			// Needs an accessible no-argument constructor; one instance is made per row.
			T result = resultClass.newInstance();
			for (int i = 0; i < aliases.length; i++) {
				PropertyDescriptor pd = aliases[i] == null ? null : properties.get(normalize(aliases[i]));
				if (pd != null && tuple[i] != null) {
					pd.getWriteMethod().invoke(result, convert(pd.getPropertyType(), tuple[i]));
				}
			}
			return result;
		} catch (Exception e) {
			throw new HibernateException("can't map the row to " + resultClass, e);
		}
	}

	@Override
	public List transformList(List collection) {
		return collection;
	}

	private static String normalize(String name) {
		return name.replace("_", "").toLowerCase();
	}

	private static Object convert(Class type, Object value) {
		if (value instanceof Number) {
			Number number = (Number) value;
			if (type == int.class || type == Integer.class) {
				// Narrowing drops fractions and can wrap around: a BigDecimal 12.7 becomes 12 for
				// an int property.
				return number.intValue();
			} else if (type == long.class || type == Long.class) {
				return number.longValue();
			} else if (type == short.class || type == Short.class) {
				return number.shortValue();
			} else if (type == double.class || type == Double.class) {
				return number.doubleValue();
			} else if (type == float.class || type == Float.class) {
				return number.floatValue();
			} else if (type == BigDecimal.class) {
				// Going through toString keeps the source's decimal digits, so a Double 0.1 gives
				// BigDecimal 0.1 rather than its binary expansion. The BigInteger branch
				// truncates, so 12.9 gives 12.
				return new BigDecimal(number.toString());
			} else if (type == BigInteger.class) {
				return new BigDecimal(number.toString()).toBigInteger();
			} else if (type == String.class) {
				return number.toString();
			}
		}
		return BeanUtils.convertValue(type, value);
	}
}
