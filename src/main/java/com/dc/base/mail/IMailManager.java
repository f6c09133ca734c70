package com.dc.base.mail;

import com.dc.base.exception.SystemException;

import javax.mail.MessagingException;

/**
 * <pre>
 * Mail Manager接口
 * <pre>
 * 
 * 
 */
public interface IMailManager {
    /**
     * 创建一个新的邮件对象，并将预定义的邮件对象的内容填充到新的邮件对象中返回
     * @param templeteMessageName teplate name
     * @return 邮件对象
     */
    public DefaultDcMailMessage createEmail(String templeteMessageName)  throws SystemException;

    /**
     * 启动邮件发送service
     */
    public void startSenderEmailService();

    /**
     * 发送一个邮件
     * @param mailMessage 邮件信息
     * @throws MessagingException 邮件发送异常
     */
    public void sendMail(DefaultDcMailMessage mailMessage) throws MessagingException;

}
