/*
 * One page of rows held as an ArrayList, plus page number, size and totals set through separate
 * setters. Nothing here computes the totals or checks them against the list.
 */
package com.dc.base.util;

import java.util.ArrayList;

/**
 * 带分页信息的列表，保存一页数据
 */
public class PagedList<E> extends ArrayList<E> implements IPagedList<E> {

	private static final long serialVersionUID = 1L;

	private int pageNo = 1;

	private int pageSize;

	private int totalPages;

	private int totalCount;

	/**
	 * 本页第一条记录的序号(从1开始)，无数据时为0
	 */
	@Override
	public int getFirstResult() {
		// Example: pageNo 3, pageSize 10 and 4 rows give first 21 and last 24. pageSize must be
		// set, since at 0 every page starts at 1.
		return isEmpty() ? 0 : (pageNo - 1) * pageSize + 1;
	}

	/**
	 * 本页最后一条记录的序号(从1开始)，无数据时为0
	 */
	@Override
	public int getLastResult() {
		return isEmpty() ? 0 : getFirstResult() + size() - 1;
	}

	@Override
	public int getPageNo() {
		return pageNo;
	}

	@Override
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	@Override
	public int getPageSize() {
		return pageSize;
	}

	@Override
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	@Override
	public int getTotalPages() {
		return totalPages;
	}

	@Override
	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

	@Override
	public int getTotalCount() {
		return totalCount;
	}

	@Override
	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
