/*
 * Setters for creator and last-modifier ids and their creation and modification times.
 */
package com.dc.base.core.dao;

import java.util.Date;

public interface RecordOperateAble {
	public void setCreatorId(Long id);

	public void setLastModifyId(Long id);

	public void setCreateTime(Date date);

	public void setLastModifyTime(Date date);
}
