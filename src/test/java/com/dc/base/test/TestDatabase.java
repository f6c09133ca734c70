package com.dc.base.test;

import com.dc.base.aop.hibernate.OperateLogEntityInterceptor;
import com.dc.base.core.dao.DcHibernateConfiguration;

import org.hibernate.SessionFactory;

/**
 * Builds a SessionFactory on an H2 in-memory database the way an application joins the library:
 * DcHibernateConfiguration with OperateLogEntityInterceptor as the entity interceptor.
 */
public final class TestDatabase {

	private TestDatabase() {
	}

	public static SessionFactory build(String name) {
		DcHibernateConfiguration cfg = new DcHibernateConfiguration();
		cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		cfg.setProperty("hibernate.connection.url", "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		cfg.setProperty("hibernate.connection.username", "sa");
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		cfg.setProperty("hibernate.hbm2ddl.auto", "create");
		cfg.setProperty("hibernate.current_session_context_class", "thread");
		cfg.addAnnotatedClass(Person.class);
		cfg.addAnnotatedClass(Item.class);
		cfg.addAnnotatedClass(OperateLog.class);
		cfg.addAnnotatedClass(OperateLogDetail.class);
		OperateLogEntityInterceptor interceptor = new OperateLogEntityInterceptor();
		interceptor.setOperateLogClass(OperateLog.class.getName());
		interceptor.setOperateLogDetailClass(OperateLogDetail.class.getName());
		cfg.setInterceptor(interceptor);
		SessionFactory sessionFactory = cfg.buildSessionFactory();
		interceptor.setSessionFactory(sessionFactory);
		return sessionFactory;
	}
}
