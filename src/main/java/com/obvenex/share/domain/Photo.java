/*
 * Photo entity holding one image url, with a getter and no setter.
 */
package com.obvenex.share.domain;

/**
 *图片实体
 */
public class Photo {
	private String url;

	public String getUrl() {
		return url;
	}
}
