/*
 * Runs one data request at a time on an AsyncTask and reports back through an
 * IDataConnectListener. Callers set the context, listener and connection type, then call
 * connection. The background step checks the network, asks the listener to fetch data, and
 * publishes either an error message or the response. The UI-thread progress step sends these to
 * doProcessError or doProcessData, and completion clears the busy state and calls afterProcess.
 */
package com.obvenex.share.data;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obvenex.share.R;
import com.obvenex.share.utils.NetUtils;

/**
 * @describe 数据连接异步任务
 */
public class BaseConnectionTask {
	private final int STATE_ERROR = 1;
	private final int STATE_NORMAL = 2;
	private Context context;
	private boolean mIsConnection = false;
	private int mConnectionType;
	private DataTask mTask;
	private IDataConnectListener mListener;

	public void connection() {
		connection(0);
	}

	/**
	 * This does nothing while a task exists or a request is flagged busy, so a second call made
	 * before completion is dropped.
	 */
	public void connection(Object... obj) {
		if (!isConnection()) {
			mIsConnection = true;
			mTask = new DataTask();
			mTask.execute(obj);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isConnection() {
		return mIsConnection || mTask != null;
	}

	public void disConnection() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		mIsConnection = false;
	}

	public void setConnectionType(int type) {
		mConnectionType = type;
	}

	public void setConnectionListener(IDataConnectListener listener) {
		mListener = listener;
	}

	class DataTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... params) {
			// 判断网络连接
			try {
				// An exception here, such as one from a null context, is only printed, so the
				// request still goes ahead.
				if (!NetUtils.isNetworkAvailable(context)) {
					String message = context.getResources().getString(
							R.string.network_connection_msg);
					this.publishProgress(STATE_ERROR, message);
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 从网络请求数据
			Object response = null;
			try {
				// The task's arguments are passed through unchanged, for example the single 0 from
				// connection().
				response = mListener.doDataConnection(mConnectionType, params);
				if (response != null) {
					this.publishProgress(STATE_NORMAL, response);
					Log.i("response:", response.toString());
				} else {
					String message = context.getResources().getString(
							R.string.server_disconnect);
					this.publishProgress(STATE_ERROR, message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			if (mListener != null) {
				// values[0] is the state code, 1 for error or 2 for data; for data the whole array
				// goes to doProcessData, with the response at index 1.
				int state = Integer.parseInt(values[0].toString());
				switch (state) {
				case STATE_ERROR:
					Object msgObject = values[1];
					String msgString = null;
					if (msgObject != null) {
						msgString = msgObject.toString();
					}
					mListener.doProcessError(mConnectionType, msgString);
					break;
				case STATE_NORMAL:
					if (mListener != null) {
						mListener.doProcessData(mConnectionType, values);
					}
					break;
				default:
					break;
				}
			}
			mIsConnection = false;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if (mTask != null) {
				mTask.cancel(true);
				try {
					mTask.finalize();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			mIsConnection = false;
			mTask = null;
			if (mListener != null) {
				mListener.afterProcess(mConnectionType);
			}
		}
	}
}
