/*
 * Response whose data is a single user, on top of BaseResp.
 */
package com.obvenex.share.domain.resp;

import com.obvenex.share.domain.User;

public class UserResp extends BaseResp{
	private User data;

	public User getData() {
		return data;
	}
}
