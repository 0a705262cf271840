/*
 * Form-encodes a map of string fields into an in-memory body stream and labels it with the
 * matching form content type and charset.
 */
package com.welvalor.sdk.volley.http;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FormUrlEncodedEntity extends HttpEntity {

    private static final char PARAM_SEPARATOR = '&';

    private static final String KEY_VALUE_SEPARATOR = "=";

    public FormUrlEncodedEntity(ConcurrentHashMap<String, String> params, String encoding) {
        // A null or empty encoding falls back to UTF-8 for the URL encoding, the byte conversion
        // and the charset that the content type declares.
        if (TextUtils.isEmpty(encoding)) {
            encoding = ENCODING;
        }
        // Example: with UTF-8 the content type becomes "application/x-www-form-urlencoded;
        // charset=UTF-8".
        setContentType(withCharset(CONTENT_TYPE_FORM_URLENCODED, encoding));
        // An empty map encodes to an empty string, which still becomes an empty content stream.
        String paramsString = encodeParams(params, encoding);
        if (paramsString != null) {
            try {
                super.setContentStream(new ByteArrayInputStream(paramsString.getBytes(encoding)));
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    public String encodeParams(ConcurrentHashMap<String, String> params, String contentCharset) {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, String> parameter : params.entrySet()) {
            String encodedName = encodeComponent(parameter.getKey(), contentCharset);
            String encodedValue = encodeComponent(parameter.getValue(), contentCharset);
            // The separator goes before every pair but the first; example: {a: "1 2", b: "x"}
            // gives "a=1+2&b=x" in map iteration order.
            if (result.length() > 0)
                result.append(PARAM_SEPARATOR);
            result.append(encodedName);
            // A value is null only when its encoding failed, in which case the name is written
            // without '='.
            if (encodedValue != null) {
                result.append(KEY_VALUE_SEPARATOR);
                result.append(encodedValue);
            }
        }
        return result.toString();
    }

    @Override
    public String getContentEncoding() {
        // Returns the content type, which BodyRequest uses as the body content type of the
        // request.
        return getContentType();
    }

    private String encodeComponent(final String component, String contentCharset) {
        String result = null;
        if (component != null) {
            try {
                result = URLEncoder.encode(component, contentCharset);
            } catch (UnsupportedEncodingException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return result;
    }
}
