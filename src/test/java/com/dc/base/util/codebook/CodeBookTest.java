/*
 * Checks that CodeBookManager gathers every provider's list into the code data that
 * CodeBookHelper's static lookups read, and how the helper filters by type, status, value, text
 * and parent. load builds two providers: a flat one with an inactive entry at status -1, and one
 * whose parent ids link two children to a top entry. It then calls loadCodeBook directly, which is
 * why JspPageTest can call it too. The reload test holds a provider mid-load, checks that readers
 * still see the earlier codes, and then reloads the fixture data.
 */
package com.dc.base.util.codebook;

import static org.junit.Assert.assertEquals;

import com.dc.base.web.tags.SelectItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CodeBookManager merges its providers' lists; CodeBookHelper looks codes up.
 */
public class CodeBookTest {

	/** Loads two providers (sex and area codes) the way the manager's @PostConstruct does. */
	public static void load() {
		// Status -1 puts X outside the default status 1 and is used to check status filtering.
		ICodeBookProvider sex = new ICodeBookProvider() {
			public List<CodeBookVO> getListOfCodeBookVO() {
				return Arrays.asList(new CodeBookVO("M", "sex", "Male", 1, null),
						new CodeBookVO("F", "sex", "Female", 1, null), new CodeBookVO("X", "sex", "Unknown", -1, null));
			}
		};
		ICodeBookProvider area = new ICodeBookProvider() {
			public List<CodeBookVO> getListOfCodeBookVO() {
				// The longer constructor adds an id and a parent id, and both children point at
				// parent 10.
				return Arrays.asList(new CodeBookVO(10L, "32", "area", "Jiangsu", 1, null, null),
						new CodeBookVO(11L, "3201", "area", "Nanjing", 1, null, 10L),
						new CodeBookVO(12L, "3202", "area", "Wuxi", -1, null, 10L));
			}
		};
		CodeBookManager manager = new CodeBookManager();
		manager.setCodeBookProviders(Arrays.asList(sex, area));
		manager.loadCodeBook();
	}

	@BeforeClass
	public static void setUp() {
		load();
	}

	/**
	 * Renders items as value=text so that order and content compare as one list.
	 */
	private static List<String> values(List<SelectItem> items) {
		List<String> values = new ArrayList<String>();
		for (SelectItem item : items) {
			values.add(item.getSelectValue() + "=" + item.getSelectText());
		}
		return values;
	}

	@Test
	public void lookupsByTypeAndStatus() {
		// Without a status, only status-1 entries return, in provider order. Status -1 returns
		// only the inactive entry, and CODE_STATUS_ALL returns all three. An unknown type or
		// status gives an empty list.
		assertEquals(Arrays.asList("M=Male", "F=Female"), values(CodeBookHelper.getSelectItemsByType("sex")));
		assertEquals(Arrays.asList("X=Unknown"), values(CodeBookHelper.getSelectItemsByType("sex", -1)));
		assertEquals(3, CodeBookHelper.getByType("sex", CodeBookVO.CODE_STATUS_ALL).size());
		assertEquals(0, CodeBookHelper.getByType("none", 1).size());
		assertEquals(0, CodeBookHelper.getByType("sex", 7).size());
	}

	@Test
	public void readersKeepTheCodesWhileAReloadRuns() throws Exception {
		// loading signals that the provider has been entered, and release lets it finish. Together
		// they keep the reload open while the main thread reads.
		final CountDownLatch loading = new CountDownLatch(1);
		final CountDownLatch release = new CountDownLatch(1);
		final CodeBookManager manager = new CodeBookManager();
		// This manager's only provider yields a single entry, so seeing its data would change the
		// sex count from 3 to 1.
		manager.setCodeBookProviders(Arrays.<ICodeBookProvider> asList(new ICodeBookProvider() {
			public List<CodeBookVO> getListOfCodeBookVO() {
				loading.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return Arrays.asList(new CodeBookVO("M", "sex", "Male", 1, null));
			}
		}));
		Thread reload = new Thread() {
			public void run() {
				manager.loadCodeBook();
			}
		};
		reload.start();
		try {
			loading.await();
			// Three entries while the reload is blocked shows that the earlier codes stay readable
			// during a reload.
			assertEquals(3, CodeBookHelper.getByType("sex", CodeBookVO.CODE_STATUS_ALL).size());
			assertEquals("Female", CodeBookHelper.getTextByValue("F"));
		} finally {
			// Release must come before join or the reload thread never finishes. load then
			// restores the two-provider data, because this reload replaced it with one entry.
			release.countDown();
			reload.join();
			load();
		}
	}

	@Test
	public void lookupsByValueTextAndParent() {
		// The value is trimmed before the lookup, and a miss returns an empty string rather than
		// null.
		assertEquals("Female", CodeBookHelper.getTextByValue(" F "));
		assertEquals("", CodeBookHelper.getTextByValue("nope"));
		// A lookup by type does not cross types, so 3202 under sex finds nothing.
		assertEquals("Wuxi", CodeBookHelper.getTextByValueAndType("3202", "area"));
		assertEquals("", CodeBookHelper.getTextByValueAndType("3202", "sex"));
		assertEquals("X", CodeBookHelper.getValueByTextAndType("Unknown", "sex"));
		assertEquals("", CodeBookHelper.getValueByTextAndType("Nanjing", "sex"));
		// Children of the entry with value 32 are found through its id as their parent id. A null
		// status returns both children, and status 1 drops the inactive one. A value without
		// children, or an empty value, gives an empty list.
		assertEquals(Arrays.asList("3201=Nanjing", "3202=Wuxi"),
				values(CodeBookHelper.getSubSelectItemsByVTS("32", "area", null)));
		assertEquals(Arrays.asList("3201=Nanjing"), values(CodeBookHelper.getSubSelectItemsByVTS("32", "area", 1)));
		assertEquals(0, CodeBookHelper.getSubSelectItemsByVTS("M", "sex", null).size());
		assertEquals(0, CodeBookHelper.getSubSelectItemsByVTS("", "area", null).size());
	}
}
