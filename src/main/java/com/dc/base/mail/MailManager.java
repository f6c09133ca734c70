/*
 * Turns DefaultDcMailMessage objects into MIME mails and sends them asynchronously through a queue
 * drained by one background worker. createEmail hands out copies of named template messages,
 * sendMail builds the MimeMessage with recipients, body and files, and doSend queues it and makes
 * sure the worker runs. Each run takes at most one mail, re-queues failed sends a limited number
 * of times, and stops the worker after an idle poll, so a later send starts a fresh one.
 */
package com.dc.base.mail;

import com.dc.base.util.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * <pre>
 * Mail Manager
 * <pre>
 * 
 * 
 */
public class MailManager implements IMailManager {

    /**
     * log
     */
    private static final Log LOG = LogFactory.getLog(MailManager.class);

    /**
     * 预定义的邮件对象的元模型
     */
    private Map<String, DefaultDcMailMessage> templeteMessages = new HashMap<String, DefaultDcMailMessage>();

    /**
     * 邮件发送器
     */
    private JavaMailSender mailSender;

    /**
     * mimemessage队列
     */
    private BlockingQueue<MimeMessage> mailQueue = new LinkedBlockingQueue<MimeMessage>();

    /**
     * 发送邮件的线程池
     */
    private ScheduledExecutorService scheduler;

    /**
     * 发送服务启动的初始延迟(秒)
     */
    private long startTime = 0;

    /**
     * 发送邮件的时间间隔(秒)
     */
    private long delay = 10;

    /**
     * 发送邮件的服务等待新客户任务的最长容忍时间(秒)， 如果超过此值，将关闭发送服务，但是调用接口重新为他开启
     */
    private long serviceWaitTime = 10 * 60;

    /**
     * Setter method
     * @param startTime setter
     */
    public synchronized void setStartTime(long startTime) {
        // Initial delay in seconds, read only when a new scheduler is created, so a change applies
        // from the next start.
        this.startTime = startTime;
    }

    /**
     * Setter method
     * @param delay setter
     */
    public synchronized void setDelay(long delay) {
        // Gap in seconds between the end of one run and the start of the next; each run sends at
        // most one mail, so with the default 10 three queued mails go out about ten seconds apart.
        this.delay = delay;
    }

    /**
     * Setter method
     * @param serviceWaitTime setter
     */
    public void setServiceWaitTime(long serviceWaitTime) {
        // Used by every run as its poll timeout in seconds; the default 600 stops the worker after
        // ten minutes with no mail.
        this.serviceWaitTime = serviceWaitTime;
    }

    /**
     * Setter method
     * @param templeteMessages the templeteMessages to set
     */
    public void setTempleteMessages(Map<String, DefaultDcMailMessage> templeteMessages) {
        // Replaces the whole name-to-template map that createEmail searches; an unknown name
        // yields a blank message, not an error.
        this.templeteMessages = templeteMessages;
    }

    /**
     * 创建一个新的邮件对象，并将预定义的邮件对象的内容填充到新的邮件对象中返回
     * @param templeteMessageName 模版文件name
     * @return 邮件对象
     */
    public DefaultDcMailMessage createEmail(String templeteMessageName) {
        /*
         * 如果模版中不存在
         */
        if (templeteMessageName == null || templeteMessages.isEmpty()
            || !templeteMessages.containsKey(templeteMessageName)) {
            //创建
            return new DefaultDcMailMessage();
        } else {
            //存在则返回一个副本
            return templeteMessages.get(templeteMessageName).cloneMessage();
        }
    }

    /**
     * Setter method
     * @param mailSender mailSender
     */
    public void setMailSender(JavaMailSender mailSender) {
        this.mailSender = mailSender;
    }

    /**
     * 发送邮件的调度器
     */
    public synchronized void startSenderEmailService() {
        /*
         * 如果服务存在且开启
         */
        if (scheduler != null && !scheduler.isShutdown()) {
            return;
        }

        LOG.info("邮件发送服务启动....");

        // One thread only, so sends run in order and the run counters below need no locking.
        scheduler = Executors.newScheduledThreadPool(1);

        /*
         * 执行服务
         */
        scheduler.scheduleWithFixedDelay(new Runnable() {

            /**
             * 发送邮件的 调用次数
             */
            int callCount;

            /**
             * 连续发送失败次数计数器
             */
            int wrongCount;

            /**
             * 本地的服务完成时的系统时间
             */
            long lastedFinishTime;

            // Each run waits for one mail, sends it, and on failure may put it back for a later
            // run.
            public void run() {
                this.callCount++;
                long starttime = System.currentTimeMillis();
                LOG.debug("这是邮件发送服务被启动后, 第" + this.callCount + "次等待提供发送服务!");
                MimeMessage emailMessage = null;
                try {
                    emailMessage = mailQueue.poll(serviceWaitTime, TimeUnit.SECONDS);

                    /*
                     * 如果没有获得下次邮件发送服务消息, 关闭服务
                     */
                    if (emailMessage == null) {
                        LOG.info("邮件发送服务在等待:" + serviceWaitTime + "秒后, 未能接到发送任务, 服务即将关闭....");
                        // Stops the scheduler on idle unless a mail was queued meanwhile; the next
                        // doSend call sees it shut down and starts a new one.
                        synchronized (MailManager.this) {
                            // Held under the same lock as startSenderEmailService: a mail queued
                            // before this check keeps the worker alive, and one queued after it
                            // finds the scheduler shut down and starts a new one.
                            if (mailQueue.isEmpty()) {
                                // Called from the worker itself; the rest of this run still
                                // executes with no mail, and no further runs are scheduled.
                                scheduler.shutdownNow();
                                LOG.info("邮件发送服务已关闭!");
                            }
                        }
                    } else {
                        LOG.debug("第" + this.callCount + "次邮件服务, 在等待" + (System.currentTimeMillis() - starttime)
                            + "毫秒后, 接收到邮件发送任务!");
                    }

                } catch (InterruptedException e1) {
                    // An interrupted poll leaves no mail, so the send step is skipped and the next
                    // scheduled run polls again.
                    LOG.error("Get email from the mailQueue was interrupted! "
                        + "Current send task will step out!", e1);
                }

                /*
                 *  发送邮件
                 */
                try {
                    if (emailMessage != null) {
                        mailSender.send(emailMessage);
                    }
                    // Also reached when no mail was taken, so an idle run clears the failure count
                    // too.
                    this.wrongCount = 0;
                } catch (Exception e2) {
                    StringBuilder tos = new StringBuilder();
                    try {
                        this.wrongCount++;

                        /*
                         * 如果邮件发送队列未得到合理调用(网络故障等), 将邮件重新放入等待队列
                         */
                        if (this.wrongCount < 5) {
                            // The count is shared by all mails: failures one to four in a row
                            // re-queue the mail, the fifth and later drop it, until a run without
                            // an exception resets the count.
                            mailQueue.add(emailMessage);
                        }
                        // The recipient list is built only for the log line; a MessagingException
                        // here is ignored and the finally block still logs the send error.
                        for (Address to : emailMessage.getRecipients(Message.RecipientType.TO)) {
                            tos.append(to);
                            tos.append(",");
                        }
                    } catch (MessagingException e) {
                    } finally {
                        LOG.error("Sorry, your email to:" + tos + " failed!", e2);
                    }
                }

                this.lastedFinishTime = System.currentTimeMillis();
                LOG.debug("本次服务执行总用时(等待时间按+发送时间): "
                    + (this.lastedFinishTime - starttime) + "毫秒!");
            }
        }, startTime, delay, TimeUnit.SECONDS);
    }

    /**
     * 根据邮件信息生成MimeMessage并放入发送队列，没有收件人时不发送
     *
     * @param mailMessage 邮件信息
     * @throws MessagingException 邮件生成异常
     */
    public void sendMail(DefaultDcMailMessage mailMessage) throws MessagingException {
        // Multipart mode is needed for addInline and addAttachment below, and the helper encodes
        // text as UTF-8.
        MimeMessage msg = mailSender.createMimeMessage();
        MimeMessageHelper helper = new MimeMessageHelper(msg, true, "utf-8");

        /*
         * 如果没有收件人则不发送邮件
         */
        if (mailMessage.getTo() == null || mailMessage.getTo().length == 0) {
            // A message without TO addresses is dropped silently before anything is queued, even
            // if CC or BCC are set.
            return;
        }

        /*
         * 初始化邮件的各个内容
         */
        helper.setFrom(mailMessage.getFrom());
        helper.setTo(mailMessage.getTo());
        if (!StringUtils.isNullString(mailMessage.getSubject())) {
            helper.setSubject(mailMessage.getSubject());
        }

        if (mailMessage.getCc() != null) {
            helper.setCc(mailMessage.getCc());
        }

        if (mailMessage.getBcc() != null) {
            helper.setBcc(mailMessage.getBcc());
        }

        // getText may render the body from the message's template, or return an empty string when
        // rendering fails.
        if (mailMessage.isHtml()) {
            helper.setText(mailMessage.getText(), true);
        } else {
            helper.setText(mailMessage.getText());
        }

        // The flag applies to every file: all become inline resources or all become attachments.
        if (mailMessage.isInline()) {
            /*
             * 内嵌邮件
             */
            int i = 0;
            // Missing files are skipped and use up no number: for files a, missing, b the content
            // ids are identifier1 and identifier2.
            for (File file : mailMessage.getAttachFiles()) {
                if (file.exists()) {
                    /*
                     * 内嵌资源命名是另外的规则， 邮件的正文中以cid:命名为前缀包含该文件
                     * 同时内嵌文件种的资源的命名都是以"identifier"加自增数字作为前缀的
                     */
                    helper.addInline("identifier" + (++i), file);
                }
            }
        } else {
            for (File file : mailMessage.getAttachFiles()) {
                if (file.exists()) {
                    // Missing files are skipped here too; the file name goes through
                    // StringUtils.getEncodingStr before use as the attachment name.
                    helper.addAttachment(StringUtils.getEncodingStr(file.getName()), file);
                }
            }
        }

        // Only building errors reach the caller; a failed send happens later on the worker and is
        // only logged.
        doSend(msg);
    }

    /**
     * 启动发送服务并将MimeMessage放入发送队列
     * @param msg 邮件
     */
    private void doSend(MimeMessage msg) {
        // The message is queued before the service is started, so a worker stopped for being idle
        // either sees it or is restarted for this mail.
        mailQueue.add(msg);
        startSenderEmailService();
    }
}
