/*
 * Base for domain objects: it carries one JsonObjectMessage holding an ajax call result, and its
 * getter is labelled through the @Text annotation.
 */
package com.dc.base.core.business;

import com.dc.base.annotation.Text;
import com.dc.base.web.JsonObjectMessage;

/**
 * 领域对象的父类(所有的领域对象都应该继承于此类)
 * 
 */
public class BaseDomain {
	/** ajax调用的结果 **/
	private JsonObjectMessage jsonObjectMessage;

	@Text(label = "ajax处理结果")
	public JsonObjectMessage getJsonObjectMessage() {
		return jsonObjectMessage;
	}

	public void setJsonObjectMessage(JsonObjectMessage jsonObjectMessage) {
		this.jsonObjectMessage = jsonObjectMessage;
	}
}
