/*
 * Chooses which session to expire when a user goes over the allowed number of concurrent sessions:
 * the session whose last request is oldest. Spring Security's ConcurrentSessionControlStrategy
 * calls this hook, and the registry type decides how the expiry is carried out. With
 * SessionRegistryInCachedImpl the expiry goes through that registry by session id.
 */
package com.dc.base.web.spring;

import java.util.List;

import org.springframework.security.core.session.SessionInformation;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.web.authentication.session.ConcurrentSessionControlStrategy;
import org.springframework.security.web.authentication.session.SessionAuthenticationException;

/**
 * 允许最大并发sessions超过后的逻辑设定.
 * 记载历史访问sessions
 * 
 */
public class ConcurrentSessionControlInCachedStrategy extends
		ConcurrentSessionControlStrategy {
	
    public ConcurrentSessionControlInCachedStrategy(SessionRegistry sessionRegistry){
    	super(sessionRegistry);
    }

	protected void allowableSessionsExceeded(List<SessionInformation> sessions,
			int allowableSessions, SessionRegistry registry)
			throws SessionAuthenticationException {
		SessionInformation leastRecentlyUsed = null;

		for (int i = 0; i < sessions.size(); i++) {
			// The strict before() comparison keeps the earliest-listed session when several have
			// the same last-request time.
			if ((leastRecentlyUsed == null)
					|| sessions.get(i).getLastRequest()
							.before(leastRecentlyUsed.getLastRequest())) {
				leastRecentlyUsed = sessions.get(i);
			}
		}
		// The cached registry expires the session through its own method using the id; any other
		// registry leaves it to SessionInformation.expireNow on the object itself.
		if (registry instanceof SessionRegistryInCachedImpl) {
			((SessionRegistryInCachedImpl) registry)
					.expireSessionInformation(leastRecentlyUsed.getSessionId());
		} else {
			leastRecentlyUsed.expireNow();
		}
	}
}
