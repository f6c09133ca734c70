/*
 * Runs the same login sequence against the cached registry and Spring's SessionRegistryImpl, so
 * both must give the same outcome. With a limit of two sessions, the third login expires one
 * session. The first session is refreshed after the second login, which makes the second session
 * the least recently used and the one expired. Expired sessions stay registered, as the count of
 * three with expired sessions included shows.
 */
package com.dc.base.web.spring;

import static org.junit.Assert.assertEquals;

import com.dc.base.test.TestUsers;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.session.SessionRegistry;
import org.springframework.security.core.session.SessionRegistryImpl;

/**
 * Over the session limit, ConcurrentSessionControlInCachedStrategy expires the least
 * recently used session.
 */
public class SessionControlTest {

	private static void loginThreeTimes(SessionRegistry registry) throws InterruptedException {
		ConcurrentSessionControlInCachedStrategy strategy = new ConcurrentSessionControlInCachedStrategy(registry);
		strategy.setMaximumSessions(2);
		Authentication auth = new UsernamePasswordAuthenticationToken(TestUsers.user(7, "32"), "secret");
		List<String> ids = new ArrayList<String>();
		// Sessions 0, 1 and 2 are created in turn. After i == 1, session 0 gets a newer last
		// request than session 1, so at i == 2 the least recently used session is 1.
		for (int i = 0; i < 3; i++) {
			HttpServletRequest request = new MockHttpServletRequest();
			strategy.onAuthentication(auth, request, new MockHttpServletResponse());
			ids.add(request.getSession().getId());
			// The pause keeps the last-request times distinct, so the oldest session is well
			// defined.
			Thread.sleep(5);
			if (i == 1) {
				registry.getSessionInformation(ids.get(0)).refreshLastRequest();
			}
		}
		List<String> expired = new ArrayList<String>();
		for (String id : ids) {
			if (registry.getSessionInformation(id).isExpired()) {
				expired.add(id);
			}
		}
		assertEquals(3, registry.getAllSessions(auth.getPrincipal(), true).size());
		// Only the second id is expired.
		assertEquals(ids.subList(1, 2), expired);
	}

	@Test
	public void theLeastRecentlyUsedSessionExpires() throws Exception {
		loginThreeTimes(new SessionRegistryInCachedImpl());
		loginThreeTimes(new SessionRegistryImpl());
	}
}
