/*
 * Shows centered custom toasts and reads or writes single values in the app's private
 * SharedPreferences file named by Constants.SYS_PACKAGE. Every accessor reopens that file from the
 * given context and stores it in mShareConfig, so no call relies on an earlier one. A key that
 * StringUtils.isEmpty rejects skips the file entirely and yields the type's fallback value.
 */
package com.obvenex.share.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obvenex.share.R;
import com.obvenex.share.common.Constants;

/**
 *共通配置文件
 */
public class MZUtils {
	/**
	 * Overwritten by every accessor call, so it holds only the most recently opened preferences.
	 */
	private static SharedPreferences mShareConfig;
	
	/**
	 * Message的推荐方法，text居中，带成功图片
	 * @param context
	 * @param msg
	 * @param success
	 */
	public static void showMessage(Activity context, String msg, boolean success) {
	   LayoutInflater inflater = context.getLayoutInflater();
	   View layout = inflater.inflate(R.layout.toast_message, null);
	   TextView textView = (TextView) layout.findViewById(R.id.tv_message);
	   textView.setText(msg);
	   // On success the image is placed above the text, because the second argument of
	   // setCompoundDrawablesWithIntrinsicBounds is the top drawable.
	   if (success) {
		   textView.setCompoundDrawablesWithIntrinsicBounds(null,
			    context.getResources().getDrawable(R.drawable.ic_load_success),null, null);
	   }
	   Toast toast = new Toast(context);
	   toast.setGravity(Gravity.CENTER, 0, 0);
	   toast.setDuration(Toast.LENGTH_SHORT);
	   toast.setView(layout);
	   toast.show();
	}
	
	/**
	 * Uses the same centered layout without an image, shown for the long duration.
	 */
	public static void showMessage(Activity context, String msg) {
	   LayoutInflater inflater = context.getLayoutInflater();
	   View layout = inflater.inflate(R.layout.toast_message, null);
	   TextView textView = (TextView) layout.findViewById(R.id.tv_message);
	   textView.setText(msg);
	   Toast toast = new Toast(context);
	   toast.setGravity(Gravity.CENTER, 0, 0);
	   toast.setDuration(Toast.LENGTH_LONG);
	   toast.setView(layout);
	   toast.show();
	}
	
	public static boolean getBooleanByKey(Context context, String key) {
		// Returns false both for an empty key and for a key that was never stored.
		boolean value = false;
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				value = mShareConfig.getBoolean(key, false);
			}
		}
		return value;
	}
	
	public static String getStringByKey(Context context, String key) {
		// An empty key gives null, while a stored-key miss gives an empty string.
		String value = null;
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				value = mShareConfig.getString(key, "");
			}
		}
		return value;
	}
	public static int getIntByKey(Context context,String key) {
		// -1 stands for both an empty key and a missing entry, so a stored -1 cannot be told apart
		// from them.
		int value = -1;
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				value = mShareConfig.getInt(key,-1);
			}
		}
		return value;
	}
	public static boolean saveBooleanByKey(Context context, String key, boolean value) {
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				Editor edit = mShareConfig.edit();
				edit.putBoolean(key, value);
				// commit writes synchronously on the calling thread before returning.
				edit.commit();
			}
		}
		// Echoes the argument whether or not it was saved; for example, an empty key still returns
		// true when true is passed.
		return value;
	}
	
	public static void saveStringByKey(Context context, String key, String value) {
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				Editor edit = mShareConfig.edit();
				edit.putString(key, value);
				edit.commit();
			}
		}
	}
	
	public static void saveIntByKey(Context context, String key, int value) {
		if(!StringUtils.isEmpty(key)) {
			mShareConfig = context.getSharedPreferences(Constants.SYS_PACKAGE, Context.MODE_PRIVATE);
			if(mShareConfig != null) {
				Editor edit = mShareConfig.edit();
				edit.putInt(key, value);
				edit.commit();
			}
		}
	}
}
