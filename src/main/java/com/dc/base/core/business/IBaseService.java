package com.dc.base.core.business;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.util.IPagedList;

import java.io.Serializable;
import java.util.List;

/**
 * 基础服务基类
 * 
 */
public interface IBaseService {

	/**
	 * 数据保存方法，包括新增和更新操作。
	 * 
	 * @param <T> 为了方便子类重写做了泛化，本质是领域对象(JavaBean)
	 * @param domain 为了方便子类可以更方便的调用，例如doSaveXxx(XxxDomain domain)， 子类只需要实现相对于的doSaveXxx方法，此方法应该为空方法，并不做任何处理逻辑
	 * @return T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	<T> T doSave(final T domain) throws ApplicationException, SystemException;

	/**
	 * 数据获取方法
	 * 
	 * @param <T> 为了方便子类重写做了泛化，本质是领域对象(JavaBean)
	 * @param id 为了方便子类可以更方便的调用，子类只需要实现相对于的doGetById方法，此方法应该为空方法，并不做任何处理逻辑
	 * @param domain
	 * @return T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	<T> T doGetById(Serializable id, T domain) throws ApplicationException, SystemException;

	/**
	 * 数据删除方法(根据id)
	 * 
	 * @param id 主键id
	 * @return 删除成功返回true，否则返回false
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	boolean doDeleteById(Serializable id) throws ApplicationException, SystemException;

	/**
	 * 数据删除方法(根据id)
	 * 
	 * @param ids 主键id
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	void doDeleteByIds(Serializable[] ids) throws ApplicationException, SystemException;

	/**
	 * 删除方法，Entity{@link EntityFilter}为本地变量内容
	 * 
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	void doDeleteByFilter() throws ApplicationException, SystemException;

	/**
	 * Filter方法，Entity{@link EntityFilter}为本地变量内容
	 * 
	 * @param <T>
	 * @param clz Domain对应的类
	 * @return 查询结果集合
	 */
	<T> List<T> doGetFilterList(Class<T> clz) throws ApplicationException, SystemException;

	/**
	 * 分页方法，Entity{@link EntityFilter}为本地变量内容
	 * 
	 * @param <T>
	 * @param clz
	 * @param pagedInfo 页面控制分页对象
	 * @return 查询结果集合，包括分页信息{@link IPagedList}
	 */
	<T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz) throws ApplicationException, SystemException;
}
