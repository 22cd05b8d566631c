// Stand-in for the SDK's servers (accounts, pay, skin and notice, user centre): one in-memory HTTP
// server on the JDK's com.sun.net.httpserver. Accounts are AccountService's routes; the rest are here.
package com.velvonex.stub.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SdkServer {

    public interface Route {
        Object handle(Map<String, String> form) throws Refusal;
    }

    public static class Refusal extends Exception {
        public Refusal(String msg) {
            super(msg);
        }
    }

    public static final String DEFAULT_APP_KEY = "demo_app_key_0001";

    private final String mAppKey;
    private final Gson mGson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> mRoutes = new ConcurrentHashMap<>();
    /** order_sn -> pay_status (0 unpaid, 1 paid) */
    private final Map<String, Integer> mOrders = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> mNotices = new ArrayList<>();
    private final AtomicLong mOrderSeq = new AtomicLong();
    private volatile byte[] mSkinZip;
    private volatile String mSkinMd5;
    private HttpServer mServer;
    private ExecutorService mExecutor;

    public SdkServer(String appKey) {
        mAppKey = appKey;
        route("/v1/rn/find", this::findSkin);
        route("/v1/PackCenterSDK/getEventNotice", form -> notices());
        route("/v1/PayNew/order", this::newOrder);
        route("/v1/PayNew/queryOrderPayStatus", this::queryOrder);
        route("/v1/userCenter/antiAddictionForPay", this::antiAddiction);
        route("/v1/userCenter/getFloatingTabInfo", form -> tabs());
    }

    public int start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::serve);
        mExecutor = Executors.newCachedThreadPool();
        mServer.setExecutor(mExecutor);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mExecutor.shutdownNow();
            mServer = null;
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void route(String path, Route route) {
        mRoutes.put(path, route);
    }

    /**
     * Publishes a skin: /v1/rn/find answers it from now on and /skin/bundle.zip serves the zip.
     */
    public void publishSkin(byte[] zip) {
        mSkinMd5 = md5Hex(zip);
        mSkinZip = zip;
    }

    public void publishNotice(String title, String text) {
        synchronized (mNotices) {
            Map<String, Object> notice = new LinkedHashMap<>();
            notice.put("id", mNotices.size() + 1);
            notice.put("title", title);
            notice.put("text", text);
            mNotices.add(notice);
        }
    }

    /**
     * What the channel's payment notification would do: the order is paid from now on.
     */
    public void markPaid(String orderSn) {
        mOrders.replace(orderSn, 1);
    }

    // ---- routes ----

    private Object findSkin(Map<String, String> form) {
        if (mSkinZip == null) {
            return new ArrayList<>();
        }
        Map<String, Object> bundle = new LinkedHashMap<>();
        bundle.put("resource_url", aesEncrypt(baseUrl() + "/skin/bundle.zip"));
        bundle.put("md5", mSkinMd5);
        bundle.put("game_id", form.get("game_id"));
        bundle.put("engine_version", form.get("engine_version"));
        bundle.put("app_version", form.get("app_version"));
        bundle.put("sdk_version", form.get("sdk_version"));
        bundle.put("status", 1);
        return bundle;
    }

    private Object notices() {
        synchronized (mNotices) {
            return new ArrayList<>(mNotices);
        }
    }

    private Object newOrder(Map<String, String> form) throws Refusal {
        String amount = form.get("product_amount");
        String charge = form.get("total_charge");
        if (!isNumber(amount) || !isNumber(charge)) {
            throw new Refusal("订单参数错误");
        }
        String orderSn = "UO" + System.currentTimeMillis() + mOrderSeq.incrementAndGet();
        mOrders.put(orderSn, 0);
        int payType = isNumber(form.get("pay_type")) ? (int) Double.parseDouble(form.get("pay_type")) : 1;

        Map<String, String> alipay = new TreeMap<>();
        alipay.put("out_trade_no", orderSn);
        alipay.put("subject", nonNull(form.get("product_name")));
        alipay.put("body", nonNull(form.get("product_desc")));
        alipay.put("total_fee", charge);
        // Neither the constructor nor AccountService.register routes /pay/notify, so a request
        // there gets the 404 answer; an order's pay_status only becomes 1 through markPaid.
        alipay.put("notify_url", baseUrl() + "/pay/notify");
        String alipayInfo = join(alipay) + "&sign_type=\"MD5\"&sign=\"" + sign(alipay) + "\"";

        Map<String, String> wx = new TreeMap<>();
        // appid and partnerid are the same fixed demo values for every app key and order; only
        // prepayid, noncestr, timestamp and sign change.
        wx.put("appid", "wx_demo_app_0001");
        wx.put("partnerid", "1900000001");
        wx.put("prepayid", "wx" + orderSn);
        wx.put("package", "Sign=WXPay");
        wx.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        wx.put("sign", sign(wx));

        Map<String, Object> h5 = new LinkedHashMap<>();
        h5.put("url", baseUrl() + "/h5pay?order_sn=" + orderSn);

        Map<String, Object> content = new LinkedHashMap<>();
        content.put("union_order_sn", orderSn);
        content.put("pay_type", payType);
        content.put("alipay_info", alipayInfo);
        content.put("h5_pay_info", h5);
        content.put("wx_pay_info", wx);
        return content;
    }

    private Object queryOrder(Map<String, String> form) throws Refusal {
        String orderSn = form.get("order_sn");
        Integer status = orderSn == null ? null : mOrders.get(orderSn);
        if (status == null) {
            throw new Refusal("订单不存在");
        }
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("order_sn", orderSn);
        content.put("pay_status", status);
        return content;
    }

    private Object antiAddiction(Map<String, String> form) {
        // can_pay is 1 for any non-empty union_user_account, which is never looked up among
        // AccountService's accounts, and nothing else in the form is checked.
        boolean loggedIn = !nonNull(form.get("union_user_account")).isEmpty();
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("can_pay", loggedIn ? 1 : 0);
        content.put("msg", loggedIn ? "" : "请先登录");
        return content;
    }

    private Object tabs() {
        int notices;
        synchronized (mNotices) {
            notices = mNotices.size();
        }
        List<Map<String, Object>> tabs = new ArrayList<>();
        tabs.add(tab("account", "账号", 0));
        tabs.add(tab("news", "公告", notices));
        tabs.add(tab("service", "客服", 0));
        return tabs;
    }

    private Map<String, Object> tab(String name, String text, int point) {
        Map<String, Object> tab = new LinkedHashMap<>();
        tab.put("image_name", "usercenter_button_" + name);
        tab.put("text", text);
        tab.put("url", baseUrl() + "/uc/" + name + ".html");
        tab.put("event", "uc_" + name);
        tab.put("tab_point", point);
        return tab;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && servePage(exchange, path)) {
                return;
            }
            Route route = mRoutes.get(path);
            if (route == null) {
                send(exchange, 404, "application/json", answer(0, "not found", null));
                return;
            }
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String body;
            try {
                checkSign(form);
                body = answer(1, "success", route.handle(form));
            } catch (Refusal refusal) {
                body = answer(0, refusal.getMessage(), null);
            }
            send(exchange, 200, "application/json", body);
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json", answer(0, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private boolean servePage(HttpExchange exchange, String path) throws IOException {
        if ("/skin/bundle.zip".equals(path)) {
            byte[] zip = mSkinZip;
            if (zip == null) {
                send(exchange, 404, "text/plain", "no skin");
            } else {
                sendBytes(exchange, 200, "application/zip", zip);
            }
            return true;
        }
        if (path.startsWith("/uc/") && path.endsWith(".html")) {
            String name = escape(path.substring(4, path.length() - 5));
            send(exchange, 200, "text/html; charset=utf-8", page("用户中心 " + name, "<p id=\"tab\">" + name + "</p>"));
            return true;
        }
        if ("/h5pay".equals(path)) {
            String orderSn = nonNull(parseForm(exchange.getRequestURI().getRawQuery()).get("order_sn"));
            Integer status = mOrders.get(orderSn);
            String state = status == null ? "订单不存在" : status == 1 ? "已支付" : "待支付";
            send(exchange, 200, "text/html; charset=utf-8",
                    page("微信支付", "<p id=\"order\">" + escape(orderSn) + "</p><p id=\"status\">" + state + "</p>"));
            return true;
        }
        return false;
    }

    private void checkSign(Map<String, String> form) throws Refusal {
        String sign = form.get("sign");
        if (sign == null) {
            throw new Refusal("签名错误");
        }
        Map<String, String> signed = new TreeMap<>(form);
        signed.remove("sign");
        signed.remove("extra_data");
        if (!sign.equalsIgnoreCase(sign(signed))) {
            throw new Refusal("签名错误");
        }
    }

    private String answer(int ret, String msg, Object content) {
        JsonObject json = new JsonObject();
        json.addProperty("ret", ret);
        json.addProperty("msg", msg);
        if (ret == 1) {
            json.add("content", mGson.toJsonTree(content));
        }
        return mGson.toJson(json);
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        sendBytes(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void sendBytes(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new TreeMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---- sign and crypto (as ServiceInfo.getSign and EncryptUtil.aesDecrypt) ----

    /** md5 of the sorted "k=v" pairs joined with '&', followed by the app key. */
    private String sign(Map<String, String> sorted) {
        return md5Hex((join(sorted) + mAppKey).getBytes(StandardCharsets.UTF_8));
    }

    private static String join(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(sorted).entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /** AES/ECB/PKCS5Padding, key = first 16 characters of md5(appKey), Base64. */
    private String aesEncrypt(String text) {
        try {
            byte[] key = md5Hex(mAppKey.getBytes(StandardCharsets.UTF_8)).substring(0, 16).getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isNumber(String value) {
        try {
            return value != null && !Double.isNaN(Double.parseDouble(value));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * args: [port (default 8085)] [app key (default the manifest's JH_APPKEY, demo_app_key_0001)]
     */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
        SdkServer server = new SdkServer(args.length > 1 ? args[1] : DEFAULT_APP_KEY);
        AccountService.register(server);
        server.start(port);
        System.out.println("SdkServer listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
