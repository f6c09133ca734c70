/*
 * Renders a search-filter control whose field name encodes the property, operator and value type
 * as filter_name_op_type. When a list exists and is empty or holds SelectItem entries, it uses the
 * inherited select rendering. Otherwise it writes text inputs; for the between operator it writes
 * two inputs named with ge and le, joined by a dash. A missing default is looked up in scope under
 * the generated filter name. Date and datetime values are reparsed and reformatted, then
 * HTML-escaped into the value attribute.
 */
package com.dc.base.web.tags;

import com.dc.base.util.DcDateUtils;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 封装了搜索条件的select列表。
 *
 */
public class SearchFilterTag extends SelectOneTag implements DynamicAttributes {

    private static final Log LOG = LogFactory.getLog(SearchFilterTag.class);

    /**
     * 搜索操作，默认相等。
     */
    private String op = "eq";

    /**
     * 过滤值的类型。
     */
    private String type = "string";

    /**
     * 如果type的类型为datetime或者date，则可以指定format代码。
     */
    private String dateFormat = null;

    @Override
    public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
        tagAttrs.put(name, value);
    }

    @Override
    public int doTag(List list, Object defaultValue) throws JspException, IOException {

        // For example, name=age, op=gt and type=int give filter_age_gt_int. A blank type drops the
        // suffix, giving filter_age_gt.
        String filterName = "filter_" + name + "_" + op;
        if (!StringUtils.isBlank(type)) {
            filterName = filterName + "_" + type;
        }

        // A null list means neither itemList nor codeType was set, so a free-text input replaces
        // the select.
        if (list == null) {
            createInputFilter(pageContext, id, defaultValue);
        } else {
            createSelectFilter(pageContext, list, id, filterName, defaultValue);
        }

        return SKIP_BODY;
    }

    private void createSelectFilter(JspContext jspContext, List list, String id, String filterName, Object defaultValue)
        throws IOException, JspException {

        // The first element decides the kind of control. A list of non-SelectItem objects ends up
        // as a text input instead.
        if (list.isEmpty() || (list.get(0) instanceof SelectItem)) {

            if (defaultValue == null) { // 默认值
                // Since the plain name gave nothing, this falls back to a scoped attribute named
                // after the full filter name, such as filter_age_eq_string.
                Object findFilterValue = super.getDefaultValue(filterName);
                if (findFilterValue != null) {
                    defaultValue = findFilterValue.toString();
                }
            }

            // The select is named with filterName rather than name, so the submitted parameter
            // carries the operator and type.
            super.outputSelectTag(jspContext, list, id, filterName, defaultValue == null ? null : defaultValue
                .toString());
        } else {
            createInputFilter(jspContext, id, defaultValue);
        }
    }

    private void createInputFilter(JspContext jspContext, String id, Object defaultValue) throws IOException {
        if (!"between".equalsIgnoreCase(op)) {
            String filterName = "filter_" + name + "_" + op;
            if (!StringUtils.isBlank(type)) {
                filterName = filterName + "_" + type;
            }
            generateInput(id, filterName, jspContext, defaultValue);
        } else {
            // between splits into a lower-bound ge input and an upper-bound le input that share
            // one id. With a null default, each input looks up its own filter name, so the two
            // bounds can be prefilled separately.
            String filterNameFrom = "filter_" + name + "_" + "ge";
            String filterNameTo = "filter_" + name + "_" + "le";
            if (!StringUtils.isBlank(type)) {
                filterNameFrom = filterNameFrom + "_" + type;
                filterNameTo = filterNameTo + "_" + type;
            }
            generateInput(id, filterNameFrom, jspContext, defaultValue);
            jspContext.getOut().print(" - ");
            generateInput(id, filterNameTo, jspContext, defaultValue);
        }
    }

    private void generateInput(String id, String filterName, JspContext jspContext, Object defaultValue)
        throws IOException {

        // 默认值
        if (defaultValue == null) {
            Object findFilterValue = super.getDefaultValue(filterName);
            if (findFilterValue != null) {
                defaultValue = findFilterValue.toString();
            }
        }

        String actValue = null;

        if (defaultValue != null) {

            if ("date".equals(type)) {
                // The value is parsed with the yyyy-MM-dd pattern and rewritten in dateFormat,
                // which falls back to that same pattern. The datetime branch below does the same
                // with yyyy-MM-dd HH:mm.
                actValue = DcDateUtils.toString(DcDateUtils.toDate(defaultValue.toString(), "yyyy-MM-dd"),
                    dateFormat == null ? "yyyy-MM-dd" : dateFormat);
            } else if ("datetime".equals(type)) {
                actValue = DcDateUtils.toString(DcDateUtils.toDate(defaultValue.toString(), "yyyy-MM-dd HH:mm"),
                    dateFormat == null ? "yyyy-MM-dd HH:mm" : dateFormat);
            } else {
                actValue = defaultValue.toString();
            }
        }

        JspWriter out = jspContext.getOut();
        // 如果不存在SelectItem，则生成一个文本框
        out.print("<input ");
        // The id falls back to name, not filterName.
        if (!StringUtils.isBlank(id)) {
            out.print("id='" + id + "' ");
        } else {
            out.print("id='" + name + "' ");
        }
        out.print("name='" + filterName + "' type='text' ");
        // Escaped because the value is echoed into a single-quoted attribute.
        out.print("value='" + (actValue == null ? "" : escapeAttribute(actValue)) + "' ");

        for (String attrName : tagAttrs.keySet()) {
            String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
            out.print(attrDefinition);
        }
        out.print(" />");
    }

    private static String escapeAttribute(String value) {
        // escapeHtml from commons-lang leaves apostrophes unchanged, so they become &#39; here to
        // keep the single-quoted attribute intact.
        return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
    }

    /***************** 页面传递参数 ************************/

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }
}
