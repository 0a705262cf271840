/*
 * Turns a parameter map into one canonical text and signs it with CryptoUtils.sign, so two maps
 * with the same entries sign alike whatever their iteration order.
 */
package com.zendevan.util;

import com.zendevan.config.LoginConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Signature of a parameter map: keys sorted, "k=v&...&UCKey=<client id>", through CryptoUtils.sign
 * (the same form as BaseRequest's signed params). An empty map gives "" (no sign).
 */
public class SignUtils {

    public static String signParams(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> keys = new ArrayList<>(params.keySet());
        // Natural String order fixes the text regardless of map order: {b=2, a=1} gives
        // "a=1&b=2&UCKey=" plus the client id.
        Collections.sort(keys);
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            // A null value is appended as the text "null".
            text.append(key).append("=").append(params.get(key)).append("&");
        }
        // The loop leaves a trailing &, which joins straight onto UCKey, so nothing needs
        // trimming.
        text.append("UCKey=").append(LoginConfig.clientId);
        return CryptoUtils.sign(text.toString());
    }
}
