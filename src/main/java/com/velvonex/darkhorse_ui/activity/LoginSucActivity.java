/*
 * Starts itself from any Context with a user name as an extra, shows that name followed by a
 * welcome-back text, and finishes after SHOW_TIME milliseconds through a delayed Handler post;
 * onDestroy removes that post, so no pending finish runs after the screen is gone.
 */
package com.velvonex.darkhorse_ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.velvonex.darkhorse_res.R;

/**
 * Shows "name, welcome" for about 2 s after a login and closes by itself.
 */
public class LoginSucActivity extends BaseActivity {
    private static final String EXTRA_USER_NAME = "extra_user_name";
    private static final long SHOW_TIME = 2000;

    private Handler mHandler = new Handler();
    private TextView mTvName;

    public static void enter(Context context, String userName) {
        Intent intent = new Intent(context, LoginSucActivity.class);
        intent.putExtra(EXTRA_USER_NAME, userName);
        // Starting an activity from a non-Activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity context starts it in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_login_suc);
    }

    @Override
    protected void initView() {
        mTvName = (TextView) findViewById(R.id.darkhorse_tv_login_suc_name);
        mTvName.setText(getIntent().getStringExtra(EXTRA_USER_NAME) + "，欢迎回来");
    }

    @Override
    protected void initListener() {
        // SHOW_TIME is in milliseconds, so the screen stays for 2000 ms.
        mHandler.postDelayed(() -> finish(), SHOW_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
