/*
 * Supplies concrete controllers with the current user by delegating getUser to
 * SpringSecurityUtils.
 */
package com.dc.base.core.control;

import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;

/**
 * 类描述：基类控制器抽象类，实现<code>IBaseAction<code>接口<br>
 */
public abstract class AbstractBaseAction implements IBaseAction {
	/**
	 * 说明：获得用户信息<br>
	 * @return
	 */
	@Override
	public IDcUser getUser(){
		// The user is looked up on each call and never stored here.
		return SpringSecurityUtils.getUser();
	}
}
