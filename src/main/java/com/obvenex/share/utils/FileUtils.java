/*
 * Recursive helpers that total a directory's size in megabytes and empty a directory.
 */
package com.obvenex.share.utils;

import java.io.File;

/**
 *文件工具类
 */
public class FileUtils {
	/**
	 * 文件夹大小，单位M
	 */
	public static double getDirSize(File file) {
		double size = 0;
		if (file.isFile()) {
			// Bytes to megabytes: 3,145,728 bytes gives 3.0.
			size = (double) file.length() / 1024 / 1024;
		} else if (file.isDirectory()) {
			File[] children = file.listFiles();
			for (File f : children) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	/**
	 * 清空文件夹
	 */
	public static void cleanFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File f : children) {
				// Children are emptied before they are deleted, since a non-empty directory cannot
				// be deleted; the directory passed in is kept.
				cleanFile(f);
				f.delete();
			}
		}
	}
}
