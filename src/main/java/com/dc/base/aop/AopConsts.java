/*
 * Shared string keys for per-thread flags; MethodCacheInterceptor stores REFUSE_DATA_ACCESS in
 * ThreadLocalContext for one call to turn off data access filtering.
 */
package com.dc.base.aop;

/**
 * The Interface AopConsts.
 */
public interface AopConsts {

    /**
     * 拒绝权限过滤(接口级别)
     */
    static String REFUSE_DATA_ACCESS = "refuse_data_access";

    /**
     * 拒绝行政区划权限过滤(接口级别)
     */
    static String REFUSE_DATA_ACCESS_AREACODE = "refuse_data_access_areacode";

    /**
     * 拒绝采集机构权限过滤(接口级别)
     */
    static String REFUSE_DATA_ACCESS_DATAORG = "refuse_data_access_dataorg";

    static String SPECIAL_AREACODE = "100";

    static String REFUSE_DATA_RECORD = "refuse_data_record";

}
