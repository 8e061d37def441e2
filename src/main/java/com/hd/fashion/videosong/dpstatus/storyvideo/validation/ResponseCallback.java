package com.hd.fashion.videosong.dpstatus.storyvideo.validation;

import com.hd.fashion.videosong.dpstatus.storyvideo.headers.HttpHeader;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Takes a binary answer only when its content type is one of the allowed types; any other type
 * ends in onFailure.
 */
public abstract class ResponseCallback extends BinaryHttpResponseHandler {

    public ResponseCallback(String[] allowedContentTypes) {
        super(allowedContentTypes);
    }

    public abstract void onSuccess(int statusCode, HttpHeader[] headers, byte[] data);

    public abstract void onFailure(int statusCode, HttpHeader[] headers, byte[] errorResponse, Throwable error);

    /**
     * The library calls this form; it is final so subclasses only ever receive HttpHeader arrays.
     */
    @Override
    public final void onSuccess(int statusCode, Header[] headers, byte[] data) {
        onSuccess(statusCode, HttpHeader.from(headers), data);
    }

    /**
     * Final for the same reason as onSuccess: the error body and throwable pass through unchanged.
     */
    @Override
    public final void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
        onFailure(statusCode, HttpHeader.from(headers), errorResponse, error);
    }
}
