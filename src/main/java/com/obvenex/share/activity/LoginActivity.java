/*
 * Handles sign-in: it collects a username and password, sends them through a shared
 * BaseConnectionTask and stores the returned user details via MZUtils. The login button stays
 * disabled until both fields hold text. A click shows a loading overlay and starts the task with
 * the LOGIN type. The task then calls back into this activity, first to perform the request and
 * then to report the result or an error. A successful login saves the user ids and credentials,
 * returns RESULT_OK and closes the screen.
 */
package com.obvenex.share.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvenex.share.R;
import com.obvenex.share.api.LoginApi;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.User;
import com.obvenex.share.domain.resp.UserResp;
import com.obvenex.share.utils.MZUtils;
import com.obvenex.share.utils.StringUtils;

/**
 * 登录页面
 * @ClassName LoginActivity
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		IDataConnectListener {

	private EditText et_username;
	private EditText et_password;
	private Button bt_login;
	protected BaseConnectionTask mConnectionTask;
	/**
	 * Connection type given to the task and switched on in doDataConnection and doProcessData.
	 */
	private final static int LOGIN = 1;
	private LinearLayout ll_loading;
	private TextView mm_progress_dialog_msg;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		title=(TextView)findViewById(R.id.title);
		title.setText(getResources().getString(R.string.text_login));
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		mm_progress_dialog_msg = (TextView) findViewById(R.id.mm_progress_dialog_msg);
		bt_login.setOnClickListener(this);
		// Only the text watchers below enable the button, so a prefilled username alone leaves it
		// disabled until the password field changes.
		bt_login.setEnabled(false);
		et_username.setText(MZUtils.getStringByKey(this, "username"));
		et_username.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Both watchers run the same check, so the button is enabled only while neither
				// field is empty, whichever field was edited.
				if (StringUtils.isEmpty(et_username.getText().toString())
						|| StringUtils.isEmpty(et_password.getText().toString())) {
					bt_login.setEnabled(false);
				} else {
					bt_login.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		et_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				if (StringUtils.isEmpty(et_username.getText().toString())
						|| StringUtils.isEmpty(et_password.getText().toString())) {
					bt_login.setEnabled(false);
				} else {
					bt_login.setEnabled(true);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				
			}
		});
		
		
		initTask();
	}

	/**
	 * The task reports back through this activity as its IDataConnectListener; the connection type
	 * is set separately for each call in task().
	 */
	private void initTask() {
		mConnectionTask = new BaseConnectionTask();
		mConnectionTask.setConnectionListener(this);
		mConnectionTask.setContext(this);
	}

	private void task(int type) {
		// The type is set before connection() because the one shared task carries a single type at
		// a time.
		mConnectionTask.setConnectionType(type);
		mConnectionTask.connection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			mm_progress_dialog_msg.setText(getResources().getString(
					R.string.text_logining));
			// This overlay is hidden again in doProcessData, doProcessError and onDestroy.
			ll_loading.setVisibility(View.VISIBLE);
			task(LOGIN);
			break;

		default:
			break;
		}
	}

	@Override
	public Object doDataConnection(int type, Object... params) throws Exception {
		Object object = null;
		switch (type) {
		case LOGIN:
			// The field text is read when the task calls this method, not when the button was
			// clicked.
			object = LoginApi.doLogin(et_username.getText().toString(), et_password.getText().toString());
			break;
		default:
			break;
		}
		return object;
	}

	@Override
	public void doProcessData(int type, Object... values) {
		ll_loading.setVisibility(View.GONE);
		switch (type) {
		case LOGIN:
			// The response is read from index 1 of values; a null response or null user ends with
			// only the overlay hidden.
			UserResp resp=(UserResp) values[1];
			if(resp!=null){
				if(resp.isSuccess()){
					User user=resp.getData();
					if(user!=null){
						// attach_to above 0 marks a sub-user, whose stored user_id becomes that
						// parent id; e.g. attach_to 42 stores 42, while attach_to 0 stores the
						// user's own id.
						if(user.getAttach_to()>0){//子用户
							MZUtils.saveIntByKey(this, "user_id", user.getAttach_to());
						}else{//主用户
							MZUtils.saveIntByKey(this, "user_id", user.getUser_id());
						}
						
						MZUtils.saveStringByKey(this, "username", user.getUser_name());
						MZUtils.saveStringByKey(this, "password", user.getPassword());
						MZUtils.saveIntByKey(this, "attach_to_id", user.getAttach_to());
						// Tells the starting activity that login succeeded.
						setResult(RESULT_OK);
						finish();
					}
				}else{
					MZUtils.showMessage(this, resp.getError_msg());
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void afterProcess(int type, Object... values) {

	}

	@Override
	public void doProcessError(int type,String errorMsg) {
		ll_loading.setVisibility(View.GONE);
		MZUtils.showMessage(this, errorMsg);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		ll_loading.setVisibility(View.GONE);
		if (mConnectionTask != null) {
			// Detaching the listener keeps a late result from calling into this destroyed
			// activity.
			mConnectionTask.setConnectionListener(null);
			mConnectionTask = null;
		}
	}

}
