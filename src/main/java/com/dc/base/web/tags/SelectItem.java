/*
 * One option for a select, radio or checkbox list: the text shown, the value submitted, a
 * parentValue string, and groupItems holding child options, so items can nest. All four properties
 * start null and are stored as given.
 */
package com.dc.base.web.tags;

import java.util.List;

/**
 * 下拉框、单选框、复选框的选项
 */
public class SelectItem {

	private String selectText;

	private String selectValue;

	private String parentValue;

	/** 分组下的选项 */
	private List<SelectItem> groupItems;

	public String getSelectText() {
		return selectText;
	}

	public void setSelectText(String selectText) {
		this.selectText = selectText;
	}

	public String getSelectValue() {
		return selectValue;
	}

	public void setSelectValue(String selectValue) {
		this.selectValue = selectValue;
	}

	public String getParentValue() {
		return parentValue;
	}

	public void setParentValue(String parentValue) {
		this.parentValue = parentValue;
	}

	public List<SelectItem> getGroupItems() {
		return groupItems;
	}

	public void setGroupItems(List<SelectItem> groupItems) {
		this.groupItems = groupItems;
	}
}
