/*
 * String helpers: a blank check that treats whitespace-only text as empty, and two-decimal number
 * formatting.
 */
package com.obvenex.share.utils;

import java.text.DecimalFormat;

/**
 *String类工具包
 */
public class StringUtils {
	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		if ((str == null) || (str.length() == 0))
			return true;
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isWhitespace(str.charAt(i)))
				return false;
		} 
		return true;
	}
	
	
	/**
	 * Zero returns 0 with no decimals; 0.5 formats as .50 and becomes 0.50, and 3 becomes 3.00.
	 */
	public static String decima(double data){
		if(data==0){
			return "0";
		}
		//小数位数不足补零
		DecimalFormat df = new DecimalFormat("#.00");
		String d =  df.format(data);
		if(d.startsWith(".")){
			d= "0"+d;
		}
		return d;
	}
}
