/*
 * Stamps audit fields from the current security user into an entity's state as Hibernate writes
 * it. On insert it sets creatorId and createTime, and when a dirty entity is flushed it sets
 * lastModifyId and lastModifyTime. Both callbacks match property names case-insensitively, write
 * straight into the array Hibernate passes, and return true when they wrote something, so
 * Hibernate uses the changed values. A switch disables both, and exceptions are logged and
 * swallowed.
 */
package com.dc.base.aop.hibernate;

import com.dc.base.security.SpringSecurityUtils;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;

public class RecordOperateInterceptor extends EmptyInterceptor {

	private static final Log logger = LogFactory
			.getLog(RecordOperateInterceptor.class);

	/**
	 * When false, both callbacks return false without touching state; subclasses call these
	 * methods first.
	 */
	private boolean recordOperateInterceptor = true;
	
	public void setRecordOperateInterceptor(boolean recordOperateInterceptor) {
		this.recordOperateInterceptor = recordOperateInterceptor;
	}
	
	@Override
	public boolean onFlushDirty(Object entity, Serializable id,
			Object[] currentState, Object[] previousState,
			String[] propertyNames, Type[] types) {
		boolean isModify = false;
		
		if(!recordOperateInterceptor){
			return isModify;
		}
		
		try {
			for (int i = 0; i < propertyNames.length; i++) {
				// 设置操作人ID
				if ("lastModifyId".equalsIgnoreCase(propertyNames[i])) {
					if (SpringSecurityUtils.getUser() == null) {
						// With no logged-in user, the method returns at once; a lastModifyTime
						// already written in this call is still reported.
						return isModify;
					}
					isModify = true;
					// The id is converted through toString and parseLong, so any id whose text is
					// a decimal long works; a non-numeric id throws, which is caught below.
					if(SpringSecurityUtils.getUserId()!=null)
						currentState[i] = Long.parseLong(SpringSecurityUtils.getUserId().toString());
				}
				// 设置操作时间
				else if ("lastModifyTime".equalsIgnoreCase(propertyNames[i])) {
					isModify = true;
					// Overwritten on every dirty flush, not only when null.
					currentState[i] = new Date();
				}
			}
			return isModify;
		} catch (Throwable e) {
			logger.info("Do save Entity Log for update faild!", e);
			e.printStackTrace();
		}

		return isModify;

	}

	@Override
	public boolean onSave(Object entity, Serializable id, Object[] state,
			String[] propertyNames, Type[] types) {
		
		boolean isModify = false;
		
		if(!recordOperateInterceptor){
			return isModify;
		}
		
		try {
			for (int i = 0; i < propertyNames.length; i++) {
				// 设置操作人ID
				if ("creatorId".equalsIgnoreCase(propertyNames[i])) {
					// Returns false at once, even when createTime was already written earlier in
					// the same loop.
					if (SpringSecurityUtils.getUser() == null) {
						return false;
					}
					if(SpringSecurityUtils.getUserId()!=null)
						state[i] = Long.parseLong(SpringSecurityUtils.getUserId().toString());
					// Set to true even when getUserId is null and nothing was written to the slot.
					isModify = true;
				}
				// 设置操作时间
				else if ("createTime".equalsIgnoreCase(propertyNames[i])) {
					// Always overwrites any existing value with the current time.
					state[i] = new Date();
					isModify = true;
				}
				
			}
			return isModify;
		} catch (Throwable e) {
			logger.info("Do save Entity Log for insert faild!", e);
			e.printStackTrace();
		}

		return isModify;
	}

}
