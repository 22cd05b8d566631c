/*
 * Base for edit-text components built on a BaseEditTextActivity: subclasses find their views
 * through mActivity and expose their EditText.
 */
package com.velvonex.darkhorse_ui.view;

import android.view.View;
import android.widget.EditText;

import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;

/**
 * An input component that looks its views up in the host activity.
 */
public abstract class IComponentEditText extends IComponentView {
    protected BaseEditTextActivity mActivity;

    public IComponentEditText(BaseEditTextActivity activity) {
        mActivity = activity;
    }

    public abstract EditText getEditText();

    /**
     * Ids the host layout lacks are ignored, since findViewById returns null for them.
     */
    public void setViewVisibility(int viewId, int visibility) {
        View view = mActivity.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
