/*
 * Shows the agreement layout and finishes when its back text is tapped: initVariable sets the
 * layout, initView looks up the back view and initListener makes this activity its click listener.
 */
package com.velvonex.darkhorse_ui.activity;

import android.view.View;
import android.widget.TextView;

import com.velvonex.darkhorse_res.R;

/**
 * Shows the user agreement.
 */
public class ProtocolActivity extends BaseActivity {
    private TextView mTvBack;

    @Override
    protected void initVariable() {
        setContentView(R.layout.darkhorse_activity_protocol);
    }

    @Override
    protected void initView() {
        mTvBack = (TextView) findViewById(R.id.darkhorse_tv_back);
    }

    @Override
    protected void initListener() {
        mTvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; then a tap on the back view closes the screen.
        super.onClick(v);
        if (v == mTvBack) {
            finish();
        }
    }
}
