/*
 * Tab row that inflates its own layout and keeps its checked state in a CheckedTextView, so list
 * selection shows on the text.
 */
package com.velvonex.usercenter.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.RelativeLayout;

import com.velvonex.darkhorse_res.R;

/**
 * A tab of the user centre's left bar; the ListView's checked state reaches its CheckedTextView.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    private CheckedTextView mTextView;

    public CheckableRelativeLayout(Context context) {
        super(context);
        // attachToRoot true makes the inflated views children of this layout, so the findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.dalan_uc_item_tab, this, true);
        mTextView = (CheckedTextView) findViewById(R.id.dalan_uc_item_ctv);
    }

    public CheckedTextView getTextView() {
        return mTextView;
    }

    @Override
    public void setChecked(boolean checked) {
        // There is no separate flag: the text view holds the only checked state.
        mTextView.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mTextView.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
