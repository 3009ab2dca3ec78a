// Stand-in for the Qiniu SDK's ResponseInfo (the served SDK uploads only to Qiniu's cloud): the HTTP status of an
// upload to the server stand-in and its error text, if any.
package com.qiniu.android.http;

public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
