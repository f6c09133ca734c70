/*
 * Exercises the security helpers with DcUser principals, placed either in Spring Security's
 * thread-bound context or in ThreadLocalContext under "auth". RecordingService stands in for the
 * application's account service and keeps one string per call, and the login and logout tests
 * compare these as whole lists. The session tests build a web application context by hand,
 * register the service as the userAccountService bean where needed, and put that context on a mock
 * servlet context as the root context for DcHttpSessionEventPublisher.
 */
package com.dc.base.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dc.base.test.TestUsers;
import com.dc.base.util.ThreadLocalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.servlet.http.HttpSessionEvent;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.access.AccessDecisionVoter;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextImpl;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.web.authentication.WebAuthenticationDetails;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.GenericWebApplicationContext;

/**
 * SpringSecurityUtils, the permission voter and the login and logout recorders with a
 * DcUser as the principal.
 */
public class SecurityTest {

	/** The application's account service: records what it is told. */
	static class RecordingService implements IUserAccountSecurityService {
		/**
		 * One entry per call, in call order; tests clear it between phases.
		 */
		final List<String> calls = new ArrayList<String>();

		public void recordLoginInfo(String username, String password, String remoteAddress, Date loginDate,
				boolean isSuccess, DcUser user) {
			// The last term compares with ==, so it is true only when the Date passed in is the
			// same instance already stored on the user.
			calls.add("login " + username + " " + remoteAddress + " " + isSuccess + " " + (loginDate == user.getLoginDate()));
		}

		public void recordLogoutInfo(String username, Date logoutDate) {
			calls.add("logout " + username);
		}

		public void loadOtherData(DcUser user) {
			calls.add("load " + user.getUsername());
		}
	}

	/**
	 * JUnit creates a new instance for each test method, so call lists never carry over between
	 * tests.
	 */
	private final RecordingService service = new RecordingService();

	@After
	public void tearDown() {
		// Both user sources are thread-bound and the tests set both, so both are cleared to keep
		// one test's user out of the next.
		SecurityContextHolder.clearContext();
		ThreadLocalContext.removeAttribute("auth");
	}

	private static UsernamePasswordAuthenticationToken token(Object principal) {
		// Takes any principal type, which lets tests pass a DcUser, a plain Spring User or a bare
		// String.
		return new UsernamePasswordAuthenticationToken(principal, "secret", Collections.<GrantedAuthority> emptyList());
	}

	@Test
	public void utilsReadTheLoggedInUserOrTheThreadUser() {
		assertNull(SpringSecurityUtils.getUser());
		assertFalse(SpringSecurityUtils.hasPermission("p"));
		DcUser user = TestUsers.login(7, "32", "p");
		user.setRoles(new HashSet<String>(Arrays.asList(SecurityConsts.ROLE_ADMIN)));
		assertSame(user, SpringSecurityUtils.getUser());
		assertEquals(7L, SpringSecurityUtils.getUserId());
		assertTrue(SpringSecurityUtils.hasPermission("p"));
		assertFalse(SpringSecurityUtils.hasPermission("q"));
		assertTrue(SpringSecurityUtils.hasRole("Admin"));
		assertFalse(SpringSecurityUtils.hasRole("Guest"));
		assertTrue(SpringSecurityUtils.hasAdminRole());

		DcUser threadUser = TestUsers.user(9, "33");
		ThreadLocalContext.setAttribute("auth", threadUser);
		// User 7 is still in the security context, yet the thread attribute wins.
		assertSame(threadUser, SpringSecurityUtils.getUser());
		assertEquals(9L, SpringSecurityUtils.getThreadLocalUserId());
		assertFalse(SpringSecurityUtils.hasAdminRole());
		ThreadLocalContext.removeAttribute("auth");

		// A String principal yields no user id, and role checks fail.
		SecurityContextHolder.getContext().setAuthentication(token("anonymous"));
		assertNull(SpringSecurityUtils.getUserId());
		assertFalse(SpringSecurityUtils.hasRole("Admin"));
	}

	@Test
	public void voterGrantsOnAnyConfiguredPermission() {
		PermissionAccessDecisionVoter voter = new PermissionAccessDecisionVoter();
		// The two permissions are alternatives: holding either one is enough, as the first vote
		// shows with only person.edit.
		List<ConfigAttribute> needed = SecurityConfig.createList("person.view", "person.edit");
		DcUser user = TestUsers.user(7, "32", "person.edit");
		assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(token(user), "/person", needed));
		user.setPermissions(new HashSet<String>(Arrays.asList("other")));
		assertEquals(AccessDecisionVoter.ACCESS_DENIED, voter.vote(token(user), "/person", needed));
		// A plain Spring User principal, not a DcUser, is denied, and so is a String principal on
		// the next line.
		assertEquals(AccessDecisionVoter.ACCESS_DENIED,
				voter.vote(token(new User("u", "p", Collections.<GrantedAuthority> emptyList())), "/person", needed));
		assertEquals(AccessDecisionVoter.ACCESS_DENIED, voter.vote(token("anonymous"), "/person", needed));
		// With no configured attributes the vote grants access, even though the user holds only
		// "other".
		assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(token(user), "/person", null));
		user.setId(SecurityConsts.EMPLOPYEE_ID);
		// With this id the user, who still holds only "other", is granted access without the
		// needed permissions.
		assertEquals(AccessDecisionVoter.ACCESS_GRANTED, voter.vote(token(user), "/person", needed));
	}

	@Test
	public void loginIsStampedAndRecorded() throws Exception {
		ApplicationSecurityListener listener = new ApplicationSecurityListener();
		listener.setUserAccountService(service);
		DcUser user = TestUsers.user(7, "32");
		UsernamePasswordAuthenticationToken auth = token(user);
		MockHttpServletRequest request = new MockHttpServletRequest();
		// The address reaches the listener inside WebAuthenticationDetails built from this
		// request.
		request.setRemoteAddr("10.1.2.3");
		auth.setDetails(new WebAuthenticationDetails(request));
		listener.onApplicationEvent(new AuthenticationSuccessEvent(auth));
		assertEquals("10.1.2.3", user.getLoginIp());
		assertNotNull(user.getLoginDate());
		// User 8's token has no details, so the recorded address is the fixed fallback text. The
		// String principal on the next line records nothing, which is why only two calls appear.
		listener.onApplicationEvent(new AuthenticationSuccessEvent(token(TestUsers.user(8, "32"))));
		listener.onApplicationEvent(new AuthenticationSuccessEvent(token("anonymous")));
		assertEquals(Arrays.asList("login user7 10.1.2.3 true true", "login user8 未知ip true true"), service.calls);

		service.calls.clear();
		// The success handler loads the user's extra data before it records the login, takes the
		// address from the request again and redirects to "/".
		DcSuccessRecordLoginHisHandler handler = new DcSuccessRecordLoginHisHandler();
		handler.setUserAccountService(service);
		MockHttpServletResponse response = new MockHttpServletResponse();
		request.setRemoteAddr("10.9.9.9");
		handler.onAuthenticationSuccess(request, response, auth);
		assertEquals("10.9.9.9", user.getLoginIp());
		assertEquals(Arrays.asList("load user7", "login user7 10.9.9.9 true true"), service.calls);
		assertEquals("/", response.getRedirectedUrl());
	}

	@Test
	public void logoutIsRecordedWhenTheSessionEnds() {
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext);
		// Refreshed with no beans, so the first sessionDestroyed finds no userAccountService.
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		DcHttpSessionEventPublisher publisher = new DcHttpSessionEventPublisher();
		HttpSessionEvent event = new HttpSessionEvent(new MockHttpSession(servletContext));
		TestUsers.login(7, "32");
		try {
			publisher.sessionDestroyed(event);
			fail("no exception without a userAccountService bean");
		} catch (NullPointerException expected) {
			assertTrue(expected.getMessage().contains("userAccountService"));
		}

		// A GenericWebApplicationContext can be refreshed only once, so a new one is built to
		// carry the registered service.
		context = new GenericWebApplicationContext(servletContext);
		context.getBeanFactory().registerSingleton("userAccountService", service);
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		publisher.sessionCreated(event);
		// The mock session holds no security context, so this logout is taken from the thread's
		// context, user 7.
		publisher.sessionDestroyed(event);
		SecurityContextHolder.clearContext();
		// With both the thread and the session empty, this call records nothing, so the list below
		// holds one entry.
		publisher.sessionDestroyed(event);
		assertEquals(Arrays.asList("logout user7"), service.calls);
	}

	@Test
	public void aTimedOutSessionRecordsItsOwnUsersLogout() {
		MockServletContext servletContext = new MockServletContext();
		GenericWebApplicationContext context = new GenericWebApplicationContext(servletContext);
		context.getBeanFactory().registerSingleton("userAccountService", service);
		context.refresh();
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
		MockHttpSession session = new MockHttpSession(servletContext);
		SecurityContext held = new SecurityContextImpl();
		held.setAuthentication(token(TestUsers.user(8, "32")));
		// Only the session carries user 8, and tearDown has emptied the thread context, so the
		// logout must come from the session's stored context.
		session.setAttribute(HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY, held);
		new DcHttpSessionEventPublisher().sessionDestroyed(new HttpSessionEvent(session));
		assertEquals(Arrays.asList("logout user8"), service.calls);
	}
}
