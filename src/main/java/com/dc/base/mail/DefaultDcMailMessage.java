package com.dc.base.mail;

import com.dc.base.util.StringUtils;
import com.dc.base.web.templete.AbstractTemplateExcutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.SimpleMailMessage;

/**
 * 
 * 该类用于保存邮件消息的模板的元模型，可以通过邮件管理器IMailManager的createEmail得到从改元模型拷贝而来的新的邮件消息实体，
 * 邮件的主题等均可以在邮件管理器拷贝该模板后再修改。如果需要多或不同的附件也可以再新的邮件消息的元模型上增加
 * 
 */
public class DefaultDcMailMessage extends SimpleMailMessage {

    /**
     * 日志
     */
    private static final Log LOG = LogFactory.getLog(DefaultDcMailMessage.class);

    /**
     * 用于生成邮件内容的模板文件名称。该字段只有在templeteObject不为空，且objectToStringExcutor不为空时使用
     */
    private String templeteName;

    /**
     * 用于生成邮件内容的对象，可以是字符串，模板文件需要的参数对象
     */
    private Object templeteObject;

    /**
     * 用于将templeteObject生成字符串的执行器，在bean中已经配置
     */
    private AbstractTemplateExcutor objectToStringExcutor;

    /**
     * 附件文件对象
     */
    private List<File> attachFiles;

    /**
     * 设置附件文件是否是内嵌邮体。默认不是
     */
    private boolean inline = false;

    /**
     * 是否是html格式的邮件
     */
    private boolean html = false;

    /**
     * @param templeteName the templeteName to set
     */
    public void setTempleteName(String templeteName) {
        this.templeteName = templeteName;
    }

    /**
     * @param templeteObject the templeteObject to set
     */
    public void setTempleteObject(Object templeteObject) {
        this.templeteObject = templeteObject;
    }

    /**
     * @return the attachFiles
     */
    public List<File> getAttachFiles() {
        return attachFiles;
    }

    /**
     * @param attachFiles the attachFiles to set
     */
    public void setAttachFiles(List<File> attachFiles) {
        this.attachFiles = attachFiles;
    }

    /**
     * @return the isInline
     */
    public boolean isInline() {
        return inline;
    }

    /**
     * @param isInline the isInline to set
     */
    public void setInline(boolean isInline) {
        this.inline = isInline;
    }

    /**
     * @param objectToStringExcutor the objectToStringExcutor to set
     */
    public void setObjectToStringExcutor(AbstractTemplateExcutor objectToStringExcutor) {
        this.objectToStringExcutor = objectToStringExcutor;
    }

    /**
     * @return the isHtml
     */
    public boolean isHtml() {
        return html;
    }

    /**
     * @param isHtml the isHtml to set
     */
    public void setHtml(boolean isHtml) {
        this.html = isHtml;
    }

    /**
     * Deliberately constructor to allow only creation via the factory method.
     *  
     */
    protected DefaultDcMailMessage() {
        super();
        // The list is created up front so setAttachFile can append without a null check.
        this.attachFiles = new ArrayList<File>();
    }

    /**
     * Create a new SimpleMailMessage, copying all states from the given
     * message.
     *  
     * @param original the message to copy state from
     */
    public DefaultDcMailMessage(DefaultDcMailMessage original) {
        super(original);
        // The copy constructor starts with an empty attachment list; cloneMessage copies the
        // template's attachments afterwards.
        this.attachFiles = new ArrayList<File>();
    }

    /**
     * 增加一个文件到附件队列中
     * @param attachFile 附件文件对象
     */
    public void setAttachFile(File attachFile) {
        // Appends rather than replaces; throws NullPointerException if setAttachFiles was given
        // null.
        this.attachFiles.add(attachFile);
    }

    /**
     * 如果设置了模板对象和执行器，则由模板生成邮件正文，否则返回设置的文本
     */
    @Override
    public String getText() {
        // Without both a template object and an executor, the plain text set on the message is
        // used.
        if (templeteObject == null || objectToStringExcutor == null) {
            return super.getText();
        }

        try {
            // With no template name the executor renders the object alone; otherwise the named
            // template is filled with the object.
            if (StringUtils.isNullString(templeteName)) {
                return objectToStringExcutor.excuteTemplate(templeteObject);
            } else {
                return objectToStringExcutor.excuteTemplate(templeteName, templeteObject);
            }

        } catch (Exception e) {
            /*
             * 在执行邮件内容模板的填充是，如果出现异常，将不被视为业务异常
             */
            LOG.error("Generate email content by Templete Engine failed! ", e);
            // A rendering failure is logged and yields an empty body, so the mail is still sent
            // without content rather than failing.
            return "";
        }
    }

    /**
     * 拷贝当前邮件对象，生成新的邮件对象
     * 
     * @return 新的邮件对象
     */
    public DefaultDcMailMessage cloneMessage() {
        DefaultDcMailMessage message = new DefaultDcMailMessage(this);

        // The template object is not carried over, so a clone uses plain text unless it is set
        // again; the inline flag is kept.
        message.setObjectToStringExcutor(objectToStringExcutor);
        message.setTempleteName(templeteName);
        // 附件列表需拷贝，避免对副本增加附件时影响模板
        message.setAttachFiles(this.attachFiles == null ? null : new ArrayList<File>(this.attachFiles));
        message.setHtml(this.html);
        message.setInline(this.inline);
        return message;
    }
}
