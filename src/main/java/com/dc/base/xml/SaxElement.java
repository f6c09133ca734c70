/*
 * Mutable record of one parsed XML element: the namespace uri, localName and qualified elementName
 * as SAX reports them, a name-to-value attribute map, and the element's text. Every property
 * starts null and setters store values as given, so attrs stays null until a map is set.
 */
package com.dc.base.xml;

import java.util.Map;

/**
 * XML元素：名称、属性与文本值，用于{@link SaxToObjectHandler}解析带属性的元素
 */
public class SaxElement {

	private String uri;

	private String localName;

	private String elementName;

	private Map<String, String> attrs;

	private String value;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getLocalName() {
		return localName;
	}

	public void setLocalName(String localName) {
		this.localName = localName;
	}

	public String getElementName() {
		return elementName;
	}

	public void setElementName(String elementName) {
		this.elementName = elementName;
	}

	public Map<String, String> getAttrs() {
		return attrs;
	}

	public void setAttrs(Map<String, String> attrs) {
		this.attrs = attrs;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
