/*
 * Gathers stateless Android helpers: checking connectivity, hiding the keyboard, copying to the
 * clipboard, opening a chat by Intent, removing a file, and an XOR-plus-Base64 encoder. Each
 * method stands alone and keeps nothing between calls.
 */
package com.welvalor.sdk.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Small helpers of the feedback SDK.
 */
public class AppUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and a missing active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideSoftInput(Activity activity, View view) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // The keyboard is hidden for the window that holds view, so view must be attached;
            // otherwise its window token is null.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            manager.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    /** Opens the QQ customer-service chat for the key; false when it can't be opened. */
    public static boolean openQQChat(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + key));
        // Checking for a handler first avoids the ActivityNotFoundException that startActivity
        // throws when no installed app accepts the chat scheme.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // A null or empty path does nothing, and whether the delete succeeded is not reported.
            new File(path).delete();
        }
    }

    /** XORs the UTF-8 bytes of data with the key's bytes (cycling the key), then Base64 without line breaks. */
    public static String xorEncodeBase64(String data, String key) {
        byte[] bytes = data.getBytes(UTF_8);
        byte[] keyBytes = key.getBytes(UTF_8);
        // The key repeats over the data. With key "k" and data "ab", 0x61^0x6B and 0x62^0x6B give
        // the bytes 0x0A 0x09, which encode as "Cgk=". An empty key makes i % 0 throw as soon as
        // data has a byte. Running the XOR again on the decoded bytes restores the text.
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] ^= keyBytes[i % keyBytes.length];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
