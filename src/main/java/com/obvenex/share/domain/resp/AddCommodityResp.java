/*
 * A BaseResp subtype whose data payload is one Commodity object.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.Commodity;

public class AddCommodityResp extends BaseResp{
	private Commodity data;

	public Commodity getData() {
		return data;
	}

	public void setData(Commodity data) {
		this.data = data;
	}
	
}
