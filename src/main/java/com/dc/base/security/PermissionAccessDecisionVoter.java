/*
 * Votes on every secured object and attribute, since both supports methods return true. A null
 * attribute collection, or a DcUser whose id equals SecurityConsts.EMPLOPYEE_ID, is granted at
 * once. Otherwise a DcUser is granted as soon as it holds any one required permission code, and
 * every other case is denied, so the voter never abstains. The user name assembled on the way is
 * only used in log messages.
 */
package com.dc.base.security;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.User;

/**
 * 权限投票器：当前用户拥有所需的任一权限编码即投赞成票，否则投反对票。
 */
public class PermissionAccessDecisionVoter implements AccessDecisionVoter<Object> {

	private static final Log logger = LogFactory
			.getLog(PermissionAccessDecisionVoter.class);

	/**
	 * This implementation supports any type of class, because it does not query
	 * the presented secure object.
	 * 
	 * @param clazz
	 *            the secure object
	 * 
	 * @return always <code>true</code>
	 */
	public boolean supports(Class<?> clazz) {
		return true;
	}

	public boolean supports(ConfigAttribute attribute) {
		// 由于我们本方法中处理所有类型的ConfigAttribute(配置属性)，故简单地返回true
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.springframework.security.access.AccessDecisionVoter#vote(org.
	 * springframework.security.core.Authentication, java.lang.Object,
	 * java.util.Collection)
	 */
	public int vote(Authentication authentication, Object object,
			Collection<ConfigAttribute> configAttributes)
			throws AccessDeniedException, InsufficientAuthenticationException {

		if (logger.isDebugEnabled())
			logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - start");

		// Only null grants here; an empty collection skips the loop below and ends in a denial.
		if (configAttributes == null) {// 如果没有配置权限信息，则赞同通过(AccessDecisionVoter.ACCESS_GRANTED)
			if (logger.isDebugEnabled())
				logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - end");
			return ACCESS_GRANTED;
		}
		// 先获取当前用户名
		String userName = "";
		if(authentication.getPrincipal() instanceof DcUser){
			DcUser du = (DcUser) authentication.getPrincipal();
			userName = du.getUsername() + "(" + du.getName() + ")";
			//当为雇员的情况下不进行任何判断
	        if(du.getId().equals(SecurityConsts.EMPLOPYEE_ID)){
	            // The employee id bypasses every permission check, even for resources that list
	            // codes.
	            return ACCESS_GRANTED;
	        }
		}else if(authentication.getPrincipal() instanceof User){
			userName = ((User) authentication.getPrincipal()).getUsername();
		} else {
			// Any other principal, such as an anonymous one, is logged by its string form.
			userName = userName + authentication.getPrincipal();
		}
		// 分步 打印日志
		logger.debug(userName + "正在访问安全资源url：" + object.toString());
		// Principals that are not DcUser never match a code and fall through to denial.
		if (authentication.getPrincipal() instanceof DcUser) {
			DcUser user = (DcUser) authentication.getPrincipal();
			for (Iterator<ConfigAttribute> ite = configAttributes.iterator(); ite
					.hasNext();) {
				ConfigAttribute ca = ite.next();
				logger.debug("需要拥有的权限编码是：" + ca.getAttribute());
				// The cast throws ClassCastException if an attribute is not a SecurityConfig.
				String needPermissionCode = ((SecurityConfig) ca)
						.getAttribute();
				// 判断用户是否被授予所需的权限编码
				if (user.hasPermission(needPermissionCode)) {
					if (logger.isDebugEnabled()){
						logger.debug("权限编码匹配成功!投通过投票!");
						logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - ACCESS_GRANTED end");
					}
					// The first held code decides: with required codes A and B and a user holding
					// only B, A misses and B grants.
					return ACCESS_GRANTED;
				}
			}
		}
		if (logger.isDebugEnabled()){
			logger.debug("当前人员不具有所需的权限编码!投反对票!");
			logger.debug("vote(Authentication, Object, Collection<ConfigAttribute>) - ACCESS_DENIED end");
		}
		// Each denial is logged at info level, whatever the debug setting.
		logger.info(userName + "试图访问未被授权的安全资源url：" + object.toString() +", 已被服务器拦截!!");
		// 没有匹配上即为拒绝
		return ACCESS_DENIED;

	}
}
