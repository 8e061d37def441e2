/*
 * Extends the async HTTP client. send is a post under another name, and setFollowRedirects maps
 * onto the library's redirect switch. The constructor passes its three arguments straight to the
 * library: the NoHttpResponseException workaround switch, the HTTP port and the HTTPS port.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.validation;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class HttpRequest extends AsyncHttpClient {

    public HttpRequest(boolean fixNoHttpResponseException, int httpPort, int httpsPort) {
        super(fixNoHttpResponseException, httpPort, httpsPort);
    }

    // Sends the parameters as a form post.
    public RequestHandle send(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        return post(context, url, params, handler);
    }

    public void setFollowRedirects(boolean followRedirects) {
        setEnableRedirects(followRedirects);
    }
}
