package com.dc.base.core.dao.hibernate;

/**
 * 数据来源区域分析
 */
public interface ISourceAreaAnalysis {

	/**
	 * 返回实体类数据所属的区域代码
	 */
	String doAnalysisSource(Class entityClass);
}
