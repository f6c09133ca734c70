package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 基础异常
 * 
 */
public abstract class BaseException extends Exception {

    /**
     * 错误消息内容信息
     */
    private List<MessageInfo> errorList = new ArrayList<MessageInfo>();

    /**
     * 获取错误消息列表
     * @return 错误消息列表
     */
    public List<MessageInfo> getErrorList() {
        // Returns the live list, not a copy; changes made by callers are seen by this exception.
        return errorList;
    }

    /**
     * 无参构造
     */
    public BaseException() {
        super();
    }

    /**
     * 消息构造
     * @param messageInfo 错误消息
     */
    public BaseException(MessageInfo messageInfo) {
        // The exception message is the MessageInfo text, and the same MessageInfo becomes the
        // first entry of the error list.
        super(messageInfo.getMessage());
        errorList.add(messageInfo);
    }

    /**
     * 增加错误消息
     * @param messageInfo 错误消息
     * @return 是否加入成功
     */
    public boolean addErrorMessage(MessageInfo messageInfo) {
        return errorList.add(messageInfo);
    }

    /**
     * Setter method
     * @param errorList errorList
     */
    public void setErrorList(List<MessageInfo> errorList) {
        // Replaces the list outright; passing null makes later addErrorMessage calls throw
        // NullPointerException.
        this.errorList = errorList;
    }

}
