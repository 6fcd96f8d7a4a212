/*
 * Response whose data is a list of users, on top of BaseResp.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.User;

import java.util.List;

public class UserListResp extends BaseResp{
	private List<User> data;

	public List<User> getData() {
		return data;
	}
}
