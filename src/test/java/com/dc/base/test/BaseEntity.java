package com.dc.base.test;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * Test base entity class: an Integer key and the isDelete flag, inherited by Note.
 */
@MappedSuperclass
public class BaseEntity {
	private Integer id;
	/**
	 * Mapped superclass with no table of its own: id and isDelete become columns of each
	 * subclass's table.
	 */
	private String isDelete;

	@Id
	@GeneratedValue
	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getIsDelete() { return isDelete; }
	public void setIsDelete(String isDelete) { this.isDelete = isDelete; }
}
