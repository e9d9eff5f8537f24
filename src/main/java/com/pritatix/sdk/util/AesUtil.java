/*
 * Encrypts and decrypts text with AES in GCM mode. Each encrypt call draws a fresh random 12-byte
 * IV, so the same text gives a different result each time. The IV is put in front of the
 * ciphertext and tag in the Base64 output, and decrypt reads it back from there. Any failure,
 * including a wrong key or altered data, gives null instead of an exception.
 */
package com.pritatix.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加解密：AES-128/GCM/NoPadding，密钥 BaseConstantUtil.AES_KEY，每次随机 12 字节 IV。
 * 密文文本为 Base64(IV + 密文 + 16 字节校验)，不带 '=' 补位。
 * 非本密钥加密的数据校验不通过，解密返回 null。
 */
public class AesUtil {
    /**
     * 12 bytes is the IV length GCM handles directly, and 128 bits gives the 16-byte tag that
     * doFinal appends.
     */
    private static final int IV_LEN = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * The key bytes must be a valid AES length (16, 24 or 32); any other length makes init throw,
     * and both encrypt and decrypt then return null.
     */
    private static SecretKeySpec key() {
        return new SecretKeySpec(BaseConstantUtil.AES_KEY.getBytes(StandardCharsets.UTF_8), "AES");
    }

    /**
     * 加密文本；null 或失败返回 null
     */
    public static String encrypt(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The copy makes the array IV_LEN + body.length long, with the IV first. Example:
            // "abc" gives a 19-byte body (3 + 16 tag), so the array is 31 bytes.
            byte[] out = Arrays.copyOf(iv, IV_LEN + body.length);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            // Without padding, 31 bytes become 42 Base64 characters instead of 44; the basic
            // decoder accepts either form.
            return Base64.getEncoder().withoutPadding().encodeToString(out);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 加密设备信息等上报字段，空值按 "" 加密
     */
    public static String aesEncrypt(String plain) {
        // Unlike encrypt, null still yields a ciphertext (that of ""), so callers get null only on
        // a crypto failure.
        return encrypt(plain == null ? "" : plain);
    }

    /**
     * 解密 encrypt 的结果；格式不对或校验失败返回 null
     */
    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] data = Base64.getDecoder().decode(text.trim());
            // 28 bytes (IV plus tag) is the shortest valid input, the encryption of "".
            if (data.length < IV_LEN + TAG_BITS / 8) {
                return null;
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The IV is read from the first 12 bytes, and doFinal checks the tag over the rest,
            // throwing on a mismatch, which is caught as null.
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(TAG_BITS, data, 0, IV_LEN));
            return new String(cipher.doFinal(data, IV_LEN, data.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
