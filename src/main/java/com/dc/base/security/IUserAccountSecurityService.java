package com.dc.base.security;

import java.util.Date;

/**
 * 用户安全服务接口
 */
public interface IUserAccountSecurityService {
    /**
     * 记录用户登录信息
     * @param String
     *            username
     * @param String
     *            password
     * @param String
     *            remoteAddress
     * @param Date
     *            loginDate
     * @param boolean
     *            isSuccess
     */
    public void recordLoginInfo(String username, String password, String remoteAddress, Date loginDate,
            boolean isSuccess, DcUser user);

    /**
     * 记录用户登出信息
     * @param String
     *            username
     * @param Date
     *            logoutDate
     */
    public void recordLogoutInfo(String username, Date logoutDate);

	/**
	 * 给user加载其他数据
	 * @param user
	 */
	public void loadOtherData(DcUser user);
}
