/*
 * Bridges React Native login and account screens to native account services, keeping one shared
 * state per process. init must run first, because it binds the activity, DAO, register-screen
 * helper and SDK login listener that later calls dereference. Password, auto and fast-register
 * logins all finish in one shared listener, which stores the LoginResponse and answers the RN
 * callback at most once. That stored response then supplies the token for phone-binding calls and
 * is handed to the SDK listener by handlerLoginSuc or outLoginSuccess. The account list popup, its
 * delete confirmation and rotation handling share the callbacked flag to decide which result code
 * reaches RN.
 */
package com.velvonex.core.react;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;
import com.velvonex.core.UnionSDK;
import com.velvonex.core.common.analysis.AnalysisManager;
import com.velvonex.core.common.bean.DeviceInfo;
import com.velvonex.core.common.bean.UserInfo;
import com.velvonex.core.db.UserDao;
import com.velvonex.core.interfaces.UnionCallBack;
import com.velvonex.core.react.module.RegisterScreenLogic;
import com.velvonex.core.react.view.AccountAdapter;
import com.velvonex.core.react.view.AccountDupDialog;
import com.velvonex.core.server.account.NewAccountManager;
import com.velvonex.core.server.account.VariableStatusCache;
import com.velvonex.core.server.login.LoginManager;
import com.velvonex.core.server.login.LoginResponse;
import com.velvonex.core.server.observer.EventMessage;
import com.velvonex.core.server.observer.ObserverManager;
import com.velvonex.core.utils.DimensionUtil;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.UiUtil;
import com.velvonex.darkhorse_res.R;

import java.util.List;

public class NativeLogic {

    /**
     * SDK-level login listener copied from UnionSDK.sLoginInnerCallback in init; it receives
     * failures directly from the shared listener but successes only through handlerLoginSuc or
     * outLoginSuccess.
     */
    private UnionCallBack<LoginResponse> mUnionCallBack;
    Activity mReactActivity;

    private NewAccountManager mAccountManager;
    /**
     * Stays null until the shared listener succeeds; bindTel and askBindPhone read its token
     * without a null check, so they need a prior successful login.
     */
    private LoginResponse mResultResponse;
    private Callback mRnLoginCallback;
    /**
     * Checked and set in both branches of loginResponseUnionCallBack, so a late second response
     * cannot invoke an RN callback that was already used, since an RN callback may be invoked only
     * once.
     */
    private boolean mLoginCallbacked; //rn回调是否已经回调过

    private UserDao mUserDao;
    /**
     * Set by login from LoginManager.isFirstIn; smsLogin reuses whatever value the last login call
     * left, which is false if login has not run.
     */
    private boolean mIsFirstIn = false;

    private RegisterScreenLogic mRegisterScreenLogic;

    /**
     * Read once in init; showAccountDialog derives the popup's vertical offset from them without
     * assuming which orientation they were measured in.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Kept in step with isPopupWindowShow, so a second showAccountDialog call closes the open list
     * instead of stacking another.
     */
    private PopupWindow popupWindow;
    private boolean isPopupWindowShow = false;
    private AccountAdapter accountAdapter;

    /**
     * Account shown in the RN input when the list was opened; deleting this one reports code 2.
     */
    private String currentAccount;

    /**
     * Saved so onConfigurationChanged can reopen the list with the same callback.
     */
    private Callback accountDialogCallback;

    private NativeLogic() {
    }

    /**
     * Every public method below dereferences the activity, DAO or register helper set here, so
     * this must run first; calling it again rebinds them to the new activity and creates fresh
     * managers.
     */
    public void init(Activity activity) {
        mReactActivity = activity;
        mUserDao = UserDao.getInstance(mReactActivity);
        mAccountManager = new NewAccountManager();
        mRegisterScreenLogic = new RegisterScreenLogic(mReactActivity);
        mUnionCallBack = UnionSDK.sLoginInnerCallback;
        screenWidth = DeviceInfo.getInstance().getDeviceWidth();
        screenHeight = DeviceInfo.getInstance().getDeviceHeight();
    }

    /**
     * 单例
     */
    static class Holder {
        /**
         * Created by class loading on the first getInstance call, so the single instance appears
         * lazily and its fields stay null until init.
         */
        static NativeLogic holder = new NativeLogic();
    }

    public static NativeLogic getInstance() {
        return Holder.holder;
    }

    /**
     * Completion handler for autoLogin, login and the login step after fastRegister. Success
     * stores the response and reports (1, message, display name) to RN without notifying
     * mUnionCallBack. Failure forwards the message to mUnionCallBack and reports (0, message).
     */
    private UnionCallBack<LoginResponse> loginResponseUnionCallBack = new UnionCallBack<LoginResponse>() {

        @Override
        public void onSuccess(LoginResponse response) {
            VariableStatusCache.getInstance().clearTempAccountInfo();
            mResultResponse = response;
            LogUtil.d("原生登录成功：" + response.getUserShowName());
            if (mRnLoginCallback != null && !mLoginCallbacked) {
                mLoginCallbacked = true;
                mRnLoginCallback.invoke(1,"登录成功",response.getUserShowName());
            }
            RNBridgeModule.resetFirstIn();
            UiUtil.hideProgressDialog(mReactActivity);
        }

        @Override
        public void onFailure(String msg) {
            mUnionCallBack.onFailure(msg);
            UiUtil.hideProgressDialog(mReactActivity);
            if (mRnLoginCallback != null && !mLoginCallbacked) {
                mLoginCallbacked = true;
                mRnLoginCallback.invoke(0,msg);
            }
        }
    };

    /**
     * 自动登录
     */
    public void autoLogin(Callback callback) {
        // The "cur" key yields the last account name, which then keys the stored password and
        // token; a non-empty token turns the request into an auto login.
        mRnLoginCallback = callback;
        mLoginCallbacked = false;
        String account = mUserDao.findPassword("cur");
        String password = mUserDao.findPassword(account);
        String token = mUserDao.findToken(account);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        userInfo.setAutoToken(token);
        userInfo.setIsFirstIn(UserInfo.FALSE);
        if (TextUtils.isEmpty(token)) {
            userInfo.setIsAuto(UserInfo.FALSE);
        } else {
            userInfo.setIsAuto(UserInfo.TRUE);
        }
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);
        UiUtil.showProgressDialog(mReactActivity);
        NewAccountManager.login(mReactActivity, userInfo, ReactConstants.LoginFromType.FROM_LOGIN, loginResponseUnionCallBack);
    }

    /**
     * 使用账号密码登录
     *
     * @param map
     */
    public void login(ReadableMap map, Callback callback) {
        UiUtil.showProgressDialog(mReactActivity);
        mRnLoginCallback = callback;
        mLoginCallbacked = false;
        String account = map.getString("account");
        String password = map.getString("password");
        String autoToken = "";
        // login decides first-in status here and caches it in mIsFirstIn for a later smsLogin.
        mIsFirstIn = LoginManager.isFirstIn(mReactActivity);
        String isFirstIn = mIsFirstIn ? UserInfo.TRUE : UserInfo.FALSE;

        // 传递是否是第一次进入的标识
        UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        userInfo.setIsFirstIn(isFirstIn);
        userInfo.setIsAuto(UserInfo.FALSE);
        // When RN sends this fixed masked string instead of a typed password, the stored password
        // replaces it and the stored token is attached. Auto mode is used only when a token exists
        // and no password is stored. For example, with both a token and a saved password this
        // stays a password login that also carries the token.
        if (password.equals("······")) {
            autoToken = mUserDao.findToken(account);
            String passwordDb = mUserDao.findPassword(account);
            userInfo.setPassword(passwordDb);
            if (!TextUtils.isEmpty(autoToken) && TextUtils.isEmpty(passwordDb)) {
                userInfo.setIsAuto(UserInfo.TRUE);
            }
        }
        userInfo.setAutoToken(autoToken);
        LogUtil.d("开始登录了..." + userInfo);
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_LOGIN);
        NewAccountManager.login(mReactActivity, userInfo, ReactConstants.LoginFromType.FROM_LOGIN, loginResponseUnionCallBack);

    }

    //登录成功 回调登录结果
    private void handlerLoginSuc(boolean showLoginView) {
        // Hands the stored response to the SDK listener; nothing happens when no login has
        // succeeded yet or init found no listener. showLoginView is not read.
        if (mResultResponse != null) {
            if (mUnionCallBack != null) {
                mUnionCallBack.onSuccess(mResultResponse);
            }
        }
    }

    /**
     * 绑定手机号
     *
     * @param map
     */
    public void bindTel(ReadableMap map, final Callback callback) {
        UiUtil.showProgressDialog(mReactActivity);

        String phone = map.getString("tel_num");
        String account = map.getString("account");
        String verify_code = map.getString("verify_code");
        LogUtil.d("RN调原生的绑定手机：" + "phone" + phone + ",account:" + account);
        // Takes the token from the last successful login; after the progress dialog closes, RN
        // gets 1 or (0, message).
        NewAccountManager.bindTel(account, phone, verify_code, mResultResponse.getAutoLoginToken(), new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                UiUtil.hideProgressDialog(mReactActivity);
                callback.invoke(1);
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mReactActivity);
                callback.invoke(0,msg);
            }
        });
    }

    /**
     * Reports 1 on success or (0, message) on failure; unlike bindTel, no progress dialog is
     * shown.
     */
    public void sendMsg(ReadableMap map, final Callback callback) {
        String phone = map.getString("tel_num");
        String type = map.getString("type");
        LogUtil.i("发送验证码... " + "phone" + phone + ",type:" + type);
        NewAccountManager.requestVerifyCode(phone, type, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                callback.invoke(1);
            }

            @Override
            public void onFailure(String msg) {
                callback.invoke(0,msg);
            }
        });
    }

    // 是否绑定手机
    public void askBindPhone(ReadableMap readableMap, final Callback callback) {
        String account = readableMap.getString("account");
        LogUtil.d("native : askBindPhone,account->" + account);
        // An already bound account gets 1 and the login result is not delivered here. An unbound
        // account or a failed check gets 0, and the stored response goes to the SDK listener at
        // once.
        NewAccountManager.checkBindTel(account, mResultResponse.getAutoLoginToken(), new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                LogUtil.d("askBindPhone : aBoolean-> " + aBoolean);
                if (aBoolean) {
                    callback.invoke(1);
                } else {
                    callback.invoke(0);
                    handlerLoginSuc(false);
                }
            }

            @Override
            public void onFailure(String msg) {
                callback.invoke(0);
                handlerLoginSuc(false);
            }
        });
    }

    public void forgetPsd(ReadableMap readableMap, final Callback callback) {
        String tel_num = readableMap.getString("tel_num");
        String union_password = readableMap.getString("union_password");
        String verify_code = readableMap.getString("verify_code");
        LogUtil.d("forgetPsd:" + tel_num);
        // callback is null-checked here, unlike most other RN entry points.
        NewAccountManager.forgetPassword(tel_num, union_password, verify_code, new UnionCallBack() {
            @Override
            public void onSuccess(Object result) {
                if(callback != null)
                    callback.invoke(1);
            }

            @Override
            public void onFailure(String msg) {
                if(callback != null)
                    callback.invoke(0,msg);
            }
        });
    }


    public void smsLogin(ReadableMap map,final Callback callback) {
        String phone = map.getString("phone");
        String authCode = map.getString("code");
        // Captured now from the last login call, not recomputed by this path.
        String isFirstIn = mIsFirstIn ? UserInfo.TRUE : UserInfo.FALSE;

        // If the phone has no account yet, registration or login runs at once. If it has one, a
        // prompt lets the user continue with the same call or cancel with -1000. When the check
        // itself fails only a toast appears, and callback is never invoked.
        NewAccountManager.verifyPhoneDuplicate(phone, new UnionCallBack<Boolean>() {
            @Override
            public void onSuccess(Boolean isDuplicate) {
                if (!isDuplicate) {
                    toRegisterByVerifyCode(phone,authCode,isFirstIn,callback);
                } else {
                    //弹出弹框
                    UiUtil.hideProgressDialog(mReactActivity);
                    AccountDupDialog.showAccountDupDialog(mReactActivity, phone, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows the progress dialog again, since it was hidden before the
                            // duplicate prompt appeared.
                            UiUtil.showProgressDialog(mReactActivity);
                            toRegisterByVerifyCode(phone,authCode,isFirstIn,callback);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //取消到登录页面
                            callback.invoke(-1000);
                        }
                    });
                }
            }

            @Override
            public void onFailure(String msg) {
                UiUtil.hideProgressDialog(mReactActivity);
                UiUtil.showShortToastOnUiThread(mReactActivity, msg);
            }
        });
    }

    final void toRegisterByVerifyCode(String account,String password,String isFirstIn,final Callback callback) {
        // Success reports (1, message, name) to RN and notifies UnionSDK.sLoginInnerCallback
        // directly; mResultResponse is not updated on this path. The account is then saved with an
        // empty password plus the new token. Failure reports (-1, message).
        NewAccountManager.registerOrLoginByTelAndVerifyCode(account, password, isFirstIn, new UnionCallBack<LoginResponse>() {
            @Override
            public void onSuccess(LoginResponse loginResponse) {
                UiUtil.hideProgressDialog(mReactActivity);
                LogUtil.d("UnionSDK login onSuccess");
                if (callback != null) {
                    callback.invoke(1,"登录成功",loginResponse.getUserShowName());
                }
                RNBridgeModule.resetFirstIn();
                LoginManager manager = LoginManager.getInstance();
                // LoginManager gets the current activity before the SDK listener runs.
                manager.setActivity(mReactActivity);
                UnionSDK.sLoginInnerCallback.onSuccess(loginResponse);
                LoginManager.saveAccount(mReactActivity, loginResponse.getUnionUserAccount()
                        , "", loginResponse.getAutoLoginToken());
            }

            @Override
            public void onFailure(String msg) {
                if(callback != null){
                    callback.invoke(-1,msg);
                }
                UiUtil.hideProgressDialog(mReactActivity);
            }
        });
    }

    /**
     * 快速注册
     */
    public void fastRegister(ReadableMap map, final Callback callback) {

        mLoginCallbacked = false;//每次只回调一次，如果短时间内多次注册只处理最后一次注册的回调
        mRnLoginCallback = callback;
        UiUtil.showProgressDialog(mReactActivity);
        String account = map.getString("account");
        String password = map.getString("password");
        LogUtil.d("fastRegister:" + "account=" + account);


        // Final so the register callback can reuse the same credentials for the follow-up login.
        final UserInfo userInfo = new UserInfo();
        userInfo.setUserAccount(account);
        userInfo.setPassword(password);
        userInfo.setPageTag(UserInfo.IS_FROM_PAGE_REGISTER);
        userInfo.setIsFirstIn(UserInfo.TRUE);
        userInfo.setIsAuto(UserInfo.FALSE);
        userInfo.setAutoToken("");
        // Register success takes a screenshot of the register screen, sends a register analytics
        // event and starts a normal login whose result reaches RN through
        // loginResponseUnionCallBack. Register failure only shows a toast, and the RN callback is
        // left uninvoked.
        NewAccountManager.register(userInfo.getUserAccount(),
                userInfo.getPassword(), UserInfo.TRUE, UserInfo.TRUE,
                new UnionCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        if (mRegisterScreenLogic != null) {
                            mRegisterScreenLogic.screenshot();
                        }
                        AnalysisManager.newInstance().register();
                        NewAccountManager.login(mReactActivity,
                                userInfo, ReactConstants.LoginFromType.FROM_LOGIN, loginResponseUnionCallBack);
                    }

                    @Override
                    public void onFailure(String msg) {
                        UiUtil.hideProgressDialog(mReactActivity);
                        showFailView(msg);
                    }
                });
    }

    private void showFailView(String msg) {
        UiUtil.showLongToast(mReactActivity, msg);
    }

    /**
     * 注册页获取username和pwd
     *
     * @param callback
     */
    public void getRegisterInfo(Callback callback) {
        LogUtil.d("getRegisterInfo");
        mRegisterScreenLogic.getRegisterInfo(callback);
    }

    /**
     * 获取二维码
     */
    public void getQrCode(Callback callback) {
        LogUtil.d("获取二维码");
        mRegisterScreenLogic.getQrCode(callback);
    }


    public void outLoginSuccess() {
        // Passes the stored response as is, even when no login has succeeded and it is still null.
        if (mUnionCallBack != null) {
            mUnionCallBack.onSuccess(mResultResponse);
        }
    }

    public void screenPage(boolean show) {
        // true starts the register helper's screenshot observer; false calls destroy on the
        // helper.
        if (show) {
            mRegisterScreenLogic.registerSnapShotObsever();
        } else {
            mRegisterScreenLogic.destroy();
        }
    }

    /**
     * 显示账号列表
     */
    public void showAccountDialogMainThread(final Callback callback, String currentAccount) {
        // Stored before posting so the UI-thread run sees it; the popup itself is built on the UI
        // thread.
        this.currentAccount = currentAccount;
        mReactActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAccountDialog(callback);
            }
        });

    }

    /**
     * Works as a toggle: an open list is dismissed and nothing else happens. Otherwise saved
     * accounts are loaded with findAllByTimeOrder. The callback receives 0 and the position for a
     * picked row, and 1 or 2 with the position and account after a delete that closes the list. It
     * receives -1 and 0 when the list is dismissed any other way.
     */
    public void showAccountDialog(final Callback callback) {
        final UserDao userDao = UserDao.getInstance(mReactActivity);
        LogUtil.d("showAccountDialog 当前线程：" + Thread.currentThread().getName());
        final List<UserInfo> userInfos = userDao.findAllByTimeOrder();
        this.accountDialogCallback = callback;
        // The stored callback is replaced before this check. The closing popup's dismiss listener
        // still reports -1 to the callback it captured, because callbacked is still false.
        if (popupWindow != null && isPopupWindowShow) {
            popupWindow.dismiss();
            isPopupWindowShow = false;
            return;
        }
        // Each new popup starts with no result sent, so closing it without a choice reports -1.
        callbacked = false;

        LayoutInflater inflater = mReactActivity.getLayoutInflater();
        View view = inflater.inflate(R.layout.darkhorse_lv_account, null);
        ListView accountLv = (ListView) view.findViewById(R.id.darkhorse_lv_account);
        accountLv.setVerticalScrollBarEnabled(false);
        accountAdapter = new AccountAdapter(mReactActivity, userInfos);
        accountLv.setAdapter(accountAdapter);
        // The row's delete control asks for confirmation first; only after that is the account
        // removed from the DB and one of three outcomes applied.
        accountAdapter.setOnItemClickListener(new AccountAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                showSureDialog(position, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfo deleteUserInfo = userInfos.get(position);
                        String deleteUserAccount = deleteUserInfo.getUserAccount();
                        userDao.delete(userInfos.get(position).getUserAccount());
                        // 如果删除正在显示账号
                        if (deleteUserInfo.getUserAccount().equals(currentAccount)) {
                            callback.invoke(2, position, deleteUserAccount);
                            callbacked = true;
                            popupWindow.dismiss();
                        } else {
                            if (userInfos.size() == 1) {
                                callback.invoke(1, position, deleteUserAccount);
                                callbacked = true;
                                popupWindow.dismiss();
                            } else {
                                // The shared list is trimmed here while the popup stays open;
                                // the "cur" update below drops the deleted entry itself.
                                userInfos.remove(position);// 删除账号前移除数据
                                accountAdapter.notifyDataSetChanged();
                                // Shrinks the popup only while one to three rows remain and it is
                                // still showing, using the same formula as at creation. For
                                // example, going from four rows to three sets the height to three
                                // row heights of 45dp plus 6 px.
                                if (userInfos.size() < 4 && (userInfos.size() > 0) && popupWindow != null && popupWindow.isShowing()) {
                                    double times;
                                    if (userInfos.size() < 4) {
                                        times = userInfos.size();
                                    } else {
                                        times = 3.5;
                                    }
                                    popupWindow.update(DimensionUtil.dip2px(304, mReactActivity),
                                            (int) (DimensionUtil.dip2px(45, mReactActivity) * times + 2.0 * times));
                                }
                            }
                        }


                        // Separately from the popup, if the deleted account was the DB's "cur"
                        // account, "cur" is cleared and then set to the first remaining entry, so
                        // the next autoLogin reads that account.
                        String curAccount = userDao.findPassword("cur");// 获取当前账号
                        if (deleteUserInfo.getUserAccount().equals(curAccount)) {//如果删除的当前账号
                            // 更新数据库
                            userDao.update("cur", "");
                            userInfos.remove(deleteUserInfo);
                            // 如果删除正在现实的账号，现实数据库中账号列表里第一个账号
                            if (userInfos.size() > 0) {
                                userDao.update("cur", userInfos.get(0).getUserAccount());
                            }
                        }
                    }
                });
            }
        });
        // Picking a row reports 0 and its position; callbacked is set before dismiss so the
        // dismiss listener does not also report -1.
        accountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                callback.invoke(0, position);
                callbacked = true;
                popupWindow.dismiss();
            }
        });

        // Up to three accounts, every row is shown; beyond that the height is 3.5 rows. Each row
        // is 45dp plus 2 px. For example, 2 accounts give twice the 45dp height plus 4 px, 6
        // accounts give 3.5 times it plus 7 px, and no accounts give height 0.
        double times;
        if (userInfos.size() < 4) {
            times = userInfos.size();
        } else {
            times = 3.5;
        }
        popupWindow = new PopupWindow(view, DimensionUtil.dip2px(304, mReactActivity),
                (int) (DimensionUtil.dip2px(45, mReactActivity) * times + 2.0 * times));
        // The BitmapDrawable set after this replaces the ColorDrawable. A background together with
        // the outside-touchable and focusable settings lets a tap outside close the popup, which
        // then runs the dismiss listener.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);

        // The decor view's on-screen x becomes the popup's x offset.
        View llView = mReactActivity.getWindow().getDecorView();

        int[] location = new int[2];
        llView.getLocationOnScreen(location);

        // Portrait takes the larger candidate and landscape the smaller, so the offset is half the
        // current screen height minus 31dp in whichever orientation init measured. For example,
        // stored 1080x1920 gives 960 px minus 31dp in portrait and 540 px minus 31dp in landscape.
        int portraitY = screenHeight / 2 - DimensionUtil.dip2px(31, mReactActivity);
        int landscapeY = screenWidth / 2 - DimensionUtil.dip2px(31, mReactActivity);
        LogUtil.d("屏幕宽度：" + screenWidth + ",屏幕高度：" + screenHeight + ",portraitY：" + portraitY + ",landscapeY：" + landscapeY);
        int reallyY;
        if (DeviceInfo.isScreenOriatationPortrait(mReactActivity)) {
            if (portraitY > landscapeY) {
                reallyY = portraitY;
            } else {
                reallyY = landscapeY;
            }
        } else {
            if (portraitY > landscapeY) {
                reallyY = landscapeY;
            } else {
                reallyY = portraitY;
            }
        }
        // The offset is measured from the top of the decor view, and the popup is centred
        // horizontally.
        popupWindow.showAtLocation(llView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, location[0], reallyY);
        isPopupWindowShow = true;
        // Runs on every dismissal, including the toggle close and the one from rotation.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!callbacked) { //表当前手点击后面区域，隐藏了popupWindow
                    callback.invoke(-1, 0);
                }
                isPopupWindowShow = false;
            }
        });
    }

    /**
     * Shared by the popup listeners and onConfigurationChanged. true means a result was already
     * sent or the dismissal is internal, so the dismiss listener stays silent.
     */
    boolean callbacked = false;

    /**
     * An open list is closed silently and rebuilt after 300 ms with the saved callback, so its
     * size and offset are recomputed for the new orientation. Without an open list nothing
     * happens.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.d("showAccountDialog 当前线程：" + Thread.currentThread().getName());
        if (popupWindow == null || !popupWindow.isShowing() || mReactActivity.getWindow().getDecorView() == null) {
            return;
        }
        // Set before dismiss so RN does not receive -1 because of the rotation.
        callbacked = true;
        popupWindow.dismiss();
        // Cleared so the delayed showAccountDialog builds a new popup instead of treating the call
        // as a close toggle.
        isPopupWindowShow = false;
        mReactActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                showAccountDialog(accountDialogCallback);
            }
        }, 300);
    }

    // account list dialog delete account button click listener
    private void showSureDialog(final int position, final View.OnClickListener onClickListener) {
        // Re-queries the DB to name the account at position, so the prompt relies on this query's
        // order matching the adapter's list.
        final List<UserInfo> userInfos = UserDao.getInstance(mReactActivity).findAllByTimeOrder();
        final Dialog dialog = new Dialog(mReactActivity, R.style.sure_dialog);
        dialog.setContentView(R.layout.darkhorse_sure_dialog);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        RelativeLayout rlSureRoot = (RelativeLayout) dialog.findViewById(R.id.drakhorse_sure_root);
        TextView tvSure = (TextView) dialog.findViewById(R.id.drakhorse_tv_sure);
        TextView tvCancle = (TextView) dialog.findViewById(R.id.drakhorse_tv_cancle);
        TextView tvContent = (TextView) dialog.findViewById(R.id.drakhorse_content);
        tvContent.setText("确定要删除帐号" + userInfos.get(position).getUserAccount());
        // 适配横屏下的弹框大小
        if (mReactActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Only portrait fixes the root at 265dp wide; in landscape the layout's own width is
            // kept.
            ViewGroup.LayoutParams params = rlSureRoot.getLayoutParams();
            params.width = DimensionUtil.dip2px(265, mReactActivity);
            rlSureRoot.setLayoutParams(params);
        }

        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onClickListener.onClick(v);
                // 先执行删除逻辑，后发送统计事件
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_yes", mReactActivity));
            }
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only records the event: no result goes to RN and the list stays open.
                ObserverManager.getInstance().notifyObservers(new EventMessage("sdk_second_accountlogin_account_list_delete_no", mReactActivity));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
