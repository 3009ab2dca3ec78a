/*
 * Callbacks for a download: start, integer progress, finished file, error message.
 */
package edu.solsalio.base.http;

import java.io.File;

public interface DownloadListener {
    void onStart();

    void onProgress(int progress);

    void onSuccess(File destFile);

    void onError(String msg);
}
