/*
 * Adapts the HTTP library's callbacks. The final overrides convert the headers through
 * HttpHeader.from and forward them to the abstract pair that subclasses implement. Subclasses
 * therefore never see the library's header type and receive an empty array when there are no
 * headers.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.http;

import com.hd.fashion.videosong.dpstatus.storyvideo.headers.HttpHeader;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * A response handler whose callbacks get the app's HttpHeader instead of the library's header.
 */
public abstract class ResponseHandler extends AsyncHttpResponseHandler {

    public abstract void onSuccess(int statusCode, HttpHeader[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, HttpHeader[] headers, byte[] responseBody, Throwable error);

    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        onSuccess(statusCode, HttpHeader.from(headers), responseBody);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        onFailure(statusCode, HttpHeader.from(headers), responseBody, error);
    }
}
