package com.dc.base.aop;

import java.io.Serializable;
import java.util.Date;

/**
 * The Interface IOperateLog.
 */
public interface IOperateLog {

    /**
     * Sets the operate time.
     * 
     * @param operateTime
     *            the new operate time
     */
    void setOperateTime(Date operateTime);

    /**
     * Sets the entity class.
     * 
     * @param entityClass
     *            the new entity class
     */
    void setEntityClass(String entityClass);

    /**
     * Sets the operator id.
     * 
     * @param operatorId
     *            the new operator id
     */
    void setOperatorId(Serializable operatorId);

    /**
     * Sets the operator type.
     * 
     * @param operatorType
     *            the new operator type
     */
    void setOperatorType(String operatorType);

    /**
     * Operation type stored as a string; its set of values is decided by callers.
     */
    void setOperateType(String string);

    /**
     * Id of the entity that was operated on.
     */
    void setEntityId(Serializable entityId);

}
