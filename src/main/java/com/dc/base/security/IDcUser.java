package com.dc.base.security;

import java.util.Map;

/**
 * DcUser 接口
 */
public interface IDcUser {
	// ------------------------------扩展的用户属性 ------------------------------
	/**
	 * 用户id
	 * 
	 * @return
	 */
	public Long getId();

	/**
	 * 用户名
	 * 
	 * @return
	 */
	public String getUsername();

	/**
	 * 用户类型
	 * 
	 * @return
	 */
	public String getType();

	/**
	 * 地区编码
	 * 
	 * @return
	 */
	public String getAreaCode();

	/**
	 * 身份id
	 * 
	 * @return
	 */
	public Long getIdentityId();

	/**
	 * 组织id
	 * 
	 * @return
	 */
	public Long getOrgId();

	/**
	 * 组织机构编码
	 * @return
	 */
	public String getOrgCode();
	
	/**
	 * 组织机构类别
	 * 
	 * @return
	 */
	public String getOrgType();

	/**
	 * 用户属性map
	 * 
	 * @return
	 */
	public Map<String, Object> getAttrMap();
	// ------------------------------扩展的用户属性 come to end ------------------------------

}
