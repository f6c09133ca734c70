package com.dc.base.core.business;

/**
 * <p>数据存取接口</p>
 */
public interface IBaseRepository {

}
