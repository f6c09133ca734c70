package com.dc.base.core.control;

import java.util.List;

/**
 * 类描述：列表控制器接口<br>
 */
public interface IBaseListAction {
	
	/**
	 * These two names are keys into the thread-local context, shared with AbstractBaseListAction;
	 * renaming either breaks those lookups.
	 */
	String PAGED_INFO_NAME = "pagedInfo";//返回分页信息参数名
	String ENTITY_FILTER_NAME = "entityFilter";//返回实体过滤器
	
	/**
	 * Page navigation action type names; callers compare request values against these strings.
	 */
	String ACTION_TYPE_FIRST_PAGE = "firstPage";  //首页
	String ACTION_TYPE_LAST_PAGE = "lastPage";   //末页
	String ACTION_TYPE_PRE_PAGE = "prePage";    //上一页
	String ACTION_TYPE_NEXT_PAGE = "nextPage";   //下一页
	String ACTION_TYPE_JUMP_PAGE = "jumpPage";    //跳到某一页
	
	String LIST = "list";
	
	/**
	 * To prePage of the list
	 * @throws Exception
	 */
	void prePage(int pageNo) throws Exception;
	
	/**
	 * To nextPage of the list
	 * @throws Exception
	 */
	void nextPage(int pageNo) throws Exception;
	
	/**
	 * To jump to a page of the list
	 * @throws Exception
	 */
	void jumpPage(int pageNo) throws Exception;
	
	/**
	 * 获取resultList
	 * @return the resultList
	 */
	public List getResultList();

}
