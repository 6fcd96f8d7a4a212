/*
 * Builds the settings screen, which shows and clears the size of the share folder on external
 * storage, opens the category, commodity and user-management screens, downloads all photos for
 * offline use, and quits the app. Accounts whose stored attach_to_id is above zero do not see the
 * management entries. The offline download has two stages: a GET_PHOTO request through
 * BaseConnectionTask stores the photo list, then afterProcess starts one thread per photo. Each
 * thread posts a success (what 1) or failure (what 0) message to UIHander, which counts them in
 * now_size and fail_size. Once now_size reaches total, the handler hides the loading view and
 * shows a summary.
 */
package com.obvenex.share.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvenex.share.R;
import com.obvenex.share.api.CommodityApi;
import com.obvenex.share.common.Constants;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.Photo;
import com.obvenex.share.domain.resp.PhotoResp;
import com.obvenex.share.utils.FileUtils;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.StringUtils;
import com.obvenex.share.utils.download.DownloadProgressListener;
import com.obvenex.share.utils.download.FileDownloader;
import com.obvenex.share.widget.QuitDialog;

import java.io.File;
import java.util.List;

public class MessageFragment extends Fragment implements OnClickListener,
		IDataConnectListener {
	private TextView title, tv_cache_size, tv_add_category,tv_commodity,tv_manage_user;

	private RelativeLayout rl_cache, rl_offine;

	private Context context;

	private LinearLayout ll_loading;

	private TextView mm_progress_dialog_msg, tv_quit;
	
	private View message_view;
	
	private final int GET_PHOTO = 1;

	/**
	 * Photos from the last successful GET_PHOTO response; a failed response does not clear it, so
	 * afterProcess can reuse an earlier list.
	 */
	private List<Photo> list;

	/**
	 * now_size counts finished photos of either outcome, fail_size counts only failures, and total
	 * is the list size; afterProcess resets all three for each batch.
	 */
	private int now_size = 0, fail_size = 0, total;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		message_view = inflater.inflate(R.layout.message, container, false);
		context = getActivity();
		tv_add_category = (TextView) message_view.findViewById(R.id.tv_add_category);
		tv_add_category.setOnClickListener(this);
		
		tv_commodity=(TextView) message_view.findViewById(R.id.tv_commodity);
		tv_commodity.setOnClickListener(this);
		
		title = (TextView) message_view.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.text_set));

		rl_cache = (RelativeLayout) message_view.findViewById(R.id.rl_cache);
		rl_cache.setOnClickListener(this);

		tv_cache_size = (TextView) message_view
				.findViewById(R.id.tv_cache_size);

		tv_quit = (TextView) message_view.findViewById(R.id.tv_quit);
		tv_quit.setOnClickListener(this);

		ll_loading = (LinearLayout) message_view.findViewById(R.id.ll_loading);
		mm_progress_dialog_msg = (TextView) message_view.findViewById(R.id.mm_progress_dialog_msg);


		rl_offine = (RelativeLayout) message_view.findViewById(R.id.rl_offine);
		rl_offine.setOnClickListener(this);
		
		tv_manage_user=(TextView) message_view.findViewById(R.id.tv_manage_user);
		tv_manage_user.setOnClickListener(this);
		
		// A stored attach_to_id above zero hides the category, commodity and user-management
		// entries; zero or below shows them.
		if(MZUtils.getIntByKey(getActivity(), "attach_to_id")>0   ){
			tv_add_category.setVisibility(View.GONE);
			tv_commodity.setVisibility(View.GONE);
			tv_manage_user.setVisibility(View.GONE);
		}else{
			tv_add_category.setVisibility(View.VISIBLE);
			tv_commodity.setVisibility(View.VISIBLE);
			tv_manage_user.setVisibility(View.VISIBLE);
		}
		initTask();
		return message_view;
	}

	private void initTask() {
		mConnectionTask = new BaseConnectionTask();
		mConnectionTask.setConnectionListener(this);
		mConnectionTask.setContext(context);
	}

	private void task(int type) {
		mConnectionTask.setConnectionType(type);
		mConnectionTask.connection();
	}

	protected BaseConnectionTask mConnectionTask;

	/**
	 * Shows the size that FileUtils.getDirSize reports for the share folder under external
	 * storage, formatted by StringUtils.decima with an M suffix.
	 */
	private void getFileSize() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File fileMenu = new File(sdCardDir, "/share");
		double size = FileUtils.getDirSize(fileMenu);
		tv_cache_size.setText(StringUtils.decima(size) + "M");
	}

	private void clean() {
		File sdCardDir = Environment.getExternalStorageDirectory();
		File fileMenu = new File(sdCardDir, "/share");
		FileUtils.cleanFile(fileMenu);
		// Measures again after cleaning so the label shows the size that remains.
		getFileSize();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Measured on every resume so the label reflects files added while other screens were
		// open.
		getFileSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_add_category:
				Intent intent = new Intent(context, CategoryActivity.class);
				context.startActivity(intent);
				break;
			case R.id.tv_commodity:
				intent = new Intent(context, AddCommodityActivity.class);
				context.startActivity(intent);
				break;
			case R.id.tv_manage_user:
				intent=new Intent(context,ManagerUserActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_cache:
				QuitDialog.Builder builder_clean = new QuitDialog.Builder(
						getActivity());
				builder_clean.setTitle(R.string.text_confirm_clean);
				builder_clean.setMessage(R.string.text_confirm_message);
				
				builder_clean.setPositiveButton(R.string.text_confrim,
									new android.content.DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											clean();
											
											dialog.dismiss();
										}
	
									});
	
				builder_clean.setNegativeButton(R.string.text_cancel,
									new android.content.DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
					builder_clean.create().show();
				
				break;
			case R.id.rl_offine:
				mm_progress_dialog_msg.setText(getResources().getString(
					R.string.text_download_hint));
				ll_loading.setVisibility(View.VISIBLE);
				// The loading view stays up with the download hint until the handler sees every
				// photo finish.
				task(GET_PHOTO);
				
				break;
			case R.id.tv_quit:
				// Stores -1 as user_id before ending the process, so a later launch reads -1 for
				// that key.
				MZUtils.saveIntByKey(getActivity(), "user_id", -1);
				System.exit(0);
				break;
		}
	}

	@Override
	public Object doDataConnection(int type, Object... p) throws Exception {
		Object object = null;
		switch (type) {
			case GET_PHOTO:
				// The photo list is fetched for the user_id stored at request time.
				int userId = MZUtils.getIntByKey(getActivity(), "user_id");
				object = CommodityApi.getPhotoData(userId);
				break;
		}
		return object;
	}

	@Override
	public void doProcessData(int type, Object... values) {
		ll_loading.setVisibility(View.GONE);
		switch (type) {
			case GET_PHOTO:
				PhotoResp resp = (PhotoResp) values[1];
				// Only a successful response replaces list; a failed one shows the server's error
				// message and keeps any earlier list.
				if (resp != null && resp.isSuccess()) {
					list = resp.getData();
				} else if (resp != null) {
					MZUtils.showMessage(getActivity(), resp.getError_msg());
				}
				break;
		}
	}

	@Override
	public void afterProcess(int type, Object... values) {
		// Does not check the request type and does nothing when list is null or empty, so the
		// loading view that doProcessData hid stays hidden.
		if (list != null && list.size() > 0) {
			ll_loading.setVisibility(View.VISIBLE);
			// The counters are reset before any thread starts so the handler compares against this
			// batch's size.
			total = list.size();
			now_size = 0;
			fail_size = 0;
			for (int i = 0; i < list.size(); i++) {
				final String url = Constants.get_server_url + list.get(i).getUrl();
				System.out.println("------------------" + url);
				// Each photo gets its own thread, so all downloads start together and finish in
				// any order.
				new Thread() {
					public void run() {
						super.run();
						String fileName = null;
						try {
							// The file name is the text after the last slash, so a URL ending in
							// /img/a.jpg gives a.jpg; for a URL not starting with http, fileName
							// stays null, new File(fileMenu, null) throws NullPointerException,
							// and the catch reports a failure.
							if (url != null && url.startsWith("http")) {
								int beginIndex = url.lastIndexOf("/") + 1;
								fileName = url.substring(beginIndex).trim();
								
							}
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								File sdCardDir = Environment
										.getExternalStorageDirectory();
								File fileMenu = new File(sdCardDir, "/share");
								File file = new File(fileMenu, fileName);
								// A file that already exists counts as done without a download, so
								// a repeated offline run only fetches missing photos.
								if (file.isFile()) {
									Message msg = new Message();
									msg.what = 1;
									System.out.println(total + "-----------------------"
											+ now_size);
									handler.sendMessage(msg);
								} else {
									final FileDownloader loader = new FileDownloader(
											context, url, fileMenu, 3);
									loader.download(new DownloadProgressListener() {

														@Override
														public void onDownloadSize(int size) {
															// Success is posted only when the reported size
															// equals loader.getFileSize(); smaller progress
															// sizes post nothing.
															if (size == loader.getFileSize()) {
																Message msg = new Message();
																msg.what = 1;
																System.out.println(total + "-----------------------"
																		+ now_size);
																handler.sendMessage(msg);
															}
														}

													});
	
									}
								} else {
									// Unmounted external storage counts each photo as a failure.
									handler.sendEmptyMessage(0);
								}
						} catch (Exception e) {
							// Any exception during naming or downloading counts as one failure.
							Message msg = new Message();
							msg.what = 0;
							handler.sendMessage(msg);
							e.printStackTrace();
						}
					}
				}.start();
			}

		}

	}

	@Override
	public void doProcessError(int type, String errorMsg) {
		ll_loading.setVisibility(View.GONE);
		MZUtils.showMessage(getActivity(), errorMsg);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ll_loading.setVisibility(View.GONE);
		if (mConnectionTask != null) {
			mConnectionTask.setConnectionListener(null);
			mConnectionTask = null;
		}
	}

	/**
	 * Receives the per-photo results and is the only place now_size and fail_size change, so the
	 * counters are updated on one thread.
	 */
	@SuppressLint("HandlerLeak")
	private final class UIHander extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Hides the loading view and shows a fixed message without touching the counters.
				case -1:
					ll_loading.setVisibility(View.GONE);
					MZUtils.showMessage(getActivity(), "网络不稳定，下载失败");
					break;
				case 0:
					// A failure counts toward both the finished total and fail_size.
					now_size++;
					fail_size++;
					if (total == now_size) {
						ll_loading.setVisibility(View.GONE);
						MZUtils.showMessage(getActivity(), "网络不稳定，" + fail_size + "张图片下载失败");
					}
					break;
				case 1:
					now_size++;
					// For example, with total 3, a failure followed by two successes ends with
					// now_size 3 and fail_size 1, so the summary reports one failed photo.
					if (total == now_size) {
						ll_loading.setVisibility(View.GONE);
						// The summary text depends on fail_size, and the flag passed to
						// showMessage is true only when nothing failed.
						MZUtils.showMessage(getActivity(), fail_size > 0 ? "网络不稳定，" + fail_size
								+ "张图片下载失败" : "数据已经下载完毕", fail_size == 0);
					}
					break;
			}
		}
	}

	/**
	 * Created when the fragment is constructed, so it binds to that thread's looper and the
	 * download threads never update the counters directly.
	 */
	private Handler handler = new UIHander();
}
