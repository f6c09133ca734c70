/*
 * Builds DcUser principals, and for login places one in the current thread's Spring Security
 * context, where SecurityTest and CrudExample read it back.
 */
package com.dc.base.test;

import com.dc.base.security.DcUser;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Puts a DcUser into Spring Security's context, as a login would.
 */
public final class TestUsers {

	private TestUsers() {
	}

	public static DcUser user(long id, String areaCode, String... permissions) {
		// The username is "user" plus the id, so id 7 gives "user7", the name the recording
		// service writes into its calls.
		DcUser user = new DcUser("user" + id, "secret", Collections.<GrantedAuthority> emptyList());
		user.setId(id);
		user.setName("User " + id);
		user.setAreaCode(areaCode);
		user.setType("1");
		// Duplicate permissions collapse in the set; passing none gives an empty set.
		user.setPermissions(new HashSet<String>(Arrays.asList(permissions)));
		return user;
	}

	public static DcUser login(long id, String areaCode, String... permissions) {
		DcUser user = user(id, areaCode, permissions);
		// The returned DcUser is the principal itself, so later changes to it are seen by code
		// that reads the context.
		SecurityContextHolder.getContext().setAuthentication(
				new UsernamePasswordAuthenticationToken(user, "secret", user.getAuthorities()));
		return user;
	}
}
