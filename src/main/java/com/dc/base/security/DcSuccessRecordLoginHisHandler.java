/*
 * Form-login success handler that fills the authenticated DcUser with the request's remote address
 * and the current time, lets the account service load extra data onto it, and records the login.
 * It then leaves the redirect to the saved-request handler it extends.
 */
package com.dc.base.security;

import com.dc.base.util.DcDateUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Required;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;

/**
 * 记录用户登录信息
 */
public class DcSuccessRecordLoginHisHandler extends SavedRequestAwareAuthenticationSuccessHandler
        implements AuthenticationSuccessHandler {

    private IUserAccountSecurityService  userAccountService;

    @Required
    public void setUserAccountService(IUserAccountSecurityService userAccountService) {
        this.userAccountService = userAccountService;
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws IOException, ServletException {
        // Recording runs before the redirect, so an exception from the service stops the redirect
        // from being sent.
        recordLoginHis(request, authentication);
        super.onAuthenticationSuccess(request, response, authentication);
    }

    /**
     * 更改用户默认信息,设置其ip,登陆时间
     * @param request
     * @param authentication
     */
    protected void recordLoginHis(HttpServletRequest request, Authentication authentication) {
        DcUser user = null;
        if (authentication.getPrincipal() instanceof DcUser) {
            user = (DcUser) authentication.getPrincipal();
            // 记录登录信息
            final Date loginDate = DcDateUtils.now();
            // getRemoteAddr gives the address of the direct peer, which is a proxy's address when
            // one sits in front.
            final String remoteAddress = request.getRemoteAddr();
            user.setLoginIp(remoteAddress);
            // The address and date are set before loadOtherData and recordLoginInfo, so both calls
            // see them on the user.
            user.setLoginDate(loginDate);

            // 调用自定义数据加载
            userAccountService.loadOtherData(user);
            // 记录登录信息
            userAccountService.recordLoginInfo(user.getUsername(), user.getPassword(), remoteAddress, loginDate, true,
                                               user);
        }
    }
}
