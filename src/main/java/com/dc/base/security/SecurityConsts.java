/*
 * Shared constants: role codes for admin and guest, and the id and type marking the employee user.
 */
package com.dc.base.security;

/**
 * 安全管理常用常量
 */
public class SecurityConsts {	
	public static final String ROLE_ADMIN= "Admin"; // 管理员编码
	public static final String ROLE_GUEST = "Guest"; // 游客编码
	public static final Long EMPLOPYEE_ID= -1L; // 雇员的id
	public static final String EMPLOPYEE_TYPE= "-1"; // 雇员类型
}
