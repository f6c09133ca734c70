/*
 * Mapped by property access, since @Id sits on the getter, so its generated Long key and its name
 * are its only columns; Person refers to it.
 */
package com.dc.base.test;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * Test entity without isDelete: its deletes are physical.
 */
@Entity
public class Item {
	private Long id;
	private String name;

	@Id
	@GeneratedValue
	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
}
