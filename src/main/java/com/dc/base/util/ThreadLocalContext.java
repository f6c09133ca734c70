/*
 * Keeps a separate attribute map for each thread; all three accessors work only on the calling
 * thread's map.
 */
package com.dc.base.util;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ThreadLocalContext {
	private static ThreadLocal<Map> context = new ThreadLocal<Map>();

	// Creates and stores the map on first use, so even a get or remove on a new thread allocates
	// one.
	private static Map currentContext() {
		Map info = context.get();
		if (info == null) {
			info = new HashMap();
			context.set(info);
		}
		return info;
	}

	public static void setAttribute(Object key, Object val) {
		currentContext().put(key, val);
	}

	public static Object getAttribute(Object key) {
		return currentContext().get(key);
	}

	public static void removeAttribute(Object key) {
		currentContext().remove(key);
	}
}
