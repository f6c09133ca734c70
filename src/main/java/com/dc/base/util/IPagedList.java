/*
 * Declares a list that also carries paging state: page number and size, total pages and count, and
 * result bounds.
 */
package com.dc.base.util;

import java.util.List;

public interface IPagedList<E> extends List<E> {
    int getFirstResult();

    int getLastResult();

    int getPageNo();

    void setPageNo(int pageNo);

    int getPageSize();

    void setPageSize(int pageSize);

    int getTotalPages();

    void setTotalPages(int totalPages);

    int getTotalCount();

    void setTotalCount(int totalCount);
}
