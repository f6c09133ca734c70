/*
 * Contract for rendering a TemplateContext's model into its writer.
 */
package com.dc.base.web.templete;

public interface TemplateEngine {
    public void renderTemplate(TemplateContext templateContext) throws Exception;
}
