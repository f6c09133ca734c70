/*
 * Exercises the per-thread context holders, reflective bean reading, conversion and copying, and
 * the class and paged-list helpers. Source and Target differ in ways the copy test checks. One
 * getter returns something other than its field, dates and strings cross between the two types,
 * and Target has setters without getters. The thread test shows that a second thread sees nothing
 * set on the main thread, then clears both holders so other tests start empty.
 */
package com.dc.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * The thread context and the bean and class helpers.
 */
public class HelpersTest {

	/**
	 * Fixture read and copied by the bean tests. The name field and getName disagree, so a read
	 * shows whether the getter or the field was used.
	 */
	public static class Source {
		private String name = "field";
		private Integer count = 3;
		/**
		 * A date-and-time string that the copy test expects to land in Target's Date property.
		 */
		private String when = "2020-01-02 10:30";
		/**
		 * A Date that the copy must not write into Target's String property.
		 */
		private Date created = new Date(0);
		/**
		 * Left null so the copy test can show that a null source value does not overwrite the
		 * target.
		 */
		private String empty;

		public String getName() { return "getter"; }
		public Integer getCount() { return count; }
		public String getWhen() { return when; }
		public Date getCreated() { return created; }
		public String getEmpty() { return empty; }
	}

	public static class Target {
		private int count;
		private Date when;
		/**
		 * Starts as kept so the copy test can show that the Date from Source is not written into
		 * this String.
		 */
		private String created = "kept";
		private String empty = "kept";
		/**
		 * Has no setter, yet setFieldValue sets it from a string in the test below.
		 */
		private boolean flag;

		public void setCount(int count) { this.count = count; }
		public Date getWhen() { return when; }
		public void setWhen(Date when) { this.when = when; }
		public void setCreated(String created) { this.created = created; }
		public void setEmpty(String empty) { this.empty = empty; }
	}

	@Test
	public void threadContextIsPerThread() throws Exception {
		ThreadLocalContext.setAttribute("k", "main");
		ProjectContext.setSubsystemCode("sys");
		// The array lets the anonymous thread hand back its reads, and join makes them visible
		// before the assertions.
		final Object[] seen = new Object[2];
		Thread other = new Thread() {
			public void run() {
				seen[0] = ThreadLocalContext.getAttribute("k");
				seen[1] = ProjectContext.getSubsystemCode();
			}
		};
		other.start();
		other.join();
		assertNull(seen[0]);
		assertNull(seen[1]);
		assertEquals("main", ThreadLocalContext.getAttribute("k"));
		assertEquals("sys", ProjectContext.getSubsystemCode());
		// freeContext clears the subsystem code, and removeAttribute clears the k entry.
		ProjectContext.freeContext();
		ThreadLocalContext.removeAttribute("k");
		assertNull(ProjectContext.getSubsystemCode());
		assertNull(ThreadLocalContext.getAttribute("k"));
	}

	@Test
	public void beanUtilsReadConvertAndCopy() throws Exception {
		Source source = new Source();
		// The getter's value comes back, not the field's.
		assertEquals("getter", BeanUtils.getValue(source, "name"));
		// A trailing [] on the property name still reads the plain property.
		assertEquals("2020-01-02 10:30", BeanUtils.getValue(source, "when[]"));
		Target target = new Target();
		// The string is converted to the field's int type. Upper-case TRUE still gives true for
		// the boolean.
		BeanUtils.setFieldValue(target, "count", "42");
		assertEquals(42, target.count);
		BeanUtils.setFieldValue(target, "flag", "TRUE");
		assertTrue(target.flag);
		assertEquals(7L, BeanUtils.convertValue(Long.class, "7"));
		assertEquals((short) 7, BeanUtils.convertValue(short.class, "7"));
		assertEquals(1.5d, BeanUtils.convertValue(double.class, "1.5"));
		assertEquals(1.5f, BeanUtils.convertValue(Float.class, "1.5"));
		// An unparseable number comes back as the original string, not an error. A non-true text
		// gives false for Boolean.
		assertEquals("x", BeanUtils.convertValue(Integer.class, "x"));
		assertEquals(false, BeanUtils.convertValue(Boolean.class, "yes"));
		assertEquals(DcDateUtils.toDate("2020-01-02", "yyyy-MM-dd"), BeanUtils.convertValue(Date.class, "2020-01-02"));
		// An unparseable date gives null.
		assertNull(BeanUtils.convertValue(Date.class, "soon"));

		target = new Target();
		// The target comes first and the source second. Integer 3 goes into an int setter, and the
		// date string is parsed with hours and minutes. The Date is not copied into the String,
		// and the null empty value leaves kept in place.
		BeanUtils.copyProperties(target, source);
		assertEquals(3, target.count);
		assertEquals(DcDateUtils.toDate("2020-01-02 10:30", "yyyy-MM-dd HH:mm"), target.getWhen());
		assertEquals("kept", target.created);
		assertEquals("kept", target.empty);
	}

	@Test
	public void classAndListHelpers() {
		// BigDecimal and Timestamp count as simple types and List does not. isBaseType is true for
		// int but false for its wrapper Integer.
		assertTrue(ClassUtils.isSimpleType(BigDecimal.class));
		assertTrue(ClassUtils.isSimpleType(java.sql.Timestamp.class));
		assertFalse(ClassUtils.isSimpleType(List.class));
		assertTrue(ClassUtils.isBaseType(int.class));
		assertFalse(ClassUtils.isBaseType(Integer.class));

		PagedList<String> src = new PagedList<String>();
		src.setPageNo(2);
		src.setPageSize(10);
		src.setTotalCount(15);
		src.setTotalPages(2);
		PagedList<String> dest = new PagedList<String>();
		// Copies the page number and total count from src to dest.
		ListUtil.clonePagedInfo(dest, src);
		assertEquals(2, dest.getPageNo());
		assertEquals(15, dest.getTotalCount());
		// A plain ArrayList is accepted as the destination without an exception.
		ListUtil.clonePagedInfo(new ArrayList<String>(), src);
		// An empty list gives null as its first element.
		assertNull(ListUtil.getFirstData(new ArrayList<String>()));
		dest.add("a");
		assertEquals("a", ListUtil.getFirstData(dest));
	}
}
