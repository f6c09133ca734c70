/*
 * Signals an invalid search condition as an application exception, optionally built from one
 * message that lands in the inherited error list.
 */
package com.dc.base.exception;

import com.dc.base.util.resources.MessageInfo;

/**
 * 搜索条件异常.
 * 
 */
public class FilterFormatNotValidException extends ApplicationException {
    /**
     * 获取默认实例.
     */
    public FilterFormatNotValidException() {
        super();
    }

    /**
     * 获取带有消息的实例.
     * @param msg 消息
     */
    public FilterFormatNotValidException(MessageInfo msg) {
        super(msg);
    }
}
