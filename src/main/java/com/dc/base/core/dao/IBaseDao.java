/*
 * Generic data-access contract for one entity type E. It fetches by id; lists, pages and counts
 * rows by an EntityFilter; inserts or saves one entity or a list; deletes by entity, filter or id
 * in both a plain and a Physical form; and flushes. The NoDataControl variants are separate entry
 * points that take the same inputs.
 */
package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

/**
 * 通用Dao接口，查询条件以{@link EntityFilter}传入
 */
public interface IBaseDao<E> {

	E get(Serializable id);

	Class<E> getEntityClass();

	String getEntityIdName();

	Class getEntityIdType();

	List<E> getFilterList(EntityFilter ef);

	List<E> getNoDataControlFilterList(EntityFilter ef);

	List<E> getNoDataControlPagedList(EntityFilter ef, PagedInfo pagedInfo);

	IPagedList<E> getPagedList(EntityFilter ef, PagedInfo pagedInfo);

	IPagedList<E> getPagedList(EntityFilter ef, Integer pageNo, Integer pageSize);

	int getTotalCount(EntityFilter ef);

	E insert(E o);

	E save(E o);

	void saveAll(List<E> list);

	void delete(E o);

	void delete(EntityFilter ef);

	void deleteById(Serializable id);

	void deletePhysical(E o);

	void deletePhysical(EntityFilter ef);

	void deleteByIdPhysical(Serializable id);

	void flush();
}
