package com.velvonex.darkhorse_ui.present;

import android.app.Activity;

/**
 * What a presenter needs from a login or register screen.
 */
public interface IInputView {
    void setAccount(String account);

    void setPassword(String password);

    String getAccount();

    String getPassword();

    void finishActivity();

    void startActivity(Class<?> cls);

    /**
     * Used as the Context for dialogs, toasts and the database.
     */
    Activity getActivity();

    void showLoginSuccessView(String userName);
}
