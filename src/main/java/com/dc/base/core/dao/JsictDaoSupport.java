/*
 * Abstract base for DAO implementations that supplies typed null constants for readable call
 * arguments and a paging helper. PageCalculator turns a requested page, page size and total row
 * count into a clamped page number, page count and row offset.
 */
package com.dc.base.core.dao;

public abstract class JsictDaoSupport implements IDcDataBaseDaoSupport {

	public static final String FORBID_QUERY_CACHE = "forbid_query_cache";

	protected static final Integer NULL_PAGE_NO = null;

	protected static final Integer NULL_PAGE_SIZE = null;

	protected static final EntityFilter NULL_FILTER = null;

	protected class PageCalculator {
		private Integer targetPageNo;
		private Integer pageSize;
		private int firstResult = 0;
		private int pageNo = 0;
		private int totalRowsCount = 0;
		private int totalPages = 0;

		/**
		 * totalRowsCount is unboxed into an int, so passing null throws NullPointerException.
		 */
		public PageCalculator(Integer targetPageNo, Integer pageSize, Integer totalRowsCount) {
			this.targetPageNo = targetPageNo;
			this.pageSize = pageSize;
			this.totalRowsCount = totalRowsCount;
			preparePage();
		}
		/**
		 * For example, page 3 with size 10 and 25 rows gives 3 pages and offset 20, while page 9
		 * clamps to 3. A null page size forces page 1 with every row on one page.
		 */
		private void preparePage() {
			if (targetPageNo == null) {
				targetPageNo = 1;
			}
			if (pageSize == null) {
				targetPageNo = 1;
				pageSize = totalRowsCount;
			}
			if (pageSize > 0) {
				// 存在分页参数
				this.totalPages =
						(int)Math.ceil((double)totalRowsCount / pageSize);
			} else {
				// A page size of zero or less also means a single page holding all rows.
				this.totalPages = 1;
				pageSize = totalRowsCount;
			}
			pageNo = targetPageNo;
			//检查范围
			if (pageNo > totalPages) {
				pageNo = totalPages;
			}
			// A page below 1 becomes page 1; with no rows, totalPages is 0, so the page clamps to 0
			// and the offset is kept at 0 instead of going negative.
			if (pageNo < 1) {
				pageNo = Math.min(1, totalPages);
				firstResult = 0;
			} else {
				firstResult = (pageNo - 1) * pageSize;
			}
		}
		public int getFirstResult() {
			return firstResult;
		}
		public int getPageSize() {
			return pageSize;
		}
		public int getPageNo() {
			return pageNo;
		}
		public int getTotalRowsCount() {
			return totalRowsCount;
		}
		public int getTotalPages() {
			return totalPages;
		}
	}
}
