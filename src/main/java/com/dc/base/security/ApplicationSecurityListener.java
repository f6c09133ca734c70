/*
 * Logs every Spring application event it receives and, when an authentication succeeds for a
 * DcUser principal, stamps that user with the client address and the current time and hands both
 * to the injected account service's recordLoginInfo. Events are sorted by an instanceof chain:
 * authorization success is logged at debug, authorization failure, bad credentials and
 * authentication success at info, and anything else by class name at debug. The account service
 * must be set before a success event arrives, and the Required marker on its setter asks the
 * container to check that.
 */
package com.dc.base.security;

import com.dc.base.util.DcDateUtils;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.access.event.AuthorizationFailureEvent;
import org.springframework.security.access.event.AuthorizedEvent;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.WebAuthenticationDetails;

/**
 * 记录登录信息
 */
public class ApplicationSecurityListener implements ApplicationListener<ApplicationEvent> {
    private static final Log LOG = LogFactory.getLog(ApplicationSecurityListener.class);

    private IUserAccountSecurityService  userAccountService;

    @Required
    public void setUserAccountService(IUserAccountSecurityService userAccountService) {
        this.userAccountService = userAccountService;
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        if (event instanceof AuthorizedEvent) {
            final AuthorizedEvent authorizedEvent = (AuthorizedEvent) event;
            LOG.debug("*******authorized:" + authorizedEvent);
        } else if (event instanceof AuthorizationFailureEvent) {
            LOG.info("*******authorizationFailure:" + event);
        } else if (event instanceof AuthenticationFailureBadCredentialsEvent) {
            final AuthenticationFailureBadCredentialsEvent badCredentialsEvent = (AuthenticationFailureBadCredentialsEvent) event;
            LOG.info("*******badCredentials:" + badCredentialsEvent);
        } else if (event instanceof AuthenticationSuccessEvent) {
            AuthenticationSuccessEvent authenticationSuccessEvent = (AuthenticationSuccessEvent) event;
            final Authentication userAuth = authenticationSuccessEvent.getAuthentication();
            // The cast fails with ClassCastException if the details are not web details; null
            // details fall back to the placeholder address below.
            final WebAuthenticationDetails details = (WebAuthenticationDetails) userAuth.getDetails();
            final String remoteAddress = details == null ? "未知ip" : details.getRemoteAddress();
            // Only DcUser principals are recorded; other principals still reach the success log.
            if (userAuth.getPrincipal() instanceof DcUser) {
                // 记录登录信息
                final Date loginDate = DcDateUtils.now();
                final DcUser user = (DcUser) userAuth.getPrincipal();
                user.setLoginIp(remoteAddress);
                user.setLoginDate(loginDate);
                // isSuccess is always true here because only success events reach this branch.
                userAccountService.recordLoginInfo(user.getUsername(), user.getPassword(),
                                                             remoteAddress, loginDate, true, user);
            }
            LOG.info("*******authSuccess:" + authenticationSuccessEvent);
        } else {
            LOG.debug("*******undefined: " + event.getClass().getName());
        }
    }

}
