/*
 * Builds and holds one shared FreeMarker Configuration that loads templates from the classpath
 * under templatePath, rethrows template errors, and can use a strong template cache and a default
 * encoding. getConfiguration creates it lazily under the object's lock, so the path, cache size
 * and encoding setters only take effect if they are called before the first getConfiguration.
 */
package com.dc.base.web.templete;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateExceptionHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Classname FreemarkerManager
 * @Description Freemarker配置管理器
 * 
 */
public class FreemarkerManager {
    private static final Log LOG = LogFactory.getLog(FreemarkerManager.class);

    protected String encoding = "utf-8";

    /**
     * A value above zero switches FreeMarker's template cache to strong storage of that many
     * templates; zero or less keeps FreeMarker's default cache.
     */
    protected int mruMaxStrongSize = 0;

    /**
     * The leading slash makes ClassTemplateLoader resolve the path from the classpath root, not
     * relative to this class's package.
     */
    protected String templatePath = "/templetes";

    private Configuration config;

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public int getMruMaxStrongSize() {
        return mruMaxStrongSize;
    }

    public void setMruMaxStrongSize(int mruMaxStrongSize) {
        this.mruMaxStrongSize = mruMaxStrongSize;
    }

    public String getTemplatePath() {
        return templatePath;
    }

    public void setTemplatePath(String templatePath) {
        this.templatePath = templatePath;
    }

    public synchronized Configuration getConfiguration() throws Exception {
        if (config == null) {
            config = createConfiguration();
        }
        // Whitespace stripping is reapplied on every call, not only when the configuration is
        // created.
        config.setWhitespaceStripping(true);
        return config;
    }

    protected Configuration createConfiguration() throws Exception {
        Configuration configuration = new Configuration();
        // Load templates from the classpath under templatePath
        configuration.setTemplateLoader(new ClassTemplateLoader(getClass(),
                this.templatePath));
        // Errors while processing a template propagate as exceptions instead of being written into
        // the output.
        configuration.setTemplateExceptionHandler(TemplateExceptionHandler.RETHROW_HANDLER);
        configuration.setObjectWrapper(new DefaultObjectWrapper());

        if (this.mruMaxStrongSize > 0) {
            configuration.setSetting("cache_storage", "strong:" + this.mruMaxStrongSize);
        }

        if (encoding != null) {
            configuration.setDefaultEncoding(encoding);
        }

        return configuration;
    }

}
