// Stand-in for the Qiniu SDK's UploadManager (the served SDK uploads only to Qiniu's cloud and can't be pointed
// elsewhere): sends the file with its token, key and x: parameters as a multipart POST to the server stand-in's
// upload path (the JVM proxy setting routes the host to it) and hands the answer to the handler on the main thread.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class UploadManager {
    private static final String UPLOAD_URL = "http://upload.yiku.example/upload";
    private static final OkHttpClient sClient = new OkHttpClient();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    UploadOptions options) {
        File file = new File(filePath);
        // as the SDK does, an empty or missing file and a missing token fail at once, with nothing sent
        if (file.length() == 0 || token == null || token.isEmpty()) {
            deliver(handler, key, new ResponseInfo(file.length() == 0 ? -6 : -5, file.length() == 0 ? "file is empty" : "no token"), null);
            return;
        }
        String mimeType = options != null && options.mimeType != null ? options.mimeType
                : URLConnection.guessContentTypeFromName(file.getName());
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", token);
        if (key != null) {
            body.addFormDataPart("key", key);
        }
        if (options != null && options.params != null) {
            for (Map.Entry<String, String> param : options.params.entrySet()) {
                if (param.getKey().startsWith("x:")) {
                    body.addFormDataPart(param.getKey(), param.getValue());
                }
            }
        }
        body.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(mimeType), file));
        Request request = new Request.Builder().url(UPLOAD_URL).post(body.build()).build();

        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(handler, key, new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                JSONObject json = null;
                String error = null;
                try {
                    json = new JSONObject(text);
                    error = json.has("error") ? json.optString("error") : null;
                } catch (JSONException e) {
                    error = "bad answer: " + text;
                }
                if (error == null && response.code() != 200) {
                    error = response.message();
                }
                deliver(handler, key, new ResponseInfo(response.code(), error), json);
            }
        });
    }

    private void deliver(final UpCompletionHandler handler, final String key, final ResponseInfo info,
                         final JSONObject json) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, info, json);
            }
        });
    }
}
