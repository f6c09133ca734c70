/*
 * Plain bean with a single message property, set and read through its two accessors.
 */
package com.dc.base.exception;

/**
 * 服务端在响应头errorMsg中以JSON返回的错误信息
 */
public class ErrorMsgBean {

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
