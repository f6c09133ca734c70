/*
 * Keeps one request's query conditions in ThreadLocalContext. preHandle builds an EntityFilter
 * from request parameters through HttpRequestPaser and stores it. Handlers and DisplayTagIntercept
 * then read and extend that filter. postHandle writes its conditions back as request attributes so
 * the view can redisplay them, then removes the thread-local entry.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.ThreadLocalContext;
import com.dc.base.web.HttpRequestPaser;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * searchCondition 拦截器.
 * 
 */
public class SearchConditionIntercept implements HandlerInterceptor {
  /***entityfilter存储名."entityFilter" */
  public static final String ENTITY_FILTER_NAME = "entityFilter";

  public void afterCompletion(HttpServletRequest request,
      HttpServletResponse response, Object handler, Exception ex)
      throws Exception {
  }

  public void postHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler,
      ModelAndView modelAndView) throws Exception {
    // Reads the filter as the handler left it, including any orders added during handling.
    EntityFilter newEntityFilter = (EntityFilter) ThreadLocalContext.getAttribute(ENTITY_FILTER_NAME);
    // 将EntityFilter中的查询条件写回request属性.
    Map<String, Object> configMap = HttpRequestPaser
        .parseEntityFilterBackToRequest(newEntityFilter);
    // Each map entry becomes a request attribute named by its key; a key equal to an existing
    // attribute name overwrites that attribute.
    Iterator<Map.Entry<String, Object>> it = configMap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, Object> entry = it.next();
      request.setAttribute(entry.getKey(), entry.getValue());
    }
    ThreadLocalContext.removeAttribute(ENTITY_FILTER_NAME);
  }

  public boolean preHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler) throws Exception {

    // Clearing first discards any filter left on this thread by an earlier request.
    ThreadLocalContext.removeAttribute(ENTITY_FILTER_NAME);
    HttpRequestPaser parser = new HttpRequestPaser(request);

    // 根据request中的请求参数名称和旧EntityFilter类结构生成新的EntityFilter.
    EntityFilter oldEntityFilter = parser.parseEntityFilter();
    ThreadLocalContext.setAttribute(ENTITY_FILTER_NAME,oldEntityFilter);
    return true;
  }
}
