/*
 * Fills one new instance of a given class from SAX parse events: each element whose name matches a
 * field declared on that class sets that field to the element's text. A field whose type
 * implements SaxElement is instantiated at the start tag with the element's URI, names and
 * attributes, and it receives the text at the end tag. An optional set of element names limits
 * which elements are handled. getResult returns the filled object once parsing is done.
 */
package com.dc.base.xml;

import com.dc.base.exception.SystemException;
import com.dc.base.util.BeanUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @Classname SaxToObjectHandler
 * @Description XML报文对象化处理
 * 
 */
public class SaxToObjectHandler extends DefaultHandler {
    private static final Log LOGGER = LogFactory.getLog(SaxToObjectHandler.class);

    /**
     * Maps each field declared directly on the target class, not inherited ones, to its type;
     * startElement uses it to find SaxElement fields.
     */
    protected Map<String, Class> fieldMap = new HashMap<String, Class>();

    /**
     * Names of handled elements that are still open; each handled end tag pops the latest name to
     * pick the field that receives the text.
     */
    protected Stack<String> elementNameStack = new Stack<String>();

    protected Object result = null;

    protected String currentValue = "";

    /**
     * Null means every element is handled; a non-null set, even an empty one, limits handling to
     * the names it contains.
     */
    protected Set<String> targetElementNames = null;

    public void addTargetElementName(String targetElementName) {
        if (targetElementNames == null) {
            targetElementNames = new HashSet<String>();
        }
        targetElementNames.add(targetElementName);
    }

    /**
     * Clears the set but keeps it, so afterwards no element is handled until names are added
     * again.
     */
    public void cleanTargetElementNames() {
        if (targetElementNames != null) {
            targetElementNames.clear();
        }
    }

    public Object getResult() {
        return result;
    }

    public <T> SaxToObjectHandler(Class<T> cls) throws SystemException {
        this(cls, null);
    }

    /**
     * The given set is stored, not copied, so addTargetElementName later adds to the caller's set.
     * The class needs an accessible no-argument constructor, and any creation failure becomes a
     * SystemException.
     */
    public <T> SaxToObjectHandler(Class<T> cls, Set<String> targetElementNames) throws SystemException {
        this.targetElementNames = targetElementNames;
        try {
            creatResult(cls);
        } catch (Exception e) {
            LOGGER.error(cls + " creat failed!!", e);
            throw new SystemException(cls + " creat failed!!");
        }
        Field[] fields = cls.getDeclaredFields();
        for (Field f : fields) {
            fieldMap.put(f.getName(), f.getType());
        }
    }

    protected <T> void creatResult(Class<T> cls) throws InstantiationException, IllegalAccessException {
        this.result = cls.newInstance();
    }

    @Override
    public void startElement(String uri, String localName, String elementName, Attributes attributes) throws SAXException {
        LOGGER.debug("start---uri: " + uri + " | localName: " + localName + " | elementName: " + elementName);
        // Each element's text starts afresh here, so indentation before it is not part of its value.
        currentValue = "";
        if (targetElementNames != null && !targetElementNames.contains(elementName)) {
            return;
        }
        elementNameStack.push(elementName);
        Class cls = fieldMap.get(elementName);
        // Attributes are keyed by qualified name; any error while building or assigning the
        // element is only logged at debug level, and parsing goes on.
        if (cls != null && SaxElement.class.isAssignableFrom(cls)) {
            try {
                SaxElement se = (SaxElement) cls.newInstance();
                se.setUri(uri);
                se.setLocalName(localName);
                se.setElementName(elementName);
                Map<String, String> attrsMap = new HashMap<String, String>();
                for (int i = 0; i < attributes.getLength(); i++) {
                    attrsMap.put(attributes.getQName(i), attributes.getValue(i));
                    LOGGER.debug("attributes: " + attributes.getQName(i) + ": " + attributes.getValue(i) + "   ");
                }
                se.setAttrs(attrsMap);
                BeanUtils.setFieldValue(result, elementName, se);
            } catch (NoSuchFieldException e) {
                LOGGER.debug("Your class" + result.getClass() + " don't have the field " + elementName);
            } catch (Exception e) {
                LOGGER.debug("Create instance of com.jsict.fivestar.esb.handler.SaxElement error!!");
            }
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        String value = new String(ch, start, length);
        // The parser may split one text node over several calls, so text accumulates from the
        // last start or end tag.
        currentValue += value;
    }

    @Override
    public void endElement(String uri, String localName, String elementName) throws SAXException {
        LOGGER.debug("end---uri: " + uri + " | localName: " + localName + " | elementName: " + elementName);
        if (targetElementNames != null && !targetElementNames.contains(elementName)) {
            currentValue = "";
            return;
        }

        LOGGER.debug("value: " + currentValue);
        if (elementNameStack == null)
            return;
        String currentElementName = elementNameStack.isEmpty() ? null : elementNameStack.pop();
        // Text equal to "null" in any letter case leaves the field unchanged.
        if (!"null".equalsIgnoreCase(currentValue)) {
            try {
                // For an element with children, the text is only what follows its last child,
                // because each tag resets currentValue. For "a" containing child "b" with text "x"
                // and then trailing text "y", b receives "x" and a receives "y".
                Field fc = result.getClass().getDeclaredField(currentElementName);
                // 如果字段的类型为SaxElement，则不替换字段本身，只设置其value；该对象已在startElement中创建。
                if (SaxElement.class.isAssignableFrom(fc.getType())) {
                    Object f = BeanUtils.getValue(result, currentElementName);
                    if (f != null) {
                        ((SaxElement) f).setValue(currentValue);
                    }
                } else {
                    BeanUtils.setFieldValue(result, currentElementName, currentValue);
                }
            } catch (NoSuchFieldException e) {
                LOGGER.debug("Your class" + result.getClass() + "don't have the field " + currentElementName);
            }
        }
        // Without this reset, text after a child's end tag would be added to the child's text
        // before reaching the parent.
        currentValue = "";

    }

}
