/*
 * Carries the success flag and error message shared by server replies.
 */
package com.obvenex.share.domain.resp;

public class BaseResp {
	private boolean success;
	private String error_msg;

	public boolean isSuccess() {
		return success;
	}

	public String getError_msg() {
		return error_msg;
	}
}
