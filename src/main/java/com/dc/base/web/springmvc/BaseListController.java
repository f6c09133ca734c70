/*
 * Base for list-page Spring MVC controllers. The /select mapping first moves the paging state
 * according to the request's pagedActionType parameter, then hands off to the subclass's doSelect.
 * Paging state lives in the PagedInfo from AbstractBaseListAction. After a query, copyPageListInfo
 * copies page numbers and totals from an IPagedList result back into it. Helpers give the current
 * user through SpringSecurityUtils, add sort orders to the entity filter, and resolve messages in
 * the request's locale.
 */
package com.dc.base.web.springmvc;

import com.dc.base.core.control.AbstractBaseListAction;
import com.dc.base.core.control.IBaseListAction;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.MessageSource;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.support.RequestContextUtils;

/**
 * 列表类action基类.
 * 
 */
public abstract class BaseListController extends AbstractBaseListAction implements
  IBaseListAction {
	
  /**
   * 成功页面.
   */
  protected static final String SUCCESS_VIEW = "success";

  protected final Log            LOG         = LogFactory.getLog(getClass());

  @Resource
  private MessageSource messageSource;

  /**
   * Needs a request bound to the calling thread by Spring; outside request handling
   * getRequestAttributes returns null.
   */
  public HttpServletRequest getRequest() {
    return ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
  }

  /**
   * 将数据集合的页面参数复制到分页信息.
   */
  @SuppressWarnings({"rawtypes"})
  protected void copyPageListInfo(List resultList) {
    // Plain lists carry no paging data, so the paging info is left as it was.
    if (!(resultList instanceof IPagedList)) {
      return;
    }
    IPagedList ipList = (IPagedList) resultList;
    PagedInfo pagedInfo = getPagedInfo();
    pagedInfo.setCurrentPageNo(ipList.getPageNo());
    // Current and target page are both set to the page the query actually returned.
    pagedInfo.setTagetPageNo(ipList.getPageNo());
    pagedInfo.setFirstRecordNo(ipList.getFirstResult());
    pagedInfo.setLastRecordNo(ipList.getLastResult());
    pagedInfo.setTotalPages(ipList.getTotalPages());
    pagedInfo.setTotalRecords(ipList.getTotalCount());
    pagedInfo.setSizePerPage(ipList.getPageSize());
  }

  @RequestMapping("/select")
  public String execute(Model model) throws Exception{
    // Paging state must be moved before doSelect runs its query; the boolean result is not used
    // here.
    calculatePagedInfo();

    return doSelect(model);
  }

  @Override
  public void jumpPage(int tagetPageNo) throws Exception {
    // Page numbers below 1 are raised to 1, e.g. a target of -3 or 0 becomes page 1; no upper
    // bound is applied.
    if ( tagetPageNo < 1 ){
    	tagetPageNo = 1;
    }
    getPagedInfo().setCurrentPageNo(tagetPageNo);
  }

  @Override
  public void nextPage(int currentPageNo) throws Exception {
    // No upper bound is applied here: on page 5 of 5 this sets page 6.
    getPagedInfo().setCurrentPageNo(currentPageNo + 1);
  }

  @Override
  public void prePage(int currentPageNo) throws Exception {
    // No lower bound is applied here: from page 1 this sets page 0.
    getPagedInfo().setCurrentPageNo(currentPageNo - 1);
  }

  public void prepare() throws Exception {

  }

  /**
   * 根据标识,将参数分页信息更新至分页信息相应属性.
   * 
   * @return 是否成功处理.
   */
  protected boolean calculatePagedInfo() throws Exception {
    boolean result = true;
    // pagedActionType picks the move; an absent or unknown value leaves paging untouched and makes
    // the method return false.
    String pagedActionType = getRequest().getParameter("pagedActionType");
    LOG.debug("BaseListAction excute page action: " + pagedActionType);
    if (ACTION_TYPE_FIRST_PAGE.equals(pagedActionType)) {
      getPagedInfo().setCurrentPageNo(1);
    } else if (ACTION_TYPE_LAST_PAGE.equals(pagedActionType)) {
      // The last page number is the total page count already held in the paging info.
      getPagedInfo().setCurrentPageNo(getPagedInfo().getTotalPages());
    } else if (ACTION_TYPE_PRE_PAGE.equals(pagedActionType)) {
      int currentPageNo = getPagedInfo().getCurrentPageNo();
      prePage(currentPageNo);
    } else if (ACTION_TYPE_NEXT_PAGE.equals(pagedActionType)) {
      int currentPageNo = getPagedInfo().getCurrentPageNo();
      nextPage(currentPageNo);
    } else if (ACTION_TYPE_JUMP_PAGE.equals(pagedActionType)) {
      int tagetPageNo = getPagedInfo().getTagetPageNo();
      // The target page comes from the paging info, and jumpPage raises it to at least 1.
      jumpPage(tagetPageNo);
    } else {
      result = false;
    }
    return result;
  }

  /**
   * 执行数据查询.
   * 
   * @return String.
   * @throws Exception 查询错误.
   */
  public abstract String doSelect(Model model) throws Exception;

  /**
   * 得到当前登录用户id.
   * 
   * @return id
   */
  public Serializable getUserId() {
    return SpringSecurityUtils.getUserId();
  }

  @Override
  public IDcUser getUser() {
    return SpringSecurityUtils.getUser();
  }

  /**
   * 添加数据排序条件.
   * 
   * @param orderName 排序字段.
   * @param orderDesc 排序类型，升序为"asc",降序为"desc".
   */
  protected void addOrder(String orderName, String orderDesc) {
    // Without an entity filter there is nothing to add the order to, so the call is dropped.
    if (getEntityFilter() == null) {
      return;
    }
    getEntityFilter().addOrder(orderName, orderDesc);
  }
  
  
  /**
   * 得到国际化文本信息.
   * @param key 资源键.
   * @param params 参数.
   * @return 国际化文本信息.
   */
  protected String getText(String key, String... params ){
    // params fill the message's placeholders; the locale comes from the request through Spring's
    // locale resolution.
    return messageSource.getMessage(key,params, RequestContextUtils.getLocale(getRequest()));
  }
}
