/*
 * Runs a blocking form POST on OkGo's shared OkHttp client and returns the raw Response, or null
 * when the call itself throws IOException.
 */
package com.ellania.api;

import com.lzy.okgo.OkGo;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    /** A blocking form POST on the shared client; null when the server can't be reached. */
    public static Response executePostSync(String url, Map<String, String> form) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, String> entry : form.entrySet()) {
                // Entries with a null key or value are skipped, since FormBody.Builder.add rejects
                // nulls. A null map sends an empty form.
                if (entry.getKey() != null && entry.getValue() != null) {
                    body.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder().url(url).post(body.build()).build();
        try {
            // execute() blocks the calling thread, so Android forbids it on the main thread. A
            // non-2xx reply is returned as is, and the caller must close the Response.
            return OkGo.getInstance().getOkHttpClient().newCall(request).execute();
        } catch (IOException e) {
            return null;
        }
    }
}
