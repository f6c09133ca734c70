/*
 * Base class for executors that turn an object into text through a TemplateEngine. Subclasses
 * implement the two excuteTemplate overloads and use getFinalTemplateName to add the configured
 * extension before passing the name to the engine.
 */
package com.dc.base.web.templete;

import org.springframework.beans.factory.annotation.Required;

/**
 * @Classname AbstractTemplateExcutor
 * @Description 抽象模板执行器
 * 
 */
public abstract class AbstractTemplateExcutor {
    protected String templateExtension;

    protected TemplateEngine templateEngine;

    /**
     * When true, subclasses pass the rendered output through a blank-replacing step before
     * returning it.
     */
    protected boolean isReplaceBlank = false;

    @Required
    public void setTemplateEngine(TemplateEngine templateEngine) {
        this.templateEngine = templateEngine;
    }

    public TemplateEngine getTemplateEngine() {
        return templateEngine;
    }

    public void setIsReplaceBlank(boolean isReplaceBlank) {
        this.isReplaceBlank = isReplaceBlank;
    }

    public String getTemplateExtension() {
        return templateExtension;
    }

    public void setTemplateExtension(String templateExtension) {
        this.templateExtension = templateExtension;
    }

    /**
     * Appends the extension only when an extension is set and the name has no dot or starts with
     * one. With "ftl", "user" becomes "user.ftl" while "user.xml" is kept; a null name throws
     * NullPointerException.
     */
    protected String getFinalTemplateName(String templateName) {
        if (templateName.indexOf(".") <= 0 && templateExtension != null) {
            return templateName + "." + templateExtension;
        }
        return templateName;
    }

    /**
     * @Description 模板执行
     * @param obj
     * @return
     * @throws Exception
     */
    public abstract String excuteTemplate(Object obj) throws Exception;

    /**
     * @Description 模板执行
     * @param templateName
     * @param obj
     * @return
     * @throws Exception
     */
    public abstract String excuteTemplate(String templateName, Object obj) throws Exception;
}
