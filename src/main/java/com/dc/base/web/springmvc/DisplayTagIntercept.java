/*
 * Spring MVC interceptor that, before a handler runs, applies sorting and export settings from
 * request parameters of a display table whose names carry a ParamEncoder prefix. A sort column is
 * added to the EntityFilter that SearchConditionIntercept keeps in ThreadLocalContext, but only if
 * it is a dotted Java property path. An export request replaces the thread's PagedInfo with one
 * whose page size is Integer.MAX_VALUE. It relies on thread-local state managed by those two
 * interceptors, so its preHandle must run after theirs. If it runs earlier, the entity filter is
 * not there yet and PagedInfoIntercept would clear the export paging info.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * displayTagIntercept.
 * 
 */
public class DisplayTagIntercept implements HandlerInterceptor {
  @SuppressWarnings("javadoc")
  public static final Log   LOG                    = LogFactory.getLog(DisplayTagIntercept.class);

  @SuppressWarnings("javadoc")
  public static final String DISPLAY_TAG_TABLE_ID = "DisplayTagTable";

  /**
   * 表格排序.
   */
  public static final String ORDER_DESC           = "2";

  /**
   * 表格排序.
   */
  public static final String ORDER_ASC            = "1";

  /**
   * 表格排序.
   */
  public static final String PARAMETER_SORT       = "s";
  
  /**
   * 表格排序.
   */
  public static final String PARAMETER_SORTUSINGNAME = "n";

  /**
   * 表格排序.
   */
  public static final String PARAMETER_ORDER      = "o";

  @SuppressWarnings("javadoc")
  public static final String PARAMETER_EXPORTTYPE = "e";
  
  @SuppressWarnings("javadoc")
  public static final String PARAMETER_EXPORTING     = "6578706f7274";
  
  public void afterCompletion(HttpServletRequest request,
      HttpServletResponse response, Object handler, Exception ex)
      throws Exception {

  }

  public void postHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler,
      ModelAndView modelAndView) throws Exception {

  }

  public boolean preHandle(HttpServletRequest request,
      HttpServletResponse response, Object handler)
      throws Exception {
    // Both parameter names carry the table's encoded prefix, i.e. "d-<checksum>-s" for the sort
    // column and "d-<checksum>-o" for the order.
    String sortName = request.getParameter(new ParamEncoder(DISPLAY_TAG_TABLE_ID)
            .encodeParameterName(PARAMETER_SORT));
    String order = request.getParameter(new ParamEncoder(DISPLAY_TAG_TABLE_ID)
            .encodeParameterName(PARAMETER_ORDER));
    
    //判读是否为导出操作.
    String exportParam = request.getParameter(PARAMETER_EXPORTING);
    // Any non-empty value of the export parameter counts, and the maximal page size keeps the
    // export from being cut to one page of rows.
    if( !StringUtils.isNullString(exportParam) ){
      PagedInfo exportPagedInfo = new PagedInfo();
      exportPagedInfo.setSizePerPage(Integer.MAX_VALUE);
      ThreadLocalContext.setAttribute(PagedInfoIntercept.PAGED_INFO_NAME,exportPagedInfo);
    }
    
    // Stored by SearchConditionIntercept's preHandle earlier in this request.
    EntityFilter ef = (EntityFilter)ThreadLocalContext.getAttribute(SearchConditionIntercept.ENTITY_FILTER_NAME);

    if ( !StringUtils.isNullString(sortName) ) {
      // The sort name comes straight from the request, so only dotted identifier paths reach the
      // filter's order list; anything else is logged at debug level and ignored.
      if ( isPropertyPath(sortName) ) {
        // Order "2" means descending; any other value, or none at all, sorts ascending.
        ef.addOrder(sortName, ORDER_DESC.equals(order) ? "desc" : "asc");
      } else {
        LOG.debug("忽略无效的排序字段: " + sortName);
      }
    }
    
    return true;
  }

  /**
   * 判断排序字段是否为属性路径(以点分隔的标识符).
   * 
   * @param name 排序字段.
   * @return 是否为属性路径.
   */
  private boolean isPropertyPath(String name) {
    // split with limit -1 keeps empty parts, so "a." and "a..b" fail on the empty part while
    // "user.name" passes; a space or symbol such as "(" fails the identifier-part check.
    for (String part : name.split("\\.", -1)) {
      if (part.length() == 0 || !Character.isJavaIdentifierStart(part.charAt(0))) {
        return false;
      }
      for (int i = 1; i < part.length(); i++) {
        if (!Character.isJavaIdentifierPart(part.charAt(i))) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * 重新设置顺序参数.
   * 
   * @param request request.
   * @param orderName 排序字段.
   * @param order 排序方式.
   */
  @SuppressWarnings({"unchecked"})
  private void setOrderParam(HttpServletRequest request, String orderName,
      String order) {
    Map map = request.getParameterMap();
    try {
      // getDeclaredField throws when the map's class has no field named locked, so such maps go
      // straight to the catch and receive no entries.
      if ( map.getClass().getDeclaredField("locked") != null ){
        BeanUtils.setFieldValue(map, "locked", false);
      }
      map.put(
          new ParamEncoder(DISPLAY_TAG_TABLE_ID)
              .encodeParameterName(PARAMETER_SORT), orderName);
      map.put(new ParamEncoder(DISPLAY_TAG_TABLE_ID)
          .encodeParameterName(PARAMETER_SORTUSINGNAME), order);
    } catch (Exception e) {
      LOG.debug("此版本tomcat并未对ParameterMap加锁.如看到此异常,可不用关注."+e);
    }
  }

  /**
   * 安全空间命名生成.
   */
  class ParamEncoder implements Serializable {
    private static final long   serialVersionUID = 899149338534L;

    private String parameterIdentifier;

    /**
     * 构造.
     * 
     * @param idAttribute .
     */
    public ParamEncoder(String idAttribute) {

      String stringIdentifier = "x-" + idAttribute;

      char[] charArray = stringIdentifier.toCharArray();
      // Hashes "x-" plus the table id: starting at 17, each char c gives checkSum = 3 * checkSum +
      // c with int overflow allowed.
      int checkSum = 17;
      for (int j = 0; j < charArray.length; j++) {
        checkSum = 3 * checkSum + charArray[j];
      }
      // The mask keeps the low 23 bits, so the number is never negative.
      checkSum = checkSum & 0x7fffff;

      // The prefix has the form "d-<checksum>-", so encodeParameterName("o") yields
      // "d-<checksum>-o", and the same id always gives the same prefix.
      parameterIdentifier = "d-" + checkSum + "-";
    } // END public ParamEncoder( String idAttribute )

    /**
     * encodeParameterName.
     * 
     * @param parameterName .
     * @return parameterName .
     */

    public String encodeParameterName(String parameterName) {
      return parameterIdentifier + parameterName;
    } // END public String encodeParameterName( String parameterName )

    /**
     * isParameterEncoded.
     * 
     * @param parameterName .
     * @return parameterName .
     */
    public boolean isParameterEncoded(String parameterName) {
      // Null is never encoded; any other name counts as encoded exactly when it starts with this
      // table's prefix.
      return (parameterName != null && parameterName
          .startsWith(parameterIdentifier));
    } // END public boolean isParameterEncoded( String parameterName )

  };

}
