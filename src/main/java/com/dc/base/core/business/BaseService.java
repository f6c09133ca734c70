package com.dc.base.core.business;

import com.dc.base.core.control.IBaseListAction;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IBaseDao;
import com.dc.base.core.dao.Op;
import com.dc.base.exception.ApplicationException;
import com.dc.base.exception.SystemException;
import com.dc.base.security.IDcUser;
import com.dc.base.security.SpringSecurityUtils;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ListUtil;
import com.dc.base.util.PagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.persistence.Id;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.proxy.HibernateProxy;

/**
 * 抽象BaseService实现类
 * 
 */
public abstract class BaseService implements IBaseService {

	/**
	 * LOG
	 */
	private static final Log LOG = LogFactory.getLog(BaseService.class);
	
	/**
	 * 可以查询ID的领域对象类集合
	 */
	private static final Map<Class, Method> canFindId = new ConcurrentHashMap<Class, Method>();

	/**
	 * 不可以查询ID的领域对象类集合
	 */
	private static final Set<Class> cannotFindId = Collections.newSetFromMap(new ConcurrentHashMap<Class, Boolean>());

	/**
	 * 分页参数的Key值
	 */
	protected static final String PAGED_INFO_KEY = "pagedinfo";

	/**
	 * 查询参数map中存放{@link EntityFilter}的Key值
	 */
	protected static final String ENTITY_FILTER_KEY = "entityfilter";

	/**
	 * <p>查询参数map中存放即将执行操作的实体对象的Key值</p>
	 * <p>即常用的契约：其值为实体</p>
	 */
	protected static final String ENTITY_KEY = "entity";
	
	/**
	 * <p>查询参数map中存放针对于domain的操作对象的Key值。</p>
	 * <p>即常用的契约：其值为领域对象</p>
	 */
	protected static final String DOMAIN_KEY = "domain";

	public Serializable getUserId() {
		Serializable userId = SpringSecurityUtils.getUserId();
		// Falls back to the thread-local user id when the security context holds none, for example
		// for work done outside a request.
		return userId == null ? SpringSecurityUtils.getThreadLocalUserId() : userId;
	}

	public IDcUser getUser() {
		return SpringSecurityUtils.getUser();
	}

	public boolean hasPermission(String permissionCode) {
		return SpringSecurityUtils.hasPermission(permissionCode);
	}

	public boolean hasRole(String roleCode) {
		return SpringSecurityUtils.hasRole(roleCode);
	}

	@SuppressWarnings("static-access")
	protected EntityFilter getEntityFilter() {
		EntityFilter ef = (EntityFilter) ThreadLocalContext.getAttribute(IBaseListAction.ENTITY_FILTER_NAME);
		if (ef == null) {
			return createNewEntityFilter();
		} else {
			return ef;
		}
	}

	/**
	 * 创建一个新的{@link EntityFilter}
	 * 
	 * @return {@link EntityFilterProxy EntityFilterProxy}
	 */
	protected EntityFilter createNewEntityFilter() {
		return new EntityFilterProxy();
	}

	/**
	 * 获取对应的Dao。<br>
	 * {@link #getDao()}函数应该返回与Service对应的{@link IBaseDao}的实例对象
	 * 
	 * @return 与Service对应的Dao对象。
	 */
	protected IBaseDao getDao() {
		// Every CRUD helper below calls getDao(), so a subclass must override this; otherwise
		// those calls throw NullPointerException.
		return null;
	}

	/*-----------------------------------------------
	 * @Title CRUD FUNCTIONS
	  * ----------------------------------------------*/
	
	/** {@inheritDoc} */
	@Override
	public <T> T doSave(final T domain) throws ApplicationException, SystemException {
		return doSave(domain, null, null);
	}

	/**
	 * 调用保存方法，可以传入调用前Call方法
	 */
	protected final <T> T doSave(final T domain, final CallAble beforeCallAble) throws ApplicationException, SystemException {
		return doSave(domain, beforeCallAble, null);
	}
	
	/**
	 * 调用保存方法，可以传入调用前和调用后Call方法
	 */
	protected final <T> T doSave(final T domain, final CallAble beforeCallAble,
			final CallAble afterCallAble) throws ApplicationException, SystemException {
		// The entity class comes from the DAO. If it is null, a SystemException is thrown before
		// any database access.
		Class entityClass = getEntityClass();
		if (entityClass == null) {
			LOG.error("can't use the default method--(doSave), because can't find Entity, please check your code!!");
			throw new SystemException("can't use the default method--(doSave), because can't find Entity, please check your code!!");
		}
		boolean isInsert = false;
		// The id is found by reflection. Either a null id or no row for that id means the domain
		// is inserted.
		Serializable id = findDomainId(domain);
		Object entity = null;
		if (id != null) {
			entity = getDao().get(id);
		}
		if (entity == null) {
			isInsert = true;
			try {
				// The entity class needs an accessible no-arg constructor.
				entity = entityClass.newInstance();
			} catch (Exception e) {
				LOG.error("entity class create failed in method--(doSave)", e);
				throw new SystemException("entity class create failed in method--(doSave)" + e);
			}
		}
		try {
			// The before callback sees the domain and the loaded or new entity before any copying.
			// Returning false skips persistence and returns the domain untouched.
			if (beforeCallAble != null) {
				//传入领域对象和DB对象
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				//执行即将调用的方法
				if (!beforeCallAble.call(params)) {
					return domain;
				}
			}
			//复制属性
			BeanUtils.copyProperties(entity, domain);
			// At this point properties have already been copied from the domain into the entity.
			if (isInsert) {
				// The DAO insert returns the entity with its generated key set; that key, whatever its
				// type, is written into the domain's "id" field.
				entity = getDao().insert(entity);
				BeanUtils.setFieldValue(domain, "id", findDomainId(entity));
			} else {
				// On update, the saved entity is copied back so the domain picks up any values the
				// DAO set.
				entity = getDao().save(entity);
				BeanUtils.copyProperties(domain, entity);
			}
			if (afterCallAble != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				// The after callback runs once the data is already written; returning false only
				// raises an ApplicationException.
				if (!afterCallAble.call(params)) {
					throw new ApplicationException("Excute AfterCallAble error!");
				}
			}
		} catch (ApplicationException applicationException) {
			// ApplicationException passes through unchanged. Any other exception is wrapped,
			// keeping only its message.
			throw applicationException;
		} catch (Exception e) {
			LOG.error("error in method--(doSave)", e);
			throw new ApplicationException(e.getMessage());
		}
		return domain;
	}
	
	/** {@inheritDoc} */
	@Override
	public <T> T doGetById(Serializable id, T domain) throws ApplicationException, SystemException {
		return doGetById(id, domain, null);
	}

	/**
	 * 根据ID获取entity，并复制到domain，最后调用回调函数
	 * 
	 * @param <T>
	 * @param id 在页面传入的id数据。<br>
	 * <p><strong>注意：id为{@link String}，真正做DB处理时，本函数会根据实际id的类型，转化为{@link Serializable}。
	 * </strong></p>
	 * @param domain 在页面传入的domain
	 * @param callAble
	 * @return T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> T doGetById(Serializable id, T domain, CallAble callAble)
			throws ApplicationException, SystemException {
		// A null id returns null and leaves the domain untouched.
		if (id == null) {
			return null;
		}
		// convertId yields null for a blank string or a value that cannot be converted; that null
		// goes to the DAO as is.
		Serializable entityId = convertId(id);
		Object entity = null;
		try {
			entity = getDao().get(entityId);
		} catch (Exception e) {
			LOG.debug("Can't read the origin bean(" + domain.getClass() + "), " + "may be the data of the id(" + entityId
					+ ") can't be find in the database!--(doGetById)", e);
			// Any exception during lookup is treated as "not found" and logged at debug level.
			return null;
		}
		if (entity == null) {
			return null;
		}
		try {
			BeanUtils.copyProperties(domain, entity);
		} catch (Exception e) {
			LOG.error("properties copy error in method--(doGetById)", e);
			throw new ApplicationException("property.copy.error");
		}
		// The callback's return value is ignored here, unlike in doSave.
		if (callAble != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(DOMAIN_KEY, domain);
			params.put(ENTITY_KEY, entity);
			//执行即将调用的方法
			callAble.call(params);
		}
		return domain;
	}

	/** {@inheritDoc} */
	@Override
	public <T> List<T> doGetFilterList(Class<T> clz) throws ApplicationException, SystemException {
		// Uses the filter stored on this thread, or a fresh one if none is stored.
		return doGetFilterList(getEntityFilter(), clz, null, null);
	}

	/**
	 * @param clz
	 *            领域对象的class
	 * @return list
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected <T> List<T> doGetFilterList(EntityFilter ef, Class<T> clz) throws ApplicationException, SystemException {
		return doGetFilterList(ef, clz, null, null);
	}

	/**
	 * 
	 * @param ef 查询条件
	 * @param clz 
	 * @param beforeSearchCall 查询前执行的回调函数
	 * @param afterCopyCall 数据转换时执行的回调函数
	 * @return List of T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> List<T> doGetFilterList(final EntityFilter ef, Class<T> clz, final CallAble beforeSearchCall,
			final CallAble afterCopyCall)
			throws ApplicationException, SystemException {
		if (beforeSearchCall != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);
			// Returning false yields an empty list and no query is run.
			if (!beforeSearchCall.call(params)) {
				return new ArrayList<T>();
			}
		}
		List list = getDao().getFilterList(ef);
		List<T> resultList = new ArrayList<T>();
		//数据转换
		return entitysToDomains(resultList, list, clz, afterCopyCall);		
	}

	/** {@inheritDoc} */
	@Override
	public <T> IPagedList<T> doGetPagedList(PagedInfo pagedInfo, Class<T> clz) throws ApplicationException, SystemException {
		return doGetPagedList(getEntityFilter(), pagedInfo, clz, null, null);
	}

	protected <T> IPagedList<T> doGetPagedList(EntityFilter ef, PagedInfo pagedInfo, Class<T> clz)
			throws ApplicationException, SystemException {
		return doGetPagedList(ef, pagedInfo, clz, null, null);
	}

	/**
	 * 分页查询
	 * 
	 * @param ef 查询条件
	 * @param pagedInfo 分页数据
	 * @param clz javaBean class
	 * @param beforeSearchCall 查询前执行的回调函数
	 * @param afterCopyCall 数据转换时执行的回调函数
	 * @return {@link IPagedList}
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> IPagedList<T> doGetPagedList(EntityFilter ef, PagedInfo pagedInfo, Class<T> clz,
			final CallAble beforeSearchCall, final CallAble afterCopyCall) throws ApplicationException, SystemException {
		if (beforeSearchCall != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);
			params.put(PAGED_INFO_KEY, pagedInfo);
			if (!beforeSearchCall.call(params)) {
				// Returning false yields an empty PagedList with no paging info copied.
				return new PagedList<T>();
			}
		}
		IPagedList list = getDao().getPagedList(ef, pagedInfo);
		// Paging info is cloned from the DAO result first, so totals carry over to the converted
		// list.
		IPagedList<T> resultList = new PagedList<T>();
		//复制分页信息
		ListUtil.clonePagedInfo(resultList, list);
		//数据转换
		return (IPagedList<T>) entitysToDomains(resultList, list, clz, afterCopyCall);
	}

	/**
	 * DB中查询的entity数据转化为对应的bean
	 * 
	 * @param dest 最终要返回的页面数据
	 * @param src DB中查询的entity数据
	 * @param clz 目的bean的类
	 * @return List of T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> List<T> entitysToDomains(List<T> dest, List src, Class<T> clz)
			throws ApplicationException, SystemException {
		return entitysToDomains(dest, src, clz, null);
	}

	/**
	 * DB中查询的entity数据转化为对应的bean，并执行回调函数
	 * 
	 * @param dest 最终要返回的页面数据
	 * @param src DB中查询的entity数据
	 * @param clz 目的bean的类
	 * @param callAble 回调函数
	 * @return List of T
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final <T> List<T> entitysToDomains(List<T> dest, List src, Class<T> clz, CallAble callAble)
			throws ApplicationException, SystemException {
		// A null source or null class returns dest unchanged, so callers get back the list they
		// passed in.
		if (src == null || clz == null) {
			return dest;
		}
		//新建参数Map
		Map<String, Object> params = new HashMap<String, Object>();
		// One params map is reused for every element; its two keys are overwritten on each pass.
		for (Object entity : src) {
			//新建要返回的领域对象
			T domain;
			try {
				domain = clz.newInstance();
				//复制属性
				BeanUtils.copyProperties(domain, entity);
			} catch (Exception e) {
				LOG.error("properties copy error in method--(entitysToDomains)", e);
				throw new ApplicationException("property.copy.error");
			}
			// A ListCallAble gets no per-element call. It is called once after the loop with the
			// full dest and src lists, and its result is ignored.
			if (callAble != null && !(callAble instanceof ListCallAble)) {
				params.put(DOMAIN_KEY, domain);
				params.put(ENTITY_KEY, entity);
				//执行即将调用的方法
				callAble.call(params);
			}
			dest.add(domain);
		}
		if (callAble instanceof ListCallAble) {
			((ListCallAble) callAble).call(dest, src);
		}
		return dest;
	}

	/** {@inheritDoc} */
	public boolean doDeleteById(Serializable id) throws ApplicationException, SystemException {
		return doDeleteById(id, null);
	}

	/**{@inheritDoc} */
	@Override
	public void doDeleteByIds(Serializable[] ids) throws ApplicationException, SystemException {
		// A null array does nothing. An empty array still builds an IN filter with no values.
		if (ids == null) {
			return;
		}
		Object[] acturalIds = new Serializable[ids.length];
		// 将ID真正的数据类型转化为Serializable
		for (int i = 0; i < ids.length; i++) {
			// Each id is converted to the entity id type, e.g. "42" becomes 42L when the id type
			// is Long.
			acturalIds[i] = BeanUtils.convertValue(getEntityIdType(), ids[i]);
		}
		EntityFilter ef = getEntityFilter();
		// With an alias, the id property is prefixed with it, e.g. "t.id".
		if (!StringUtils.isNullString(ef.getAlias())) {
			ef.addFilter(ef.getAlias() + "." + getDao().getEntityIdName(), Op.IN, acturalIds);
			doDeleteByFilter(ef, null);
		} else {
			ef.addFilter(getDao().getEntityIdName(), Op.IN, acturalIds);
			doDeleteByFilter(ef, null);
		}
	}

	/**
	 * 调用Delete方法，并调用可以操作的Call方法
	 */
	protected final boolean doDeleteById(final Serializable id, final CallAble callAble)
			throws ApplicationException, SystemException {
		//如果id为空或者依然为空白字符串时
		if (id == null || (id instanceof String && StringUtils.isNullString(id.toString()))) {
			// A null or blank string id returns false without any DAO call.
			return false;
		}
		//Entity ID类型
		Object entityId = BeanUtils.convertValue(getEntityIdType(), id);
		// If the id cannot be converted to a Serializable, this returns false.
		if (!(entityId instanceof Serializable)) {
			return false;
		}
		//使用Entity ID获取Entity
		Object entity = getDao().get((Serializable) entityId);
		// A missing row returns false. A callback returning false cancels the delete.
		if (entity != null) {
			if (callAble != null) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put(ENTITY_KEY, entity);
				if (!callAble.call(params)) {
					return false;
				}
			}
			//执行删除
			getDao().delete(entity);
			return true;
		}
		return false;
	}

	/*-----------------------------------------------
	 * @Title DELETE FUNCTIONS
	  * ----------------------------------------------*/
	
	/** {@inheritDoc} */
	@Override
	public void doDeleteByFilter() throws ApplicationException, SystemException {
		// Deletes using the thread's filter, or a fresh one; the filter is passed to the DAO
		// without any check that it holds conditions.
		doDeleteByFilter(getEntityFilter(), null);
	}

	/**
	 * 降低{@link IBaseDao#delete(EntityFilter)}风险的unSafeDeleteByFilter(<strong>unSafe</strong> means that
	 * if the args of filte is null,at that time,if you use the delete method,it might delete
	 * all data in the table) 必须传一个实体对象的Filter参数
	 * 
	 * @param ef
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected void doDeleteByFilter(EntityFilter ef) throws ApplicationException, SystemException {
		doDeleteByFilter(ef, null);
	}

	/**
	 * 删除对象
	 * 
	 * @param ef
	 * @param callAble Delete方法前执行的Call
	 * @throws ApplicationException
	 * @throws SystemException
	 */
	protected final void doDeleteByFilter(final EntityFilter ef, final CallAble callAble)
			throws ApplicationException, SystemException {
		// A callback returning false skips the delete entirely.
		if (callAble != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(ENTITY_FILTER_KEY, ef);
			if (!callAble.call(params)) {
				return;
			}
		}
		getDao().delete(ef);
	}

	/*-----------------------------------------------
	 * @Title PROTECTED COPY UTILS
	  * ----------------------------------------------*/
	
	/**
	 * 数据复制函数,本函数将应用于
	 * 
	 * @param dest
	 *            目标{@link JavaBean}
	 * @param orig
	 *            源{@link JavaBean}
	 * @throws ApplicationException
	 *             数据复制时可能会发生{@link ApplicationException}异常
	 */
	protected void copyProperties(Object dest, Object orig) throws ApplicationException {
		if (!copyPropertiesIgnoreException(dest, orig)) {
			throw new ApplicationException("property.copy.error");
		}
	}

	/**
	 * 捕捉所有的异常的数据复制函数
	 * 
	 * @param dest
	 *            目标Bean
	 * @param orig
	 *            源Bean
	 * @return true/false(数据复制成功/数据复制失败)
	 */
	protected boolean copyPropertiesIgnoreException(Object dest, Object orig) {
		if (dest == null || orig == null) {
			return false;
		}
		try {
			BeanUtils.copyProperties(dest, orig);
			return true;
		} catch (Exception e) {
			// 捕捉所有异常...
			LOG.debug("Data copy exception. Target class is " + dest.getClass().getName() + ", orig bean is " + orig, e);
			return false;
		}
	}

	/*-----------------------------------------------
	 * @Title PRIVATE FUNCTIONS
	  * ----------------------------------------------*/
	
	/**
	 * 将ID转化为实体ID的类型
	 * 
	 * @param id
	 * @return 转化后的ID，无法转化时为null
	 */
	protected Serializable convertId(Serializable id) {
		// 如果id为空或者依然为空白字符串时
		if (id instanceof String && StringUtils.isNullString(id.toString())) {
			// A blank string id counts as no id.
			return null;
		}
		Object entityId = BeanUtils.convertValue(getEntityIdType(), id);
		if (entityId instanceof Serializable) {
			return (Serializable) entityId;
		} else {
			return null;
		}
	}

	/**
	 * 如果domain对象的ID属性其类型为Serializable类型，则取出ID并返回
	 * 
	 * @param domain
	 * @return ID
	 */
	@SuppressWarnings("unchecked")
	private <T> Serializable findDomainId(T domain) {
		// Results are cached per class in static maps. Classes without an id getter skip
		// reflection on later calls; classes with one reuse the cached method.
		if (cannotFindId.contains(domain.getClass())) {
			return null;
		}
		if (canFindId.containsKey(domain.getClass())) {
			try {
				return (Serializable) canFindId.get(domain.getClass()).invoke(domain);
			} catch (Exception e) {
				return null;
			}
		} else {
			Method idMethod = null;
			// Public methods, inherited ones included, are searched. A method named "getId" is used
			// if found; otherwise the first getter annotated with @Id is used.
			Method[] methods = domain.getClass().getMethods();
			for (Method method : methods) {
				if (method.getName().equals("getId")) {
					idMethod = method;
					break;
				} else if (method.getName().startsWith("get")) {
					if (method.isAnnotationPresent(Id.class)) {
						idMethod = method;
						break;
					}
				}
			}
			if (idMethod != null) {
				Object id = null;
				try {
					id = idMethod.invoke(domain);
				} catch (Exception e) {
					return null;
				}
				// The method is cached only when it returns a Serializable. A null value is not
				// cached, so the search runs again next time.
				if (id instanceof Serializable) {
					canFindId.put(domain.getClass(), idMethod);
					return (Serializable) id;
				} else {
					return null;
				}
			} else {
				cannotFindId.add(domain.getClass());
				return null;
			}
		}
	}

	/**
	 * 获取与此{@link IBaseDao}相对于的实体类
	 * 
	 * @return {@link Class}
	 * @throws SystemException
	 */
	private Class getEntityClass() throws SystemException {
		return getDao().getEntityClass();
	}

	/**
	 * 获取与此{@link IBaseDao}相对于的实体对象id类
	 * 
	 * @return ID的类型
	 */
	private Class getEntityIdType() {
		return getDao().getEntityIdType();
	}

	/**
	 * 判断Entity对象是否为空(<strong>Entity为null<br>
	 * 或者Entity为AOP后的对象,且其为空指针<strong/>)
	 * 
	 * @param obj
	 * @return true/false(对象为空/对象不为空)
	 */
	protected boolean isNullEntity(Object obj) {
		// A Hibernate proxy counts as null when its implementation is null; asking for the
		// implementation may initialise the proxy.
		if (obj instanceof HibernateProxy) {
			return ((HibernateProxy) obj).getHibernateLazyInitializer().getImplementation() == null;
		} else {
			return obj == null;
		}
	}

	/**
	 * Callback contract: returning false stops the rest of the calling method.
	 */
	protected interface CallAble {
		/**
		 * 回调函数
		 * @param params
		 * @return =false，中断执行余下的逻辑
		 * @throws ApplicationException
		 * @throws SystemException
		 */
		public boolean call(Map<String, Object> params) throws ApplicationException, SystemException;
	}

	/**
	 * Called once with the whole converted list and the source list, rather than once per element.
	 */
	protected interface ListCallAble extends CallAble {
		/**
		 * 回调列表诸如函数
		 * @param dest
		 * @param src
		 * @return =false，中断执行余下的逻辑
		 * @throws ApplicationException
		 * @throws SystemException
		 */
		public boolean call(List dest, List src) throws ApplicationException, SystemException;
	}
}
