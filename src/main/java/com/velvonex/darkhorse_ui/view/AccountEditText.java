/*
 * Account field component built on views the activity's layout already holds. initVariable looks
 * up the text field and its clear and list icons, and loads the saved accounts from UserDao in
 * time order. The list icon opens a PopupWindow under the field's parent, where tapping a row
 * fills the form and the row's delete icon removes that saved account. The list icon's visibility,
 * the adapter and the popup height all read mUserInfos, so a delete updates all three. Text
 * changes toggle the clear icon and go to the account-change listener.
 */
package com.velvonex.darkhorse_ui.view;

import android.content.res.Configuration;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.react.view.AccountAdapter;
import com.velvonex.core.utils.DimensionUtil;
import com.velvonex.darkhorse_res.R;
import com.velvonex.darkhorse_ui.activity.BaseEditTextActivity;

import java.util.List;

/**
 * Account input with a clear icon and a drop-down list of the saved accounts (pick or delete).
 */
public class AccountEditText extends IComponentEditText implements View.OnClickListener {
    private EditText mEtAccount;
    private ImageView mIvClear;
    private ImageView mIvAccountList;
    private PopupWindow mPopupWindow;
    /**
     * Saved accounts as read at creation. Deleting a row removes it from this list as well as from
     * the database.
     */
    private List<UserInfo> mUserInfos;
    private OnResetAccountInfoListener mOnResetAccountInfoListener;
    private OnClearAccountInfoListener mOnClearAccountInfoListener;
    private OnAccountChangeListener mOnAccountChangeListener;

    public AccountEditText(BaseEditTextActivity activity) {
        super(activity);
    }

    @Override
    protected void initVariable() {
        mEtAccount = (EditText) mActivity.findViewById(R.id.darkhorse_et_account);
        mIvClear = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_clear_account);
        mIvAccountList = (ImageView) mActivity.findViewById(R.id.darkhorse_iv_account_list);
        // Loaded once, so accounts saved later are not listed until a new component is made.
        mUserInfos = UserDao.getInstance(mActivity).findAllByTimeOrder();
    }

    @Override
    protected void initView() {
        // Starts hidden; the text watcher shows it once the field has text.
        mIvClear.setVisibility(View.GONE);
        refreshListIcon();
    }

    @Override
    protected void initListener() {
        mIvClear.setOnClickListener(this);
        mIvAccountList.setOnClickListener(this);
        mEtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typed text and for text set by code alike, so filling the field from a
                // saved account also shows the clear icon.
                mIvClear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                if (mOnAccountChangeListener != null) {
                    mOnAccountChangeListener.onAccountChange(s.toString());
                }
            }
        });
    }

    private void refreshListIcon() {
        // Hidden when there are no saved accounts, so the popup can only be opened while there is
        // at least one row.
        mIvAccountList.setVisibility(mUserInfos != null && mUserInfos.size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v == mIvClear) {
            mEtAccount.setText("");
        } else if (v == mIvAccountList) {
            // A second tap on the list icon closes the open popup instead of opening another.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            } else {
                showAccountList();
            }
        }
    }

    private void showAccountList() {
        // Guards against an empty list, for which popupHeight would give a popup 0 px high.
        if (mUserInfos == null || mUserInfos.size() == 0) {
            return;
        }
        View view = mActivity.getLayoutInflater().inflate(R.layout.darkhorse_lv_account, null);
        ListView accountLv = (ListView) view.findViewById(R.id.darkhorse_lv_account);
        final AccountAdapter adapter = new AccountAdapter(mActivity, mUserInfos);
        accountLv.setAdapter(adapter);
        // The adapter's own click is the delete icon of a row.
        adapter.setOnItemClickListener(position -> {
            // The row leaves the list before deleteAccount runs, so deleteAccount chooses the new
            // current account among the remaining ones.
            UserInfo info = mUserInfos.remove(position);
            deleteAccount(info);
            adapter.notifyDataSetChanged();
            refreshListIcon();
            if (mUserInfos.size() == 0) {
                mPopupWindow.dismiss();
            } else {
                // The popup is resized to the new row count, for example from three rows down to
                // two.
                mPopupWindow.update(mPopupWindow.getWidth(), popupHeight());
            }
        });
        accountLv.setOnItemClickListener((parent, itemView, position, id) -> {
            mPopupWindow.dismiss();
            if (mOnResetAccountInfoListener != null) {
                // The position matches mUserInfos because the adapter and deletes both work on
                // this same list.
                mOnResetAccountInfoListener.onResetAccountInfo(mUserInfos.get(position));
            }
        });
        View anchor = (View) mEtAccount.getParent();
        // Before the parent has been laid out its width is 0, so 304 dp converted to pixels is
        // used instead.
        int width = anchor.getWidth() > 0 ? anchor.getWidth() : DimensionUtil.dip2px(304, mActivity);
        mPopupWindow = new PopupWindow(view, width, popupHeight());
        mPopupWindow.setOutsideTouchable(true);
        // Focusable together with outside-touchable lets a touch outside the popup or the back key
        // dismiss it.
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAsDropDown(anchor);
    }

    /**
     * Every row up to three accounts, three and a half from four on.
     */
    private int popupHeight() {
        // With 2 accounts times is 2; with 6 it is 3.5 and the rest of the list scrolls. If dip2px
        // gives 90 px for 45 dp, 3.5 rows give 315 + 7 = 322 px.
        double times = mUserInfos.size() < 4 ? mUserInfos.size() : 3.5;
        return (int) (DimensionUtil.dip2px(45, mActivity) * times + 2.0 * times);
    }

    /**
     * Deletes the saved account; when it was the current one, the newest remaining account
     * becomes current.
     */
    private void deleteAccount(UserInfo info) {
        UserDao userDao = UserDao.getInstance(mActivity);
        userDao.delete(info.getUserAccount());
        // The "cur" entry, read through findPassword, holds the current account name. When it
        // named the deleted account, it moves to the first remaining account, or is set empty when
        // none are left.
        if (info.getUserAccount().equals(userDao.findPassword("cur"))) {
            userDao.update("cur", mUserInfos.size() > 0 ? mUserInfos.get(0).getUserAccount() : "");
        }
        String shown = mEtAccount.getText().toString();
        // The clear listener runs only when the deleted account is the one shown in the field.
        if (shown.equals(info.getUserAccount()) && mOnClearAccountInfoListener != null) {
            mOnClearAccountInfoListener.onClearAccountInfo(info);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The popup's size and position were worked out for the old configuration, so it is closed
        // rather than left in place.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public EditText getEditText() {
        return mEtAccount;
    }

    public List<UserInfo> getUserInfos() {
        return mUserInfos;
    }

    public void setOnResetAccountInfoListener(OnResetAccountInfoListener listener) {
        mOnResetAccountInfoListener = listener;
    }

    public void setOnClearAccountInfoListener(OnClearAccountInfoListener listener) {
        mOnClearAccountInfoListener = listener;
    }

    public void setOnAccountChange(OnAccountChangeListener listener) {
        mOnAccountChangeListener = listener;
    }

    public interface OnResetAccountInfoListener {
        void onResetAccountInfo(UserInfo info);
    }

    public interface OnClearAccountInfoListener {
        void onClearAccountInfo(UserInfo info);
    }

    public interface OnAccountChangeListener {
        void onAccountChange(String account);
    }
}
