/*
 * Keeps a request's paging info in ThreadLocalContext while the handler runs. preHandle parses it
 * from the request with HttpRequestPaser and stores it. postHandle moves whatever is stored at
 * that point into a request attribute for the view. For an export, that value may be the one
 * DisplayTagIntercept put there.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.ThreadLocalContext;
import com.dc.base.web.HttpRequestPaser;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/***
 * pagedInfoIntercept.
 * 
 */
public class PagedInfoIntercept implements HandlerInterceptor {
  @SuppressWarnings("javadoc")
  public static final String PAGED_INFO_NAME = "pagedInfo";
  
  public void afterCompletion(HttpServletRequest request,
      HttpServletResponse response, Object handler, Exception ex)
      throws Exception {
  }

  public void postHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler,
      ModelAndView modelAndView) throws Exception {
    PagedInfo pagedInfo = (PagedInfo)ThreadLocalContext.getAttribute(PAGED_INFO_NAME);

    // The thread-local copy is removed once the request attribute, under the same name
    // "pagedInfo", takes over.
    ThreadLocalContext.removeAttribute(PAGED_INFO_NAME);
    request.setAttribute(PAGED_INFO_NAME,pagedInfo);
  }

  public boolean preHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler) throws Exception {
    // Clearing first discards any value left on this thread by an earlier request.
    ThreadLocalContext.removeAttribute(PAGED_INFO_NAME);
    HttpRequestPaser parser = new HttpRequestPaser(request);
    PagedInfo pagedInfo = parser.parsePagedInfo();
    ThreadLocalContext.setAttribute(PAGED_INFO_NAME,pagedInfo);
    return true;
  }
}
