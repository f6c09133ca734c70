/*
 * Renders a group of labelled radio buttons or checkboxes, one input per SelectItem, from the list
 * and default value that the base tag resolves. doTag writes nothing for a null or empty list and
 * turns the default into a string. createRadioBox then writes each input with the shared id and
 * name, marks matching items as checked and appends the dynamic attributes.
 */
package com.dc.base.web.tags;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringUtils;

/**
 * 单选框，或者多选框
 *
 */
public class CheckOrRadioBoxTag extends DcBaseCodeOrItemsTag implements DynamicAttributes {

    private String type = "radio";

    /**
     * 表示多选还是单选。默认为单选。
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected int doTag(List list, Object defaultValue) throws JspException, IOException {

        if (list == null || list.isEmpty()) {
            return SKIP_BODY;
        }

        // 真正的 value 值
        String actDefaultValue = (defaultValue == null) ? null : defaultValue.toString();
        createRadioBox(list, actDefaultValue);

        return SKIP_BODY;
    }

    private void createRadioBox(List list, String defaultValue) throws IOException {
        // A type other than radio or checkbox, compared case-insensitively, falls back to radio.
        // An accepted type is written with its original casing.
        String actType = "radio".equalsIgnoreCase(type) || "checkbox".equalsIgnoreCase(type) ? type : "radio";

        boolean firstElement = true;
        for (Object object : list) {
            SelectItem item = (SelectItem) object;

            JspWriter out = pageContext.getOut();
            out.print("<label><input type='" + actType + "' ");

            if (!StringUtils.isBlank(id)) {
                out.print("id='" + id + "' ");
            } else {
                // Without an id, every input in the group gets an id equal to name. With an id,
                // every input shares that id.
                out.print("id='" + name + "' ");
            }

            out.print("name='" + name + "' ");
            out.print("value='" + item.getSelectValue() + "' ");
            // For radio with an empty default, the first item is checked so a choice is
            // preselected, and firstElement is cleared so later items fall to the other branches.
            // Checkboxes with an empty default start with nothing checked.
            if (firstElement && StringUtils.isEmpty(defaultValue) && "radio".equals(actType)) {
                out.print("checked='checked' ");
                firstElement = false;
            } else if (StringUtils.equals(defaultValue, item.getSelectValue())) {
                out.print("checked='checked' ");
            } else {
                // 如果是checkbox，则可能出现多个选中项的情况
                if (!StringUtils.isEmpty(defaultValue)
                    && (("," + defaultValue + ",").indexOf("," + item.getSelectValue() + ",") > -1)) {
                    // Wrapping both sides in commas matches whole entries only. For example, the
                    // default "1,12" checks the values 1 and 12 but not 2.
                    out.print("checked='checked' ");
                }
            }

            for (String attrName : tagAttrs.keySet()) {
                String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
                out.print(attrDefinition);
            }
            out.print(" />");
            out.print(item.getSelectText());
            out.print("</label>");
        }
    }
}
