/*
 * Converts between JSON text and objects with Gson, and URL-encodes an object's JSON form; parse
 * failures are printed and become null rather than being thrown.
 */
package com.obvenex.share.data;

import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * @describe 内部JSON数据解析工具类
 */
public class JSONUtil {

	public static <T> T parse(String json, Class<T> t) {

		T obj = null;
		// Any Gson exception is caught, so a caller gets null both for malformed JSON and for JSON
		// that parses to nothing.
		try {
			Gson gson = new Gson();
			obj = gson.fromJson(json, t);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public static <T> T[] parseArr(String json, Class<T[]> t) {
		return parse(json, t);
	}

	public static <T> ArrayList<T> parseList(String json, Class<T[]> t) {
		T[] arr = parse(json, t);
		// Copying into a new ArrayList gives a resizable list, because the list from Arrays.asList
		// alone has a fixed size.
		return arr == null ? null : new ArrayList<T>(Arrays.asList(arr));
	}
	
	public static String format(Object obj){
		Gson gson = new Gson();
		return gson.toJson(obj);
	}
	
	public static String formatURLString(Object obj){
		String param = null;
		try {
			param = URLEncoder.encode(format(obj), "utf-8");
		} catch (Exception e) {}
		return param;
	}
}
