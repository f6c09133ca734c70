/*
 * Log row filled through the IOperateLog setters. @Id on a field gives field access, so the public
 * fields are the columns.
 */
package com.dc.base.test;

import com.dc.base.aop.IOperateLog;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * The operate log entity an application names to OperateLogEntityInterceptor.
 */
@Entity
public class OperateLog implements IOperateLog {
	@Id
	@GeneratedValue
	public Long id;
	public Date operateTime;
	public String entityClass;
	public Long operatorId;
	public String operatorType;
	public String operateType;
	public Long entityId;

	public void setOperateTime(Date operateTime) { this.operateTime = operateTime; }
	public void setEntityClass(String entityClass) { this.entityClass = entityClass; }
	/**
	 * Accepts any Serializable and stores it as a Long through toString, so the value must be
	 * non-null and its text a whole number within long range, or parsing fails.
	 */
	public void setOperatorId(Serializable operatorId) { this.operatorId = Long.valueOf(operatorId.toString()); }
	public void setOperatorType(String operatorType) { this.operatorType = operatorType; }
	public void setOperateType(String operateType) { this.operateType = operateType; }
	/**
	 * Unlike the operator id, a null entity id is stored as null.
	 */
	public void setEntityId(Serializable entityId) { this.entityId = entityId == null ? null : Long.valueOf(entityId.toString()); }
}
