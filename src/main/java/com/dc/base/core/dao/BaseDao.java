package com.dc.base.core.dao;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.IPagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import javax.annotation.Resource;
import javax.persistence.Id;

import org.hibernate.proxy.HibernateProxy;
import org.springframework.util.ReflectionUtils;

/**
 * Generic DAO; the entity type is resolved from the subclass's generic superclass, so it must be
 * subclassed with a concrete type argument, as in class UserDao extends BaseDao<User>.
 */
public class BaseDao<E> implements IBaseDao<E> {

	private static final String IS_DELETE = "isDelete";
	
	private static final String REFUSE_DATA_ACCESS = "refuse_data_access";
	
	protected static final EntityFilter NULL_FILTER = null;

	protected static final Integer NULL_PAGE_NO = null;

	protected static final Integer NULL_PAGE_SIZE = null;
	
	@Resource
	private IDcDataBaseDaoSupport daoSupport;

	protected boolean onlyPhysical = false;
	
	/**
	 * Runs in the constructor: if the entity class declares no isDelete field, every delete
	 * becomes physical. Fields inherited from a base entity class count too.
	 */
	public BaseDao() {
		try{
			onlyPhysical = ReflectionUtils.findField(this.getEntityClass(), IS_DELETE) == null;//获得是否存在该字段
		}catch(Exception e){
			onlyPhysical = true;
		}
	}
		
	public IDcDataBaseDaoSupport getDaoSupport() {
		return daoSupport;
	}
	/**
	 * @param daoSupport the daoSupport to set
	 */
	public void setDaoSupport(IDcDataBaseDaoSupport daoSupport) {
		this.daoSupport = daoSupport;
	}

	/**
	 * 按主键获取实体
	 *
	 * @param id
	 *            entity Identifier
	 * @return Entity object
	 */
	@Override
	public E get(Serializable id) {
		// Null ids and ids whose string form counts as empty return null without querying.
		if (id == null || StringUtils.isNullString(id.toString())) return null;
		return this.getDaoSupport().get(id, getEntityClass());
	}
	/**
	 * 说明：返回<code>Dao<code>类的范型类型<br>
	 * @return <code>class<code> 范型类型
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<E> getEntityClass() {
		// Throws ClassCastException when BaseDao is instantiated directly, because the superclass
		// is then not parameterized.
		return (Class<E>) ((ParameterizedType) this.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	/**
	 * 说明：获取实体对象的id属性名称<br>
	 * @return
	 */
	@Override
	public String getEntityIdName(){
		Class clz = this.getEntityClass();
		Method[] methods = clz.getMethods();
		for(Method method : methods) {
			if(method.getAnnotation(Id.class) != null){
				String methodName = method.getName();
				// Derives the property from the @Id getter name, for example getUserId gives
				// userId. Only public getters are scanned, so an @Id placed on a field is not
				// found and null is returned.
				return StringUtils.lowerFirstChar(methodName.substring(methodName.indexOf("get") + 3));
			}
		}
		return null;
	}
	
	/**
	 * 说明：获取实体对象的id属性类型<br>
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class getEntityIdType(){
		Class clz = this.getEntityClass();
		Method[] methods = clz.getMethods();
		for(Method method : methods) {
			if(method.getAnnotation(Id.class) != null){
				return method.getReturnType();
			}
		}
		return null;
	}
	
	/**
	 * return condition list
	 *
	 * @param tf
	 * @return List
	 */
	@Override
	public List<E> getFilterList(EntityFilter tf) {
		return this.getDaoSupport().getFilterList(tf, this.getEntityClass());
	}


	@Override
	public List<E> getNoDataControlFilterList(EntityFilter ef) {
		// The marker is removed in finally, so a failing query does not leave it on this thread.
		ThreadLocalContext.setAttribute(REFUSE_DATA_ACCESS, new Object()); // 不控制数据
		try {
			return this.getDaoSupport().getFilterList(ef, this.getEntityClass());
		} finally {
			ThreadLocalContext.removeAttribute(REFUSE_DATA_ACCESS);// 不控制数据
		}
	}
	
	@Override
	public List<E> getNoDataControlPagedList(EntityFilter ef, PagedInfo pagedInfo) {
		ThreadLocalContext.setAttribute(REFUSE_DATA_ACCESS, new Object()); // 不控制数据
		try {
			return this.getDaoSupport().getPagedList(ef, pagedInfo, this.getEntityClass());
		} finally {
			ThreadLocalContext.removeAttribute(REFUSE_DATA_ACCESS);// 不控制数据
		}
	}
	
	/**
	 * return Paged condition list
	 *
	 * @param tf
	 * @param pagedInfo
	 * @return IPagedList<E>
	 */
	@Override
	public IPagedList<E> getPagedList(EntityFilter tf, PagedInfo pagedInfo) {
		return this.getDaoSupport().getPagedList(tf, pagedInfo, this.getEntityClass());
	}
	
	/**
	 * return Paged condition list
	 *
	 * @param tf
	 * @param pageNo
	 * @param pageSize
	 * @return IPagedList<E>
	 */
	@Override
	public IPagedList<E> getPagedList(EntityFilter tf, Integer pageNo, Integer pageSize) {
		PagedInfo pagedInfo = new PagedInfo();
		// A null pageNo or pageSize cannot be unboxed into these int setters and throws
		// NullPointerException.
		pagedInfo.setCurrentPageNo(pageNo);
		pagedInfo.setSizePerPage(pageSize);
		return this.getPagedList(tf, pagedInfo);
	}
	
	/**
	 * return record count
	 *
	 * @param tf
	 * @return int
	 */
	@Override
	public int getTotalCount(EntityFilter tf) {
		return this.getDaoSupport().getTotalCount(tf, this.getEntityClass());
	}
	/**
	 * 插入实体，返回插入后的实体
	 * @param o
	 */
	@Override
	public E insert(E o){
		return this.getDaoSupport().insert(o);
	}
	/**
	 * 保存，save方法包含了insert与update
	 * @param o
	 */
	@Override
	public E save(E o){
		return this.getDaoSupport().save(o);
	}

	/**
	 * 批量保存
	 * @param list
	 */
	@Override
	public void saveAll(List<E> list){
		this.getDaoSupport().saveAll(list);
	}
	/**
	 * execute query
	 *
	 * @param nativeSql
	 * @param parameters
	 * @return  List<Object[]>
	 */
	protected List<Object[]> executeNativeSqlQuery(String nativeSql, Serializable... parameters) {
		return this.getDaoSupport().executeNativeSqlQuery(nativeSql, parameters);
	}

	/**
	 * execute paged query
	 *
	 * @param nativeSql
	 * @param pagedInfo
	 * @param parameters
	 * @return IPagedList<Object[]>
	 */
	protected IPagedList<Object[]> executeNativeSqlQuery(String nativeSql, PagedInfo pagedInfo, Serializable... parameters){
		return this.getDaoSupport().executeNativeSqlQuery(nativeSql, pagedInfo, parameters);
	}

	/**
	 * execute update
	 *
	 * @param nativeSql
	 * @param parameters
	 * @return count of changed
	 */
	protected int executeNativeSqlUpdate(String nativeSql, Serializable... parameters) {
		return this.getDaoSupport().executeNativeSqlUpdate(nativeSql, parameters);
	}



	/**
	 * execute query
	 *
	 * @param tf
	 * @param ejbql
	 */
	@SuppressWarnings("unchecked")
	protected List executeQuery(EntityFilter tf, String ejbql){
		 return this.getDaoSupport().executeQuery(tf, ejbql, this.getEntityClass());
	}

	/**
	 * execute paged query
	 *
	 * @param tf
	 * @param ejbql
	 * @param pagedInfo
	 * @return IPagedList
	 */
	@SuppressWarnings("unchecked")
	protected IPagedList executeQuery(EntityFilter tf, String ejbql, PagedInfo pagedInfo){
		return this.getDaoSupport().executeQuery(tf, ejbql, pagedInfo, this.getEntityClass());
	}


	/**
	 * execute query
	 *
	 * @param queryString
	 * @return result list
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List executeQuery(String queryString, Object... parameters) {
		return this.getDaoSupport().executeQuery(queryString, this.getEntityClass(), parameters);
	}
	
	/**
	 * execute query
	 *
	 * @param first
	 * @param max
	 * @param queryString
	 * @return result list
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected List executeQuery(Integer first, Integer max, String queryString, Object... parameters) {
		return this.getDaoSupport().executeQuery(first, max, queryString, this.getEntityClass(), parameters);
	}
	
	/**
	 * execute update
	 *
	 * @param updateString
	 */
	protected void executeUpdate(String updateString, Object... parameters) {
		this.getDaoSupport().executeUpdate(updateString, parameters);
	}
	/**
	 * 说明：按SQL查询并将结果构建为指定类型的对象列表<br>
	 * 
	 * @param <T>
	 * @param sql
	 * @param clz
	 * @return
	 */
	protected <T> List<T> getListForClass(String sql, Class<T> clz) {
		return this.getDaoSupport().getListForClass(sql, clz);
	}
	/**
	 * 说明：按SQL查询并将结果构建为指定类型的对象列表<br>
	 * 
	 * @param <T>
	 * @param sql
	 * @param parmters
	 * @param clz
	 * @return
	 */
	protected <T> List<T> getListForClass(String sql, Object[]parmters, Class<T> clz) {
		return this.getDaoSupport().getListForClass(sql, parmters, clz);
	}

	
	/**
	 * 说明：创建并返回自定义过滤器<br>
	 * 
	 * @return
	 */
	protected EntityFilter createNewEntityFilter(){
		return new EntityFilter();
	}
	
	@Override
	public void delete(E o) {
		if (onlyPhysical){
			this.deletePhysical(o);
		}else {//可以逻辑删除,不删数据库
			this.doLogicDelete(o);
		}
	}

	@Override
	public void delete(EntityFilter ef) {
		if (onlyPhysical) {
			this.deletePhysical(ef);
		} else {// 可以逻辑删除,不删数据库
			for (E o : this.getFilterList(ef)) {
				this.doLogicDelete(o);
			}
		}
	}
	@Override
	public void deleteById(Serializable id){
		if (onlyPhysical){
			this.deleteByIdPhysical(id);
		}else {//可以逻辑删除,不删数据库
			// Logical delete loads the entity first; a missing id passes null on to doLogicDelete.
			this.doLogicDelete(this.get(id));
		}
	}
	/**
	 * 说明：业务上实体逻辑删除，将isDelete置为"9900"<br>
	 * 
	 * @param o
	 */
	private void doLogicDelete(E o){
		try {
			Object obj = null;
			// Unwraps a Hibernate proxy so the field is set on the real entity instance instead of
			// the proxy.
			if (o instanceof HibernateProxy) {
				obj = ((HibernateProxy)o).getHibernateLazyInitializer().getImplementation(); 
			}else {
				obj = o;
			}
			// Marks the record deleted by setting isDelete to "9900"; nothing here saves it, so
			// persistence relies on the entity being managed in the current session.
			BeanUtils.setFieldValue(obj, IS_DELETE, "9900");
		} catch (NoSuchFieldException e) {// 不存在逻辑删除字段，物理删除该记录
			this.deletePhysical(o);
		}
	}
	/**
	 * 说明：物理删除在数据库内删除记录<br>
	 * 
	 * @param o
	 */
	@Override
	public void deletePhysical(E o){
		this.getDaoSupport().delete(o);
	}

	/**
	 * 说明：物理删除在数据库内删除记录<br>
	 * 
	 * @param ef
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void deletePhysical(EntityFilter ef){
		// An empty filter deletes nothing, which prevents wiping the whole table.
		if (ef.getFilterSize() != 0){//过滤条件为空时不删除，避免删除全部数据
			daoSupport.delete(this.getEntityClass(), ef);
		}
	}
	@Override
	public void deleteByIdPhysical(Serializable id) {
		if (id == null || StringUtils.isNullString(id.toString())) return;
		// Builds HQL from the entity's simple name and its id property, for example "delete User
		// where userId=?". It needs a getter annotated with @Id.
		String sql = "delete "+this.getEntityClass().getSimpleName()+" where "+this.getEntityIdName()+"=?";
		this.getDaoSupport().executeUpdate(sql, id);
	}
	@Override
	public void flush() {
		this.getDaoSupport().flush();
	}
}
