package com.dc.base.aop;

/**
 * The Interface IOperateLogDetail.
 */
public interface IOperateLogDetail {

    /**
     * Sets the operate log.
     * 
     * @param user
     *            the operate log
     */
    void setOperateLog(IOperateLog user);

    /**
     * Sets the field name.
     * 
     * @param fieldName
     *            the new field name
     */
    void setFieldName(String fieldName);

    /**
     * Sets the new value.
     * 
     * @param newValue
     *            the new new value
     */
    void setNewValue(String newValue);

    /**
     * Sets the old value.
     * 
     * @param oldValue
     *            the new old value
     */
    void setOldValue(String oldValue);

    /**
     * Sets the field type.
     * 
     * @param fieldType
     *            the new field type
     */
    void setFieldType(String fieldType);

}
