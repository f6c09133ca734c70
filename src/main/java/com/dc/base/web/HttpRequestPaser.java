/*
 * Turns one servlet request into query inputs. parsePagedInfo fills a PagedInfo from request
 * parameters named after its fields. parseEntityFilter hands every parameter to EntityParser to
 * build an EntityFilter, and the static parseEntityFilterBackToRequest runs EntityParser in the
 * other direction.
 */
package com.dc.base.web;

import com.dc.base.core.control.PagedInfo;
import com.dc.base.core.dao.EntityFilter;
import com.dc.base.core.dao.EntityParser;
import com.dc.base.exception.FilterFormatNotValidException;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 从请求参数中解析分页信息与查询条件
 */
public class HttpRequestPaser {

	private HttpServletRequest request;

	public HttpRequestPaser(HttpServletRequest request) {
		this.request = request;
	}

	/**
	 * 分页信息，属性取自同名的请求参数(如currentPageNo、tagetPageNo、sizePerPage、sortName、order)
	 */
	public PagedInfo parsePagedInfo() throws NoSuchFieldException {
		PagedInfo pagedInfo = new PagedInfo();
		// Only fields declared directly on PagedInfo are read. Blank parameters are skipped, so
		// those fields keep their initial values.
		for (Field field : PagedInfo.class.getDeclaredFields()) {
			String value = request.getParameter(field.getName());
			if (!StringUtils.isNullString(value)) {
				BeanUtils.setFieldValue(pagedInfo, field.getName(), value);
			}
		}
		return pagedInfo;
	}

	/**
	 * 查询条件：请求参数(多个值以","连接)经{@link EntityParser#parse(Map)}解析
	 */
	public EntityFilter parseEntityFilter() throws FilterFormatNotValidException {
		Map<String, Object> params = new HashMap<String, Object>();
		for (Enumeration<?> e = request.getParameterNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			// Repeated parameters are joined, so a=1&a=2 becomes "1,2", and a single value that
			// itself contains a comma cannot be told apart from two values. Every parameter is
			// passed on, not only the filter ones.
			params.put(name, StringUtils.join(request.getParameterValues(name), ","));
		}
		EntityParser parser = new EntityParser();
		parser.parse(params);
		return parser.getEntityFilter();
	}

	/**
	 * 把查询条件还原为请求参数形式的Map，filter为null时为空Map
	 */
	public static Map<String, Object> parseEntityFilterBackToRequest(EntityFilter entityFilter) {
		if (entityFilter == null) {
			return new HashMap<String, Object>();
		}
		return new EntityParser().parseBack(entityFilter);
	}
}
