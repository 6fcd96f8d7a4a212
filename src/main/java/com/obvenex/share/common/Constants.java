/*
 * Holds shared request parameter keys and fixed settings; the server base URL comes from the
 * server_url system property, with a built-in default otherwise.
 */
package com.obvenex.share.common;

/**
 * @describe 存储固定字符串值
 */
public class Constants {
	/**
	 * API classes append endpoint names directly to this value, so it must end with a slash.
	 */
	public static final String get_server_url = System.getProperty("server_url", "http://203.0.113.10:8080/ShareOpc/");
	public static final String SYS_PACKAGE = "com.obvenex.share";
	public static final String username = "username";
	public static final String password = "password";
	public static final String user_id = "user_id";
	public static final String attach_to_id = "attach_to_id";
	
	public static final String COMMON_FILENAME = "TEMP.jpg";
	public static final int PAGE_SIZE = 5;
	
}
