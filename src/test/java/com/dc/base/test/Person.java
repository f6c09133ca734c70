/*
 * Entity mapped by property access, since @Id is on the getter, so each getter and setter pair
 * below maps a column. The field-level @OperateLogAnnotation markers are not JPA annotations and
 * are read by the library: name and age are logged as they are, and item through its name
 * property.
 */
package com.dc.base.test;

import com.dc.base.annotation.DataAccessControlAble;
import com.dc.base.annotation.OperateLogAnnotation;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * Test entity: logical delete, area control, audit fields and operate-logged name, age and item name.
 */
@Entity
@DataAccessControlAble
public class Person {
	private Long id;
	@OperateLogAnnotation
	private String name;
	@OperateLogAnnotation
	private Integer age;
	/**
	 * Logs the Item by its name property rather than by the object itself.
	 */
	@OperateLogAnnotation(property = "name")
	private Item item;
	private Date birthday;
	private String areacode;
	private String isDelete;
	private Long creatorId;
	private Date createTime;
	private Long lastModifyId;
	private Date lastModifyTime;

	public Person() {
	}

	/**
	 * Leaves id null for the generator and all remaining fields unset; CrudExample passes a null
	 * areacode.
	 */
	public Person(String name, Integer age, String areacode) {
		this.name = name;
		this.age = age;
		this.areacode = areacode;
	}

	@Id
	@GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public Integer getAge() { return age; }
	public void setAge(Integer age) { this.age = age; }
	/**
	 * The many-to-one mapping is declared on the getter because property access is in force.
	 */
	@ManyToOne
	public Item getItem() { return item; }
	public void setItem(Item item) { this.item = item; }
	public Date getBirthday() { return birthday; }
	public void setBirthday(Date birthday) { this.birthday = birthday; }
	public String getAreacode() { return areacode; }
	public void setAreacode(String areacode) { this.areacode = areacode; }
	public String getIsDelete() { return isDelete; }
	public void setIsDelete(String isDelete) { this.isDelete = isDelete; }
	public Long getCreatorId() { return creatorId; }
	public void setCreatorId(Long creatorId) { this.creatorId = creatorId; }
	public Date getCreateTime() { return createTime; }
	public void setCreateTime(Date createTime) { this.createTime = createTime; }
	public Long getLastModifyId() { return lastModifyId; }
	public void setLastModifyId(Long lastModifyId) { this.lastModifyId = lastModifyId; }
	public Date getLastModifyTime() { return lastModifyTime; }
	public void setLastModifyTime(Date lastModifyTime) { this.lastModifyTime = lastModifyTime; }
}
