/*
 * Renders a single-choice select from the SelectItem list prepared by the base tag, and offers
 * outputSelectTag to subclasses that compute their own field name. With autoText on and exactly
 * one item, it writes a hidden input followed by the item text. Otherwise it writes a select with
 * an optional empty first option, whose text comes from defaultText or a message key. The options
 * follow in list order, as a tree indented by depth, or under optgroup labels. Options whose value
 * equals the default are marked selected.
 */
package com.dc.base.web.tags;

import com.dc.base.util.resources.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspContext;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 下拉列表。
 *
 */
public class SelectOneTag extends DcBaseCodeOrItemsTag implements DynamicAttributes {

    private static final Log LOG = LogFactory.getLog(SelectOneTag.class);

    /**
     * 将结果显示为一颗树。
     */
    private boolean showTree = false;

    /**
     * 树的起始节点值。
     */
    private String rootValue = "0";

    /**
     * 是否分组。
     */
    private boolean group = false;

    /**
     * 如果select中只有一个列表元素，则使用隐藏的input替换select，并将唯一的列表项放在内部文本中。
     */
    private boolean autoText = false;

    @Override
    public int doTag(List list, Object defaultValue) throws JspException, IOException {

        JspWriter out = pageContext.getOut();

        if (list != null) {
            // A null list, meaning neither itemList nor codeType was given, yields an empty select
            // with no name or id.
            outputSelectTag(pageContext, list, id, name, defaultValue == null ? null : defaultValue.toString());
        } else {
            out.print("<select></select>");
        }

        return SKIP_BODY;
    }

    protected void outputSelectTag(JspContext jspContext, List selectItemList, String id, String name,
        String defaultValue) throws JspException, IOException {

        // Output goes to this tag's pageContext writer. jspContext is only consulted below to
        // decide how defaultTextKey is resolved.
        JspWriter out = pageContext.getOut();

        // With a single item there is nothing to choose, so a hidden input carries the value.
        // Items that are not SelectItem throw ClassCastException, which the base doStartTag
        // catches and reports.
        if (autoText && selectItemList.size() == 1) {
            // 只有一个选择项
            SelectItem selectItem = (SelectItem) selectItemList.get(0);
            out.print("<input type='hidden' ");
            if (!StringUtils.isBlank(id)) {
                out.print(" id='" + id + "' ");
            } else {
                out.print(" id='" + name + "' ");
            }
            out.print(" name='" + name + "' ");
            out.print(" value='" + selectItem.getSelectValue() + "' ");
            for (String attrName : tagAttrs.keySet()) {
                String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
                out.print(attrDefinition);
            }
            out.print("/>");
            out.print(selectItem.getSelectText());
        } else {
            out.print("<select ");
            if (!StringUtils.isBlank(id)) {
                out.print(" id='" + id + "' ");
            } else {
                out.print(" id='" + name + "' ");
            }
            out.print(" name='" + name + "' ");
            for (String attrName : tagAttrs.keySet()) {
                String attrDefinition = String.format(ATTR_TEMPLATE, attrName, tagAttrs.get(attrName));
                out.print(attrDefinition);
            }
            out.print(">");

            // defaultText wins over defaultTextKey. Both produce an empty-valued first option, so
            // the select can be left unset.
            if (defaultText != null) {
                out.print("<option value=''>" + defaultText + "</option>");
            } else if (defaultTextKey != null) {

                // This placeholder is shown only when jspContext is not a PageContext.
                String result = "???" + defaultTextKey + "???";
                // 如果是PageContext，则从资源中取国际化文字
                if (jspContext instanceof PageContext) {
                    result = new MessageInfo(defaultTextKey).getMessage();
                }

                out.print("<option value=''>" + result + "</option>");
            }

            if (showTree) {
                // Tree mode lists the item whose value equals rootValue ("0" by default), followed
                // by its descendants.
                List treeOrderList = generateTreeList(rootValue, selectItemList, 0);
                writeNormalSelect(out, treeOrderList, defaultValue);
            } else if (group) {
                writeSelectWithGroup(out, selectItemList, defaultValue);
            } else {
                writeNormalSelect(out, selectItemList, defaultValue);
            }

            out.print("</select>");
        }
    }

    /**
     * Walks the list depth-first. An item whose value equals currentValue is added with one "---"
     * prefix per depth level, written into the SelectItem through setSelectText. An item whose
     * parent value equals currentValue has its subtree appended by recursion. For example, with
     * root 0, the items A(value 0), B(value 1, parent 0) and C(value 2, parent 1) give A, ---B,
     * ------C. Output follows list order, so a child listed before its parent comes out first.
     */
    private List generateTreeList(String currentValue, List selectItemList, int depth) {
        List list = new ArrayList();

        if (selectItemList == null) {
            return list;
        }

        for (Object o : selectItemList) {
            SelectItem selectItem = (SelectItem) o;

            if (StringUtils.equals(selectItem.getSelectValue(), currentValue)) {
                for (int i = 0; i < depth; i++) {
                    selectItem.setSelectText("---" + selectItem.getSelectText());
                }
                list.add(selectItem);
            }

            if (StringUtils.equals(selectItem.getParentValue(), currentValue)) {
                list.addAll(generateTreeList(selectItem.getSelectValue(), selectItemList, depth + 1));
            }
        }

        return list;
    }

    private void writeNormalSelect(JspWriter out, List selectItemList, String defaultValue) throws IOException {

        if (selectItemList == null) {
            return;
        }

        for (Object o : selectItemList) {
            SelectItem selectItem = (SelectItem) o;
            // StringUtils.equals treats two nulls as equal, so with no default an item with a null
            // value is marked selected.
            if (StringUtils.equals(selectItem.getSelectValue(), defaultValue)) {
                out.print("<option selected='true' value='" + selectItem.getSelectValue() + "'>"
                    + selectItem.getSelectText() + "</option>");
            } else {
                out.print("<option value='" + selectItem.getSelectValue() + "'>" + selectItem.getSelectText()
                    + "</option>");
            }
        }
    }

    private void writeSelectWithGroup(JspWriter out, List selectItemList, String defaultValue) throws IOException {

        if (selectItemList == null) {
            return;
        }

        for (Object o : selectItemList) {
            SelectItem selectItem = (SelectItem) o;
            // Each top-level item only supplies a group label and its own value is not written.
            // Its group items become the options. A null or empty group still writes an empty
            // optgroup.
            out.print("<optgroup label='" + selectItem.getSelectText() + "'>");
            if (selectItem.getGroupItems() == null || selectItem.getGroupItems().isEmpty()) {
                // do nothing.
            } else {
                writeNormalSelect(out, selectItem.getGroupItems(), defaultValue);
            }
            out.print("</optgroup>");
        }
    }

    /*
     * Getters and Setters
     */

    public boolean isShowTree() {
        return showTree;
    }

    public void setShowTree(boolean showTree) {
        this.showTree = showTree;
    }

    public String getRootValue() {
        return rootValue;
    }

    public void setRootValue(String rootValue) {
        this.rootValue = rootValue;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public void setAutoText(boolean autoText) {
        this.autoText = autoText;
    }
}
