/*
 * Drives the JSP select, check/radio, search-filter and permission tags against a shared mock page
 * context, with the code book loaded before each test and the security context cleared after it.
 * The render helper binds a tag to the page, expects SKIP_BODY from doStartTag, flushes the page
 * writer and returns only the markup added since the previous render. Several renders of one tag
 * in a test therefore each see their own output. The permission test logs users in through
 * TestUsers and checks doStartTag directly, without render.
 */
package com.dc.base.web.tags;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dc.base.test.TestUsers;
import com.dc.base.util.codebook.CodeBookTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.jsp.tagext.Tag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * The JSP tags driven through a mock page context.
 */
public class TagsTest {

	private MockPageContext page;

	/**
	 * Length of response content already handed out by render. JUnit creates a new instance for
	 * each test, so it starts at zero for every test.
	 */
	private int written;

	@Before
	public void setUp() {
		// Loading the code book lets codeType "sex" resolve to the Male and Female options that
		// the expected markup contains.
		CodeBookTest.load();
		page = new MockPageContext();
	}

	@After
	public void tearDown() {
		// Clears logins made by the permission test so they cannot reach other tests.
		SecurityContextHolder.clearContext();
	}

	/**
	 * A null parent marks a top-level item in the tree tests. The other tests pass null because
	 * they ignore parents.
	 */
	public static SelectItem item(String value, String text, String parent) {
		SelectItem item = new SelectItem();
		item.setSelectValue(value);
		item.setSelectText(text);
		item.setParentValue(parent);
		return item;
	}

	private String render(DcBaseCodeOrItemsTag tag) throws Exception {
		tag.setPageContext(page);
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		// Flushes the page writer so the tag's output is in the response before it is read.
		page.getOut().flush();
		String all = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
		// Keeps only the new output. If the first render wrote 40 chars and the second 30 more,
		// all has 70 chars, substring(40) returns those 30, and written becomes 70.
		String out = all.substring(written);
		written = all.length();
		return out;
	}

	@Test
	public void selectOneFromItemsOrCodeBook() throws Exception {
		SelectOneTag tag = new SelectOneTag();
		tag.setName("sex");
		tag.setCodeType("sex");
		tag.setDefaultText("All");
		// A dynamic attribute is copied onto the select tag as class='wide'.
		tag.setDynamicAttribute(null, "class", "wide");
		// No value is set on the tag, so the page attribute named like the field selects Female.
		page.setAttribute("sex", "F");
		assertEquals("<select  id='sex'  name='sex' class='wide'><option value=''>All</option>"
				+ "<option value='M'>Male</option><option selected='true' value='F'>Female</option></select>", render(tag));

		tag = new SelectOneTag();
		tag.setName("sex");
		// No message exists for this key, so the option shows the key itself.
		tag.setDefaultTextKey("MSG_99");
		tag.setItemList(Arrays.asList(item("1", "One", null)));
		// With autoText and a single item, the tag writes a hidden input plus the item's text
		// instead of a select.
		tag.setAutoText(true);
		assertEquals("<input type='hidden'  id='sex'  name='sex'  value='1' />One", render(tag));
		tag.setAutoText(false);
		tag.setValue("1");
		assertEquals("<select  id='sex'  name='sex' ><option value=''>MSG_99</option>"
				+ "<option selected='true' value='1'>One</option></select>", render(tag));
		tag.setItemList(null);
		tag.setCodeType(null);
		// With neither items nor a code type, only an empty select is written.
		assertEquals("<select></select>", render(tag));
	}

	@Test
	public void selectOneAsTreeAndGroups() throws Exception {
		SelectOneTag tag = new SelectOneTag();
		tag.setId("area");
		tag.setName("areaCode");
		tag.setShowTree(true);
		// The root value limits the tree to the Jiangsu branch, so Zhejiang is dropped. Each level
		// below the root gets three more dashes.
		tag.setRootValue("32");
		tag.setItemList(Arrays.asList(item("32", "Jiangsu", null), item("3201", "Nanjing", "32"),
				item("320102", "Xuanwu", "3201"), item("33", "Zhejiang", null)));
		assertEquals("<select  id='area'  name='areaCode' ><option value='32'>Jiangsu</option>"
				+ "<option value='3201'>---Nanjing</option><option value='320102'>------Xuanwu</option></select>",
				render(tag));

		tag = new SelectOneTag();
		tag.setName("g");
		tag.setGroup(true);
		// An item's group items become options inside an optgroup labelled with its text. An item
		// without group items yields an empty optgroup.
		SelectItem group = item("", "Letters", null);
		group.setGroupItems(Arrays.asList(item("a", "A", null)));
		tag.setItemList(Arrays.asList(group, item("", "Empty", null)));
		assertEquals("<select  id='g'  name='g' ><optgroup label='Letters'><option value='a'>A</option></optgroup>"
				+ "<optgroup label='Empty'></optgroup></select>", render(tag));
	}

	@Test
	public void radioChecksTheFirstAndCheckboxChecksEveryValue() throws Exception {
		List<SelectItem> items = new ArrayList<SelectItem>(
				Arrays.asList(item("a", "A", null), item("b", "B", null), item("c", "C", null)));
		CheckOrRadioBoxTag tag = new CheckOrRadioBoxTag();
		tag.setName("v");
		tag.setItemList(items);
		// No value is set, so the radio form checks the first item.
		assertEquals("<label><input type='radio' id='v' name='v' value='a' checked='checked'  />A</label>"
				+ "<label><input type='radio' id='v' name='v' value='b'  />B</label>"
				+ "<label><input type='radio' id='v' name='v' value='c'  />C</label>", render(tag));
		tag.setType("checkbox");
		// The value is split on commas, and each listed item is checked.
		tag.setValue("a,c");
		String out = render(tag);
		assertTrue(out, out.contains("value='a' checked='checked'") && out.contains("value='c' checked='checked'"));
		assertTrue(out, out.contains("type='checkbox'") && !out.contains("value='b' checked"));
		tag.setValue("ca");
		// "ca" matches neither a nor c, so values are compared whole, not as substrings.
		assertFalse(render(tag).contains("checked"));
		tag.setItemList(new ArrayList<SelectItem>());
		// An empty item list writes nothing.
		assertEquals("", render(tag));
	}

	@Test
	public void searchFilterFindsTheValueUnderTheParsedBackKey() throws Exception {
		SearchFilterTag tag = new SearchFilterTag();
		tag.setName("sex");
		tag.setCodeType("sex");
		// Op and type default to eq and string here, so the value is read from the request
		// attribute filter_sex_eq_string.
		page.getRequest().setAttribute("filter_sex_eq_string", "M");
		assertEquals("<select  id='filter_sex_eq_string'  name='filter_sex_eq_string' >"
				+ "<option selected='true' value='M'>Male</option><option value='F'>Female</option></select>", render(tag));

		tag = new SearchFilterTag();
		tag.setName("age");
		tag.setOp("ge");
		tag.setType("int");
		page.getRequest().setAttribute("filter_age_ge_int", "4'0");
		// The quote in the request value is written escaped as &#39;.
		assertEquals("<input id='age' name='filter_age_ge_int' type='text' value='4&#39;0'  />", render(tag));

		tag = new SearchFilterTag();
		tag.setName("birthday");
		tag.setOp("between");
		tag.setType("date");
		tag.setDateFormat("yyyy/MM/dd");
		// Between writes two inputs, keyed ge and le. The ge date is reformatted to the given
		// pattern, while le has no attribute and stays empty.
		page.getRequest().setAttribute("filter_birthday_ge_date", "2020-01-02");
		assertEquals("<input id='birthday' name='filter_birthday_ge_date' type='text' value='2020/01/02'  /> - "
				+ "<input id='birthday' name='filter_birthday_le_date' type='text' value=''  />", render(tag));

		tag.setOp("eq");
		tag.setType("datetime");
		tag.setDateFormat(null);
		// An explicit value is written as given, with no date format applied.
		tag.setValue("2020-01-02 08:30");
		assertEquals("<input id='birthday' name='filter_birthday_eq_datetime' type='text' value='2020-01-02 08:30'  />",
				render(tag));
	}

	@Test
	public void allowShowsTheBodyOnlyWithThePermission() throws Exception {
		AllowTag tag = new AllowTag();
		tag.setPageContext(page);
		tag.setPermissionCode("person.edit");
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		TestUsers.login(1, "32", "person.view");
		// A logged-in user who holds only person.view is still refused.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
		TestUsers.login(1, "32", "person.edit");
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		tag.setAllow(false);
		// allow=false hides the body even though the user holds the permission.
		assertEquals(Tag.SKIP_BODY, tag.doStartTag());
	}
}
