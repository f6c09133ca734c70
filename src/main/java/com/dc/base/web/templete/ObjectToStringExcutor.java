/*
 * Renders an object as a string. Every field declared on its class and its superclasses is read
 * into a model map keyed by field name. That map is rendered with the given template, or with the
 * class's simple name when no name is given. The output is collected in a StringWriter, optionally
 * blank-replaced, and returned.
 */
package com.dc.base.web.templete;

import com.dc.base.util.BeanUtils;
import com.dc.base.util.StringUtils;

import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Classname ObjectToStringExcutor
 * @Description 将对象 表现为 指定的模板内容
 * 
 */
public class ObjectToStringExcutor extends AbstractTemplateExcutor {
    private static final Log LOG = LogFactory.getLog(ObjectToStringExcutor.class);

    @Override
    public String excuteTemplate(Object obj) throws Exception {
        return excuteTemplate(null, obj);
    }

    @Override
    public String excuteTemplate(String templateName, Object obj) throws Exception {
        if (null == templateName && null == obj) {
            LOG.error("All arguments of this method invocation are null,please least set one of them!!");
            throw new IllegalArgumentException("All arguments of this method invocation are null,please least set one of them!!");
        }
        String objectName = obj == null ? null : obj.getClass().getSimpleName();
        // With no template name, an object of class User and templateExtension "ftl" renders
        // "User.ftl"; with no extension set, the engine appends its own default.
        if (templateName == null)
            templateName = objectName;

        Map<String, Object> modelMap = new HashMap<String, Object>();
        if (obj != null) {

            List<Field> allFields = getField(obj.getClass());
            for (Field field : allFields) {
                String fieldName = field.getName();
                Object fieldValue = null;
                try {
                    // A NoSuchFieldException is printed, and the field still enters the model with
                    // a null value.
                    fieldValue = BeanUtils.getValue(obj, fieldName);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                }
                modelMap.put(fieldName, fieldValue);
            }
        }
        Writer out = new StringWriter();
        TemplateContext templateContext = new TemplateContext(out, modelMap, getFinalTemplateName(templateName));
        templateEngine.renderTemplate(templateContext);
        String resultString = out.toString();
        resultString = isReplaceBlank ? StringUtils.replaceBlank(resultString) : resultString;
        out.flush();
        out.close();
        return resultString;
    }

    /**
     * @Description 获取类中的所有成员变量, 包括继承的属性
     * @param cls
     * @return
     */
    public List<Field> getField(Class cls) {
        List<Field> resultList = new ArrayList<Field>();
        if (!cls.equals(Object.class)) {
            Field[] fields = cls.getDeclaredFields();
            resultList.addAll(Arrays.asList(fields));
            resultList.addAll(getField(cls.getSuperclass()));
        }
        return resultList;
    }
}
