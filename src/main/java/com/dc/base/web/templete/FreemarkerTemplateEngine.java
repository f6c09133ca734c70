/*
 * Renders a TemplateContext with FreeMarker. It resolves the template name, loads the template
 * from the FreemarkerManager's shared Configuration, and can keep loaded templates in its own map.
 * It then processes the context's model map into the context's writer. If the template is not
 * loaded, it logs the name and the loader class, then rethrows the caught load failure, or returns
 * with no output if none was caught.
 */
package com.dc.base.web.templete;

import freemarker.core.ParseException;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Required;

/**
 * @Classname FreemarkerTemplateEngine
 * @Description Freemarker 实现的 模板引擎
 * 
 */
public class FreemarkerTemplateEngine implements TemplateEngine {
    /**
     * Keyed by final template name including extension. It is read only when freemarkerCaching is
     * true and nothing removes entries, so an edited template is not reloaded while caching is on.
     */
    protected final Map<String, Template> templates = new ConcurrentHashMap<String, Template>();

    protected boolean freemarkerCaching = false;

    protected FreemarkerManager freemarkerManager;

    protected String templateExtension = "flt";

    private static final Log LOG = LogFactory.getLog(FreemarkerTemplateEngine.class);

    @Required
    public void setFreemarkerManager(FreemarkerManager mgr) {
        this.freemarkerManager = mgr;
    }

    public void setFreemarkerCaching(boolean freemarkerCaching) {
        this.freemarkerCaching = freemarkerCaching;
    }

    public void setTemplateExtension(String templateExtension) {
        this.templateExtension = templateExtension;
    }

    @Override
    public void renderTemplate(TemplateContext templateContext) throws Exception {
        Configuration config = freemarkerManager.getConfiguration();
        Template template = null;
        String templateName = templateContext.getTemplateName();
        Exception exception = null;

        // Names from ObjectToStringExcutor may already carry an extension, and this leaves them
        // unchanged; bare names get ".flt" by default.
        templateName = getFinalTemplateName(templateName);
        if (this.freemarkerCaching) {
            try {
                template = this.templates.get(templateName);
                if (template == null) {
                    template = config.getTemplate(templateName);
                    this.templates.put(templateName, template);
                }
            } catch (IOException e) {
                // ParseException extends IOException, so parse errors are caught here too.
                if (exception == null)
                    exception = e;
            }
        } else {
            try {
                template = config.getTemplate(templateName);
            } catch (ParseException e) {
                exception = e;
            } catch (IOException e) {
                if (exception == null)
                    exception = e;
            }
        }

        if (template == null) {
            LOG.error("Could not load the FreeMarker template named '"
                    + templateContext.getTemplateName() + "'.");
            LOG.error("The TemplateLoader provided by the FreeMarker Configuration was a: "
                    + config.getTemplateLoader().getClass().getName());
            if (exception != null)
                throw exception;
            // With no caught exception, the method returns without writing anything.
            return;
        } else {
            if (LOG.isDebugEnabled())
                LOG.debug("Rendering template " + templateName);

            // use a special wrapped writer to avoid flush()
            final Writer wrapped = templateContext.getWriter();
            // Write and close pass through to the caller's writer, but flush does nothing, so
            // flushes made during processing never reach it.
            Writer writer = new Writer() {
                @Override
                public void write(char[] cbuf, int off, int len) throws IOException {
                    wrapped.write(cbuf, off, len);
                }

                @Override
                public void flush() throws IOException {
                }

                @Override
                public void close() throws IOException {
                    wrapped.close();
                }
            };
            template.process(templateContext.getModelMap(), writer);
        }
    }

    /**
     * Unlike the executor's version, this version does not check for a null extension. With the
     * default "flt", "order" becomes "order.flt" and "a.ftl" stays as it is.
     */
    protected String getFinalTemplateName(String templateName) {
        if (templateName.indexOf(".") <= 0) {
            return templateName + "." + templateExtension;
        }
        return templateName;
    }

}
