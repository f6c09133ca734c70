/*
 * Holds the paging and sorting state for a list query: record range, current and target page, page
 * size, totals, sort field and order, and two flags that skip the record count or the page
 * calculation. Callers fill it through setters that clamp bad input. Negative record numbers,
 * sizes, totals or target pages are ignored and the old value stays. A current page or total page
 * count of zero or below falls back to 1.
 */
package com.dc.base.core.control;

/**
 * <pre>
 * 类描述：翻页信息
 * 翻页类采用：起始记录号、结束记录号、当前页号、目标页号来标记翻页
 * </pre>
 */
public class PagedInfo {

	private int firstRecordNo = 1;// 起始标记
	private int lastRecordNo = 1; // 结束标记
	private int currentPageNo = 1;// 当前页号
	private int tagetPageNo = 1;// 目标页号
	private int sizePerPage = 10;// 每页大小
	private int totalPages = 1;//总页数

	/**记录总数 **/
	private int totalRecords = 1;
	
	private String sortName = null;
	
	private String order = "1"; // "1":ASC，默认 "-1"DESC
	
	private boolean noCount = false;//默认查询记录总数，为true，则不查询记录总数
	
	private boolean noCalculatorPageInfo = false;//默认计算page分页信息，为true，则不计算
	     
	/****************************************/
	/***                                   ***/
	/***           getter / setter         ***/
	/***                                   ***/
	/****************************************/
	
	public int getFirstRecordNo() {
		return firstRecordNo;
	}

	/**
	 * Zero is accepted, but a negative value is ignored and the previous value (initially 1)
	 * stays.
	 */
	public void setFirstRecordNo(int firstRecordNo) {
		if (firstRecordNo >= 0){
			this.firstRecordNo = firstRecordNo;
		}
	}

	public int getLastRecordNo() {
		return lastRecordNo;
	}

	public void setLastRecordNo(int lastRecordNo) {
		if (lastRecordNo >= 0){
			this.lastRecordNo = lastRecordNo;
		}
	}

	public int getCurrentPageNo() {
		return currentPageNo;
	}

	/**
	 * Unlike the record setters, a bad value is not ignored but reset: setCurrentPageNo(0) or
	 * setCurrentPageNo(-3) both give page 1.
	 */
	public void setCurrentPageNo(int currentPageNo) {
		if (currentPageNo > 0){
			this.currentPageNo = currentPageNo;
		}else {
			this.currentPageNo = 1;
		}
	}

	public int getTotalPages() {
		return totalPages;
	}

	/**
	 * Zero or negative becomes 1, so totalPages is never below 1.
	 */
	public void setTotalPages(int totalPages) {
		if (totalPages > 0) {
			this.totalPages = totalPages;
		} else {
			this.totalPages = 1;
		}
	}

	public int getSizePerPage() {
		return sizePerPage;
	}

	/**
	 * Zero is stored as given, while a negative value is ignored and the previous size (initially
	 * 10) remains.
	 */
	public void setSizePerPage(int sizePerPage) {
		if (sizePerPage >= 0) {
			this.sizePerPage = sizePerPage;
		}
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		if (totalRecords >= 0){
			this.totalRecords = totalRecords;
		}
	}

	public int getTagetPageNo() {
		return tagetPageNo;
	}

	/**
	 * Zero is accepted here, unlike setCurrentPageNo, which turns 0 into 1.
	 */
	public void setTagetPageNo(int tagetPageNo) {
		if (tagetPageNo >= 0){
			this.tagetPageNo = tagetPageNo;
		}
	}

	public String getSortName() {
		return sortName;
	}

	public void setSortName(String sortName) {
		this.sortName = sortName;
	}

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}


	public boolean isNoCount() {
		return noCount;
	}

	public void setNoCount(boolean noCount) {
		this.noCount = noCount;
	}

	public boolean isNoCalculatorPageInfo() {
		return noCalculatorPageInfo;
	}

	public void setNoCalculatorPageInfo(boolean noCalculatorPageInfo) {
		this.noCalculatorPageInfo = noCalculatorPageInfo;
	}

	@Override
	public String toString() {
		// Appends all eleven fields in declaration order.
		StringBuffer sb = new StringBuffer();
		sb.append("PagedInfo [firstRecordNo=");
		sb.append(firstRecordNo);
		sb.append(", lastRecordNo=");
		sb.append(lastRecordNo);
		sb.append(", currentPageNo=");
		sb.append(currentPageNo);
		sb.append(", tagetPageNo=");
		sb.append(tagetPageNo);
		sb.append(", sizePerPage=");
		sb.append(sizePerPage);
		sb.append(", totalPages=");
		sb.append(totalPages);
		sb.append(", totalRecords=");
		sb.append(totalRecords);
		sb.append(", sortName=");
		sb.append(sortName);
		sb.append(", order=");
		sb.append(order);
		sb.append(", noCount=");
		sb.append(noCount);
		sb.append(", noCalculatorPageInfo=");
		sb.append(noCalculatorPageInfo);
		sb.append("]");
		return sb.toString();
	}
	
}
