/*
 * Unchecked exception for system failures, built from a plain message or from an error bean whose
 * message becomes the text; the bean field stays null otherwise.
 */
package com.dc.base.exception;

/**
 * 系统自身异常，此异常继承自Runtime exception。不需要显式抛出，是需要程序自身处理
 * 
 */
public class SystemException extends RuntimeException {
    protected ErrorMsgBean errorMsgBean;
    
    /**
     * 构造方法
     */
    public SystemException() {
        super();
    }

    /**
     * 构造SystemException类的实例
     *
     * @param errorMessage 错误信息
     */
    public SystemException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * 构造SystemException类的一个实例
     *
     * @param errorMessage 存储错误详述信息
     */
    public SystemException(ErrorMsgBean errorMessage) {
        super(errorMessage.getMessage());
        this.errorMsgBean=errorMessage;
    }
}
