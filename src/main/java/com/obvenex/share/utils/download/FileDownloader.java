/*
 * Downloads one URL into a directory with several threads, each fetching its own byte range into a
 * shared temporary file. The constructor sends a HEAD request to learn the size and fixes the
 * target file name. download then presizes the temp file, runs the range threads, reports progress
 * while polling them, and renames the temp file into place once every part is complete. The
 * threads share the byte counter and the last error.
 */
package com.obvenex.share.utils.download;

import android.content.Context;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 *多线程分段下载文件
 */
public class FileDownloader {
	private String downloadUrl;
	private File saveFile;
	private int threadNum;
	private int fileSize;
	/**
	 * Bytes written so far by all threads. Only the synchronized append changes it, because += on
	 * a volatile field is not atomic.
	 */
	private volatile int downloadSize = 0;
	/**
	 * Set by any part thread that fails. If several fail, the last write wins.
	 */
	private volatile Exception error;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir,
			int threadNum) throws Exception {
		this.downloadUrl = downloadUrl;
		this.threadNum = threadNum;
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("HEAD");
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("server no response " + conn.getResponseCode());
		}
		// An unknown length comes back as -1 and is rejected, along with 0.
		fileSize = conn.getContentLength();
		if (fileSize <= 0) {
			throw new Exception("unknown file size");
		}
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		// The saved file takes the URL's last path segment, so .../image/big.jpg gives big.jpg.
		saveFile = new File(fileSaveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
	}

	public int getFileSize() {
		return fileSize;
	}

	private synchronized void append(int size) {
		downloadSize += size;
	}

	/**
	 * 下载文件，阻塞到完成；进度回调已下载的字节数，完成时回调文件总大小一次
	 */
	public void download(DownloadProgressListener listener) throws Exception {
		final File tempFile = new File(saveFile.getPath() + ".tmp");
		RandomAccessFile randOut = new RandomAccessFile(tempFile, "rw");
		// Presized so that each thread can seek straight to its own offset.
		randOut.setLength(fileSize);
		randOut.close();
		// Ceiling division, which needs threadNum to be positive. 100001 bytes over 3 threads
		// gives blocks of 33334: ranges 0-33333, 33334-66667 and 66668-100000.
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int start = i * block;
			final int end = Math.min(fileSize, start + block) - 1;
			threads[i] = new Thread() {
				public void run() {
					try {
						// With more threads than bytes, the trailing ranges are empty. 2 bytes
						// over 3 threads gives block 1, so the third range is 2-1 and is skipped.
						if (start <= end) {
							downloadPart(tempFile, start, end);
						}
					} catch (Exception e) {
						error = e;
					}
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads) {
			// Polls each thread in turn every 100 ms. Progress is reported only while below the
			// full size, so the total is reported exactly once, after the rename.
			while (thread.isAlive()) {
				thread.join(100);
				if (listener != null && downloadSize < fileSize) {
					listener.onDownloadSize(downloadSize);
				}
			}
		}
		// The temp file is renamed only when no part failed. Otherwise it is deleted and the
		// stored error is rethrown.
		if (error != null || !tempFile.renameTo(saveFile)) {
			tempFile.delete();
			throw error != null ? error : new Exception("save failed " + saveFile);
		}
		if (listener != null) {
			listener.onDownloadSize(fileSize);
		}
	}

	private void downloadPart(File file, int start, int end) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(10000);
		conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		// A plain 200 would mean the Range header was ignored, so only 206 is accepted.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			throw new Exception("server no response " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		RandomAccessFile out = new RandomAccessFile(file, "rw");
		int len, total = 0;
		try {
			out.seek(start);
			byte[] buffer = new byte[1024];
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				total += len;
				append(len);
			}
		} finally {
			out.close();
			in.close();
		}
		// Catches short reads: range 0-33333 must yield 33334 bytes.
		if (total != end - start + 1) {
			throw new Exception("incomplete part " + start + "-" + end);
		}
	}
}
