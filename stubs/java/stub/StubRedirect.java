/*
 * The setting that points the app at the server stand-in (stubs/server): when the system property
 * "stub.server" is set (e.g. http://127.0.0.1:8089), a request for a host under ".example" goes to
 * that address instead, with the original host as the first path segment
 * (http://update.app.example/index.php -> http://127.0.0.1:8089/update.app.example/index.php).
 * Without the property every URL is left as it is.
 */
package stub;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

public final class StubRedirect implements Interceptor {

    public static final String PROPERTY = "stub.server";

    public static String rewrite(String url) {
        String target = System.getProperty(PROPERTY);
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (target == null || parsed == null || !parsed.host().endsWith(".example")) {
            return url;
        }
        String query = parsed.encodedQuery();
        return target + "/" + parsed.host() + parsed.encodedPath() + (query == null ? "" : "?" + query);
    }

    /** The Volley network stack with the same rewrite. */
    public static HurlStack hurlStack() {
        return new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        });
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String url = chain.request().url().toString();
        String rewritten = rewrite(url);
        if (rewritten.equals(url)) {
            return chain.proceed(chain.request());
        }
        return chain.proceed(chain.request().newBuilder().url(rewritten).build());
    }
}
