/*
 * Starts one Spring context and drives each aspect through a small nested bean. State is shared
 * across tests: the context and captured log are static, the ehcache singleton holds the "methods"
 * cache, sessionFactory comes from TestDatabase.build, and Jobs counts down static latches from
 * background threads. start must run first; stop closes the context and shuts the cache manager
 * down.
 */
package com.dc.base.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dc.base.annotation.BackRun;
import com.dc.base.annotation.CacheControl;
import com.dc.base.annotation.Properties;
import com.dc.base.core.dao.ReadWriteRoutingDataSource;
import com.dc.base.test.Person;
import com.dc.base.test.TestDatabase;
import com.dc.base.util.ThreadLocalContext;

import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.RootClassFilter;
import org.springframework.aop.support.ComposablePointcut;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.orm.hibernate3.HibernateTransactionManager;
import org.springframework.orm.hibernate3.SessionFactoryUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.EnableTransactionManagement;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The caching, background-run and read/write aspects and the @Properties post-processor in
 * a Spring context with AspectJ auto-proxying.
 */
public class AspectsTest {

	public static class Queries {
		/**
		 * Counts real executions of find, so the number after '#' shows whether a result was
		 * computed or served from the cache.
		 */
		int calls;

		@CacheControl
		public String find(Integer id) {
			return "person" + id + "#" + (++calls);
		}

		@CacheControl(refuseAccessControl = true)
		public String unfiltered() {
			// Reports whether REFUSE_DATA_ACCESS is present while the method runs. The test
			// expects it set during the call and gone afterwards.
			return ThreadLocalContext.getAttribute(AopConsts.REFUSE_DATA_ACCESS) != null ? "refused" : "controlled";
		}

		@CacheControl(controlType = CacheControl.CACHE_REMOVE)
		public void changedAll() {
		}

		/**
		 * controlKey is find's key prefix; keys are the binary class name, the method name and the
		 * argument, as in "...Queries.find.7". The test expects changed with a Person of id 7 to
		 * drop find.7 and find.70 but keep find.8.
		 */
		@CacheControl(controlType = CacheControl.CACHE_REMOVE, controlKey = "com.dc.base.aop.AspectsTest$Queries.find")
		public void changed(Person person) {
		}
	}

	public static class Jobs {
		/**
		 * Two counts, one from saveInBackground and one from withoutTransaction.
		 */
		static final CountDownLatch done = new CountDownLatch(2);
		/**
		 * These fields are volatile because background threads write them and the test thread
		 * reads them. plainTransactional starts true, so assertFalse passes only once
		 * withoutTransaction has really written false.
		 */
		static volatile boolean transactional, plainTransactional = true;
		static volatile String thread;

		@BackRun
		public String saveInBackground(SessionFactory sessionFactory) {
			transactional = TransactionSynchronizationManager.isActualTransactionActive();
			thread = Thread.currentThread().getName();
			// With allowCreate false, getSession fails unless a transactional Session is bound to
			// this thread, so a successful save shows the interceptor opened a Hibernate
			// transaction.
			SessionFactoryUtils.getSession(sessionFactory, false).save(new Person("background", 1, "32"));
			done.countDown();
			return "done";
		}

		static final CountDownLatch failed = new CountDownLatch(1);
		static volatile int failedStatus = -1;

		@BackRun
		public void failInBackground(SessionFactory sessionFactory) {
			// Captures the transaction's completion status through its own callback. Registering
			// needs synchronization to be active on this thread.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
				public void afterCompletion(int status) {
					failedStatus = status;
					failed.countDown();
				}
			});
			SessionFactoryUtils.getSession(sessionFactory, false).save(new Person("failed", 1, "32"));
			// Throwing after the insert must roll the insert back; the test checks both the status
			// and that no "failed" row remains.
			throw new IllegalStateException("fails after its insert");
		}

		@BackRun(needTransaction = false)
		public void withoutTransaction() {
			plainTransactional = TransactionSynchronizationManager.isActualTransactionActive();
			done.countDown();
		}
	}

	public static class Reports {
		JdbcTemplate jdbc;
		/**
		 * The proxied bean, set by the test, so write reaches read through the advice. A plain
		 * this.read() would skip it, as readNew does.
		 */
		static Reports self;

		@Transactional(readOnly = true)
		public String read() {
			return jdbc.queryForObject("select name from db", String.class);
		}

		@Transactional
		public String write() {
			// The test expects "WRITE+WRITE": the read-only call joins this write transaction and
			// its connection.
			return jdbc.queryForObject("select name from db", String.class) + "+" + self.read();
		}

		@Transactional(readOnly = true, propagation = Propagation.REQUIRES_NEW)
		public String readNew() {
			// Calls read on this, bypassing read's advice. With CURRENT_DATASOURCE set to WRITE
			// beforehand, the test still expects READ from this new read-only transaction.
			return read();
		}

		public String plain() {
			return jdbc.queryForObject("select name from db", String.class);
		}
	}

	public static class Settings {
		/**
		 * The test expects name "Demo" and size 42 converted to Integer, missing to fall back to
		 * "fallback", and none and code to keep their initial values.
		 */
		@Properties(name = "app.name")
		String name;
		@Properties(name = "app.size")
		Integer size;
		@Properties(name = "app.missing", defaultValue = "fallback")
		String missing;
		@Properties(name = "app.none")
		Integer none = 5;
		@Properties(name = "app.code")
		String code = "preset";
	}

	public static class Required {
		/**
		 * With required = true this still fails although the field already holds "preset"; an
		 * initial value does not count.
		 */
		@Properties(name = "app.code", required = true)
		String code = "preset";
	}

	static SessionFactory sessionFactory = TestDatabase.build("aspects");

	private static DataSource database(String name) {
		// Each name gets its own in-memory H2 database, and DB_CLOSE_DELAY=-1 keeps it alive after
		// this template's connection closes. Its one row holds the name, so a query shows which
		// database answered.
		DriverManagerDataSource ds = new DriverManagerDataSource("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1", "sa", "");
		new JdbcTemplate(ds).execute("create table db(name varchar(10)); insert into db values('" + name + "')");
		return ds;
	}

	@Configuration
	@EnableAspectJAutoProxy
	@EnableTransactionManagement
	public static class Config {
		/**
		 * Declared static so Spring can create this BeanPostProcessor without first instantiating
		 * Config.
		 */
		@Bean
		public static AnnotationPropertiesBeanPostProcessor properties() {
			AnnotationPropertiesBeanPostProcessor processor = new AnnotationPropertiesBeanPostProcessor();
			processor.setLocation(new ClassPathResource("app.properties"));
			return processor;
		}

		@Bean
		public MethodCacheInterceptor methodCacheInterceptor() {
			// create() and getInstance() return the same singleton, and the test reads the
			// "methods" cache from it directly.
			CacheManager.create().addCacheIfAbsent("methods");
			MethodCacheInterceptor interceptor = new MethodCacheInterceptor();
			interceptor.setCache(CacheManager.getInstance().getCache("methods"));
			return interceptor;
		}

		@Bean
		public BackRunInterceptor backRunInterceptor() {
			BackRunInterceptor interceptor = new BackRunInterceptor();
			// Jobs uses the default key, so its transactions run on a HibernateTransactionManager
			// for sessionFactory, which binds the Session that getSession looks up.
			interceptor.setTransactionManagers(Collections.<String, PlatformTransactionManager> singletonMap(
					BackRun.DEFAULT, new HibernateTransactionManager(sessionFactory)));
			return interceptor;
		}

		@Bean
		public DefaultPointcutAdvisor readWriteAdvisor() {
			// A class-only ComposablePointcut matches every method of Reports, including plain,
			// which has no @Transactional.
			DefaultPointcutAdvisor advisor = new DefaultPointcutAdvisor(new ComposablePointcut(new RootClassFilter(Reports.class)),
					new ReadWriteDataSourceAspect());
			// The data source is chosen before the transaction takes a connection.
			advisor.setOrder(0);
			return advisor;
		}

		@Bean
		public DataSourceTransactionManager transactionManager() {
			// routing() calls inside this @Configuration class return the single bean, so the
			// transaction manager and the Reports JdbcTemplate share one DataSource and the
			// template joins the transaction's connection.
			return new DataSourceTransactionManager(routing());
		}

		@Bean
		public DataSource routing() {
			ReadWriteRoutingDataSource routing = new ReadWriteRoutingDataSource();
			Map<Object, Object> targets = new HashMap<Object, Object>();
			targets.put("READ", database("READ"));
			targets.put("WRITE", database("WRITE"));
			routing.setTargetDataSources(targets);
			routing.afterPropertiesSet();
			return routing;
		}

		@Bean
		public Reports reports() {
			Reports reports = new Reports();
			reports.jdbc = new JdbcTemplate(routing());
			return reports;
		}

		@Bean
		public Queries queries() {
			return new Queries();
		}

		@Bean
		public Jobs jobs() {
			return new Jobs();
		}

		@Bean
		public Settings settings() {
			return new Settings();
		}
	}

	private static AnnotationConfigApplicationContext context;

	private static final StringWriter log = new StringWriter();

	@BeforeClass
	public static void start() {
		// Attached before the context starts, so the post-processor's messages during bean
		// creation land in log.
		Logger.getLogger(AnnotationPropertiesBeanPostProcessor.class).addAppender(new WriterAppender(new SimpleLayout(), log));
		context = new AnnotationConfigApplicationContext(Config.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
		CacheManager.getInstance().shutdown();
	}

	@Test
	public void methodResultsAreCachedAndRemoved() {
		Queries queries = context.getBean(Queries.class);
		Cache cache = CacheManager.getInstance().getCache("methods");
		// Trace: 7 computes "#1", the repeat is served from the cache, then 70 and 8 compute "#2"
		// and "#3". After changed, only find.8 remains, so 7 computes again as "#4".
		assertEquals("person7#1", queries.find(7));
		assertEquals("person7#1", queries.find(7));
		assertEquals("person70#2", queries.find(70));
		assertEquals("person8#3", queries.find(8));
		assertTrue(cache.isKeyInCache("com.dc.base.aop.AspectsTest$Queries.find.7"));
		Person seven = new Person();
		seven.setId(7L);
		queries.changed(seven);
		assertEquals(Collections.singletonList("com.dc.base.aop.AspectsTest$Queries.find.8"), new java.util.ArrayList<Object>(cache.getKeys()));
		assertEquals("person7#4", queries.find(7));

		assertEquals("refused", queries.unfiltered());
		assertNull(ThreadLocalContext.getAttribute(AopConsts.REFUSE_DATA_ACCESS));
		queries.changedAll();
		assertEquals(0, cache.getSize());
	}

	@Test
	public void backRunReturnsAtOnceAndRunsInATransaction() throws Exception {
		Jobs jobs = context.getBean(Jobs.class);
		assertNull(jobs.saveInBackground(sessionFactory));
		jobs.withoutTransaction();
		assertTrue(Jobs.done.await(10, TimeUnit.SECONDS));
		assertTrue(Jobs.transactional);
		assertFalse(Jobs.plainTransactional);
		assertFalse(Thread.currentThread().getName().equals(Jobs.thread));
		Session session = sessionFactory.openSession();
		// The latch counts down inside the method, before the background transaction commits, so
		// the row is polled for up to 100 × 50 ms.
		for (int i = 0; i < 100 && session.createQuery("from Person where name = 'background'").list().isEmpty(); i++) {
			Thread.sleep(50);
		}
		assertEquals(1, session.createQuery("from Person where name = 'background'").list().size());
		session.close();
	}

	@Test
	public void aFailedBackRunIsRolledBack() throws Exception {
		context.getBean(Jobs.class).failInBackground(sessionFactory);
		assertTrue(Jobs.failed.await(10, TimeUnit.SECONDS));
		assertEquals(TransactionSynchronization.STATUS_ROLLED_BACK, Jobs.failedStatus);
		Session session = sessionFactory.openSession();
		assertTrue(session.createQuery("from Person where name = 'failed'").list().isEmpty());
		session.close();
	}

	@Test
	public void readOnlyMethodsReadTheReadDatabase() {
		Reports reports = context.getBean(Reports.class);
		Reports.self = reports;
		assertEquals("READ", reports.read());
		assertEquals("WRITE+WRITE", reports.write());
		assertEquals("READ", reports.read());
		assertEquals("READ", reports.plain());
		// A WRITE choice already set on the thread must not carry into the new read-only
		// transaction. The attribute is removed afterwards so later tests start without it.
		ThreadLocalContext.setAttribute("CURRENT_DATASOURCE", "WRITE");
		assertEquals("READ", reports.readNew());
		ThreadLocalContext.removeAttribute("CURRENT_DATASOURCE");
	}

	@Test
	public void propertiesFieldsAreFilled() {
		Settings settings = context.getBean(Settings.class);
		assertEquals("Demo", settings.name);
		assertEquals(Integer.valueOf(42), settings.size);
		assertEquals("fallback", settings.missing);
		assertEquals(Integer.valueOf(5), settings.none);
		assertEquals("preset", settings.code);
		assertFalse(log.toString().contains("IllegalArgumentException"));
	}

	@Test
	public void anAbsentRequiredPropertyStopsTheBean() {
		try {
			// Called directly on a fresh object outside the context, so the expected failure
			// cannot stop the shared context from starting.
			context.getBean(AnnotationPropertiesBeanPostProcessor.class).postProcessAfterInitialization(new Required(), "required");
			fail("a bean without its required property was made");
		} catch (BeanInitializationException expected) {
			assertTrue(expected.getMessage().contains("The field:code"));
		}
	}
}
