/*
 * Converts between flat string parameter maps and EntityFilter objects, and builds a filter from
 * annotated fields of a bean. parse(Map) reads keys that start with "filter", split on underscores
 * into field name, operator and value type, and turns each value into the matching Java object
 * before adding it. Keys "orderby" and "orderDirection" are collected during the loop and turned
 * into orders only after every key is read. parseBack goes the other way, writing keys in the same
 * underscore form. Both parse overloads replace the shared entityFilter field, which
 * getEntityFilter later returns.
 */
package com.dc.base.core.dao;

import com.dc.base.annotation.SearchFilter;
import com.dc.base.exception.FilterFormatNotValidException;
import com.dc.base.util.BeanUtils;
import com.dc.base.util.ClassUtils;
import com.dc.base.util.DcDateUtils;
import com.dc.base.util.resources.MessageInfo;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityParser {

	private static final Log LOG = LogFactory.getLog(EntityParser.class);

	/**
	 * Holds the filter built by the most recent parse call; each parse overload replaces it with a
	 * new instance.
	 */
	private EntityFilter entityFilter;

	/**
	 * Keys follow filter_name[_op][_type]; for example "filter_age_ge_int" with value "18" adds
	 * age GREATER_EQUAL Integer 18. A null map returns before a new filter is made, so the
	 * previous filter stays. Every value is cast to String, so other value types throw
	 * ClassCastException.
	 */
	public void parse(Map<String, Object> params)
			throws FilterFormatNotValidException {
		if (params == null)
			return;
		String orderBy = null;
		String orderDirection = null;
		Iterator<String> it = params.keySet().iterator();
		String param = null;
		String value = null;
		entityFilter = new EntityFilter();
		while (it.hasNext()) {
			param = it.next();
			value = (String) params.get(param);
			// Blank values skip the key entirely, including the order keys, so a blank "orderby"
			// adds no order.
			if (StringUtils.isBlank(value)) {
				continue;
			}
			String[] param_splitted = param.split("_");
			// Only a key made solely of underscores splits into an empty array; the return then
			// ends parsing, skipping the remaining keys and the order step.
			if (param_splitted.length == 0)
				return;
			if (param_splitted[0].equalsIgnoreCase("filter")) {
				Op op = Op.LIKE;
				String filter = null;
				String filterType = "java.lang.String";
				// The second segment is the field name; a bare "filter" key leaves the name null.
				if (param_splitted.length >= 2) {
					filter = param_splitted[1];
				}
				// Every op or type segment goes through both chains, so their order in the key
				// does not matter and a later match overrides an earlier one. Without an op
				// segment LIKE stays; without a type segment the value stays a String.
				if (param_splitted.length == 3 || param_splitted.length == 4) {
					for (int i = 2; i < param_splitted.length; i++) {

						if (param_splitted[i].equalsIgnoreCase("llike")) {
							op = Op.L_LIKE;
						} else if (param_splitted[i].equalsIgnoreCase("lrlike")) {
							op = Op.LR_LIKE;
						} else if (param_splitted[i].equalsIgnoreCase("ge")) {
							op = Op.GREATER_EQUAL;
						} else if (param_splitted[i].equalsIgnoreCase("gt")) {
							op = Op.GREATER_THAN;
						} else if (param_splitted[i].equalsIgnoreCase("le")) {
							op = Op.LESS_EQUAL;
						} else if (param_splitted[i].equalsIgnoreCase("lt")) {
							op = Op.LESS_THAN;
						} else if (param_splitted[i].equalsIgnoreCase("eq")) {
							op = Op.EQUAL;
						} else if (param_splitted[i].equalsIgnoreCase("ne")) {
							op = Op.NOT_EQUAL;
						} else if (param_splitted[i].equalsIgnoreCase("bt")) {
							op = Op.BETWEEN;
						} else if (param_splitted[i].equalsIgnoreCase("in")) {
							op = Op.IN;
						} else if (param_splitted[i].equalsIgnoreCase("notin")) {
							op = Op.NOT_IN;
						} else if (param_splitted[i].equalsIgnoreCase("nvl")) {
							op = Op.IS_NULL;
						}

						if (param_splitted[i].equalsIgnoreCase("date")) {
							filterType = "Date";
						} else if (param_splitted[i].equalsIgnoreCase("datetime")) {
							filterType = "Calender";
						} else if (param_splitted[i].equalsIgnoreCase("int")) {
							filterType = "int";
						} else if (param_splitted[i].equalsIgnoreCase("long")) {
							filterType = "long";
						} else if (param_splitted[i].equalsIgnoreCase("double")) {
							filterType = "double";
						} else if (param_splitted[i].equalsIgnoreCase("float")) {
							filterType = "float";
						} else if (param_splitted[i].toLowerCase().contains(
								"list")
								|| param_splitted[i].toLowerCase().contains(
										"arr")) {
							// The segment is kept with its original case, so "listint" yields type
							// "listint".
							filterType = param_splitted[i];
						}
					}
				}
				// Keys with more than four parts only log the exception; the filter is still added
				// as a String LIKE, because the op and type loop was skipped.
				if (param_splitted.length > 4 || param_splitted.length < 1) {
					LOG.error("EntityFilter parse error!!",
							new FilterFormatNotValidException());
				}
				if (filterType.equals("java.lang.String")) {
					entityFilter.addFilter(filter, op, value);
				}

				if (filterType.equals("Date")) {
					// An unparseable date is only logged and no filter is added for this key.
					try {
						Date date = DcDateUtils.parseDate(value, new String[] {
								"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" });
						// A Date filter compares against a single point in time, so LIKE becomes
						// EQUAL. Inclusive lower and strict upper bounds move to 00:00:00, strict
						// lower and inclusive upper bounds to the end of the day, so day-only input
						// covers or excludes whole days.
						if (date != null) {
							if (op == Op.LIKE) {
								op = Op.EQUAL;
							} else if (op == Op.GREATER_EQUAL
									|| op == Op.LESS_THAN) {
								date.setHours(0);
								date.setMinutes(0);
								date.setSeconds(0);
							} else if (op == Op.LESS_EQUAL
									|| op == Op.GREATER_THAN) {
								date = DcDateUtils.setToNight(date);
							}
							entityFilter.addFilter(filter, op, date);
						}
					} catch (ParseException e1) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_01",
												new String[] { value })));
					}
				}
				if (filterType.equals("Calender")) {
					// Unlike the Date branch, no day-boundary adjustment is made here; only LIKE
					// becomes EQUAL, so the full parsed time is compared.
					Calendar cal = Calendar.getInstance();
					try {
						Date date = DcDateUtils.parseDate(value, new String[] {
								"yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss" });
						cal.setTimeInMillis(date.getTime());
						if (op == Op.LIKE) {
							op = Op.EQUAL;
						}
						if (cal != null) {
							entityFilter.addFilter(filter, op, cal);
						}
					} catch (ParseException e1) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_01",
												new String[] { value })));
					}

				}
				// The four numeric branches all turn LIKE into EQUAL, since partial matching makes
				// no sense for numbers. An unparseable value logs a type-specific message key and
				// drops the filter.
				if (filterType.equals("int")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op,
								Integer.valueOf(Integer.parseInt(value)));
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_02",
												new String[] { value })));
					}
				}
				if (filterType.equals("long")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op,
								Long.valueOf(Long.parseLong(value)));
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_03",
												new String[] { value })));
					}
				}
				if (filterType.equals("double")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op,
								Double.valueOf(Double.parseDouble(value)));
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_06",
												new String[] { value })));
					}
				}
				if (filterType.equals("float")) {
					if (op == Op.LIKE) {
						op = Op.EQUAL;
					}
					try {
						entityFilter.addFilter(filter, op,
								Float.valueOf(Float.parseFloat(value)));
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_07",
												new String[] { value })));
					}
				}
				// List and arr types use IN unless NOT_IN was given. Only
				// NumberFormatException is caught. Element types other than int, long or string
				// give an empty collection.
				if (filterType.toLowerCase().contains("list")) {
					op = op == Op.NOT_IN ? op : Op.IN;
					try {
						entityFilter.addFilter(
								filter,
								op,
								valueToArr(value,
										filterType.replace("list", "")));
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_04",
												new String[] { value })));
					}
				}
				if (filterType.toLowerCase().contains("arr")) {
					// Same as the list branch, but the value is passed as an Object[] instead of a
					// List.
					op = op == Op.NOT_IN ? op : Op.IN;
					try {
						entityFilter.addFilter(
								filter,
								op,
								valueToArr(value,
										filterType.replace("arr", "")).toArray());
					} catch (NumberFormatException e2) {
						LOG.error("EntityFilter parse error!!",
								new FilterFormatNotValidException(
										new MessageInfo("MSG_05",
												new String[] { value })));
					}
				}
			}
			// Order keys are matched case-insensitively and checked independently of the filter
			// branch; if several keys match, the last one iterated wins.
			if (param.equalsIgnoreCase("orderby")) {
				orderBy = value;
			}
			if (param.equalsIgnoreCase("orderDirection")) {
				orderDirection = value;
			}
		}
		// Names and directions pair by position, and missing directions are padded with null. For
		// example, orderby "name,age" with orderDirection "desc" gives (name, desc) and (age,
		// null). Extra directions are ignored.
		if (orderBy != null && StringUtils.isNotBlank(orderBy)) {
			String[] orderBys = orderBy.split(",");
			String[] orderDirections = orderDirection == null ? new String[0]
					: orderDirection.split(",");
			if (orderDirections.length < orderBys.length) {
				orderDirections = Arrays.copyOf(orderDirections,
						orderBys.length);
			}
			for (int i = 0; i < orderBys.length; i++) {
				entityFilter.addOrder(orderBys[i], orderDirections[i]);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private List valueToArr(String value, String type) {
		String[] values = value.split(",");
		List result = new ArrayList();
		for (String v : values) {
			if ("int".equalsIgnoreCase(type)) {
				result.add(Integer.parseInt(v));
			} else if ("long".equalsIgnoreCase(type)) {
				result.add(Long.parseLong(v));
			} else if ("string".equalsIgnoreCase(type)) {
				result.add(v);
			}
		}
		return result;
	}

	/**
	 * Rebuilds keys as filter_name_op_type from the given filter, not the field. Dates are written
	 * to the day, and Calendar and TIMESTAMP values to the minute, so seconds are not carried
	 * back. Order names and directions are joined by commas, with null directions written as empty
	 * strings.
	 */
	public Map<String, Object> parseBack(EntityFilter entityFilter) {
		Map<String, Object> filterMap = new HashMap<String, Object>();

		int filterSize = entityFilter.getFilterSize();
		for (int i = 0; i < filterSize; i++) {
			String filterType = entityFilter.getFilterType(i);
			// CUSTOM filters produce no map entry.
			if ("CUSTOM".equalsIgnoreCase(filterType)) {
			} else {
				String filterName = entityFilter.getFilterName(i);
				String filterOp = entityFilter.getFilterOp(i).getShortName();
				Object filterValue = entityFilter.getFilterValue(i);
				String preparFilterName = "filter_" + filterName + "_"
						+ filterOp;
				if ("STRING".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_string", filterValue);
				} else if ("DATE".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_date", DcDateUtils
							.toString((Date) filterValue, "yyyy-MM-dd"));
				} else if ("CALENDER".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_datetime", DcDateUtils
							.toString(((Calendar) filterValue).getTime(),
									new String[] { "yyyy-MM-dd HH:mm" }));
				} else if ("TIMESTAMP".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_datetime",
							DcDateUtils.toString((Date) filterValue,
									"yyyy-MM-dd HH:mm"));
				} else if ("INTEGER".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_int", filterValue);
				} else if ("LONG".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_long", filterValue);
				} else if ("DOUBLE".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_double", filterValue);
				} else if ("FLOAT".equalsIgnoreCase(filterType)) {
					filterMap.put(preparFilterName + "_float", filterValue);
				} else if ("LIST".equalsIgnoreCase(filterType)) {

					Object[] values = ((Collection) filterValue).toArray();
					analysisArrayOrList(filterMap, preparFilterName, values,
							"list");

				} else if ("ARRAY".equalsIgnoreCase(filterType)) {
					Object[] values = (Object[]) filterValue;
					analysisArrayOrList(filterMap, preparFilterName, values,
							"arr");
				}
			}
		}
		int orderSize = entityFilter.getOrderSize();
		if (orderSize != 0) {
			String orderby = "";
			String orderDirection = "";
			for (int i = 0; i < orderSize; i++) {
				orderby += entityFilter.getOrderName(i) + ",";
				orderDirection += StringUtils.defaultString(entityFilter.getOrderDirection(i)) + ",";
			}
			// Drops the trailing comma; orderSize above zero guarantees at least one entry, so
			// substring has a comma to remove.
			orderby = orderby.substring(0, orderby.length() - 1);
			orderDirection = orderDirection.substring(0,
					orderDirection.length() - 1);
			filterMap.put("orderby", orderby);
			filterMap.put("orderDirection", orderDirection);
		}
		return filterMap;
	}

	/**
	 * The element type comes from the first element only. For example, [1, 2] with "list" writes
	 * key "..._listint" with value "1,2". An unsupported first element writes nothing, and an
	 * empty array writes a key ending in "_" with an empty value.
	 */
	private void analysisArrayOrList(Map<String, Object> filterMap,
			String preparFilterName, Object[] values, String orginType) {
		String listValue = "";
		String type = "";
		if (values.length != 0) {
			if (values[0] instanceof Integer) {
				type = orginType + "int";
			} else if (values[0] instanceof Long) {
				type = orginType + "long";
			} else if (values[0] instanceof String) {
				type = orginType + "string";
			} else {
				return;
			}
		}
		for (Object o : values) {
			listValue += o.toString().concat(",");
		}
		if (listValue.length() != 0)
			listValue = listValue.substring(0, listValue.lastIndexOf(","));
		filterMap.put(preparFilterName + "_" + type, listValue);
	}

	/**
	 * Reads only fields declared on the runtime class itself, not inherited ones. It considers
	 * fields for which ClassUtils.isBaseType is false and that carry SearchFilter. The filter name
	 * falls back to the field name, null values are skipped, and a NoSuchFieldException is printed
	 * and that field skipped.
	 */
	public EntityFilter parse(Object params) {
		entityFilter = new EntityFilter();

		Field[] fiels = params.getClass().getDeclaredFields();
		for (Field field : fiels) {
			if (!ClassUtils.isBaseType(field.getType())) {
				SearchFilter sf = field.getAnnotation(SearchFilter.class);
				if (sf != null) {
					String filterName = StringUtils.isEmpty(sf.filterName()) ? field
							.getName() : sf.filterName();
					try {
						Object value = BeanUtils.getValue(params,
								field.getName());
						if (value != null)
							entityFilter.addFilter(filterName, sf.op(), value);
					} catch (NoSuchFieldException e) {
						e.printStackTrace();
					}
				}
			}
		}

		return entityFilter;
	}

	public EntityFilter getEntityFilter() {
		// Creates an empty filter when no parse has run yet, so callers never receive null.
		if (entityFilter == null) {
			entityFilter = new EntityFilter();
		}
		return entityFilter;
	}

	public void setEntityFilter(EntityFilter entityFilter) {
		this.entityFilter = entityFilter;
	}

}
