/*
 * Response whose data is a single category, alongside whatever BaseResp carries.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.Category;

public class MaintainCatgeoryResp extends BaseResp{
	private Category data;

	public Category getData() {
		return data;
	}
}
