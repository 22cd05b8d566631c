/*
 * Stand-in for the account server (the /v1/OauthNew/... sign-in service and /v1/resetPassword): accounts,
 * random accounts, SMS codes, phone binding and the download QR code, all held in memory by this process.
 * The SMS gateway is stood in for by lastCode(phone): the code a phone was last sent is the code checked.
 */
package com.velvonex.stub.server;

import com.velvonex.core.common.constants.Url;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class AccountService {
    /** phone -> code last sent to it */
    private static final Map<String, String> sSentCodes = new ConcurrentHashMap<>();

    private static class Account {
        String id;
        String account;
        String password;
        String token;
        String tel = "";
    }

    /** account name -> account */
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Random mRandom = new Random();
    private int mNextId = 10001;

    public static void register(SdkServer server) {
        AccountService service = new AccountService();
        server.route(path(Url.OAUTH_NEW_LOGIN_URL), service::login);
        server.route(path(Url.OAUTH_RANDOM_ACCOUNT_PSD), service::randomAccount);
        server.route(path(Url.OAUTH_GET_QR_CODE_URL), service::qrCode);
        server.route(path(Url.OAUTH_VERIFY_PHONE_URL), service::phoneExisted);
        server.route(path(Url.OAUTH_LOGIN_SMS_NEW_URL), service::loginByTel);
        server.route(path(Url.OAUTH_REGIST_LOGIN_VERIFY_CODE), service::loginByTel);
        server.route(path(Url.OAUTH_GET_VERIFY_CODE), service::sendCode);
        server.route(path(Url.OAUTH_BIND_TEL), service::bindTel);
        server.route(path(Url.OAUTH_CHECK_BIND_TEL), service::needBindTel);
        server.route(path(Url.OAUTH_REGISTER), form -> service.registerAccount(form).account);
        server.route(path(Url.OAUTH_REGIST_BY_PASSWORD), form -> loginContent(service.registerAccount(form)));
        server.route(path(Url.OAUTH_FORGET_PASSWORD), service::forgetPassword);
        server.route(path(Url.RESET_PASSWORD_URL), service::resetPassword);
    }

    /** The code last sent to phone, or null when none was sent. */
    public static String lastCode(String phone) {
        return sSentCodes.get(phone);
    }

    private static String path(String url) {
        return URI.create(url).getPath();
    }

    private static String value(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, Object> loginContent(Account a) {
        Map<String, Object> content = new HashMap<>();
        content.put("union_user_id", a.id);
        content.put("union_user_account", a.account);
        content.put("user_show_name", a.tel.isEmpty() ? a.account : a.tel);
        content.put("auto_login_token", a.token);
        content.put("tel", a.tel);
        return content;
    }

    private Account newAccount(String name, String password, String tel) {
        Account a = new Account();
        a.id = String.valueOf(mNextId++);
        a.account = name;
        a.password = password;
        a.token = UUID.randomUUID().toString().replace("-", "");
        a.tel = tel;
        mAccounts.put(name, a);
        return a;
    }

    private Account findByTel(String tel) {
        for (Account a : mAccounts.values()) {
            if (!tel.isEmpty() && tel.equals(a.tel)) {
                return a;
            }
        }
        return null;
    }

    private Account findByToken(Map<String, String> form) throws SdkServer.Refusal {
        Account a = mAccounts.get(value(form, "union_user_account"));
        if (a == null || !a.token.equals(value(form, "auto_login_token"))) {
            throw new SdkServer.Refusal("登录已失效，请重新登录");
        }
        return a;
    }

    private static void checkCode(String phone, String code) throws SdkServer.Refusal {
        if (code.isEmpty() || !code.equals(sSentCodes.get(phone))) {
            throw new SdkServer.Refusal("验证码错误");
        }
    }

    private String randomName() {
        String name;
        do {
            name = "vx" + (10000000 + mRandom.nextInt(90000000));
        } while (mAccounts.containsKey(name));
        return name;
    }

    // 账号（或已绑定的手机号）+ 密码登录；带 auto_login_token 时按 token 登录
    private synchronized Object login(Map<String, String> form) throws SdkServer.Refusal {
        String name = value(form, "union_user_account");
        Account a = mAccounts.containsKey(name) ? mAccounts.get(name) : findByTel(name);
        String token = value(form, "auto_login_token");
        if (a != null && !token.isEmpty()) {
            if (!token.equals(a.token)) {
                throw new SdkServer.Refusal("登录已失效，请重新登录");
            }
        } else if (a == null || a.password.isEmpty() || !a.password.equals(value(form, "union_password"))) {
            throw new SdkServer.Refusal("账号或密码错误");
        }
        return loginContent(a);
    }

    private synchronized Object randomAccount(Map<String, String> form) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(chars.charAt(mRandom.nextInt(chars.length())));
        }
        Map<String, Object> content = new HashMap<>();
        content.put("account", randomName());
        content.put("password", password.toString());
        return content;
    }

    private Object qrCode(Map<String, String> form) {
        return pngBase64(value(form, "union_app_id") + ":" + value(form, "type"));
    }

    private synchronized Object phoneExisted(Map<String, String> form) {
        return findByTel(value(form, "tel_num")) != null;
    }

    // 手机号 + 验证码：已绑定的账号直接登录，否则以手机号注册新账号
    private synchronized Object loginByTel(Map<String, String> form) throws SdkServer.Refusal {
        String phone = value(form, "tel_num");
        checkCode(phone, value(form, "verify_code"));
        Account a = findByTel(phone);
        if (a == null) {
            a = newAccount(mAccounts.containsKey(phone) ? randomName() : phone, "", phone);
        }
        return loginContent(a);
    }

    private Object sendCode(Map<String, String> form) throws SdkServer.Refusal {
        String phone = value(form, "tel_num");
        if (phone.isEmpty()) {
            throw new SdkServer.Refusal("请输入手机号");
        }
        sSentCodes.put(phone, String.valueOf(100000 + mRandom.nextInt(900000)));
        return "";
    }

    private synchronized Object bindTel(Map<String, String> form) throws SdkServer.Refusal {
        Account a = findByToken(form);
        String phone = value(form, "tel_num");
        checkCode(phone, value(form, "verify_code"));
        Account owner = findByTel(phone);
        if (owner != null && owner != a) {
            throw new SdkServer.Refusal("该手机号已绑定其他账号");
        }
        a.tel = phone;
        return loginContent(a);
    }

    // true：账号还没有绑定手机号，需要展示绑定页
    private synchronized Object needBindTel(Map<String, String> form) throws SdkServer.Refusal {
        return findByToken(form).tel.isEmpty();
    }

    private synchronized Account registerAccount(Map<String, String> form) throws SdkServer.Refusal {
        String name = value(form, "union_user_account");
        String password = value(form, "union_password");
        if (name.isEmpty() || password.isEmpty()) {
            throw new SdkServer.Refusal("账号或密码不能为空");
        }
        if (mAccounts.containsKey(name)) {
            throw new SdkServer.Refusal("账号已存在");
        }
        return newAccount(name, password, "");
    }

    private synchronized Object forgetPassword(Map<String, String> form) throws SdkServer.Refusal {
        String phone = value(form, "tel_num");
        checkCode(phone, value(form, "verify_code"));
        Account a = findByTel(phone);
        if (a == null) {
            throw new SdkServer.Refusal("该手机号未绑定账号");
        }
        String password = value(form, "union_password");
        if (password.isEmpty()) {
            throw new SdkServer.Refusal("密码不能为空");
        }
        a.password = password;
        return "";
    }

    private synchronized Object resetPassword(Map<String, String> form) throws SdkServer.Refusal {
        Account a = mAccounts.get(value(form, "union_user_account"));
        if (a == null || a.password.isEmpty() || !a.password.equals(value(form, "union_password"))) {
            throw new SdkServer.Refusal("账号或密码错误");
        }
        String password = value(form, "new_password");
        if (password.isEmpty()) {
            throw new SdkServer.Refusal("密码不能为空");
        }
        a.password = password;
        return "";
    }

    /** A 21 x 21 grid of black and white cells picked from text, 8 px each, as a grey-scale PNG in Base64. */
    private static String pngBase64(String text) {
        int cells = 21;
        int scale = 8;
        int size = cells * scale;
        // The cells are plain random bits from a Random seeded with text.hashCode(), with no
        // finder patterns and no encoded data, so the same union_app_id and type always give the
        // same picture but a scanner cannot read anything from it.
        Random random = new Random(text.hashCode());
        boolean[][] dark = new boolean[cells][cells];
        for (int y = 0; y < cells; y++) {
            for (int x = 0; x < cells; x++) {
                dark[y][x] = random.nextBoolean();
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < size; y++) {
                    deflater.write(0); // filter type None
                    for (int x = 0; x < size; x++) {
                        deflater.write(dark[y / scale][x / scale] ? 0 : 255);
                    }
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(size);
            headerData.writeInt(size);
            headerData.write(new byte[]{8, 0, 0, 0, 0}); // 8-bit grey, no interlace
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", raw.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return Base64.getEncoder().encodeToString(png.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
