/*
 * Product category entity: an id that can only be read and a name that can be read and set.
 */
package com.obvenex.share.domain;

/**
 *商品分类实体
 */
public class Category {
	private int category_id;
	private String category_name;

	public int getCategory_id() {
		return category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
