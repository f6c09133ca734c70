/*
 * Test wiring in two steps. build creates a SessionFactory for each database name, generates the
 * schema from the five annotated entities and installs the operate log interceptor. daoSupport
 * then wraps a factory with a chain of data access interceptors. The BaseDao subclasses fix the
 * entity type, and DaoService serves BaseService calls through whichever DAO it is given.
 */
package com.dc.base.test;

import com.dc.base.aop.hibernate.OperateLogEntityInterceptor;
import com.dc.base.aop.hibernate.entityfilter.EntityFilterInterceptorChain;
import com.dc.base.core.business.BaseService;
import com.dc.base.core.dao.BaseDao;
import com.dc.base.core.dao.DcHibernateConfiguration;
import com.dc.base.core.dao.IBaseDao;
import com.dc.base.core.dao.IEntityFilterInterceptor;
import com.dc.base.core.dao.hibernate.JsictHibernateDaoSupport;

import java.util.Arrays;

import org.hibernate.SessionFactory;

/**
 * Builds a SessionFactory on an H2 in-memory database the way an application joins the library:
 * DcHibernateConfiguration with OperateLogEntityInterceptor as the entity interceptor; and the
 * application's DAO and service subclasses over JsictHibernateDaoSupport.
 */
public final class TestDatabase {

	public static class PersonDao extends BaseDao<Person> {
	}

	public static class ItemDao extends BaseDao<Item> {
	}

	public static class NoteDao extends BaseDao<Note> {
	}

	/**
	 * Makes BaseService usable over any DAO by returning the constructor's DAO from getDao.
	 */
	public static class DaoService extends BaseService {
		private final IBaseDao dao;

		public DaoService(IBaseDao dao) {
			this.dao = dao;
		}

		@Override
		protected IBaseDao getDao() {
			return dao;
		}
	}

	/** The DAO support on the factory, with the given data access interceptors chained. */
	public static JsictHibernateDaoSupport daoSupport(SessionFactory sessionFactory,
			IEntityFilterInterceptor... interceptors) {
		JsictHibernateDaoSupport support = new JsictHibernateDaoSupport();
		support.setSessionFactory(sessionFactory);
		EntityFilterInterceptorChain chain = new EntityFilterInterceptorChain();
		// The interceptors are chained in argument order; with none, the chain is empty.
		chain.setChain(Arrays.asList(interceptors));
		support.setFilterInterceptor(chain);
		return support;
	}

	private TestDatabase() {
	}

	public static SessionFactory build(String name) {
		DcHibernateConfiguration cfg = new DcHibernateConfiguration();
		cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		// Each name is its own in-memory database, and DB_CLOSE_DELAY=-1 keeps it alive after the
		// last connection closes, until the JVM exits.
		cfg.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		cfg.setProperty("hibernate.connection.username", "sa");
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		// Binds getCurrentSession to the calling thread, so callers must open a transaction on
		// that session first, as CrudExample does.
		cfg.setProperty("hibernate.current_session_context_class", "thread");
		cfg.addAnnotatedClass(Person.class);
		cfg.addAnnotatedClass(Item.class);
		cfg.addAnnotatedClass(Note.class);
		cfg.addAnnotatedClass(OperateLog.class);
		cfg.addAnnotatedClass(OperateLogDetail.class);
		OperateLogEntityInterceptor interceptor = new OperateLogEntityInterceptor();
		interceptor.setOperateLogClass(OperateLog.class.getName());
		interceptor.setOperateLogDetailClass(OperateLogDetail.class.getName());
		cfg.setInterceptor(interceptor);
		SessionFactory sessionFactory = cfg.buildSessionFactory();
		// The interceptor goes into the configuration before the factory exists, so it can only be
		// given the factory afterwards.
		interceptor.setSessionFactory(sessionFactory);
		return sessionFactory;
	}
}
