package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

/**
 * 业务逻辑校验异常，由一个或多个Message组成
 * 
 */
public class ApplicationException extends BaseException {
    /** 跳转对象 */
    private ExceptionForward forward;

    /**
     * @return 返回 forward。
     */
    public ExceptionForward getForward() {
        return forward;
    }

    /**
     * @param forward 设置 forward。
     */
    public void setForward(ExceptionForward forward) {
        this.forward = forward;
    }

    /**
     * 初始化操作
     */
    public ApplicationException() {
        super();
    }

    /**
     * 初始化操作
     * @param forward 跳转对象
     */
    public ApplicationException(ExceptionForward forward) {
        super();
        this.forward = forward;

    }

    /**
     * 初始化操作
     * @param messageInfo 日志
     */
    public ApplicationException(MessageInfo messageInfo) {
        super(messageInfo);
        // The message key is taken from the message's id, so getMessageKey returns it for
        // exceptions built from a MessageInfo.
        this.messageKey = messageInfo.getId();
    }

    /**
     * 消息的KEY
     */
    private String messageKey;

    /**
     * 构造新的实例
     * @param messageKey 消息键
     */
    public ApplicationException(String messageKey) {
        // Delegates to the MessageInfo constructor, which records the key as the id; the key is
        // then set again explicitly to the given string.
        this(new MessageInfo(messageKey));
        this.messageKey = messageKey;
    }

    /**
     * 构造新的实例
     * @param messageInfo 消息
     * @param forward 转向对象
     */
    public ApplicationException(MessageInfo messageInfo, ExceptionForward forward) {
        super(messageInfo);
        this.messageKey = messageInfo.getId();
        this.forward = forward;
    }

    /**
     * Getter method
     * @return the messageKey
     */
    public String getMessageKey() {
        return messageKey;
    }
}
