package com.dortara.stb.tool;

import com.dortara.stb.MujiTVApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * Sends the app's requests. A relative url is joined to the server saved with Tool.saveServer,
 * read for every request; an absolute one is used as it is.
 */
public class HttpUtil {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, MyHttpResponseHandler handler) {
        client.setUserAgent(MujiTVApplication.header);
        client.get(getAbsoluteUrl(url), params, handler);
    }

    public static void post(String url, RequestParams params, MyHttpResponseHandler handler) {
        client.setUserAgent(MujiTVApplication.header);
        client.post(getAbsoluteUrl(url), params, handler);
    }

    private static String getAbsoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = Tool.getServer(MujiTVApplication.getInstance());
        return (server.endsWith("/") ? server : server + "/") + (url.startsWith("/") ? url.substring(1) : url);
    }
}
