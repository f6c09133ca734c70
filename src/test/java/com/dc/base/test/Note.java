package com.dc.base.test;

import javax.persistence.Entity;

/**
 * Test entity whose key and isDelete flag come from its base entity class.
 */
@Entity
public class Note extends BaseEntity {
	private String text;

	/**
	 * No-argument constructor, needed by Hibernate to load rows.
	 */
	public Note() {
	}

	public Note(String text) {
		this.text = text;
	}

	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
}
