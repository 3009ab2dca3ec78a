// Stand-in for the Qiniu SDK's UpCompletionHandler (the served SDK uploads only to Qiniu's cloud): called on the
// main thread when an upload ends, with the server's JSON answer (key and the x: parameters).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
