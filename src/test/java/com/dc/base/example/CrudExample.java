/*
 * Runs the library end to end on an in-memory H2 database: a PersonDao behind the IsDelete and
 * AreaCode interceptors, a DaoService over it, and user 1 of area 3201 logged in before any call.
 * Inside one transaction on the thread's current session it saves two people, parses request-style
 * keys into an entity filter, lists and pages through the service, then commits and closes the
 * factory.
 */
package com.dc.base.example;

import com.dc.base.aop.hibernate.entityfilter.AreaCodeInterceptor;
import com.dc.base.aop.hibernate.entityfilter.IsDeleteInterceptor;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityParser;
import com.dc.base.test.Person;
import com.dc.base.test.TestDatabase;
import com.dc.base.test.TestDatabase.DaoService;
import com.dc.base.test.TestDatabase.PersonDao;
import com.dc.base.test.TestUsers;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ThreadLocalContext;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;

/**
 * Example: the library wired on H2 the way an application wires it. Saves two people, lists them
 * through a filter parsed from request-style keys, pages them and prints the results.
 */
public class CrudExample {

	public static void main(String[] args) throws Exception {
		SessionFactory sessionFactory = TestDatabase.build("example");
		PersonDao dao = new PersonDao();
		dao.setDaoSupport(TestDatabase.daoSupport(sessionFactory, new IsDeleteInterceptor(), new AreaCodeInterceptor()));
		DaoService service = new DaoService(dao);
		TestUsers.login(1, "3201");

		// The factory binds sessions to the thread, so this transaction must be open before the
		// service calls, and the same session is committed at the end.
		sessionFactory.getCurrentSession().beginTransaction();
		service.doSave(new Person("Alice", 31, null));
		service.doSave(new Person("Albert", 45, null));

		Map<String, Object> request = new HashMap<String, Object>();
		request.put("filter_name", "Al");
		request.put("filter_age_ge_int", "30");
		request.put("orderby", "name");
		EntityParser parser = new EntityParser();
		parser.parse(request);
		// doGetFilterList takes no filter argument, so the parsed filter is handed over only
		// through this thread-local attribute, which must be set before the call.
		ThreadLocalContext.setAttribute("entityFilter", parser.getEntityFilter());
		for (Person p : service.doGetFilterList(Person.class)) {
			System.out.println("listed: " + p.getName() + ", age " + p.getAge() + ", area " + p.getAreacode());
		}

		PagedInfo pagedInfo = new PagedInfo();
		pagedInfo.setSizePerPage(1);
		// At one row per page, page 2 asks for the second row, so get(0) is that page's only
		// element.
		pagedInfo.setCurrentPageNo(2);
		IPagedList<Person> page = service.doGetPagedList(pagedInfo, Person.class);
		System.out.println("page " + page.getPageNo() + " of " + page.getTotalPages() + " (" + page.getTotalCount()
				+ " rows): " + page.get(0).getName());
		sessionFactory.getCurrentSession().getTransaction().commit();
		sessionFactory.close();
	}
}
