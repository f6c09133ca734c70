/*
 * Static helpers that copy paging state between lists and read a list's first element.
 */
package com.dc.base.util;

import java.util.List;

public final class ListUtil {
	/**
	 * 拷贝分页数据
	 *
	 * @param dest
	 * @param src
	 */
	public static void clonePagedInfo(List dest, List src) {
		// Copies nothing unless both lists are paged; first and last result are never copied.
		if (!(dest instanceof IPagedList) || !(src instanceof IPagedList)) {
			return;
		}

		((IPagedList) dest).setPageNo(((IPagedList) src).getPageNo());
		((IPagedList) dest).setPageSize(((IPagedList) src).getPageSize());
		((IPagedList) dest).setTotalCount(((IPagedList) src).getTotalCount());
		((IPagedList) dest).setTotalPages(((IPagedList) src).getTotalPages());
	}

	public static <E> E getFirstData(List<E> list) {
		// Gives null for a null or empty list.
		return (list == null || list.size() <= 0) ? null : list.get(0);
	}
}
