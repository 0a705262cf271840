/*
 * Serves web view requests from the current game's local files. The request URL is cut down to a
 * path relative to the game folder and opened through a ResourceLoader, and a non-null response
 * replaces the network load.
 */
package com.ellania.utils;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ellania.game.cache.GameCacheManager;
import com.ellania.user.resource.ResourceLoader;
import com.ellania.user.resource.ResourceLoaderProvider;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class WebResourceHelper {


    private static final String tag = "XTWeb";


    /**
     * 拦截资源加载
     * @param url 拦截的地址
     * @return 本地资源
     */
    public static WebResourceResponse interceptRequest(String url) {
        try {
            URL u = new URL(url);
            String host = u.getHost();

            InputStream in = null;
            if(url.contains(host)){
                int startIndex = url.indexOf(host);
                String relatePath = url.substring(startIndex+host.length(),url.length());
                relatePath = relatePath.replace("/game/","");
                if(relatePath.startsWith("/")){
                    relatePath = relatePath.replaceFirst("/","");
                }
                if(!TextUtils.isEmpty(relatePath)){
                    ResourceLoader loader = ResourceLoaderProvider.getLoader(GameCacheManager.getInstance().getCurrentGamePath());
                    in = loader.openStream(relatePath);

                    if(in!=null){
                        Logger.error("mika","\u6587\u4ef6\u5b58\u5728\uff01");
                        String mimeType = URLConnection.guessContentTypeFromName(relatePath);
                        // The type is guessed from the file extension, with text/html when
                        // unknown; the open stream is handed to the response and not closed here.
                        return new WebResourceResponse(mimeType != null ? mimeType : "text/html", "utf-8", in);
                    }else{
                        Logger.debug("mika","\u6587\u4ef6\u4e0d\u5b58\u5728\uff01");
                    }

                }
            }
        } catch (Exception e) {
           ThrowableExtension.printStackTrace(e);
        }

        // Null, returned for a missing file, an empty path or a malformed URL, lets the request
        // load normally.
        return null;
    }


}
