/*
 * Builds GET requests that list a user's categories or maintain one category, each path being the
 * server base URL plus an endpoint name, with parameters put in a map. Both methods pass the map
 * to HttpGet.sendGetRequest with the UTF-8 charset name. If that call throws, they print the stack
 * trace and return null.
 */
package com.obvenex.share.api;

import com.obvenex.share.common.Constants;
import com.obvenex.share.data.HttpGet;
import com.obvenex.share.domain.resp.CategoryResp;
import com.obvenex.share.domain.resp.MaintainCatgeoryResp;

import java.util.HashMap;
import java.util.Map;

public class CategoryApi {
	public static CategoryResp getCategory(int userId) {
		String path = Constants.get_server_url + "category_list";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));

		CategoryResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(CategoryResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * categoryName goes through String.valueOf, so a null name is sent as the text null; type is
	 * sent as given.
	 */
	public static MaintainCatgeoryResp MaintainCategory(int userId, int categoryId,
			String categoryName, int type) {
		String path = Constants.get_server_url + "maintain_category";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));
		params.put("category_id", String.valueOf(categoryId));
		params.put("category_name", String.valueOf(categoryName));
		params.put("type", String.valueOf(type));

		MaintainCatgeoryResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(MaintainCatgeoryResp.class, path,
					params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
}
