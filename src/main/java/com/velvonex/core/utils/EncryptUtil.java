/*
 * Hashing and decryption helpers: md5 gives the hex digest of a string's UTF-8 bytes, and
 * aesDecrypt derives its key from that digest of the SDK app key.
 */
package com.velvonex.core.utils;

import android.util.Base64;

import com.velvonex.core.common.bean.SdkInfo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    /**
     * 小写十六进制的 md5
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes positive, and %02x pads each one to two
                // digits, so the result is always 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is an algorithm every Java platform must provide, so this branch is not expected
            // to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * AES/ECB/PKCS5Padding 解密 Base64 密文，密钥为 md5(appKey) 的前 16 位；失败时返回 ""
     */
    public static String aesDecrypt(String content) {
        try {
            // The first 16 hex characters are 16 ASCII bytes, which gives an AES-128 key.
            String key = md5(SdkInfo.getInstance().getUnionAppKey()).substring(0, 16);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] result = cipher.doFinal(Base64.decode(content, Base64.DEFAULT));
            return new String(result, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as invalid Base64, a wrong key or bad padding, is logged and
            // yields an empty string, so callers cannot tell it apart from an empty plaintext.
            LogUtil.e("aesDecrypt error:" + e.getMessage());
            return "";
        }
    }
}
