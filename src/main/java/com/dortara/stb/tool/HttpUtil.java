/*
 * Sends GET and POST requests through one shared AsyncHttpClient, whose replies go to a
 * MyHttpResponseHandler. Each call first sets the user agent from MujiTVApplication.header, so a
 * changed header applies from the next request on. It then resolves the url with getAbsoluteUrl.
 */
package com.dortara.stb.tool;

import android.content.Context;

import com.dortara.stb.MujiTVApplication;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Sends the app's requests. A relative url is joined to the server saved with Tool.saveServer,
 * read for every request; an absolute one is used as it is.
 */
public class HttpUtil {
    /**
     * Each request runs in a context of its own over the client's shared one: the request
     * executor keeps the request's connection in its context, and in a shared one concurrent
     * requests would pick up (and fail on) each other's released connections.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // Wrapping the given context gives this request its own attributes, while lookups
            // still fall back to the shared one.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    public static void get(String url, RequestParams params, MyHttpResponseHandler handler) {
        client.setUserAgent(MujiTVApplication.header);
        client.get(getAbsoluteUrl(url), params, handler);
    }

    public static void post(String url, RequestParams params, MyHttpResponseHandler handler) {
        client.setUserAgent(MujiTVApplication.header);
        client.post(getAbsoluteUrl(url), params, handler);
    }

    private static String getAbsoluteUrl(String url) {
        // Absolute urls pass through unchanged, so callers may reach hosts other than the saved
        // server.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        String server = Tool.getServer(MujiTVApplication.getInstance());
        return (server.endsWith("/") ? server : server + "/") + (url.startsWith("/") ? url.substring(1) : url);
    }
}
