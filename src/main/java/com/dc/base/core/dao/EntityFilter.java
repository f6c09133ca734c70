/*
 * Collects query conditions and sort orders, then appends them to an HQL or SQL string and binds
 * their values. A condition is a name, an Op and a value stored at the same index of three
 * parallel lists, and orders use two more. renderQL writes placeholders ef0, ef1 and so on.
 * getParameters rebuilds the same names with their values in the same order, and setQueryParameter
 * and replaceQuestionToName consume that map. Rendering and binding must therefore see the same
 * conditions, or the text and the bound names fall out of step.
 */
package com.dc.base.core.dao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;

/**
 * 实体查询过滤器：按加入顺序保存查询条件(名称、操作符、值)与排序，
 * 由{@link #renderQL(String)}拼接到查询语句，条件值一律以命名参数绑定。
 */
public class EntityFilter {

	private static final String PARAM_PREFIX = "ef";

	private final List<String> filterNames = new ArrayList<String>();

	private final List<Op> filterOps = new ArrayList<Op>();

	private final List<Object> filterValues = new ArrayList<Object>();

	private final List<String> orderNames = new ArrayList<String>();

	private final List<String> orderDirections = new ArrayList<String>();

	private String alias;

	private boolean autoDeleteFlag = true;

	private String groupByClause;

	public void addFilter(String name, Op op, Object value) {
		filterNames.add(name);
		filterOps.add(op);
		filterValues.add(value);
	}

	public void addFilter(String name, Object value) {
		addFilter(name, Op.EQUAL, value);
	}

	/**
	 * 条件是否已经存在，带别名的条件(如"t.areacode")也算
	 */
	public boolean isFilterExist(String name) {
		for (String filterName : filterNames) {
			// The dot is required, so "code" matches "t.code" but not "areacode".
			if (filterName.equals(name) || filterName.endsWith("." + name)) {
				return true;
			}
		}
		return false;
	}

	public int getFilterSize() {
		return filterNames.size();
	}

	public String getFilterName(int i) {
		return filterNames.get(i);
	}

	public Op getFilterOp(int i) {
		return filterOps.get(i);
	}

	public Object getFilterValue(int i) {
		return filterValues.get(i);
	}

	/**
	 * 条件值的类型：STRING、TIMESTAMP、DATE、CALENDER、INTEGER、LONG、DOUBLE、FLOAT、LIST、ARRAY，其他为CUSTOM
	 */
	public String getFilterType(int i) {
		Object value = filterValues.get(i);
		// Timestamp is tested before Date because it extends java.util.Date; in the other order a
		// Timestamp would report DATE. A null value matches no branch and gives CUSTOM.
		if (value instanceof String) {
			return "STRING";
		} else if (value instanceof java.sql.Timestamp) {
			return "TIMESTAMP";
		} else if (value instanceof Date) {
			return "DATE";
		} else if (value instanceof Calendar) {
			return "CALENDER";
		} else if (value instanceof Integer) {
			return "INTEGER";
		} else if (value instanceof Long) {
			return "LONG";
		} else if (value instanceof Double) {
			return "DOUBLE";
		} else if (value instanceof Float) {
			return "FLOAT";
		} else if (value instanceof Collection) {
			return "LIST";
		} else if (value instanceof Object[]) {
			return "ARRAY";
		}
		return "CUSTOM";
	}

	public void addOrder(String name, String direction) {
		orderNames.add(name);
		orderDirections.add(direction);
	}

	public int getOrderSize() {
		return orderNames.size();
	}

	public String getOrderName(int i) {
		return orderNames.get(i);
	}

	public String getOrderDirection(int i) {
		return orderDirections.get(i);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public boolean isAutoDeleteFlag() {
		return autoDeleteFlag;
	}

	public void setAutoDeleteFlag(boolean autoDeleteFlag) {
		this.autoDeleteFlag = autoDeleteFlag;
	}

	public String getGroupByClause() {
		return groupByClause;
	}

	public void setGroupByClause(String groupByClause) {
		this.groupByClause = groupByClause;
	}

	/**
	 * 把条件、分组与排序拼接到查询语句之后；已有where子句时以" and "连接
	 */
	public String renderQL(String ql) {
		StringBuilder sb = new StringBuilder(ql);
		// The test ignores case and needs whitespace on both sides of where: "from Person p where
		// p.age > 1" continues with " and ", while "from Person" starts with " where ".
		boolean hasWhere = ql.toLowerCase().matches("(?s).*\\swhere\\s.*");
		int paramIndex = 0;
		for (int i = 0; i < filterNames.size(); i++) {
			sb.append(hasWhere ? " and " : " where ");
			hasWhere = true;
			sb.append(filterNames.get(i));
			Op op = filterOps.get(i);
			// IS_NULL ignores its value and takes no parameter number. getParameters skips it the
			// same way, which keeps the two numberings aligned.
			if (op == Op.IS_NULL) {
				sb.append(" is null");
				continue;
			}
			// Example: LIKE on name, BETWEEN on age, IS_NULL on deleted and IN on area give "where
			// name like :ef0 and age between :ef1 and :ef2 and deleted is null and area in
			// (:ef3)".
			String param = ":" + PARAM_PREFIX + paramIndex++;
			switch (op) {
			case NOT_EQUAL:
				sb.append(" <> ").append(param);
				break;
			case LIKE:
			case L_LIKE:
			case LR_LIKE:
				sb.append(" like ").append(param);
				break;
			case GREATER_THAN:
				sb.append(" > ").append(param);
				break;
			case GREATER_EQUAL:
				sb.append(" >= ").append(param);
				break;
			case LESS_THAN:
				sb.append(" < ").append(param);
				break;
			case LESS_EQUAL:
				sb.append(" <= ").append(param);
				break;
			case BETWEEN:
				sb.append(" between ").append(param).append(" and :").append(PARAM_PREFIX + paramIndex++);
				break;
			case IN:
				sb.append(" in (").append(param).append(")");
				break;
			case NOT_IN:
				sb.append(" not in (").append(param).append(")");
				break;
			default:
				sb.append(" = ").append(param);
			}
		}
		if (groupByClause != null && groupByClause.trim().length() != 0) {
			sb.append(" group by ").append(groupByClause);
		}
		for (int i = 0; i < orderNames.size(); i++) {
			sb.append(i == 0 ? " order by " : ", ").append(orderNames.get(i));
			if (orderDirections.get(i) != null) {
				sb.append(" ").append(orderDirections.get(i));
			}
		}
		return sb.toString();
	}

	/**
	 * 绑定{@link #renderQL(String)}生成的命名参数，HQL查询与原生SQL查询均可
	 */
	public void setQueryParameter(Query query) {
		for (Map.Entry<String, Object> entry : getParameters().entrySet()) {
			Object value = entry.getValue();
			// Collections and arrays go through setParameterList, so in (:efN) expands to one
			// placeholder per element. Anything else, null included, binds as one value.
			if (value instanceof Collection) {
				query.setParameterList(entry.getKey(), (Collection) value);
			} else if (value instanceof Object[]) {
				query.setParameterList(entry.getKey(), (Object[]) value);
			} else {
				query.setParameter(entry.getKey(), value);
			}
		}
	}

	/**
	 * 把由渲染后的HQL翻译出的SQL中的第i个"?"替换为第i个参数名，以便{@link #setQueryParameter(Query)}绑定
	 */
	public String replaceQuestionToName(String sql) {
		// Names come out in renderQL's numbering, so the i-th '?' gets the i-th name: "a = ? and b
		// between ? and ?" becomes "a = :ef0 and b between :ef1 and :ef2". Once the names run out,
		// any further '?' is copied as it is.
		List<String> names = new ArrayList<String>(getParameters().keySet());
		StringBuilder sb = new StringBuilder();
		int paramIndex = 0;
		for (char c : sql.toCharArray()) {
			if (c == '?' && paramIndex < names.size()) {
				sb.append(':').append(names.get(paramIndex++));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 参数名与绑定值，顺序与{@link #renderQL(String)}中一致
	 */
	private Map<String, Object> getParameters() {
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		for (int i = 0; i < filterNames.size(); i++) {
			Op op = filterOps.get(i);
			Object value = filterValues.get(i);
			if (op == Op.IS_NULL) {
				continue;
			}
			if (op == Op.BETWEEN) {
				// BETWEEN needs a Collection or Object[] of at least two elements. Anything else
				// fails here with a cast or index exception, and elements past the second are
				// ignored.
				Object[] values = value instanceof Collection ? ((Collection) value).toArray() : (Object[]) value;
				// params.size() matches renderQL's counter because each put adds exactly one new
				// key.
				params.put(PARAM_PREFIX + params.size(), values[0]);
				params.put(PARAM_PREFIX + params.size(), values[1]);
			} else if (op == Op.LIKE) {
				// LIKE binds a prefix pattern: "Li" becomes "Li%"; L_LIKE binds "%Li" and LR_LIKE
				// binds "%Li%". Any % or _ already in the value also acts as a wildcard.
				params.put(PARAM_PREFIX + params.size(), value + "%");
			} else if (op == Op.L_LIKE) {
				params.put(PARAM_PREFIX + params.size(), "%" + value);
			} else if (op == Op.LR_LIKE) {
				params.put(PARAM_PREFIX + params.size(), "%" + value + "%");
			} else {
				params.put(PARAM_PREFIX + params.size(), value);
			}
		}
		return params;
	}
}
