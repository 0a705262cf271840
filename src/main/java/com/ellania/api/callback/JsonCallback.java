/*
 * Bridges OkHttp's Callback to typed handlers on the main thread. OkHttp calls onFailure(Call,
 * IOException) or onResponse on its own thread. onResponse reads the whole body, turns a non-2xx
 * status into a failure, and otherwise parses with fastjson into the type found by resultType.
 * Every outcome, success or failure, is posted to the main looper, where onFinish follows it.
 */
package com.ellania.api.callback;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the reply into T (the type argument the subclass gives) with fastjson and delivers it on
 * the main thread; onFinish runs after onSuccess or onFailure.
 */
public abstract class JsonCallback<T> implements Callback {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);

    public void onFinish() {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure has no HTTP status, so it is reported with code -1 and the exception's
        // message.
        deliverFailure(-1, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read before the status check. A missing body counts as an empty string.
            String body = response.body() == null ? "" : response.body().string();
            // A non-2xx reply delivers its status code and reason phrase; the body just read is
            // dropped.
            if (!response.isSuccessful()) {
                deliverFailure(response.code(), response.message());
                return;
            }
            // Parsing runs on the OkHttp thread. A parse error falls into the catch below and
            // becomes a failure that carries the HTTP status, for example 200, as its code.
            final T result = JSON.parseObject(body, resultType());
            MAIN.post(() -> {
                try {
                    // Because onFinish is in finally, it runs even if onSuccess throws.
                    onSuccess(result);
                } finally {
                    onFinish();
                }
            });
        } catch (Exception e) {
            // Reading, parsing and type-lookup errors are all reported with the response's status
            // code and the exception's message.
            deliverFailure(response.code(), e.getMessage());
        } finally {
            // Runs on every path, including the early return above, so the response is always
            // closed.
            response.close();
        }
    }

    private void deliverFailure(final int code, final String msg) {
        MAIN.post(() -> {
            try {
                onFailure(code, msg);
            } finally {
                onFinish();
            }
        });
    }

    private Type resultType() {
        Class<?> type = getClass();
        // Walks up from the runtime class to the direct subclass of JsonCallback, so deeper
        // subclasses work too. An anonymous new JsonCallback<CommonResponse<GameUser>>() {} stops
        // at once.
        while (type.getSuperclass() != JsonCallback.class) {
            type = type.getSuperclass();
        }
        // If that subclass gives no type argument, this cast throws ClassCastException. It is
        // thrown inside onResponse's try, so it is reported as a failure.
        return ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
