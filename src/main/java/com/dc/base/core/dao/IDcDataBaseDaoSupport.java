/*
 * Declares the persistence operations: saving, inserting and deleting entities; loading by id;
 * querying, counting and deleting through an EntityFilter; paged queries taking a PagedInfo and
 * returning an IPagedList; and native SQL queries and updates with positional parameters. Generic
 * methods take the entity class, which fixes the element type of the returned lists.
 */
package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

public interface IDcDataBaseDaoSupport {

	<E> E insert(E entity);

	<E> E save(E entity);

	<E> void saveAll(List<E> entityList);

	<E> void delete(E entity);

	<E> void delete(Class clazz, EntityFilter entityFilter);

	<E> E get(Serializable id, Class<E> persistenceClass);

	<E> List<E> getFilterList(EntityFilter entityFilter, Class<E> persistenceClass);

	<E> int getTotalCount(EntityFilter entityFilter, Class<E> persistenceClass);

	<E> List<E> executeQuery(EntityFilter entityFilter, String queryString,
			Class<E> persistenceClass);

	List executeNativeSqlQuery(String sql, Serializable... params);

	/**
	 * This paged native variant takes its parameters as an explicit array rather than varargs, so
	 * callers must build the array themselves.
	 */
	IPagedList<Object[]> executeNativeSqlQuery(String sql,
			PagedInfo pagedInfo, Serializable[] params);

	int executeNativeSqlUpdate(String sql, Serializable... params);

	<E> IPagedList<E> getPagedList(EntityFilter entityFilter, PagedInfo pagedInfo,
			Class<E> persistenceClass);

	<E> IPagedList<E> executeQuery(EntityFilter entityFilter,
			String queryString, PagedInfo pagedInfo, Class<E> persistenceClass);

	<E> List<E> executeQuery(String sql, Class<E> persistenceClass,
			Object... params);

	<E> List<E> executeQuery(Integer pageNo, Integer pageSize, String sql,
			Class<E> persistenceClass, Object... params);

	void executeUpdate(String sql, Object... params);

	<T> List<T> getListForClass(String sql, Class<T> clazz);

	<T> List<T> getListForClass(String sql, Object[] params, Class<T> clazz);

	void flush();

}
