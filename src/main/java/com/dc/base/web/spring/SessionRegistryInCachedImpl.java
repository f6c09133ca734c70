/*
 * Adds expiry by session id to Spring Security's in-memory registry; an unknown id does nothing.
 * expireNow only flags the SessionInformation, and the session ends when a later check of that
 * flag runs.
 */
package com.dc.base.web.spring;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistryImpl;

/**
 * 记载sessions的SessionRegistry，可按sessionId使session过期
 */
public class SessionRegistryInCachedImpl extends SessionRegistryImpl {

	/**
	 * 把该session标记为过期
	 */
	public void expireSessionInformation(String sessionId) {
		SessionInformation info = getSessionInformation(sessionId);
		if (info != null) {
			info.expireNow();
		}
	}
}
