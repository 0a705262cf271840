/*
 * Stand-in for the OkGo HTTP library (not served): one shared OkHttpClient whose interceptor adds
 * the common headers to every request; it also carries the stub.server setting (stub.StubRedirect).
 */
package com.lzy.okgo;

import com.lzy.okgo.model.HttpHeaders;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.StubRedirect;

public class OkGo {

    private static OkGo instance;

    private final HttpHeaders commonHeaders = new HttpHeaders();
    private final OkHttpClient client;

    private OkGo() {
        client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : commonHeaders.entries()) {
                        // header() replaces a same-named header already on the request, so common
                        // headers win here; in OkGo a per-request header overrides them.
                        builder.header(header.getKey(), header.getValue());
                    }
                    return chain.proceed(builder.build());
                })
                .addInterceptor(new StubRedirect())
                .build();
    }

    public static synchronized OkGo getInstance() {
        if (instance == null) {
            instance = new OkGo();
        }
        return instance;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }
}
