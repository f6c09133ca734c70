/*
 * Drives DAO and service classes against an H2 database with the is-delete and area-code
 * interceptors installed in the shared DAO support. Before each test, begin() logs in user 7 in
 * area 3201, opens a transaction on the current session and empties five tables. end() commits
 * whatever transaction is still open and clears the security context and the thread's
 * "entityFilter" attribute. The service list, paging and delete calls that take no filter are
 * preceded by threadFilter(), which registers the filter they use. The tests cover audit stamping,
 * the update operate log, area and delete-flag filtering, page clamping, logical versus physical
 * deletes, and native SQL and HQL helpers.
 */
package com.dc.base.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dc.base.aop.hibernate.entityfilter.AreaCodeInterceptor;
import com.dc.base.aop.hibernate.entityfilter.IsDeleteInterceptor;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.hibernate.JsictHibernateDaoSupport;
import com.dc.base.security.DcUser;
import com.dc.base.test.Item;
import com.dc.base.test.Note;
import com.dc.base.test.OperateLog;
import com.dc.base.test.OperateLogDetail;
import com.dc.base.test.Person;
import com.dc.base.test.TestDatabase;
import com.dc.base.test.TestDatabase.DaoService;
import com.dc.base.test.TestDatabase.ItemDao;
import com.dc.base.test.TestDatabase.NoteDao;
import com.dc.base.test.TestDatabase.PersonDao;
import com.dc.base.test.TestUsers;
import com.dc.base.util.IPagedList;
import com.dc.base.util.ThreadLocalContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * BaseService over BaseDao over JsictHibernateDaoSupport on H2, with the
 * data access interceptor chain and OperateLogEntityInterceptor installed.
 */
public class BaseDaoServiceTest {

	/**
	 * Row type for getListForClass: the USER_NAME and AGE_VALUE column aliases reach userName and
	 * ageValue through these setters, and the test then reads the fields directly.
	 */
	public static class PersonRow {
		private String userName;
		private Integer ageValue;
		private Long id;

		public void setUserName(String userName) { this.userName = userName; }
		public void setAgeValue(Integer ageValue) { this.ageValue = ageValue; }
		public void setId(Long id) { this.id = id; }
	}

	/**
	 * Static so the DAOs are wired once in wire() and shared by every test, and each DaoService
	 * wraps one DAO.
	 */
	private static SessionFactory sessionFactory;
	private static PersonDao personDao = new PersonDao();
	private static ItemDao itemDao = new ItemDao();
	private static DaoService personService = new DaoService(personDao);
	private static DaoService itemService = new DaoService(itemDao);
	private static NoteDao noteDao = new NoteDao();
	private static DaoService noteService = new DaoService(noteDao);
	/**
	 * Kept so a test can change the logged-in user's area code or type mid-test and watch what the
	 * queries return.
	 */
	private DcUser user;

	@BeforeClass
	public static void wire() {
		sessionFactory = TestDatabase.build("crud");
		JsictHibernateDaoSupport support = TestDatabase.daoSupport(sessionFactory, new IsDeleteInterceptor(),
				new AreaCodeInterceptor());
		personDao.setDaoSupport(support);
		itemDao.setDaoSupport(support);
		noteDao.setDaoSupport(support);
	}

	@Before
	public void begin() {
		// User id 7 is the creator and modifier id stamped on saves, and area 3201 is the area
		// stamped and filtered on.
		user = TestUsers.login(7, "3201");
		Session s = session();
		s.beginTransaction();
		// Children are deleted before the rows they reference: operate log details before their
		// log, and persons before the items they point to.
		for (String entity : new String[] { "OperateLogDetail", "OperateLog", "Person", "Item", "Note" }) {
			s.createQuery("delete from " + entity).executeUpdate();
		}
	}

	@After
	public void end() {
		// A test may have left a committed or open transaction, so the commit happens only when
		// one is still active.
		if (session().getTransaction().isActive()) {
			session().getTransaction().commit();
		}
		SecurityContextHolder.clearContext();
		// Without this removal, a filter registered by one test would still be in effect for the
		// next test on the same thread.
		ThreadLocalContext.removeAttribute("entityFilter");
	}

	private static Session session() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * Commits what was done so far and opens a fresh transaction, so the following reads see
	 * committed rows and later calls still have a transaction.
	 */
	private static void commitAndBegin() {
		session().getTransaction().commit();
		session().beginTransaction();
	}

	/**
	 * Saves through the session, not the service, so no creator, area or delete flag is stamped
	 * beyond what is passed. Age is name length times ten, for example "Ann" gives 30, and the
	 * flush sends the insert at once.
	 */
	private static Long row(String name, String areacode, String isDelete) {
		Person p = new Person(name, name.length() * 10, areacode);
		p.setIsDelete(isDelete);
		Long id = (Long) session().save(p);
		session().flush();
		return id;
	}

	private static List<String> names(List<Person> persons) {
		List<String> names = new ArrayList<String>();
		for (Person p : persons) {
			names.add(p.getName());
		}
		return names;
	}

	/**
	 * Each call replaces the thread's filter with a new empty one, which the service methods pick
	 * up when no filter is passed.
	 */
	private static EntityFilter threadFilter() {
		EntityFilter ef = new EntityFilter();
		ThreadLocalContext.setAttribute("entityFilter", ef);
		return ef;
	}

	@Test
	public void doSaveInsertsThenUpdatesWithAuditAndOperateLog() throws Exception {
		// The area code is null here and the service fills it: the saved row gets creator 7, a
		// create time, isDelete "9901" and the user's area "3201".
		Person domain = new Person("Ann", 30, null);
		assertEquals(domain, personService.doSave(domain));
		assertNotNull(domain.getId());
		commitAndBegin();
		Person saved = (Person) session().get(Person.class, domain.getId());
		assertEquals(Long.valueOf(7), saved.getCreatorId());
		assertNotNull(saved.getCreateTime());
		assertEquals("9901", saved.getIsDelete());
		assertEquals("3201", saved.getAreacode());
		// Detaching the loaded instance lets the update below pass a new object with the same id
		// without clashing with it.
		session().clear();

		Item pen = new Item();
		pen.setName("pen");
		session().save(pen);
		Person change = new Person("Anna", 31, null);
		change.setId(domain.getId());
		change.setItem(pen);
		// Saving an object whose id is set updates that row, stamps the modifier and writes one
		// WHEN_UPDATE operate log.
		personService.doSave(change);
		commitAndBegin();
		saved = (Person) session().get(Person.class, domain.getId());
		assertEquals("Anna", saved.getName());
		assertEquals(Long.valueOf(7), saved.getLastModifyId());
		assertNotNull(saved.getLastModifyTime());
		List<OperateLog> logs = session().createQuery("from OperateLog where operateType = 'WHEN_UPDATE'").list();
		assertEquals(1, logs.size());
		assertEquals(domain.getId(), logs.get(0).entityId);
		assertEquals(Long.valueOf(7), logs.get(0).operatorId);
		List<OperateLogDetail> details = session().createQuery(
				"from OperateLogDetail d where d.operateLog = ? order by d.fieldName").setParameter(0, logs.get(0)).list();
		// Sorted by field name the three details are age 30 to 31, item null to "pen" (the item's
		// name), and name Ann to Anna.
		assertEquals(3, details.size());
		assertEquals("age", details.get(0).fieldName);
		assertEquals("30", details.get(0).oldValue);
		assertEquals("31", details.get(0).newValue);
		assertEquals("item", details.get(1).fieldName);
		assertNull(details.get(1).oldValue);
		assertEquals("pen", details.get(1).newValue);
		assertEquals("name", details.get(2).fieldName);

		// The id may be given as a string, and an unknown id such as -1 gives null.
		Person read = personService.doGetById(String.valueOf(domain.getId()), new Person());
		assertEquals("Anna", read.getName());
		assertNull(personService.doGetById(-1L, new Person()));
	}

	@Test
	public void inheritedKeysAndDeleteFlagsAreUsed() throws Exception {
		Note note = new Note("first");
		// The first save assigns an id, the second save with that id updates the same row, and
		// only "second" remains.
		noteService.doSave(note);
		assertNotNull(note.getId());
		Note change = new Note("second");
		change.setId(note.getId());
		noteService.doSave(change);
		commitAndBegin();
		assertEquals(Arrays.asList("second"), session().createQuery("select text from Note").list());
		// The delete is logical: the row keeps isDelete "9900", and the DAO count then leaves it
		// out.
		assertTrue(noteService.doDeleteById(note.getId()));
		commitAndBegin();
		assertEquals("9900", session().createQuery("select isDelete from Note").uniqueResult());
		assertEquals(0, noteDao.getTotalCount(new EntityFilter()));
		Note third = new Note("third");
		assertSame(third, noteDao.insert(third));
		assertNotNull(third.getId());
	}

	@Test
	public void queriesSeeOnlyTheUsersAreaAndUndeletedRows() throws Exception {
		// Bob is in another area, Cat in "320101" under 3201, and Dan is flagged deleted. The
		// user's filtered list therefore returns only Ann and Cat, in name order even with a null
		// direction.
		row("Ann", "3201", "9901");
		row("Bob", "3202", "9901");
		row("Cat", "320101", "9901");
		row("Dan", "3201", "9900");
		threadFilter().addOrder("name", null);
		assertEquals(Arrays.asList("Ann", "Cat"), names(personService.doGetFilterList(Person.class)));

		// The no-data-control variant drops the area condition but still drops the deleted Dan,
		// and it leaves no "refuse_data_access" attribute on the thread.
		assertEquals(Arrays.asList("Ann", "Bob", "Cat"), names(personDao.getNoDataControlFilterList(threadFilter())));
		assertNull(ThreadLocalContext.getAttribute("refuse_data_access"));
		EntityFilter all = threadFilter();
		// Turning off the automatic delete flag lets the deleted Dan through, so all four rows
		// match the areacode condition.
		all.setAutoDeleteFlag(false);
		all.addFilter("areacode", Op.LIKE, "32");
		assertEquals(4, personDao.getFilterList(all).size());

		// With area 100, with type "-1", and with no logged-in user the count is 3, the three
		// undeleted rows, so no area condition applies in these cases.
		user.setAreaCode("100");
		assertEquals(3, personDao.getTotalCount(new EntityFilter()));
		user.setAreaCode("3202");
		user.setType("-1");
		assertEquals(3, personDao.getTotalCount(new EntityFilter()));
		SecurityContextHolder.clearContext();
		assertEquals(3, personDao.getTotalCount(new EntityFilter()));
	}

	@Test
	public void aFailedNoDataControlQueryLeavesControlOn() throws Exception {
		// After each failing no-data-control call, the ordinary filtered list still returns only
		// Ann from area 3201, so area control stays on.
		row("Ann", "3201", "9901");
		row("Bob", "3202", "9901");
		EntityFilter missing = new EntityFilter();
		missing.addFilter("nosuchproperty", Op.EQUAL, "x");
		try {
			personDao.getNoDataControlFilterList(missing);
			fail("a filter on a missing property ran");
		} catch (RuntimeException expected) {
		}
		assertEquals(Arrays.asList("Ann"), names(personDao.getFilterList(new EntityFilter())));
		try {
			personDao.getNoDataControlPagedList(missing, new PagedInfo());
			fail("a paged filter on a missing property ran");
		} catch (RuntimeException expected) {
		}
		assertEquals(Arrays.asList("Ann"), names(personDao.getFilterList(new EntityFilter())));
	}

	@Test
	public void doGetPagedListCountsPagesAndClamps() throws Exception {
		// Five rows are in 3201 and F is in 3202, which the area condition drops, so the total is
		// 5. NOT_IN "X","Y" excludes none of them.
		for (String name : new String[] { "A", "B", "C", "D", "E" }) {
			row(name, "3201", "9901");
		}
		row("F", "3202", "9901");
		EntityFilter ef = threadFilter();
		ef.addFilter("name", Op.NOT_IN, Arrays.asList("X", "Y"));
		ef.addOrder("name", "asc");
		PagedInfo pagedInfo = new PagedInfo();
		// Page 2 of size 2 holds the third and fourth rows, C and D, and 5 rows make 3 pages (5/2
		// rounded up).
		pagedInfo.setSizePerPage(2);
		pagedInfo.setCurrentPageNo(2);
		IPagedList<Person> page = personService.doGetPagedList(pagedInfo, Person.class);
		assertEquals(Arrays.asList("C", "D"), names(page));
		assertEquals(2, page.getPageNo());
		assertEquals(5, page.getTotalCount());
		assertEquals(3, page.getTotalPages());

		// Page 9 is past the end, so it is clamped to the last page 3, which holds only E, whose
		// first and last positions are both 5.
		pagedInfo.setCurrentPageNo(9);
		page = personService.doGetPagedList(pagedInfo, Person.class);
		assertEquals(Arrays.asList("E"), names(page));
		assertEquals(3, page.getPageNo());
		assertEquals(5, page.getFirstResult());
		assertEquals(5, page.getLastResult());

		// With these arguments all five rows come back on a single page.
		IPagedList<Person> all = personDao.getPagedList(new EntityFilter(), 1, 0);
		assertEquals(5, all.size());
		assertEquals(1, all.getTotalPages());
	}

	@Test
	public void deletesAreLogicalWithIsDeleteAndPhysicalWithout() throws Exception {
		// Every Person delete path sets isDelete to "9900": by id, by string ids, and by the
		// thread's filter.
		Long ann = row("Ann", "3201", null);
		Long bob = row("Bob", "3201", null);
		Long cat = row("Cat", "3201", null);
		Long dan = row("Dan", "3201", null);
		assertTrue(personService.doDeleteById(ann));
		// A blank id and an unknown id both return false instead of throwing.
		assertFalse(personService.doDeleteById(" "));
		assertFalse(personService.doDeleteById(-5L));
		personService.doDeleteByIds(new Serializable[] { String.valueOf(bob), String.valueOf(cat) });
		ThreadLocalContext.removeAttribute("entityFilter");
		threadFilter().addFilter("name", "Dan");
		personService.doDeleteByFilter();
		commitAndBegin();
		List<String> flags = session().createQuery("select isDelete from Person order by id").list();
		assertEquals(Arrays.asList("9900", "9900", "9900", "9900"), flags);
		assertEquals(0, personDao.getTotalCount(new EntityFilter()));

		// Item rows are removed for real by each delete path here, leaving only item3.
		ThreadLocalContext.removeAttribute("entityFilter");
		Long[] items = new Long[4];
		for (int i = 0; i < items.length; i++) {
			Item item = new Item();
			item.setName("item" + i);
			items[i] = (Long) session().save(item);
		}
		assertTrue(itemService.doDeleteById(items[0]));
		itemService.doDeleteByIds(new Serializable[] { items[1] });
		itemDao.deleteById(items[2]);
		session().flush();
		assertEquals(Arrays.asList("item3"), session().createQuery("select name from Item").list());
		// An empty filter must be refused with a message containing "can't delete all data". The
		// second call runs only if the first did not throw, and if neither throws the
		// AssertionError fails the test.
		try {
			itemDao.delete(new EntityFilter());
			itemDao.getDaoSupport().delete(Item.class, new EntityFilter());
			throw new AssertionError("an empty filter deleted");
		} catch (RuntimeException expected) {
			assertTrue(expected.getMessage().contains("can't delete all data"));
		}
	}

	@Test
	public void nativeSqlAndHqlRunOnTheDatabase() throws Exception {
		for (String name : new String[] { "Ann", "Bob", "Cat" }) {
			row(name, "3201", "9901");
		}
		// The positional parameter binds "Ann", and a single selected column comes back as a plain
		// list of values.
		assertEquals(Arrays.asList("Bob", "Cat"),
				personDao.executeNativeSqlQuery("select name from Person where name > ? order by name", "Ann"));
		PagedInfo pagedInfo = new PagedInfo();
		pagedInfo.setSizePerPage(2);
		pagedInfo.setCurrentPageNo(2);
		// Page 2 of size 2 over 3 rows gives one Object[] row holding Cat, with total 3 and 2
		// pages.
		IPagedList<Object[]> page = personDao.executeNativeSqlQuery("select name, age from Person order by name",
				pagedInfo);
		assertEquals(1, page.size());
		assertEquals("Cat", page.get(0)[0]);
		assertEquals(3, page.getTotalCount());
		assertEquals(2, page.getTotalPages());
		// A column alias in the select list leaves the total count at 3.
		page = personDao.executeNativeSqlQuery("select name as ordered_name from Person order by name", pagedInfo);
		assertEquals(3, page.getTotalCount());
		// Returns the number of rows changed, here the single Ann row.
		assertEquals(1, personDao.executeNativeSqlUpdate("update Person set age = ? where name = ?", 99, "Ann"));

		String sql = "select id, name as USER_NAME, cast(age as decimal(10,0)) as AGE_VALUE from Person";
		List<PersonRow> rows = personDao.getListForClass(sql + " order by name", PersonRow.class);
		assertEquals("Ann", rows.get(0).userName);
		// The decimal cast still lands in the Integer field as 99, and Bob keeps the age 30 from
		// row().
		assertEquals(Integer.valueOf(99), rows.get(0).ageValue);
		assertNotNull(rows.get(0).id);
		rows = personDao.getListForClass(sql + " where name = ?", new Object[] { "Bob" }, PersonRow.class);
		assertEquals(Integer.valueOf(30), rows.get(0).ageValue);
		// With a null class each row comes back as a map keyed by the upper-case column name.
		List<Map> maps = personDao.getListForClass("select name from Person order by name", (Class<Map>) null);
		assertEquals("Ann", maps.get(0).get("NAME"));

		personDao.executeUpdate("update Person set age = ? where name = ?", 5, "Cat");
		List<Person> cats = personDao.executeQuery("from Person where age = ?", 5);
		assertEquals("Cat", cats.get(0).getName());
		// Starting at result 0 with at most 2 results gives two of the three rows.
		assertEquals(2, personDao.executeQuery(0, 2, "from Person order by name").size());
	}

	@Test
	public void missingRowIsLoggedNotThrown() {
		// The test passes only if initializing the proxy of a row that does not exist throws
		// nothing.
		Object missing = session().load(Person.class, -1L);
		Hibernate.initialize(missing);
	}
}
