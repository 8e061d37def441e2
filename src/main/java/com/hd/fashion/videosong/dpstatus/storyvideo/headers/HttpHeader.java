/*
 * Holds a header's name and value apart from the HTTP library. from copies library headers in
 * order, and turns a null array into an empty one so callers can loop without a check.
 */
package com.hd.fashion.videosong.dpstatus.storyvideo.headers;

import cz.msebera.android.httpclient.Header;

public class HttpHeader {

    public final String name;
    public final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public static HttpHeader[] from(Header[] headers) {
        if (headers == null) {
            return new HttpHeader[0];
        }
        HttpHeader[] result = new HttpHeader[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = new HttpHeader(headers[i].getName(), headers[i].getValue());
        }
        return result;
    }
}
