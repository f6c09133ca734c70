/*
 * Contract for controllers that can report the current user as IDcUser.
 */
package com.dc.base.core.control;

import com.dc.base.security.IDcUser;

public interface IBaseAction {
	
	/** 
	 * 说明：获得用户信息<br>
	 * @return
	 */
	IDcUser getUser();
}
