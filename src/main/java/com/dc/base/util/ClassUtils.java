/*
 * Classifies classes as "simple" or "base" by checking them against two fixed sets filled once in
 * the static initializer. The base set holds six primitives, and the simple set adds String,
 * Number, Date and Boolean.
 */
package com.dc.base.util;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * ClassUtils <br>
 * desc：<br>
 * class utils
 */
public class ClassUtils {
	/**
	 * Matching uses isAssignableFrom, so subclasses count: Integer and BigDecimal match through
	 * Number, and java.sql.Timestamp through Date.
	 */
	private static final Set<Class> _simpleTypes = new HashSet<Class>();

	private static final Set<Class> _baseTypes = new HashSet<Class>();

	static {
		_baseTypes.add(int.class);
		_baseTypes.add(short.class);
		_baseTypes.add(long.class);
		_baseTypes.add(float.class);
		_baseTypes.add(double.class);
		_baseTypes.add(boolean.class);

		_simpleTypes.addAll(_baseTypes);
		_simpleTypes.add(String.class);
		_simpleTypes.add(Number.class);
		_simpleTypes.add(Date.class);
		_simpleTypes.add(Boolean.class);
	}

	/**
	 * 判断一个类型是否是简单类型
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isSimpleType(Class clazz) {
		if (clazz == null) {
			return false;
		}
		// byte and char are in neither set, so isSimpleType(byte.class) is false while Byte.class
		// is true through Number.
		for (Class simpleType : _simpleTypes) {
			if (simpleType.isAssignableFrom(clazz)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断一个类型是否是基本类型（int、short、long、float、double、boolean）
	 * 
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static boolean isBaseType(Class clazz) {
		if (clazz == null) {
			return false;
		}
		for (Class baseType : _baseTypes) {
			// For primitives, isAssignableFrom holds only for the same type, so
			// isBaseType(Integer.class) is false.
			if (baseType.isAssignableFrom(clazz)) {
				return true;
			}
		}
		return false;
	}

}
