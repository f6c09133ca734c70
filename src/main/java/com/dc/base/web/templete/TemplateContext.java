/*
 * Bundles the output writer, model data and template name for one template run. All three are
 * fixed in the constructor with no setters, but the writer and the map are kept by reference, not
 * copied.
 */
package com.dc.base.web.templete;

import java.io.Writer;
import java.util.Map;

/**
 * 模板执行的上下文：输出、数据与模板名
 */
public class TemplateContext {

	private Writer writer;

	private Map<String, Object> modelMap;

	private String templateName;

	public TemplateContext(Writer writer, Map<String, Object> modelMap, String templateName) {
		this.writer = writer;
		this.modelMap = modelMap;
		this.templateName = templateName;
	}

	public Writer getWriter() {
		return writer;
	}

	public Map<String, Object> getModelMap() {
		return modelMap;
	}

	public String getTemplateName() {
		return templateName;
	}
}
