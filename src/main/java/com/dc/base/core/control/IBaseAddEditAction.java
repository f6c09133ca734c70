package com.dc.base.core.control;

/**
 * 类描述：新增/编辑控制器接口<br>
 */
public interface IBaseAddEditAction extends IBaseAction {
}
