package com.dc.base.annotation;

/**
 * 访问控制类型
 */
public enum AccessControlType {
    /**
     * 行政区划
     */
    AREA_CODE,
    /**
     * 采集机构
     */
    DATA_ORG,
    /**
     * 两种控制均使用
     */
    ALL
}
