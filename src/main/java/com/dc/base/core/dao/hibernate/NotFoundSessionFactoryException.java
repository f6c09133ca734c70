/*
 * Unchecked exception whose message prefixes the caller's text with a fixed routing-failure
 * notice.
 */
package com.dc.base.core.dao.hibernate;

public class NotFoundSessionFactoryException extends RuntimeException {

	private static final long serialVersionUID = -3567801572331552138L;

	public NotFoundSessionFactoryException(String msg){
		super("无法路由到正确的SessionFactory!信息:"+msg);
	}
}
