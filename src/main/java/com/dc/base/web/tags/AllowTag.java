/*
 * Writes the tag body to the page only when the current Spring Security principal, cast to DcUser,
 * passes hasPermission for permissionCode. The allow flag gates the check: when it is false the
 * body is always skipped. Any exception while reading the principal also leads to SKIP_BODY.
 */
package com.dc.base.web.tags;

import com.dc.base.security.DcUser;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.Tag;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * 控制某个权限可见。
 *
 */
public class AllowTag extends BodyTagSupport implements BodyTag {

    private String permissionName;

    private String permissionCode;

    /**
     * Defaults to true. When false, doStartTag returns SKIP_BODY without touching the security
     * context.
     */
    private boolean allow = true;

    public String getPermissionName() {
        return permissionName;
    }

    public void setPermissionName(String permissionName) {
        this.permissionName = permissionName;
    }

    public String getPermissionCode() {
        return permissionCode;
    }

    public void setPermissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }

    @Override
    public int doStartTag() throws JspException {
        if (allow) {
            try {
                SecurityContext context = SecurityContextHolder.getContext();
                DcUser user = (DcUser) context.getAuthentication().getPrincipal();
                if (user.hasPermission(permissionCode)) {
                    // EVAL_BODY_INCLUDE passes the body straight to the current output without
                    // buffering it.
                    return Tag.EVAL_BODY_INCLUDE;
                }
            } catch (Exception e) {
                // 发生异常（如未登录、类型转换失败）时视为没有权限，直接跳过标签体
            }
            return Tag.SKIP_BODY;
        }
        return Tag.SKIP_BODY;
    }
}
