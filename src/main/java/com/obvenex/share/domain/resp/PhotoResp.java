/*
 * Response whose data is a list of photos, on top of BaseResp.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.Photo;

import java.util.List;

public class PhotoResp extends BaseResp{
	private List<Photo> data;

	public List<Photo> getData() {
		return data;
	}
}
