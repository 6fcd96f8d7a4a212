/*
 * User entity with id, name, password and attach_to, where only name and password have setters.
 * The tests expect a sub-user's attach_to to hold its owner's user id.
 */
package com.obvenex.share.domain;

/**
 *用户实体
 */
public class User {
	private int user_id;
	private String user_name;
	private String password;
	private int attach_to;

	public int getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getAttach_to() {
		return attach_to;
	}
}
