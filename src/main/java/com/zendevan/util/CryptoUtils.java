/*
 * Two string helpers: an MD5 hex digest and a pass-through to AesCrypto's encryption.
 */
package com.zendevan.util;

import java.security.MessageDigest;

/**
 * sign: the lower-case hex MD5 of the text (request signatures, record checks, file names).
 * encode: the text as sent for a password or token, AesCrypto's cipher text ("" on failure).
 */
public class CryptoUtils {

    public static String sign(String text) {
        if (text == null) {
            return "";
        }
        try {
            // The text is hashed as UTF-8, giving 16 bytes and so 32 hex characters; null input
            // gives "" without hashing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String encode(String text) {
        return AesCrypto.encrypt(text);
    }
}
