/*
 * Static helpers that find the current user and check its rights. getUser looks first at the
 * thread-local context under the key auth and only then at the principal of Spring Security's
 * context, so a user placed on the thread overrides the logged-in one. The id, permission and role
 * checks on the current user build on getUser and yield null or false when no suitable user is
 * found.
 */
package com.dc.base.security;

import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * spring security常用方法
 * 
 */
public class SpringSecurityUtils {
	private static final Log LOG = LogFactory.getLog(SpringSecurityUtils.class);
	/**
	 * Key under which a user is read from the thread-local context.
	 */
	private static final String USER_AUTH_NAME = "auth";

	/**
	 * 获取当前操作人的id
	 * 
	 * @return
	 */
	public static Serializable getUserId() {
		IDcUser user = getUser();
		return user == null ? null : user.getId();
	}

	/**
	 * 获取当前操作人的用户信息，优先取线程存储的用户
	 * 
	 * @return
	 */
	public static IDcUser getUser() {
		Object user = getThreadLocalUser();
		if (user != null) {
			return (IDcUser) user;
		}
		final SecurityContext context = SecurityContextHolder.getContext();
		if (context == null) {
			return null;
		}

		if (context.getAuthentication() == null) {
			return null;
		} else {
			LOG.debug("authentication==" + context.getAuthentication());
			user = context.getAuthentication().getPrincipal();
			// A principal that is not an IDcUser, such as a plain name string, gives null.
			return (user != null && user instanceof IDcUser ? (IDcUser) user
					: null);
		}
	}

	/**
	 * 是否拥有该权限
	 * 
	 * @param permissionCode
	 *            权限code
	 * @return
	 */
	public static boolean hasPermission(String permissionCode) {
		IDcUser user = getUser();
		// An IDcUser that is not a DcUser has no permission check here and yields false.
		return (user != null && user instanceof DcUser) ? ((DcUser) user)
				.hasPermission(permissionCode) : false;
	}

	/**
	 * 是否拥有该角色
	 * 
	 * @param roleCode
	 *            角色code
	 * @return
	 */
	public static boolean hasRole(String roleCode) {
		IDcUser user = getUser();
		return (user != null && user instanceof DcUser) ? ((DcUser) user)
				.hasRole(roleCode) : false;
	}

	/**
	 * 是否拥有管理角色
	 * 
	 * @return
	 */
	public static boolean hasAdminRole() {
		IDcUser user = getUser();
		return (user != null && user instanceof DcUser) ? ((DcUser) user)
				.hasRole(SecurityConsts.ROLE_ADMIN) : false;
	}

	/**
	 * 获取线程存储的当前操作人的用户信息
	 * 
	 * @return
	 */
	public static IDcUser getThreadLocalUser() {
		// The cast throws ClassCastException if something other than an IDcUser is stored under
		// the key.
		IDcUser user = (IDcUser) ThreadLocalContext
				.getAttribute(USER_AUTH_NAME);
		LOG.debug("get remoteuser==" + user);
		return user;
	}

	/**
	 * 获取线程存储的当前操作人的id
	 * 
	 * @return
	 */
	public static Serializable getThreadLocalUserId() {
		IDcUser user = getThreadLocalUser();
		// Unlike getUserId, this ignores the Spring Security context.
		return user == null ? null : user.getId();
	}

}
