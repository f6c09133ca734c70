/*
 * Stores the current thread's subsystem code in the per-thread attribute map it inherits, under a
 * fixed key.
 */
package com.dc.base.util;

@SuppressWarnings({"rawtypes"})
public class ProjectContext extends ThreadLocalContext {
	// 子系统编码的context范围key值
	public static final String CONTEXT_SUBSYSTEMCODE = "subsystemCode";

	public static void setSubsystemCode(String subsystemCode) {
		setAttribute(ProjectContext.CONTEXT_SUBSYSTEMCODE, subsystemCode);
	}

	public static String getSubsystemCode() {
		return (String) getAttribute(ProjectContext.CONTEXT_SUBSYSTEMCODE);
	}

	// Removes only the subsystem code; other attributes on this thread stay.
	public static void freeContext() {
		removeAttribute(ProjectContext.CONTEXT_SUBSYSTEMCODE);
	}
}
