/*
 * Response whose data is a list of commodities, alongside whatever BaseResp carries.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.Commodity;

import java.util.List;

public class CommodityResp extends BaseResp{
	private List<Commodity> data;

	public List<Commodity> getData() {
		return data;
	}
}
