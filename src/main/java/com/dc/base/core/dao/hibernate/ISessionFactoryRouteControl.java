/*
 * Routing contract whose three overloads differ only in input: a class, an entity instance or
 * query text.
 */
package com.dc.base.core.dao.hibernate;

import org.hibernate.SessionFactory;

/**
 * SessionFactory路由控制，按实体类、实体对象或查询语句选择SessionFactory；返回null时使用默认的SessionFactory
 */
public interface ISessionFactoryRouteControl {

	SessionFactory getSessionFactory(Class entityClass);

	SessionFactory getSessionFactory(Object entity);

	SessionFactory getSessionFactory(String hql);
}
