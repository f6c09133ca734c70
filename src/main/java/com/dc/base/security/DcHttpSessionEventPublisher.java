/*
 * Extends Spring Security's session event publisher so that, when a session ends, the logout of
 * its DcUser is written through the bean named userAccountService. The bean is looked up from the
 * web application context on each destroyed session rather than injected into a field. Session
 * creation adds nothing to the parent behaviour.
 */
package com.dc.base.security;

import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionEvent;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.context.HttpSessionSecurityContextRepository;
import org.springframework.security.web.session.HttpSessionEventPublisher;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * 扩展 HttpSessionEventPublisher 实现记录用户注销(session失效)
 */
public class DcHttpSessionEventPublisher extends HttpSessionEventPublisher {

    /**
     * 获取用户安全服务实现
     * @param servletContext
     * @return
     */
    protected IUserAccountSecurityService getUserAccountSecurityService(ServletContext servletContext) {
        WebApplicationContext context = WebApplicationContextUtils.getWebApplicationContext(servletContext);
        // Returns null when no bean has that name, which sessionDestroyed turns into an exception.
        return context.containsBean("userAccountService") ? (IUserAccountSecurityService) context.getBean(
                "userAccountService") : null;
    }

    @Override
    public void sessionCreated(HttpSessionEvent event) {
        super.sessionCreated(event);
    }

    @Override
    public void sessionDestroyed(HttpSessionEvent event) {
        // The parent publishes the destroyed event first, so it is sent even when the lookup below
        // fails.
        super.sessionDestroyed(event);
        final IUserAccountSecurityService userAccountService = getUserAccountSecurityService(event.getSession().getServletContext());
        if (userAccountService == null) {
            // A missing bean is a configuration error and surfaces on every session end.
            throw new NullPointerException("If you want to use DcHttpSessionEventPublisher, you must defined a bean name: userAccountService and the bean muse implements com.dc.base.security.IUserAccountSecurityService");
        } else {
            // Reads the security context the session holds, so a timeout thread records the
            // logout too; the thread's context is used when the session holds none.
            final Object sessionContext = event.getSession().getAttribute(
                    HttpSessionSecurityContextRepository.SPRING_SECURITY_CONTEXT_KEY);
            final Authentication userAuth = (sessionContext instanceof SecurityContext ? (SecurityContext) sessionContext
                    : SecurityContextHolder.getContext()).getAuthentication();
            // A session without authentication, or with a principal other than DcUser, records no
            // logout.
            if ((userAuth != null) && (userAuth.getPrincipal() instanceof DcUser)) {
                final DcUser user = (DcUser) userAuth.getPrincipal();
                // 记录登出信息
                userAccountService.recordLogoutInfo(user.getUsername(), new Date());
            }
        }
    }
}
