/*
 * Turns strings into DES ciphertext text and back, for values that are stored or passed as
 * strings. Each call derives the key afresh from the key text and uses a new Cipher instance, so
 * no cipher state is shared between threads. Text goes to UTF-8 bytes before encryption and comes
 * back from UTF-8 after decryption. The one-argument overloads and decryptConfig pass the default
 * key on to the two-argument methods.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES 加解密：DES/ECB/PKCS5Padding，密钥为密钥文本（UTF-8）MD5 的前 8 字节，密文文本为标准 Base64。
 * 不带密钥的方法使用 BaseConstantUtil.DES_KEY。失败时返回 null。
 */
public class DesUtil {

    /**
     * Any length of key text works. MD5 always yields 16 bytes, and the copy keeps the first 8,
     * the size a DES key needs.
     */
    private static SecretKeySpec key(String keyText) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest(keyText.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(md5, 8), "DES");
    }

    public static String encrypt(String plain, String keyText) {
        if (plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key(keyText));
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text, String keyText) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key(keyText));
            // trim removes spaces and line breaks around stored or downloaded text; the basic
            // Base64 decoder would reject them.
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // A wrong key or corrupted text usually fails the padding check or Base64 decoding and
            // ends here as null.
            return null;
        }
    }

    public static String encrypt(String plain) {
        return encrypt(plain, BaseConstantUtil.DES_KEY);
    }

    public static String decrypt(String text) {
        return decrypt(text, BaseConstantUtil.DES_KEY);
    }

    /**
     * 解密 SDK 配置（随包配置与配置服务器返回的 SdkConfig），与 encrypt(String) 对应
     */
    public static String decryptConfig(String text) {
        return decrypt(text);
    }
}
