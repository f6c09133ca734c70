/*
 * One changed field of an operate log, linked to its OperateLog by a many-to-one column. The
 * public fields are mapped by field access.
 */
package com.dc.base.test;

import com.dc.base.aop.IOperateLog;
import com.dc.base.aop.IOperateLogDetail;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * The operate log detail entity an application names to OperateLogEntityInterceptor.
 */
@Entity
public class OperateLogDetail implements IOperateLogDetail {
	@Id
	@GeneratedValue
	public Long id;
	@ManyToOne
	public OperateLog operateLog;
	public String fieldName;
	public String newValue;
	public String oldValue;
	public String fieldType;

	/**
	 * The interface type is cast to OperateLog, so only that implementation can be stored; any
	 * other throws ClassCastException.
	 */
	public void setOperateLog(IOperateLog operateLog) { this.operateLog = (OperateLog) operateLog; }
	public void setFieldName(String fieldName) { this.fieldName = fieldName; }
	public void setNewValue(String newValue) { this.newValue = newValue; }
	public void setOldValue(String oldValue) { this.oldValue = oldValue; }
	public void setFieldType(String fieldType) { this.fieldType = fieldType; }
}
