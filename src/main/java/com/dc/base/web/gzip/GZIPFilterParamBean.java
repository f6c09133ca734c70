/*
 * Mutable record for one request: its context path and URI, a compressed flag, and two millisecond
 * figures for access and execution time. It has only getters and setters, with no checks; the
 * setters accept any value, and both times default to 0.
 */
package com.dc.base.web.gzip;

/**
 * GZIPFilter一次请求的日志信息
 */
public class GZIPFilterParamBean {

	private String contextPath;

	private String requestURI;

	/** 访问时间(毫秒) */
	private long accesstime;

	private boolean compressed;

	/** 执行时间(毫秒) */
	private long executetime;

	public String getContextPath() {
		return contextPath;
	}

	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	public String getRequestURI() {
		return requestURI;
	}

	public void setRequestURI(String requestURI) {
		this.requestURI = requestURI;
	}

	public long getAccesstime() {
		return accesstime;
	}

	public void setAccesstime(long accesstime) {
		this.accesstime = accesstime;
	}

	public boolean isCompressed() {
		return compressed;
	}

	public void setCompressed(boolean compressed) {
		this.compressed = compressed;
	}

	public long getExecutetime() {
		return executetime;
	}

	public void setExecutetime(long executetime) {
		this.executetime = executetime;
	}
}
