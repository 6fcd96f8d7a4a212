/*
 * Pairs an integer position with an image path string.
 */
package com.obvenex.share.domain;

/**
 *图片实体
 */
public class ImageItem {
	private int position;
	private String path;
}
