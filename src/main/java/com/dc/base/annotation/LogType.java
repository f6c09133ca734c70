package com.dc.base.annotation;

/**
 * 操作日志类型
 *
 * 描述：{@link OperateLogAnnotation}中指定在何种操作时记录日志
 */
public enum LogType {
	/** 所有操作 */
	WHEN_ALL,
	/** 不记录 */
	WHEN_NONE,
	/** 新增时 */
	WHEN_INSERT,
	/** 修改时 */
	WHEN_UPDATE,
	/** 删除时 */
	WHEN_DELETE
}
