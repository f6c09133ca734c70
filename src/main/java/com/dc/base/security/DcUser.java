/*
 * Spring Security user that also carries profile fields (id, area, organisation, login details), a
 * free-form attribute map, and two sets of string codes for permissions and roles. Credentials and
 * authorities go to the User constructor, and everything else is filled in afterwards through
 * setters. The map and sets start empty, so hasPermission and hasRole answer false until
 * setPermissions or setRoles supplies codes.
 */
package com.dc.base.security;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.userdetails.User;

/**
 * 登录用户：Spring Security的User加上扩展的用户属性、权限编码与角色编码
 */
public class DcUser extends User implements IDcUser {

	private static final long serialVersionUID = 1L;

	private Long id;

	private String name;

	private String type;

	private String areaCode;

	private Long identityId;

	private Long orgId;

	private String orgCode;

	private String orgType;

	private String loginIp;

	private Date loginDate;

	/**
	 * User is Serializable, so values in this map are serialized with the user, and a value that
	 * is not Serializable makes that serialization fail.
	 */
	private Map<String, Object> attrMap = new HashMap<String, Object>();

	/** 权限编码 */
	private Set<String> permissions = new HashSet<String>();

	/** 角色编码 */
	private Set<String> roles = new HashSet<String>();

	public DcUser(String username, String password, Collection<? extends GrantedAuthority> authorities) {
		super(username, password, authorities);
	}

	/**
	 * 是否拥有该权限编码
	 */
	public boolean hasPermission(String code) {
		// Exact, case-sensitive set lookup. It checks only the codes given to setPermissions, not
		// the GrantedAuthority list held by User.
		return permissions.contains(code);
	}

	/**
	 * 是否拥有该角色编码
	 */
	public boolean hasRole(String code) {
		return roles.contains(code);
	}

	@Override
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	@Override
	public Long getIdentityId() {
		return identityId;
	}

	public void setIdentityId(Long identityId) {
		this.identityId = identityId;
	}

	@Override
	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	@Override
	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	@Override
	public String getOrgType() {
		return orgType;
	}

	public void setOrgType(String orgType) {
		this.orgType = orgType;
	}

	public String getLoginIp() {
		return loginIp;
	}

	public void setLoginIp(String loginIp) {
		this.loginIp = loginIp;
	}

	public Date getLoginDate() {
		return loginDate;
	}

	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}

	@Override
	public Map<String, Object> getAttrMap() {
		return attrMap;
	}

	public void setAttrMap(Map<String, Object> attrMap) {
		this.attrMap = attrMap;
	}

	/**
	 * Stores the given set itself rather than a copy, so later changes by the caller show up in
	 * hasPermission. A null set makes hasPermission throw NullPointerException. setRoles works the
	 * same way.
	 */
	public void setPermissions(Set<String> permissions) {
		this.permissions = permissions;
	}

	public void setRoles(Set<String> roles) {
		this.roles = roles;
	}
}
