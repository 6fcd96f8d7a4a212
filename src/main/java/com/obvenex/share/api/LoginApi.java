/*
 * Sends login, user listing and user maintenance requests to the server as GET calls, each built
 * from the base URL plus an endpoint name. Each method fills a parameter map and passes it to
 * HttpGet.sendGetRequest with UTF-8. If that call throws, the method returns null.
 */
package com.obvenex.share.api;

import com.obvenex.share.common.Constants;
import com.obvenex.share.data.HttpGet;
import com.obvenex.share.domain.resp.UserListResp;
import com.obvenex.share.domain.resp.UserResp;

import java.util.HashMap;
import java.util.Map;

public class LoginApi {
	public static UserResp doLogin(String userName, String password) {
		String path = Constants.get_server_url + "login";

		Map<String, String> params = new HashMap<String, String>();
		// These keys are the literal userName and password, unlike maintanUser, which uses
		// user_name and the Constants keys.
		params.put("userName", String.valueOf(userName));
		params.put("password", password);

		UserResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(UserResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}
	
	public static UserListResp getUserList(int attachId) {
		String path = Constants.get_server_url + "user_list";

		Map<String, String> params = new HashMap<String, String>();
		// The attachId value is sent under the user_id key.
		params.put(Constants.user_id, String.valueOf(attachId));

		UserListResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(UserListResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

	public static UserResp maintanUser(int user_id,int attach_to_id, int type,String user_name,
			String password) {
		String path = Constants.get_server_url + "maintain_user";

		Map<String, String> params = new HashMap<String, String>();
		params.put(Constants.user_id, String.valueOf(user_id));
		params.put(Constants.attach_to_id, String.valueOf(attach_to_id));
		params.put("type", String.valueOf(type));
		// String.valueOf turns a null name or password into the text null rather than failing.
		params.put("user_name", String.valueOf(user_name));
		params.put(Constants.password, String.valueOf(password));

		UserResp resp = null;
		try {
			resp = HttpGet.sendGetRequest(UserResp.class, path, params, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resp;
	}

}
