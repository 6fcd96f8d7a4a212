/*
 * Holds one commodity's id, description, update time kept as text, one photo and a list of photos.
 * photo is the only field with a setter.
 */
package com.obvenex.share.domain;

import java.util.List;

/**
 *商品实体
 */
public class Commodity {
	private int commodity_id;
	private String commodity_description;
	private String update_time;
	private String photo;
	private List<String> photo_list;

	public int getCommodity_id() {
		return commodity_id;
	}

	public String getCommodity_description() {
		return commodity_description;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<String> getPhoto_list() {
		return photo_list;
	}
}
