/*
 * Each constant carries a fixed short code read through getShortName. EntityFilter.renderQL maps
 * the constants to query operators, with IS_NULL binding no value and BETWEEN binding two.
 */
package com.dc.base.core.dao;

/**
 * 查询条件操作符，短名称即请求参数"filter_<name>_<op>_<type>"中的op部分
 */
public enum Op {
	EQUAL("eq"), NOT_EQUAL("ne"), LIKE("like"), L_LIKE("llike"), LR_LIKE("lrlike"), GREATER_THAN("gt"),
	GREATER_EQUAL("ge"), LESS_THAN("lt"), LESS_EQUAL("le"), BETWEEN("bt"), IN("in"), NOT_IN("notin"),
	IS_NULL("nvl");

	private final String shortName;

	private Op(String shortName) {
		this.shortName = shortName;
	}

	public String getShortName() {
		return shortName;
	}
}
