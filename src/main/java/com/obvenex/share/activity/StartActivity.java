/*
 * Launch screen that either logs in again with saved credentials or sends the user to the login
 * screen. If a positive user_id is stored, doLogin reads the saved name and password and starts a
 * BaseConnectionTask whose listener is this activity; doDataConnection makes the login call and
 * doProcessData handles the response. With no such id, or when the automatic login fails or
 * reports an error, the view fades in over two seconds and LoginActivity opens for a result. A
 * successful automatic login, or RESULT_OK from LoginActivity, opens MainFragment and finishes
 * this screen.
 */
package com.obvenex.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.obvenex.share.R;
import com.obvenex.share.api.LoginApi;
import com.obvenex.share.data.BaseConnectionTask;
import com.obvenex.share.data.IDataConnectListener;
import com.obvenex.share.domain.User;
import com.obvenex.share.domain.resp.UserResp;
import com.obvenex.share.utils.MZUtils;

/**
 * ClassName:StartActivity
 * 
 * @Description:启动页
 */
public class StartActivity extends Activity implements IDataConnectListener {

    /**
     * Used both as the request code for LoginActivity and as the connection type of the background
     * login, so onActivityResult and the data callbacks switch on the same value.
     */
    private static final int LOGIN = 1;

    /**
     * Kept so that toLogin can animate the same root view again after a failed automatic login.
     */
    private View view;

    /**
     * Filled by doLogin from MZUtils storage and read by doDataConnection, so they must be set
     * before task(LOGIN) runs.
     */
    private String userName;
    private String password;
    protected BaseConnectionTask mConnectionTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = View.inflate(this, R.layout.activity_start, null);
        setContentView(view);

        // doProcessData writes user_id after a successful login; a stored value above zero
        // triggers the automatic login, and any other value goes straight to the login screen.
        if (MZUtils.getIntByKey(StartActivity.this, "user_id") > 0) {
            doLogin();
        } else {
            toLogin(view);
        }

    }

    private void doLogin() {
        userName = MZUtils.getStringByKey(StartActivity.this, "username");
        password = MZUtils.getStringByKey(StartActivity.this, "password");
        // initTask has to come first because task calls methods on mConnectionTask.
        initTask();
        task(LOGIN);
    }

    private void initTask() {
        mConnectionTask = new BaseConnectionTask();
        // Registers this activity for the callbacks below; onDestroy clears it again.
        mConnectionTask.setConnectionListener(this);
        mConnectionTask.setContext(StartActivity.this);
    }

    private void task(int type) {
        mConnectionTask.setConnectionType(type);
        mConnectionTask.connection();
    }

    private void toLogin(View v) {
        // Fades from 30% to full opacity over 2000 ms, and LoginActivity opens only when the
        // animation ends, so the start screen stays visible for about two seconds.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(2000);
        v.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(StartActivity.this,
                        LoginActivity.class);
                startActivityForResult(intent, LOGIN);
            }
        });
    }

    /**
     * Only LOGIN results are handled, and in both branches this screen finishes, so it does not
     * remain under the main screen or after a cancelled login.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case LOGIN:
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(StartActivity.this,
                        MainFragment.class);
                startActivity(intent);

                finish();
            } else {
                finish();
            }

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
            // Any other type returns null.
            object = LoginApi.doLogin(userName, password);
            break;
        default:
            break;
        }

        return object;
    }

    @Override
    public void doProcessData(int type, Object... values) {
        switch (type) {
        case LOGIN:
            // The response is read from the second value; a null response does nothing, and
            // neither does a successful one whose user is null.
            UserResp resp = (UserResp) values[1];

            if (resp != null) {
                if (resp.isSuccess()) {
                    User user = resp.getData();
                    if (user != null) {
                        // A positive attach_to is stored as user_id in place of the user's own id:
                        // with attach_to 7 and user_id 3 the stored id is 7, and with attach_to 0
                        // it is 3. attach_to is also saved on its own below.
                        if (user.getAttach_to() > 0) {
                            MZUtils.saveIntByKey(StartActivity.this, "user_id",
                                    user.getAttach_to());
                        } else {
                            MZUtils.saveIntByKey(StartActivity.this, "user_id",
                                    user.getUser_id());
                        }
                        MZUtils.saveStringByKey(StartActivity.this, "username",
                                user.getUser_name());
                        MZUtils.saveStringByKey(StartActivity.this, "password",
                                user.getPassword());
                        MZUtils.saveIntByKey(StartActivity.this,
                                "attach_to_id", user.getAttach_to());
                        Intent intent = new Intent(StartActivity.this,
                                MainFragment.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // An unsuccessful login falls back to the fade and manual login.
                    toLogin(view);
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
    public void doProcessError(int type, String errorMsg) {
        // Any connection error also falls back to the login screen.
        toLogin(view);
    }

    public void onDestroy() {
        super.onDestroy();
        // Clears the listener so the task no longer refers to this activity once it is destroyed.
        if (mConnectionTask != null) {
            mConnectionTask.setConnectionListener(null);
            mConnectionTask = null;
        }
    };
}
