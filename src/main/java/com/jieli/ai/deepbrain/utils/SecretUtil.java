/*
 * Produces the three parts of a request signature: a random alphanumeric nonce, the current UTC
 * time as text, and a Base64 SHA-1 digest over both joined with a key. The digest depends on the
 * exact strings and on the order nonce, time, key, so a caller must pass the same nonce and time
 * it puts into the request.
 */
package com.jieli.ai.deepbrain.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 请求签名：随机串、创建时间与摘要
 */
public class SecretUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNonceStr(int length) {
        StringBuilder nonce = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from the 62 in CHARS by SecureRandom, so a length
            // of 16 gives 62^16 possible values; a length of 0 gives an empty string and a
            // negative one throws in the StringBuilder constructor.
            nonce.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return nonce.toString();
    }

    /**
     * @return 当前UTC时间，如 2024-01-02T03:04:05Z
     */
    public static String getCreatedTime() {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; the US locale
        // keeps the digits ASCII.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * @return Base64(SHA-1(nonce + createdTime + key))
     */
    public static String doPasswordDigest(String nonce, String createdTime, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest((nonce + createdTime + key).getBytes(StandardCharsets.UTF_8));
            // SHA-1 gives 20 bytes, which encode to 28 characters; NO_WRAP keeps them on one line
            // with no trailing newline.
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
