/*
 * Callback interface through which download code reports a size as an int.
 */
package com.obvenex.share.utils.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
