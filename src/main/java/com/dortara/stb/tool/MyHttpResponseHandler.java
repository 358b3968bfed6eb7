/*
 * Adapts the library's text callbacks into two shorter abstract ones, dropping the headers on both
 * paths.
 */
package com.dortara.stb.tool;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * The reply handler of every request: the body as text on success, the cause on failure.
 */
public abstract class MyHttpResponseHandler extends TextHttpResponseHandler {

    public abstract void onSuccess(int statusCode, String result);

    public abstract void onFailure(Throwable throwable, String result);

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(statusCode, responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The argument order flips here: the throwable comes first, then the body. Subclasses lose
        // the status code on failure; only the cause and any body text reach them.
        onFailure(throwable, responseString);
    }
}
