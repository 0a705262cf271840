/*
 * Encrypts and decrypts text with one fixed key and IV, building a new Cipher for each call so
 * that calls share no cipher state. Both directions turn null input and any exception into "". A
 * "" result can therefore mean empty input, an encrypted empty string or a failure.
 */
package com.zendevan.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the user centre's key, text as UTF-8, cipher text as Base64 (no wrap).
 * The server stand-in (stubs/server UserCenterStub) and the union SDK's shared files use the same.
 * Failures give "".
 */
public class AesCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Both arrays are 16 bytes of UTF-8, the size AES-128 and a CBC IV need; any other length
     * makes cipher() throw, and then every call returns "".
     */
    private static final byte[] KEY = "zdv-usercenter-k".getBytes(UTF8);
    private static final byte[] IV = "zdv-usercenter-v".getBytes(UTF8);

    public static String encrypt(String text) {
        if (text == null) {
            return "";
        }
        try {
            // NO_WRAP keeps the Base64 on one line with no line breaks, so it can go into a form
            // field as is.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
