/*
 * Shows a non-cancelable dialog for an account conflict, with a confirm button and a back-to-login
 * button. Each button forwards its click to a listener set through chainable setters, and the
 * click does nothing if no listener is set. showAccountDupDialog wires both buttons to do three
 * things in order. They report an event, choosing the first- or second-entry event name through
 * LoginManager.isFirstIn. They run the caller's listener if one is given. They then dismiss the
 * dialog.
 */
package com.velvonex.core.react.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.darkhorse_res.R;

public class AccountDupDialog extends Dialog {

    private TextView mTvSure;
    private TextView mTvBackToLogin;
    /**
     * May be null, in which case a click on the confirm button is ignored.
     */
    private View.OnClickListener mOnSureClickListener;
    private View.OnClickListener mOnBackClickListener;

    public AccountDupDialog(@NonNull Context context) {
        // Applies the shared sure_dialog theme.
        this(context, R.style.sure_dialog);
    }

    public AccountDupDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Views are built in the constructor, so the setters work before show is called.
        initView();
    }

    private void initView() {
        setContentView(R.layout.darkhorse_account_duplication_dialog);
        mTvSure = findViewById(R.id.darkhorse_tv_darkhorse);
        mTvBackToLogin = findViewById(R.id.darkhorse_tv_back_to_login);
        // The click handlers read the listener fields when clicked, so listeners set after
        // initView still take effect.
        mTvSure.setOnClickListener(v -> {
            if (mOnSureClickListener != null) {
                mOnSureClickListener.onClick(v);
            }
        });
        mTvBackToLogin.setOnClickListener(v -> {
            if (mOnBackClickListener != null) {
                mOnBackClickListener.onClick(v);
            }
        });
        // The back key and outside touches cannot close the dialog; only the button handlers do.
        setCancelable(false);
    }

    public AccountDupDialog setOnBackClickListener(View.OnClickListener onBackClickListener) {
        mOnBackClickListener = onBackClickListener;
        // Returns this so setter calls can be chained.
        return this;
    }

    public AccountDupDialog setOnSureClickListener(View.OnClickListener onSureClickListener) {
        mOnSureClickListener = onSureClickListener;
        return this;
    }

    public static void showAccountDupDialog(Activity activity, String phone, View.OnClickListener onSureClickListener, View.OnClickListener onBackClickListener) {
        AccountDupDialog dupDialog = new AccountDupDialog(activity);
        dupDialog.setOnBackClickListener(v -> {
            // The event name depends on LoginManager.isFirstIn; for example, a first entry sends
            // sdk_first_sms_conflict_back.
            if (LoginManager.isFirstIn(activity)) {
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage("sdk_first_sms_conflict_back", activity));
            } else {
                ObserverManager.getInstance().notifyObservers(
                        new EventMessage("sdk_second_sms_conflict_back", activity));
            }
            // The caller's listener runs after the event is sent and before the dialog is
            // dismissed.
            if (onBackClickListener != null) {
                onBackClickListener.onClick(v);
            }
            dupDialog.dismiss();
        })
                .setOnSureClickListener(v -> {
                    // Uses the same first/second split as the back button, but sends the generate
                    // events.
                    if (LoginManager.isFirstIn(activity)) {
                        ObserverManager.getInstance().notifyObservers(
                                new EventMessage("sdk_first_sms_conflict_generate", activity));
                    } else {
                        ObserverManager.getInstance().notifyObservers(
                                new EventMessage("sdk_second_sms_conflict_generate", activity));
                    }
                    if (onSureClickListener != null) {
                        onSureClickListener.onClick(v);
                    }
                    dupDialog.dismiss();
                }).show();
    }
}
