/*
 * Base for tags that render SelectItem choices. doStartTag takes the list from itemList if it is
 * set, otherwise looks it up through CodeBookHelper by codeType and codeStatus. It then resolves
 * the default value and hands both to the subclass doTag. Dynamic attributes gathered in tagAttrs
 * are written out by subclasses with ATTR_TEMPLATE. Exceptions during rendering are logged and
 * replaced by an error message in the page instead of being propagated.
 */
package com.dc.base.web.tags;

import com.dc.base.util.StringUtils;
import com.dc.base.util.codebook.CodeBookHelper;
import com.dc.base.util.codebook.CodeBookVO;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.DynamicAttributes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * 基础标签。
 */
public abstract class DcBaseCodeOrItemsTag extends BodyTagSupport implements DynamicAttributes {

    private static final Log LOG = LogFactory.getLog(DcBaseCodeOrItemsTag.class);

    /**
     * 模板公式。用于将标签属性转换成实际标签的属性定义。
     */
    protected static final String ATTR_TEMPLATE = "%s='%s'";

    /**
     * 代码类型。
     */
    protected String codeType;

    /**
     * 代码状态，默认为 1。
     */
    protected Integer codeStatus = CodeBookVO.CODE_STATUS_USED;

    /**
     * 直接提供选项。
     */
    protected List itemList;

    /**
     * 标签属性。
     */
    protected Map<String, Object> tagAttrs = new HashMap<String, Object>();

    /**
     * 标签 ID 。
     */
    protected String id;

    /**
     * 标签名称。
     */
    protected String name;

    /**
     * 默认值。
     */
    protected String value;

    /**
     * 默认选项值。即 value 为空(null或'')的选项的文字。
     */
    protected String defaultText;

    /**
     * 默认选项值对应的国际化 Key 。即 value 为空(null或'')的选项的文字。
     */
    protected String defaultTextKey;

    @Override
    public void setDynamicAttribute(String uri, String name, Object value) throws JspException {
        // The namespace uri is ignored, and a repeated attribute name overwrites the earlier
        // value.
        tagAttrs.put(name, value);
    }

    @Override
    public int doStartTag() throws JspException {
        int result = SKIP_BODY;
        JspWriter out = pageContext.getOut();
        try {
            List list = null;
            // itemList wins over codeType. If neither is set, doTag receives null and each
            // subclass decides what to write.
            if (itemList != null) {
                list = itemList;
            } else {
                if (codeType != null) {
                    list = CodeBookHelper.getSelectItemsByType(codeType, codeStatus);
                }
            }
            result = doTag(list, getDefaultValue(name));
        } catch (Exception e) {
            try {
                // An exception from the lookup or from doTag turns into this message in the
                // output. Only a failure to write the message is rethrown, wrapping the original
                // exception. The finally block logs the original exception in both cases.
                out.print("DcTag(" + getClass() + ") execute error!");
            } catch (IOException e1) {
                throw new JspException(e);
            } finally {
                LOG.error("DcTag(" + getClass() + ") execute error!", e);
            }
        }
        // Stays SKIP_BODY when doTag threw.
        return result;
    }

    /**
     * An explicit value attribute takes precedence. Otherwise the attribute with the given name is
     * searched via findAttribute across page, request, session and application scopes. For
     * example, with value unset and a request attribute status=2, a tag named status gets the
     * default 2.
     */
    protected Object getDefaultValue(String name) {

        Object jspValue = pageContext.findAttribute(name);

        return StringUtils.isNullString(value) ? jspValue : value;
    }

    /**
     * Receives the list and the resolved default, either of which may be null, and returns the
     * doStartTag result.
     */
    protected abstract int doTag(List list, Object defaultValue) throws JspException, IOException;

    /**
     * Setters
     */

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public void setCodeStatus(Integer codeStatus) {
        this.codeStatus = codeStatus;
    }

    public void setItemList(List itemList) {
        this.itemList = itemList;
    }

    /**
     * Replaces the map that setDynamicAttribute writes into.
     */
    public void setTagAttrs(Map<String, Object> tagAttrs) {
        this.tagAttrs = tagAttrs;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }

    public void setDefaultTextKey(String defaultTextKey) {
        this.defaultTextKey = defaultTextKey;
    }

    /**
     * 覆盖了BodyTagSupport的id定义。
     */
    public void setId(String id) {
        this.id = id;
    }
}
