package com.dc.base.exception;

/**
 * <pre>
 * 该异常用于表征模板执行的异常时使用
 * <pre>
 * 
 */
public class TemplateExecuteException extends BaseException {

}
