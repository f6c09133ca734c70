package com.dc.base.exception;

/**
 * 类型转换异常.
 *  
 * 
 */
public class DataConvertException extends ApplicationException {

}
