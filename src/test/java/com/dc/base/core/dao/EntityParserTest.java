/*
 * Checks that EntityParser turns request-style keys (filter_ plus property, operator and type,
 * with orderby and orderDirection) and @SearchFilter-annotated objects into an EntityFilter. It
 * also checks that parseBack writes a filter back into such keys. renderQL and setQueryParameter
 * must turn the filter into HQL with named parameters that runs on H2. Three Person rows are saved
 * once per class, and each test's transaction is rolled back, so every test sees the same rows.
 * names() is the shared path: render, bind, list, and map each Person to its name.
 */
package com.dc.base.core.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dc.base.annotation.SearchFilter;
import com.dc.base.test.Person;
import com.dc.base.test.TestDatabase;
import com.dc.base.util.DcDateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Request-style keys and @SearchFilter objects parsed into an EntityFilter, rendered into
 * HQL with bound parameters and run on H2.
 */
public class EntityParserTest {

	private static SessionFactory sessionFactory;

	private static Long annId, bobId, catId;

	private Session session;

	@BeforeClass
	public static void createRows() {
		sessionFactory = TestDatabase.build("parser");
		Session s = sessionFactory.getCurrentSession();
		s.beginTransaction();
		// Ages 30, 40 and 50, with birthdays on consecutive days at different hours, so the date
		// conditions show how whole days are covered.
		annId = save(s, "Ann", 30, "2020-01-01 10:00");
		bobId = save(s, "Bob", 40, "2020-01-02 00:00");
		catId = save(s, "Cat", 50, "2020-01-03 23:00");
		s.getTransaction().commit();
	}

	private static Long save(Session s, String name, int age, String birthday) {
		Person p = new Person(name, age, "3201");
		p.setBirthday(DcDateUtils.toDate(birthday, "yyyy-MM-dd HH:mm"));
		return (Long) s.save(p);
	}

	@Before
	public void begin() {
		session = sessionFactory.getCurrentSession();
		session.beginTransaction();
	}

	@After
	public void end() {
		// Rolling back discards any change a test made, keeping the three rows unchanged for the
		// next test.
		session.getTransaction().rollback();
	}

	private List<String> names(EntityFilter ef, String hql) {
		// The parameters must be bound on the query made from this same rendered string, whose
		// names :ef0, :ef1 follow the filter's order.
		Query q = session.createQuery(ef.renderQL(hql));
		ef.setQueryParameter(q);
		List<String> names = new ArrayList<String>();
		for (Object o : q.list()) {
			names.add(((Person) o).getName());
		}
		return names;
	}

	private List<String> names(EntityFilter ef) {
		return names(ef, "select person from Person person");
	}

	/**
	 * Arguments alternate key and value, and the LinkedHashMap keeps their order, so filter
	 * indexes follow the order given.
	 */
	private static EntityFilter parse(String... keyValues) throws Exception {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		EntityParser parser = new EntityParser();
		parser.parse(params);
		return parser.getEntityFilter();
	}

	@Test
	public void requestKeysBecomeBoundConditionsAndOrders() throws Exception {
		// "A" matches Ann but "n" matches nothing although Ann contains an n, so the default match
		// starts at the beginning of the name.
		assertEquals(Arrays.asList("Ann"), names(parse("filter_name", "A")));
		assertEquals(0, names(parse("filter_name", "n")).size());
		// Age at least 40 keeps Bob and Cat, and the descending order puts Cat first.
		assertEquals(Arrays.asList("Cat", "Bob"),
				names(parse("filter_age_ge_int", "40", "orderby", "age", "orderDirection", "desc")));
		// Cat, born at 23:00 on the 3rd, is included because the upper date bound reaches the end
		// of that day.
		assertEquals(Arrays.asList("Bob", "Cat"), names(parse("filter_birthday_ge_date", "2020-01-02",
				"filter_birthday_le_date", "2020-01-03", "orderby", "name")));
		assertEquals(Arrays.asList("Ann", "Cat"),
				names(parse("filter_id_in_listlong", annId + "," + catId, "orderby", "id")));
	}

	private static EntityFilter reparse(EntityFilter ef) throws Exception {
		EntityParser parser = new EntityParser();
		parser.parse(parser.parseBack(ef));
		return parser.getEntityFilter();
	}

	@Test
	public void notInListsAndArraysStayNotIn() throws Exception {
		// Excluding ages 30 and 50 leaves Bob, both as a list and as an array, and the NOT_IN
		// survives writing back and parsing again.
		EntityFilter ef = parse("filter_age_notin_listint", "30,50");
		assertEquals(Arrays.asList("Bob"), names(ef));
		assertEquals(Arrays.asList("Bob"), names(reparse(ef)));
		assertEquals(Arrays.asList("Bob"), names(parse("filter_age_notin_arrint", "30,50")));
	}

	@Test
	public void aWrittenBackOrderParsesToTheSameOrder() throws Exception {
		// The single "desc" applies only to the first order and the second direction is null, so
		// ages run 50, 40, 30.
		EntityFilter ef = reparse(parse("orderby", "age,name", "orderDirection", "desc"));
		assertEquals("desc", ef.getOrderDirection(0));
		assertNull(ef.getOrderDirection(1));
		assertEquals(Arrays.asList("Cat", "Bob", "Ann"), names(ef));
	}

	@Test
	public void dateBoundsCoverOrExcludeWholeDays() throws Exception {
		// A lower bound with a time is moved to the start of its day and an upper date bound to
		// 23:59:59.
		EntityFilter ef = parse("filter_birthday_ge_date", "2020-01-02 08:30", "filter_birthday_le_date", "2020-01-03");
		assertEquals("2020-01-02 00:00:00", DcDateUtils.toString((Date) ef.getFilterValue(0), "yyyy-MM-dd HH:mm:ss"));
		assertEquals("2020-01-03 23:59:59", DcDateUtils.toString((Date) ef.getFilterValue(1), "yyyy-MM-dd HH:mm:ss"));
		// A date key without an operator becomes EQUAL.
		assertEquals(Op.EQUAL, parse("filter_birthday_date", "2020-01-02").getFilterOp(0));
		// Ann, born at 10:00 on the 1st, is excluded, so a strict lower bound skips the whole
		// named day, and Cat on the 3rd is excluded by the strict upper bound.
		assertEquals(Arrays.asList("Bob"), names(parse("filter_birthday_gt_date", "2020-01-01",
				"filter_birthday_lt_date", "2020-01-03")));
	}

	@Test
	public void badValuesAreSkipped() throws Exception {
		// The non-numeric age, the unparsable date, the list with a bad element, the key without
		// the filter_ prefix and the blank value are all dropped, leaving only the name condition.
		EntityFilter ef = parse("filter_age_ge_int", "abc", "filter_birthday_ge_date", "someday",
				"filter_id_in_listlong", "1,x", "filter_name_eq", "Bob", "other", "x", "filter_age", " ");
		assertEquals(1, ef.getFilterSize());
		assertEquals(Arrays.asList("Bob"), names(ef));
	}

	@Test
	public void everyOperatorRendersAndBinds() {
		EntityFilter ef = new EntityFilter();
		ef.addFilter("name", Op.NOT_EQUAL, "Ann");
		ef.addFilter("name", Op.L_LIKE, "t");
		assertEquals(Arrays.asList("Cat"), names(ef));

		ef = new EntityFilter();
		// Bob passes every name, age and id condition here, but all rows have areacode 3201, so
		// IS_NULL on it leaves nothing.
		ef.addFilter("name", Op.LR_LIKE, "o");
		ef.addFilter("age", Op.BETWEEN, new Integer[] { 35, 45 });
		ef.addFilter("age", Op.GREATER_THAN, 30);
		ef.addFilter("age", Op.LESS_THAN, 41);
		ef.addFilter("age", Op.LESS_EQUAL, 40);
		ef.addFilter("id", Op.NOT_IN, Arrays.asList(annId, catId));
		ef.addFilter("areacode", Op.IS_NULL, "x");
		assertEquals(new ArrayList<String>(), names(ef));
		ef = new EntityFilter();
		ef.addFilter("birthday", Op.IS_NULL, "x");
		assertEquals(0, names(ef).size());

		ef = new EntityFilter();
		// BETWEEN also accepts a List, and IN accepts an array. The conditions are joined with
		// "and" to the existing where clause, and Ann at 30 falls outside 35 to 55.
		ef.addFilter("age", Op.BETWEEN, Arrays.asList(35, 55));
		ef.addFilter("person.id", Op.IN, new Long[] { annId, bobId, catId });
		ef.addOrder("age", "desc");
		ef.addOrder("name", null);
		assertEquals(Arrays.asList("Cat", "Bob"), names(ef, "select person from Person person where person.age > 0"));
	}

	@Test
	public void renderedQueryUsesParametersWhereAndGroupBy() {
		EntityFilter ef = new EntityFilter();
		// The quoted text is bound as parameter :ef0, not written into the query, so it only
		// matches a name equal to the whole string and returns no rows.
		ef.addFilter("p.name", "x' or '1'='1");
		ef.setGroupByClause("p.areacode");
		ef.addOrder("p.areacode", "asc");
		String ql = ef.renderQL("select p.areacode from Person p where p.age > 0");
		assertEquals("select p.areacode from Person p where p.age > 0 and p.name = :ef0 group by p.areacode order by p.areacode asc", ql);
		Query q = session.createQuery(ql);
		ef.setQueryParameter(q);
		assertEquals(0, q.list().size());
		// Each ? is renamed by the index of its filter, and the IS_NULL filter uses no
		// placeholder.
		assertEquals("select * from t where a = :ef0 and b in (:ef1) and c is null", filterWithThree()
				.replaceQuestionToName("select * from t where a = ? and b in (?) and c is null"));
	}

	private static EntityFilter filterWithThree() {
		EntityFilter ef = new EntityFilter();
		ef.addFilter("a", "1");
		ef.addFilter("b", Op.IN, Arrays.asList(1, 2));
		ef.addFilter("c", Op.IS_NULL, "x");
		return ef;
	}

	@Test
	public void filterTypesAndAliasedExistence() {
		EntityFilter ef = new EntityFilter();
		// The type is chosen from the value's class: Timestamp, a Date subclass, still reports
		// TIMESTAMP, the Calendar type is spelled "CALENDER", and the StringBuilder reports
		// CUSTOM.
		Object[] values = { "s", new java.sql.Timestamp(0), new Date(0), java.util.Calendar.getInstance(), 1, 1L, 1d,
				1f, Arrays.asList(1), new Object[0], new StringBuilder() };
		for (Object value : values) {
			ef.addFilter("t.f", value);
		}
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < values.length; i++) {
			types.add(ef.getFilterType(i));
		}
		assertEquals(Arrays.asList("STRING", "TIMESTAMP", "DATE", "CALENDER", "INTEGER", "LONG", "DOUBLE", "FLOAT",
				"LIST", "ARRAY", "CUSTOM"), types);
		// The existence check matches the property after the "t." alias, not the alias itself.
		assertTrue(ef.isFilterExist("f"));
		assertTrue(!ef.isFilterExist("t"));
	}

	/**
	 * Only two filters result: name LIKE "B", and maxAge applied to age as at most 45. The null
	 * areacode, the annotated int field and the unannotated field add nothing.
	 */
	public static class PersonSearch {
		@SearchFilter(op = Op.LIKE)
		private String name = "B";
		@SearchFilter(filterName = "age", op = Op.LESS_EQUAL)
		private Integer maxAge = 45;
		@SearchFilter
		private String areacode;
		@SearchFilter
		private int ignored = 1;
		private String notAnnotated = "x";

		public String getName() {
			return name;
		}
	}

	@Test
	public void annotatedObjectBecomesFilter() {
		EntityFilter ef = new EntityParser().parse(new PersonSearch());
		assertEquals(2, ef.getFilterSize());
		assertEquals(Arrays.asList("Bob"), names(ef));
	}

	@Test
	public void parseBackWritesTheKeysTheSearchTagReads() throws Exception {
		// Written back, an eq string gains a "_string" suffix, and the int stays an Integer. The
		// date is written as yyyy-MM-dd, lists are joined with commas, and a String array becomes
		// "arrstring". The StringBuilder filter is left out, and orderDirection has one slot per
		// order, empty for null.
		EntityFilter ef = parse("filter_name_eq", "Bob", "filter_age_ge_int", "40", "filter_birthday_le_date",
				"2020-01-03", "filter_id_in_listlong", "1,2", "orderby", "age,name", "orderDirection", "desc");
		ef.addFilter("x", Op.IN, new String[] { "a", "b" });
		ef.addFilter("y", new StringBuilder());
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("filter_name_eq_string", "Bob");
		expected.put("filter_age_ge_int", 40);
		expected.put("filter_birthday_le_date", "2020-01-03");
		expected.put("filter_id_in_listlong", "1,2");
		expected.put("filter_x_in_arrstring", "a,b");
		expected.put("orderby", "age,name");
		expected.put("orderDirection", "desc,");
		assertEquals(expected, new EntityParser().parseBack(ef));
	}
}
