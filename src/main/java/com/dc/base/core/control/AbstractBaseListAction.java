package com.dc.base.core.control;

import com.dc.base.core.dao.EntityFilter;
import com.dc.base.util.ThreadLocalContext;

import java.util.List;

/**
 * 类描述：列表控制器抽象类<br>
 */
public abstract class AbstractBaseListAction extends AbstractBaseAction{
	
	/**
	 * 结果集合<br>
	 */
	protected List resultList;
	
	/**
	 * 说明：获取resultList<br>
	 * @return the resultList
	 */
	public List getResultList() {
		return resultList;
	}

	/**
	 * 说明：设置resultList<br>
	 * @param resultList the resultList to set
	 */
	public void setResultList(List resultList) {
		this.resultList = resultList;
	}
	
	
	/**
	 * 说明：返回分页信息<br>
	 * @return
	 */
	public PagedInfo getPagedInfo(){
		// Paging info is read from the thread-local context under PAGED_INFO_NAME, so it is null
		// unless something on this thread stored it first.
		return (PagedInfo)ThreadLocalContext.getAttribute(IBaseListAction.PAGED_INFO_NAME);
	}
	
	/**
	 * 说明：返回实体过滤器<br>
	 * @return
	 */
	protected EntityFilter getEntityFilter(){
		// Same thread-local lookup as getPagedInfo; null when no filter was stored for this
		// request thread.
		return (EntityFilter)ThreadLocalContext.getAttribute(IBaseListAction.ENTITY_FILTER_NAME);
	}
}
