/*
 * Holds one lazily created OkHttpClient that all user-centre requests share. execute tells the
 * callback about the request, then enqueues the call with a ResponseDispatcher around the
 * callback. Each send method runs one outcome handler and then onFinish, either posted to the
 * main-thread Handler or run in place, as the callback's useMainThread says. setCertificates and
 * RequestConfig.setTimeout swap in a rebuilt client that only later calls use, so configure them
 * before sending requests.
 */
package com.zendevan.config.net;

import android.os.Handler;
import android.os.Looper;

import com.zendevan.callback.ResponseCallback;
import com.zendevan.callback.ResponseDispatcher;
import com.zendevan.config.LoginConfig;
import com.zendevan.model.ApiResponse;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stub.StubRedirect;

/**
 * The user centre's one OkHttp client: runs the requests of BaseRequest, hands each reply to its
 * callback (on the main thread when the callback asks for it, with onFinish last), cancels by tag,
 * and takes the timeout and the SSL certificates. Cookies travel in explicit "Cookie" headers.
 */
public class CertificateManager {

    /**
     * Created on the first getInstance and kept for the life of the process.
     */
    private static CertificateManager instance;

    /**
     * Not final because SSL and timeout changes replace it. newBuilder copies the existing
     * settings, including the StubRedirect interceptor, so only the changed part differs.
     */
    private OkHttpClient okHttpClient;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestConfig requestConfig = new RequestConfig();

    private CertificateManager() {
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(LoginConfig.timeoutMillis, TimeUnit.MILLISECONDS)
                .readTimeout(LoginConfig.timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(LoginConfig.timeoutMillis, TimeUnit.MILLISECONDS)
                .addInterceptor(new StubRedirect())
                .build();
    }

    /**
     * synchronized so that two threads asking at once can't build two clients.
     */
    public static synchronized CertificateManager getInstance() {
        if (instance == null) {
            instance = new CertificateManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Handler getHandler() {
        return handler;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public void execute(Request request, ResponseCallback callback) {
        // onRequest runs on the caller's thread before the call is queued, so it always sees the
        // request before any reply can arrive.
        callback.onRequest(request);
        okHttpClient.newCall(request).enqueue(new ResponseDispatcher(callback));
    }

    /**
     * Searches both the waiting and the in-flight lists, since a call can be in either; tag must
     * not be null.
     */
    public void cancelTag(String tag) {
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : okHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    @SuppressWarnings("unchecked")
    public void sendSuccess(final Object response, final ResponseCallback callback) {
        deliver(callback, new Runnable() {
            @Override
            public void run() {
                // onFinish follows the outcome handler in the same runnable, so it runs once per
                // reply and always after it.
                callback.onSuccess(response);
                callback.onFinish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    public void sendErrorResponse(final ApiResponse response, final ResponseCallback callback) {
        deliver(callback, new Runnable() {
            @Override
            public void run() {
                callback.onFailure(response);
                callback.onFinish();
            }
        });
    }

    public void sendFailure(final Exception e, final ResponseCallback callback) {
        deliver(callback, new Runnable() {
            @Override
            public void run() {
                callback.onError(e);
                callback.onFinish();
            }
        });
    }

    private void deliver(ResponseCallback callback, Runnable runnable) {
        // With useMainThread the handlers run later on the main looper; otherwise they run at once
        // on whatever thread called the send method.
        if (callback.useMainThread) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Trusts the given X.509 certificates (instead of the system's) and, with a BKS key store and
     * its password, presents that client key.
     */
    public void setCertificates(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading null gives an empty store, so only the certificates passed in end up
            // trusted.
            trustStore.load(null, null);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            int index = 0;
            for (InputStream certificate : certificates) {
                Certificate cert = factory.generateCertificate(certificate);
                // Aliases are "0", "1", … by position, and each stream is closed once read.
                trustStore.setCertificateEntry(Integer.toString(index++), cert);
                certificate.close();
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(trustStore);
            TrustManager[] trustManagers = trustFactory.getTrustManagers();

            KeyManagerFactory keyFactory = null;
            // The same password opens the BKS store and its key; without both, null key managers
            // go to SSLContext.init.
            if (bksFile != null && password != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                clientStore.load(bksFile, password.toCharArray());
                keyFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keyFactory.init(clientStore, password.toCharArray());
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(keyFactory == null ? null : keyFactory.getKeyManagers(), trustManagers, null);
            // OkHttp takes the X509TrustManager along with the socket factory; the first manager
            // from the factory is used.
            okHttpClient = okHttpClient.newBuilder()
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .build();
        } catch (Exception e) {
            // Any failure is only printed, and the client stays as it was, since it is swapped
            // only as the last step.
            e.printStackTrace();
        }
    }

    /** The client's timeouts. */
    public class RequestConfig {

        /**
         * One value sets all three timeouts, e.g. 10 SECONDS sets connect, read and write to 10 s
         * each. It replaces the client as setCertificates does, keeping its SSL settings.
         */
        public void setTimeout(long timeout, TimeUnit unit) {
            okHttpClient = okHttpClient.newBuilder()
                    .connectTimeout(timeout, unit)
                    .readTimeout(timeout, unit)
                    .writeTimeout(timeout, unit)
                    .build();
        }
    }
}
