/*
 * Password field component that binds three views from the host activity's layout: a clear icon
 * shown only while the field has text, and a check box that switches the field between masked and
 * plain text. onCreate runs initVariable before initView, so the views are looked up before
 * initView reads them. setChecked lets callers drive the check box and the masking together.
 */
package com.velvonex.darkhorse_ui.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;

/**
 * Password input with a clear icon and a show-password check box.
 */
public class PasswordEditText extends IComponentEditText {
    private EditText mEtPassword;
    private ImageView mIvClear;
    private CheckBox mChkShowPsd;

    public PasswordEditText(BaseEditTextActivity activity) {
        super(activity);
    }

    @Override
    protected void initVariable() {
        // Each id must be in the host layout; a missing one leaves its field null and initView
        // fails on it.
        mEtPassword = (EditText) mActivity.findViewById(R.id.darkhorse_et_password);
        mIvClear = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_clear_password);
        mChkShowPsd = (CheckBox) mActivity.findViewById(R.id.darkhorse_chk_show_pwd);
    }

    @Override
    protected void initView() {
        mIvClear.setVisibility(View.GONE);
        // Masking starts in step with the check box's initial state.
        showPassword(mChkShowPsd.isChecked());
    }

    @Override
    protected void initListener() {
        // Clearing the text goes through afterTextChanged, which hides this icon again.
        mIvClear.setOnClickListener(v -> mEtPassword.setText(""));
        mChkShowPsd.setOnCheckedChangeListener((buttonView, isChecked) -> showPassword(isChecked));
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mIvClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void showPassword(boolean show) {
        mEtPassword.setTransformationMethod(show ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        // Moves the cursor to the end of the text after the transformation is swapped.
        mEtPassword.setSelection(mEtPassword.getText().length());
    }

    public void setChecked(boolean checked) {
        mChkShowPsd.setChecked(checked);
        // The check box listener fires only on a change, so this call also covers setting the
        // state it already has.
        showPassword(checked);
    }

    public boolean isPsdChecked() {
        return mChkShowPsd.isChecked();
    }

    public CheckBox getChkShowPsd() {
        return mChkShowPsd;
    }

    @Override
    public EditText getEditText() {
        return mEtPassword;
    }
}
