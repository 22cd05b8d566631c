/*
 * Fills a register form with a server-made account and password. It shows the progress dialog and
 * calls NewAccountManager.getRegisterInfo; the callback hides the dialog, then either fills the
 * fields through IRegisterView or toasts the error.
 */
package com.velvonex.darkhorse_ui.present;

import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.utils.UiUtil;

public class RegisterPresent {
    private IRegisterView mView;

    public RegisterPresent(IRegisterView view) {
        mView = view;
    }

    /**
     * Asks the server for a random account and password and puts them in the fields.
     */
    public void getRegisterInfo() {
        UiUtil.showProgressDialog(mView.getActivity());
        NewAccountManager.getRegisterInfo(new UnionCallBack<UserInfo>() {
            @Override
            public void onSuccess(UserInfo info) {
                UiUtil.hideProgressDialog(mView.getActivity());
                // A null result only hides the dialog and leaves the fields as they were.
                if (info != null) {
                    mView.setAccount(info.getUserAccount());
                    mView.setPassword(info.getPassword());
                    // Called after both setters, so the fields are already filled when the clear
                    // icons are hidden.
                    mView.hideIvClear();
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mView.getActivity());
                UiUtil.showShortToast(mView.getActivity(), msg);
            }
        });
    }
}
