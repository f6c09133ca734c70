/*
 * Runs a list controller in MockMvc's standalone setup with the three interceptors, over five
 * people saved in an H2 database. The interceptors read paging, filter and display-tag sort
 * parameters from the request for the controller, and afterwards leave the paged info and search
 * values as request attributes with the thread-local entries cleared. The controller's doSelect
 * records the entity filter it sees and fills resultList through the service. Rows are committed
 * once in createRows, and each test runs in a transaction rolled back in tearDown. Every request
 * asks for two rows per page, so five rows make three pages.
 */
package com.dc.base.web.springmvc;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.dc.base.aop.hibernate.entityfilter.IsDeleteInterceptor;
import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.test.Person;
import com.dc.base.test.TestDatabase;
import com.dc.base.test.TestDatabase.DaoService;
import com.dc.base.test.TestDatabase.PersonDao;
import com.dc.base.util.ThreadLocalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.hibernate.SessionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.ui.Model;

/**
 * A BaseListController subclass behind DispatcherServlet with SearchConditionIntercept,
 * PagedInfoIntercept and DisplayTagIntercept, listing people from H2 through a BaseService.
 */
public class ListControllerTest {

	@Controller
	public static class PersonListController extends BaseListController {
		private final DaoService service;
		/**
		 * Kept so that tests can inspect the filter built for the last request.
		 */
		private EntityFilter seenFilter;

		public PersonListController(DaoService service) {
			this.service = service;
		}

		@Override
		public String doSelect(Model model) throws Exception {
			seenFilter = getEntityFilter();
			resultList = service.doGetPagedList(getPagedInfo(), Person.class);
			// Copies the paging totals of the result back, which the totals assertions then read.
			copyPageListInfo(resultList);
			model.addAttribute("list", resultList);
			return SUCCESS_VIEW;
		}
	}

	private static SessionFactory sessionFactory;
	private static PersonDao dao = new PersonDao();
	private static DaoService service = new DaoService(dao);
	private PersonListController controller;
	private MockMvc mvc;

	@BeforeClass
	public static void createRows() {
		sessionFactory = TestDatabase.build("list");
		dao.setDaoSupport(TestDatabase.daoSupport(sessionFactory, new IsDeleteInterceptor()));
		sessionFactory.getCurrentSession().beginTransaction();
		for (String name : new String[] { "Ann", "Bob", "Cat", "Dan", "Eve" }) {
			// Each age is the char code of the name's first letter, so ages run from 65 to 69 in
			// name order. The filter test selects on those numbers.
			sessionFactory.getCurrentSession().save(new Person(name, name.charAt(0) * 1, "32"));
		}
		sessionFactory.getCurrentSession().getTransaction().commit();
	}

	@Before
	public void setUp() {
		// A fresh controller per test keeps seenFilter from an earlier test out of the assertions.
		controller = new PersonListController(service);
		mvc = MockMvcBuilders.standaloneSetup(controller).addInterceptors(new SearchConditionIntercept(),
				new PagedInfoIntercept(), new DisplayTagIntercept()).build();
		// getCurrentSession needs an open transaction. It is rolled back after each test so that
		// nothing written leaks into the next one.
		sessionFactory.getCurrentSession().beginTransaction();
	}

	@After
	public void tearDown() {
		sessionFactory.getCurrentSession().getTransaction().rollback();
	}

	private HttpServletRequest select(MockHttpServletRequestBuilder request) throws Exception {
		// Every request gets a page size of 2.
		return mvc.perform(request.param("sizePerPage", "2")).andReturn().getRequest();
	}

	private static int page(HttpServletRequest request) {
		return ((PagedInfo) request.getAttribute("pagedInfo")).getCurrentPageNo();
	}

	private static List<String> names(HttpServletRequest request) {
		List<String> names = new ArrayList<String>();
		for (Object p : (List) request.getAttribute("list")) {
			names.add(((Person) p).getName());
		}
		return names;
	}

	@Test
	public void pagedActionTypesMoveThePage() throws Exception {
		// nextPage from page 1 gives page 2. With two rows per page in name order, that page holds
		// records 3 and 4 of 5 across 3 pages.
		HttpServletRequest request = select(get("/select").param("pagedActionType", "nextPage")
				.param("currentPageNo", "1").param("orderby", "name"));
		assertEquals(2, page(request));
		assertEquals(Arrays.asList("Cat", "Dan"), names(request));
		PagedInfo pagedInfo = (PagedInfo) request.getAttribute("pagedInfo");
		assertEquals(3, pagedInfo.getFirstRecordNo());
		assertEquals(4, pagedInfo.getLastRecordNo());
		assertEquals(5, pagedInfo.getTotalRecords());
		assertEquals(3, pagedInfo.getTotalPages());
		// The thread-local paged info is cleared once the request ends.
		assertEquals(null, ThreadLocalContext.getAttribute("pagedInfo"));

		// firstPage goes to 1 and lastPage to totalPages, and prePage stops at 1. A jumpPage to 9
		// is clamped to the last page, 3. With no action, the given current page is kept.
		assertEquals(1, page(select(get("/select").param("pagedActionType", "firstPage").param("currentPageNo", "3"))));
		assertEquals(3, page(select(get("/select").param("pagedActionType", "lastPage").param("totalPages", "3"))));
		assertEquals(2, page(select(get("/select").param("pagedActionType", "prePage").param("currentPageNo", "3"))));
		assertEquals(1, page(select(get("/select").param("pagedActionType", "prePage").param("currentPageNo", "1"))));
		assertEquals(3, page(select(get("/select").param("pagedActionType", "jumpPage").param("tagetPageNo", "3"))));
		assertEquals(3, page(select(get("/select").param("pagedActionType", "jumpPage").param("tagetPageNo", "9"))));
		assertEquals(2, page(select(get("/select").param("currentPageNo", "2"))));
	}

	@Test
	public void searchConditionsReachTheSelectAndAreWrittenBack() throws Exception {
		// in_listint with 65, 66 and 67 matches the first three rows, and the ne condition drops
		// the second of them, leaving two.
		HttpServletRequest request = select(get("/select").param("filter_name_ne", "Bob")
				.param("filter_age_in_listint", "65", "66", "67"));
		assertEquals(Arrays.asList("Ann", "Cat"), names(request));
		// The filter holds the raw string. The ne value is written back under its name with
		// _string appended, while the list value keeps its name and is joined with commas.
		assertEquals("Bob", controller.seenFilter.getFilterValue(0));
		assertEquals("Bob", request.getAttribute("filter_name_ne_string"));
		assertEquals("65,66,67", request.getAttribute("filter_age_in_listint"));
		assertEquals(null, ThreadLocalContext.getAttribute("entityFilter"));
	}

	@Test
	public void displayTagSortAndExport() throws Exception {
		// ParamEncoder is an inner class, so it needs an interceptor instance. It yields the sort
		// and order parameter names for the DisplayTagTable id.
		DisplayTagIntercept.ParamEncoder encoder = new DisplayTagIntercept().new ParamEncoder("DisplayTagTable");
		String sort = encoder.encodeParameterName("s");
		String order = encoder.encodeParameterName("o");
		// Order 2 sorts descending and order 1 ascending, each giving the first page of two rows.
		assertEquals(Arrays.asList("Eve", "Dan"), names(select(get("/select").param(sort, "name").param(order, "2"))));
		assertEquals(Arrays.asList("Ann", "Bob"), names(select(get("/select").param(sort, "name").param(order, "1"))));
		// A sort value that is not a plain property name adds no ordering to the filter.
		HttpServletRequest request = select(get("/select").param(sort, "name desc, (select 1)").param(order, "2"));
		assertEquals(0, controller.seenFilter.getOrderSize());

		// With this parameter present, paging is dropped and all five rows come back, sorted, on
		// one page.
		request = select(get("/select").param("6578706f7274", "1").param(sort, "name").param(order, "2"));
		assertEquals(Arrays.asList("Eve", "Dan", "Cat", "Bob", "Ann"), names(request));
		assertEquals(1, ((PagedInfo) request.getAttribute("pagedInfo")).getTotalPages());
	}
}
