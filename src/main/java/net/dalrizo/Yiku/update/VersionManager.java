/*
 * Downloads an update APK and opens the system installer for it. update() builds the target path
 * from the version, and download() streams the body on a new thread, reporting through a
 * DownloadListener. On success, the install and the empty-string callback are posted together to
 * the main looper. Errors reach the callback without that hop.
 */
package net.dalrizo.Yiku.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import edu.solsalio.base.http.DownloadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import net.dalrizo.Yiku.http.RetrofitFactory;
import net.dalrizo.Yiku.info.CheckUpdateInfo;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * App update: downloads the APK that CheckUpdateInfo names into the app's cache (cache/apk/), then
 * asks the system to install it. Calls back("") on success, a non-empty message on failure; the
 * callback may run on the download thread. The install goes through the FileProvider (authority:
 * package name + ".fileprovider", paths in res/xml/file_paths.xml).
 */
public class VersionManager {

    /**
     * The context is kept for this object's lifetime and used for the cache directory, the package
     * name and startActivity.
     */
    private Context mContext;
    private UpdateCallBack mUpdateCallBack;

    public VersionManager(Context context, UpdateCallBack updateCallBack) {
        mContext = context;
        mUpdateCallBack = updateCallBack;
    }

    public interface UpdateCallBack {
        void back(String error);
    }

    public void update(CheckUpdateInfo info) {
        File dir = new File(mContext.getCacheDir(), "apk");
        // For example, version "1.2.0" gives cache/apk/update_1.2.0.apk. A later download of the
        // same version reuses the name, and FileOutputStream overwrites the old file.
        File apk = new File(dir, "update_" + info.getVersion() + ".apk");
        download(info.getUrl(), apk, new DownloadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(File destFile) {
                // the installer is opened from the main thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        install(destFile);
                        // This runs on the main thread, after install() has already fired the
                        // installer intent.
                        mUpdateCallBack.back("");
                    }
                });
            }

            @Override
            public void onError(String msg) {
                mUpdateCallBack.back(msg);
            }
        });
    }

    /**
     * Downloads on a background thread (a @Streaming body can't be read on the main thread).
     */
    private void download(String url, File destFile, DownloadListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
                try {
                    // execute() is synchronous and blocks this worker thread until the response
                    // arrives.
                    Response<ResponseBody> response = RetrofitFactory.getInstance().API().downloadFile(url).execute();
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body ends here with the status in the message,
                    // for example "download failed: HTTP 404", before any file is opened.
                    if (!response.isSuccessful() || body == null) {
                        listener.onError("download failed: HTTP " + response.code());
                        return;
                    }
                    // mkdirs() returns false when cache/apk already exists, which is the usual
                    // case after the first update; the write below then proceeds into the existing
                    // directory.
                    destFile.getParentFile().mkdirs();
                    // contentLength() is -1 when the server sends no length; then total > 0 fails
                    // and no progress is reported, though the copy still runs.
                    long total = body.contentLength();
                    long done = 0;
                    // try-with-resources closes both streams, even if the copy throws, before
                    // onSuccess or onError is called.
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(destFile)) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            done += len;
                            if (total > 0) {
                                // Multiplying before dividing keeps the percentage exact: total
                                // 1,000,000 and done 250,000 give 25. The product fits in a long,
                                // and the int cast is safe because done never exceeds total for a
                                // correct length.
                                listener.onProgress((int) (done * 100 / total));
                            }
                        }
                    }
                    listener.onSuccess(destFile);
                } catch (Exception e) {
                    // Any exception from the call, the stream or the file ends here as one message
                    // that carries the exception's toString().
                    listener.onError("download failed: " + e);
                }
            }
        }).start();
    }

    private void install(File apk) {
        // The authority must match the provider declared in the manifest. A file outside the paths
        // that provider allows makes getUriForFile throw IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI. NEW_TASK is needed because
        // mContext may not be an Activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
