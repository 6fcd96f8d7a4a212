/*
 * Wraps the server calls for commodity lists, commodity changes, new commodities, image upload and
 * photo lists. Each method appends an endpoint name to the configured server URL and puts its
 * arguments into a map of strings. It sends the map through HttpGet with UTF-8 and returns the
 * parsed response object. Any exception is printed and swallowed, so every method returns null on
 * failure and callers must check for that.
 */
package com.obvenex.share.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvenex.share.common.Constants;
import com.obvenex.share.data.HttpGet;
import com.obvenex.share.domain.resp.AddCommodityResp;
import com.obvenex.share.domain.resp.BaseResp;
import com.obvenex.share.domain.resp.CommodityResp;
import com.obvenex.share.domain.resp.PhotoResp;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class CommodityApi {
	/**
	 * Requests one page of commodities, sending each number as a decimal string unchanged; for
	 * example, page 2 of size 20 becomes page_no=2 and page_size=20.
	 */
	public static CommodityResp getCommodityData(int userId, int categoryId,
			int pageNo, int pageSize, int type) {
		String path = Constants.get_server_url + "commodity_list";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));
		params.put("category_id", String.valueOf(categoryId));
		params.put("page_no", String.valueOf(pageNo));
		params.put("page_size", String.valueOf(pageSize));
		params.put("type", String.valueOf(type));

		CommodityResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(CommodityResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	/**
	 * Sends one change request for a commodity, with type passed through unchanged.
	 */
	public static BaseResp maintainCommodity(int type, int userId, int commodityId) {
		String path = Constants.get_server_url + "maintain_commodity";

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", String.valueOf(type));
		params.put(Constants.user_id, String.valueOf(userId));
		params.put("commodity_id", String.valueOf(commodityId));

		BaseResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(BaseResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static AddCommodityResp submitCommodity(int userId, int categoryId,
			String description) {
		String path = Constants.get_server_url + "add_commodity";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));
		params.put("category_id", String.valueOf(categoryId));
		params.put("commodity_description", description);

		AddCommodityResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(AddCommodityResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static BaseResp submitCommodityImage(Context context, int userId,
			int commodityId, Bitmap bitmap) {
		String path = Constants.get_server_url + "upload_photo";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));
		params.put("commodity_id", String.valueOf(commodityId));

		BaseResp resp = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The image is sent as a JPEG at quality 80 in the POST body, alongside the two
			// parameters. A null bitmap throws here and, like any other failure, gives null.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			resp = HttpGet.sendPostRequest(BaseResp.class, path, params, "UTF-8",
					out.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static PhotoResp getPhotoData(int userId) {
		// Lists photos for one user; only user_id is sent.
		String path = Constants.get_server_url + "photo_list";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(userId));

		PhotoResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(PhotoResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
}
