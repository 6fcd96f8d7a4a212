/*
 * Response whose data is a list of categories, alongside whatever BaseResp carries.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.Category;

import java.util.List;

public class CategoryResp extends BaseResp{
	private List<Category> data;

	public List<Category> getData() {
		return data;
	}
}
