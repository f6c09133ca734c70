/*
 * Runs entity CRUD, HQL, native SQL and paged queries through Hibernate. Each call takes the
 * current session of a SessionFactory that the optional route control picks by entity, class or
 * query text, and falls back to the default factory when no route matches. Entity-filter queries
 * start from generated "select alias from Entity alias" HQL, let the filter interceptor adjust the
 * filter, render the filter into the text and bind its parameters. Paged queries also translate
 * the HQL to SQL, wrap it in a count(*) query and size the page with PageCalculator. A
 * thread-local FORBID_QUERY_CACHE flag turns caching off, and @CacheControl on the result class
 * turns the query cache on.
 */
package com.dc.base.core.dao.hibernate;

import com.dc.base.annotation.CacheControl;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.IDcDataBaseDaoSupport;
import com.dc.base.core.dao.IEntityFilterInterceptor;
import com.dc.base.core.dao.JsictDaoSupport;
import com.dc.base.util.IPagedList;
import com.dc.base.util.PagedList;
import com.dc.base.util.StringUtils;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.CacheMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.query.HQLQueryPlan;
import org.hibernate.jdbc.Work;
import org.hibernate.transform.Transformers;

public class JsictHibernateDaoSupport extends JsictDaoSupport implements
		IDcDataBaseDaoSupport {
	private final static Log LOG = LogFactory
			.getLog(JsictHibernateDaoSupport.class);
	/**
	 * Optional; when it is null or returns no factory for a key, the default sessionFactory is
	 * used instead.
	 */
	private ISessionFactoryRouteControl sessionFactoryRouteControl;
	protected SessionFactory sessionFactory;
	protected IEntityFilterInterceptor filterInterceptor;
	/**
	 * When set, count wrappers get " as total", because MySQL requires an alias on a derived
	 * table.
	 */
	private boolean mySql = false;

	public JsictHibernateDaoSupport() {

	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
	}

	public void setSessionFactoryRouteControl(
			ISessionFactoryRouteControl sessionFactoryRouteControl) {
		this.sessionFactoryRouteControl = sessionFactoryRouteControl;
	}

	public void setFilterInterceptor(IEntityFilterInterceptor filterInterceptor) {
		this.filterInterceptor = filterInterceptor;
	}

	public void setMySql(boolean isMySql) {
		this.mySql = isMySql;
	}

	/**
	 * Uses the default factory only, with no routing and no cache-mode change.
	 */
	public Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Routes by entity class; when FORBID_QUERY_CACHE is TRUE in the thread context, the session's
	 * cache mode is set to IGNORE.
	 */
	private Session getSession(Class entityClass) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(entityClass);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
		}

		if (session != null) {
			// 取消一二级缓存
			if (Boolean.TRUE.equals(ThreadLocalContext.getAttribute(FORBID_QUERY_CACHE))) {
				session.setCacheMode(CacheMode.IGNORE);
			}
		}

		return session;
	}

	/**
	 * Same routing and cache-mode rule as the class variant, keyed by the entity instance.
	 */
	private Session getSession(Object o) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(o);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			session = sessionFactory.getCurrentSession();
		}

		if (session != null) {
			// 取消一二级缓存
			if (Boolean.TRUE.equals(ThreadLocalContext.getAttribute(FORBID_QUERY_CACHE))) {
				session.setCacheMode(CacheMode.IGNORE);
			}
		}

		return session;
	}

	/**
	 * Routes by query text; unlike the other two variants, it never changes the session's cache
	 * mode.
	 */
	private Session getSession(String hql) {
		Session session = null;
		if (sessionFactoryRouteControl != null) {
			SessionFactory factory = sessionFactoryRouteControl.getSessionFactory(hql);
			if (factory != null) {
				session = factory.getCurrentSession();
			}
		}
		if (session == null && sessionFactory != null) {
			return sessionFactory.getCurrentSession();
		}
		return session;
	}

	@Override
	public <E> E insert(E o) {
		// Session.save returns the generated identifier and sets it on the entity, which is
		// returned.
		getSession(o).save(o);
		return o;
	}

	@Override
	public <E> E save(E o) {
		return (E) getSession(o).merge(o);
	}

	@Override
	public <E> void delete(E o) {
		getSession(o).delete(o);
	}

	@Override
	public <E> E get(Serializable id, Class<E> c) {
		return (E) getSession(c).get(c, id);
	}

	@Override
	public <E> List<E> getFilterList(EntityFilter tf, Class<E> c) {
		String ejbSql = generateSql(c);
		return executeQuery(tf, ejbSql, c);
	}

	@Override
	public <E> int getTotalCount(EntityFilter tf, Class<E> c) {
		if (this.filterInterceptor != null) {
			this.filterInterceptor.doDataAccessIntercept(tf, c);
		}
		String ejbSql = generateSql(c);
		boolean withFilter = tf != null;// 是否存在过滤器
		String renderred = withFilter ? tf.renderQL(ejbSql) : ejbSql;
		// The count query is SQL, not HQL, because getCountQL translates the rendered HQL before
		// wrapping it.
		String countQL = getCountQL(renderred, tf, false);

		Query q = getSession(c).createSQLQuery(withFilter ? tf.replaceQuestionToName(countQL) : countQL);
		if (tf != null) {
			tf.setQueryParameter(q);
		}
		// Parsed through toString so any numeric type the driver returns for count(*) is accepted.
		return Integer.parseInt(q.uniqueResult().toString());
	}

	@Override
	public <E> IPagedList<E> getPagedList(EntityFilter tf, PagedInfo pagedInfo, Class<E> c) {
		String ejbql = generateSql(c);
		return executeQuery(tf, ejbql, pagedInfo, c);
	}

	@Override
	public <T> List<T> executeQuery(String queryString, Class<T> c, Object... parameters) {
		Query query = getSession(queryString).createQuery(queryString);
		if (parameters != null) {
			// Hibernate positional parameters here start at index 0.
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i, parameters[i]);
		}
		useQueryCache(query, c);
		return query.list();
	}

	@Override
	public <T> List<T> executeQuery(Integer first, Integer max, String queryString, Class<T> c,
			Object... parameters) {
		Query query = getSession(queryString).createQuery(queryString);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i, parameters[i]);
		}
		// Both arguments are unboxed, so a null first or max throws NullPointerException.
		query.setMaxResults(max);
		query.setFirstResult(first);
		useQueryCache(query, c);
		return query.list();
	}

	@Override
	public void executeUpdate(String updateString, Object... parameters) {
		Query query = getSession(updateString).createQuery(updateString);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i, parameters[i]);
		}
		query.executeUpdate();
	}

	@Override
	public <T> List<T> getListForClass(String sql, Class<T> clz) {
		// Native SQL on the default factory; with a class, rows go through
		// NativeSqlOracleMappingTransformer, and without one each row becomes a Map from column
		// alias to value.
		Query query = getSession().createSQLQuery(sql);
		if(null != clz)
		{
			query.setResultTransformer(new NativeSqlOracleMappingTransformer<T>(clz));
		}
		else 
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		// clz may be null here; useQueryCache then leaves the query uncached.
		useQueryCache(query, clz);
		return query.list();
	}
	
	@Override
	public <T> List<T> getListForClass(String sql, Object[] parmters, Class<T> clz) {
		Query query = getSession().createSQLQuery(sql);
		// Unlike the other methods, parmters must not be null here.
		for(int i = 0;i < parmters.length;i++)
		{
			query.setParameter(i, parmters[i]);
		}
		
		if(null != clz)
		{
			query.setResultTransformer(new NativeSqlOracleMappingTransformer<T>(clz));
		}
		else 
			query.setResultTransformer(Transformers.ALIAS_TO_ENTITY_MAP);

		useQueryCache(query, clz);
		return query.list();
	}

	@Override
	public <T> List<T> executeQuery(EntityFilter tf, String ejbql, Class<T> c) {
		if (this.filterInterceptor != null) {
			this.filterInterceptor.doDataAccessIntercept(tf, c);
		}

		boolean withFilter = tf != null;// 是否存在过滤器
		String renderred = withFilter ? tf.renderQL(ejbql) : ejbql;

		// The session is routed on the unrendered HQL, while the query is built from the rendered
		// text.
		Query query = getSession(ejbql).createQuery(renderred);
		if (withFilter) {
			tf.setQueryParameter(query);
		}
		useQueryCache(query, c);
		return query.list();
	}

	@Override
	public List<Object[]> executeNativeSqlQuery(String nativeSql, Serializable... parameters) {
		Query query = getSession().createSQLQuery(nativeSql);

		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++)
				query.setParameter(i, parameters[i]);
		}
		return query.list();
	}

	@Override
	public IPagedList<Object[]> executeNativeSqlQuery(String nativeSql, PagedInfo pagedInfo,
			Serializable[] parameters) {
		Query query = getSession().createSQLQuery(nativeSql);
		if (parameters != null) {
			for (int i = 0; i < parameters.length; i++) {
				query.setParameter(i, parameters[i]);
			}
		}
		// When isNoCount is set, no count query runs and PageCalculator receives Integer.MAX_VALUE
		// as the total.
		Integer totalRowsCount = Integer.MAX_VALUE;
		if (!pagedInfo.isNoCount()) {
			String countQL = getCountQL(nativeSql, null, true);
			// The count query reuses the same positional parameters, since wrapping the SQL keeps
			// their order.
			Query q = getSession().createSQLQuery(countQL);
			if (parameters != null) {
				for (int i = 0; i < parameters.length; i++)
					q.setParameter(i, parameters[i]);
			}
			totalRowsCount = Integer.parseInt(q.uniqueResult().toString());
		}

		Integer pageNo = pagedInfo.getCurrentPageNo();
		Integer pageSize = pagedInfo.getSizePerPage();

		PageCalculator pc = new PageCalculator(pageNo, pageSize, totalRowsCount);

		// The offset and size come from PageCalculator unless isNoCalculatorPageInfo is set; then
		// firstRecordNo and the raw page size are used.
		if (!pagedInfo.isNoCalculatorPageInfo()) {
			query.setFirstResult(pc.getFirstResult());
			query.setMaxResults(pc.getPageSize());
		} else {
			query.setFirstResult(pagedInfo.getFirstRecordNo());
			query.setMaxResults(pageSize);
		}

		PagedList<Object[]> pl = new PagedList<Object[]>();
		pl.addAll(query.list());
		// When page number or page size is missing, the list reports page 1 and takes the
		// remaining values from the calculator.
		if (pageNo != null && pageSize != null) {
			pl.setPageNo(pc.getPageNo());
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		} else {
			pl.setPageNo(1);
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());

		}
		return pl;
	}

	@Override
	public int executeNativeSqlUpdate(final String nativeSql, final Serializable... parameters) {
		Session session = getSession();
		// A local Work class carries the update count out, because Session.doWork returns nothing.
		class WorkImpl implements Work {
			public int excuteNum = 0;

			@Override
			public void execute(Connection connection) throws SQLException {
				PreparedStatement statement = connection.prepareStatement(nativeSql);
				try {
					if (parameters != null) {
						// JDBC parameters start at 1, so index i takes parameters[i - 1].
						for (int i = 1; i <= parameters.length; i++) {
							statement.setObject(i, parameters[(i - 1)]);
						}
					}
					excuteNum = statement.executeUpdate();
				} finally {
					// The statement is closed even when executeUpdate throws.
					statement.close();
				}
			}
		}
		WorkImpl work = new WorkImpl();
		session.doWork(work);
		return work.excuteNum;
	}

	@Override
	public <T> IPagedList<T> executeQuery(EntityFilter tf, String ejbql, PagedInfo pagedInfo,
			Class<T> c) {
		if (this.filterInterceptor != null) {
			this.filterInterceptor.doDataAccessIntercept(tf, c);
		}

		boolean withFilter = tf != null;// 是否存在过滤器
		String renderred = withFilter ? tf.renderQL(ejbql) : ejbql;
		Session session = getSession(ejbql);
		Query query = session.createQuery(renderred);
		if (withFilter) {
			tf.setQueryParameter(query);
			// A filter with a group-by clause is rejected before any SQL runs; the unpaged
			// executeQuery accepts it.
			if (!StringUtils.isNullString(tf.getGroupByClause())) {
				throw new RuntimeException(
						"This method does not suppot group by syntax,please useList executeQuery() method!");
			}
		}
		Integer totalRowsCount = Integer.MAX_VALUE;
		if (!pagedInfo.isNoCount()) {
			String countQL = getCountQL(renderred, tf, false);
			// The count runs on the same routed session as the page query and binds the same
			// filter parameters.
			Query q = session.createSQLQuery(withFilter ? tf.replaceQuestionToName(countQL) : countQL);
			if (tf != null) {
				tf.setQueryParameter(q);
			}
			totalRowsCount = Integer.parseInt(q.uniqueResult().toString());
		}

		Integer pageNo = pagedInfo.getCurrentPageNo();
		Integer pageSize = pagedInfo.getSizePerPage();

		PageCalculator pc = new PageCalculator(pageNo, pageSize, totalRowsCount);

		if (!pagedInfo.isNoCalculatorPageInfo()) {
			query.setFirstResult(pc.getFirstResult());
			query.setMaxResults(pc.getPageSize());
		} else {
			query.setFirstResult(pagedInfo.getFirstRecordNo());
			query.setMaxResults(pageSize);
		}

		// The cache decision applies only to the page query, not to the count query.
		useQueryCache(query, c);
		PagedList<T> pl = new PagedList<T>();
		pl.addAll(query.list());
		if (pageNo != null && pageSize != null) {
			pl.setPageNo(pc.getPageNo());
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		} else {
			pl.setPageNo(1);
			pl.setPageSize(pc.getPageSize());
			pl.setTotalCount(pc.getTotalRowsCount());
			pl.setTotalPages(pc.getTotalPages());
		}
		return pl;
	}

	/**
	 * For a class named com.x.UserInfo, this yields "select userInfo from UserInfo userInfo".
	 */
	private String generateSql(Class c) {
		String entityName = ClassUtils.getShortClassName(c);
		String alias = entityName.substring(0, 1).toLowerCase() + entityName.substring(1);
		return "select " + alias + " from " + entityName + " " + alias;
	}

	/**
	 * For example, "select u from User u order by u.name" is cut to "select u from User u",
	 * translated to SQL S, and returned as "select count(*) from (S)", plus " as total" when mySql
	 * is set. Native SQL is wrapped directly without translation.
	 */
	private String getCountQL(String origin, EntityFilter ef, boolean isNative) {
		assert origin != null;
		String countSql = origin;
		// Everything from the first " ORDER BY" on is cut off, case-insensitively. Any later
		// clause is lost with it.
		if (countSql.toUpperCase().contains(" ORDER BY")) {
			countSql = countSql.substring(0, countSql.toUpperCase().indexOf(" ORDER BY"));
		}

		if (isNative) {
			countSql = "select count(*) from (" + countSql + ")";
		} else {
			// 用路由到的SessionFactory把HQL翻译成SQL，未路由到时使用默认的SessionFactory
			SessionFactory factory = null;
			if (sessionFactoryRouteControl != null) {
				factory = sessionFactoryRouteControl.getSessionFactory(origin);
			}
			if (factory == null) {
				factory = this.sessionFactory;
			}
			SessionFactoryImplementor sfi = (SessionFactoryImplementor) factory;
			// Translation uses the routed factory's query plan cache with no filters enabled; only
			// the first generated SQL string is wrapped.
			HQLQueryPlan hqlQueryPlan = sfi.getQueryPlanCache().getHQLQueryPlan(countSql, false,
					Collections.EMPTY_MAP);
			String[] sqls = hqlQueryPlan.getSqlStrings();
			countSql = "select count(*) from (" + sqls[0] + ")";
		}

		if (mySql) {
			countSql += " as total";
		}
		return countSql;
	}

	private boolean useQueryCache(Query query, Class c) {
		if (Boolean.TRUE.equals(
				ThreadLocalContext.getAttribute(FORBID_QUERY_CACHE))) {
			return false;
		}
		// With a null class no annotation is checked, so the query stays uncached.
		Annotation cacheControl = c == null ? null : c.getAnnotation(CacheControl.class);
		if (cacheControl != null && ((CacheControl) cacheControl).useQueryCache()) {
			query.setCacheable(true);
			return true;
		}
		return false;
	}

	@Override
	public <E> void delete(Class clz, EntityFilter ef) {
		// A null or empty filter is refused so this method cannot delete a whole table; matches
		// are loaded and then deleted one at a time.
		if (ef != null && ef.getFilterSize() != 0) {
			List entities = this.getFilterList(ef, clz);
			Session session = getSession(clz);
			for (Object entity : entities) {
				session.delete(entity);
			}
		} else {
			throw new RuntimeException(
					"Your EntityFilter is null or empty , you can't delete all data by this method!");
		}
	}

	@Override
	public <E> void saveAll(List<E> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// The session is routed by the first element's class, and every element is saved or
		// updated in that one session.
		Session session = getSession(list.get(0).getClass());
		for (Object entity : list) {
			session.saveOrUpdate(entity);
		}
	}

	@Override
	public void flush() {
		// Flushes only the default factory's current session; sessions of routed factories are not
		// flushed here.
		sessionFactory.getCurrentSession().flush();
	}
}
