/*
 * Holds the fixed endpoint addresses the client calls, grouped under the Chinese headings as
 * login, payment, account pages, analytics, support and shared SDK endpoints. Most endpoints are
 * built by appending a path to one of the base constants, so changing a base moves every endpoint
 * concatenated from it, but not those built on another base holding the same value. All are
 * compile-time constants, so Java inlines them into the classes that read them, and those classes
 * must be recompiled after a change.
 */
package com.velvonex.core.common.constants;

public class Url {

    //通用

    public static final String OAUTH_BASE_URL = "https://authorize.playhub.example/v1";
    /**
     * Holds the same value as OAUTH_BASE_URL; the login endpoints below are built on this one, the
     * account-page and SDK endpoints on the other, so editing only one of them splits the two
     * groups onto different hosts.
     */
    public static final String OAUTH_BASE_URL_HTTPS = "https://authorize.playhub.example/v1";
    /**
     * Despite the name, this holds the same https address as the other two bases; no endpoint in
     * this class is built from it.
     */
    public static final String OAUTH_BASE_URL_HTTP_V1 = "https://authorize.playhub.example/v1";
    /**
     * Only PAY_BASE_URL_HTTPS is used to build the payment endpoints below, so changing this one
     * alone moves none of them.
     */
    public static final String PAY_BASE_URL = "https://payments.playhub.example/v1";
    /**
     * Every payment and order-status endpoint below is built on this base.
     */
    public static final String PAY_BASE_URL_HTTPS = "https://payments.playhub.example/v1";


    //登录
    public final static String OAUTH_NEW_LOGIN_URL = OAUTH_BASE_URL_HTTPS + "/OauthNew/clientAuthorize";
    /**
     * This path sits under /OauthNew, unlike GET_REGISTER_INFO_URL further down, which appends
     * /randomAccountPw directly to the base, so the two constants name different addresses.
     */
    public final static String OAUTH_RANDOM_ACCOUNT_PSD = OAUTH_BASE_URL_HTTPS + "/OauthNew/randomAccountPw";
    //检查bundle
    public final static String OAUTH_CHECK_BUNDLE = OAUTH_BASE_URL + "/rn/find";
    /**
     * Built on OAUTH_BASE_URL rather than the _HTTPS base used by its neighbours; both hold the
     * same value, so the address only diverges if one base is edited.
     */
    public final static String OAUTH_GET_QR_CODE_URL = OAUTH_BASE_URL + "/OauthNew/getAndroidDownloadQrCode";
    //验证手机号是否已存在
    public static final String OAUTH_VERIFY_PHONE_URL = OAUTH_BASE_URL + "/OauthNew/askWeatherShowUserExisted";
    //注册或登录(使用手机号和短信验证码)
    public final static String OAUTH_LOGIN_SMS_NEW_URL = OAUTH_BASE_URL_HTTPS + "/OauthNew/registerOrLoginByTelAndVerifyCode";
    //获取短信验证码
    public final static String OAUTH_GET_VERIFY_CODE = OAUTH_BASE_URL_HTTPS + "/OauthNew/verifyCode";
    //绑定手机号
    public final static String OAUTH_BIND_TEL = OAUTH_BASE_URL_HTTPS + "/OauthNew/bindTel";
    //判断是否需要展示绑定手机号页面
    public final static String OAUTH_CHECK_BIND_TEL = OAUTH_BASE_URL_HTTPS + "/OauthNew/askWeatherShowBindTel";
    //注册
    public static final String OAUTH_REGISTER = OAUTH_BASE_URL_HTTPS + "/OauthNew/register";
    //通过用户名和密码注册
    public static final String OAUTH_REGIST_BY_PASSWORD = OAUTH_BASE_URL_HTTPS + "/OauthNew/registerByPassword";
    //注册或登录(通过验证码)
    public static final String OAUTH_REGIST_LOGIN_VERIFY_CODE = OAUTH_BASE_URL_HTTPS + "/OauthNew/registerOrLoginByVerifyCode";
    //忘记密码(新)
    public final static String OAUTH_FORGET_PASSWORD = OAUTH_BASE_URL_HTTPS + "/OauthNew/forgetPassword";


    //支付部分 开始
    public static final String REQUEST_ORDER = PAY_BASE_URL_HTTPS + "/order";
    //获取订单 新接口
    public static final String REQUEST_ORDER_NEW = PAY_BASE_URL_HTTPS + "/PayNew/order";
    //支付页面UI
    public static final String SHOW_PAY_UI = PAY_BASE_URL_HTTPS + "/android/paymentUI";
    //支付结果轮询地址
    public  static final String QUERY_ORDER_PAY_STATUS_URL = PAY_BASE_URL_HTTPS + "/PayNew/queryOrderPayStatus";
    //支付部分 结束


    //本地客户端与账户交互的页面 开始
    //随机获取账号密码
    public static final String GET_REGISTER_INFO_URL = OAUTH_BASE_URL + "/randomAccountPw";
    //获取浮窗信息
    public static final String GET_FLOATING_TAB_INFO = OAUTH_BASE_URL + "/userCenter/getFloatingTabInfo";
    //防沉迷验证（支付前）
    public static final String ANTI_ADDICTION_FOR_PAY = OAUTH_BASE_URL + "/userCenter/antiAddictionForPay";
    //注册账号（新）
    public static final String REGISTER_URL = OAUTH_BASE_URL + "/register";
    //验证码请求
    public static final String REQUEST_SMS_CODE_URL = OAUTH_BASE_URL + "/verifyCode";
    //验证码校验
    public static final String CHECK_SMS_CODE_URL = OAUTH_BASE_URL + "/?";
    //登录（新）
    public static final String LOGIN_URL = OAUTH_BASE_URL + "/authorize";
    //帐号绑定手机（新）
    public static final String BIND_TEL_URL = OAUTH_BASE_URL + "/bindTel";
    //检测是否可以绑定手机
    public static final String CHECK_BIND_TEL_URL = OAUTH_BASE_URL + "/checkTelBind";
    //重置密码（新）
    public static final String RESET_PASSWORD_URL = OAUTH_BASE_URL + "/resetPassword";
    //忘记密码（新）
    public final static String FORGET_PASSWORD_URL = OAUTH_BASE_URL + "/forgetPassword";
    //激活码验证
    public static final String ACTIVATE_URL = OAUTH_BASE_URL + "/activeAccept";
    //A/B测试
    public static final String AB_TEST = OAUTH_BASE_URL + "/abtest";
    //账户中心
    public static final String ACCOUNT_CENTER = OAUTH_BASE_URL + "/userCenterUI";
    //本地客户端与账户交互的页面 结束


    public final static String DATA_ANALYSIS_URL = "https://data.playhub.example/v1/getClickData";


    /**
     * This and the analytics and support-page addresses that follow are absolute and not derived
     * from any base, so they must be edited on their own; unlike the bases, this one ends with a
     * slash.
     */
    public static final String KEFU = "https://kefu.playhub.example/";
    public static final String ANALYSIS_REPORT = "https://analytics.statshub.example/api/analysisReport";


    //通用SDK链接 //开始
    //用户中心客服连接
    public static final String SERVICE_UI = "https://static.playhub.example/android/customServiceUI.html";
    //退出推广图接口
    public final static String GET_EXIT_PUSH = OAUTH_BASE_URL + "/PackCenterSDK/getExitPush";
    //活动接口
    public final static String GET_NOTICE_INFO = OAUTH_BASE_URL + "/PackCenterSDK/getEventNotice";
    //通用SDK链接 //结束

}
