// Stand-in for the Qiniu SDK's UploadOptions (the served SDK uploads only to Qiniu's cloud): the x: parameters
// sent with the file, which the server echoes back, and the file's MIME type (guessed from its name when null).
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final Map<String, String> params;
    final String mimeType;

    /**
     * checkCrc, the progress handler and the cancellation signal: the callers pass false and null, and this
     * stand-in neither checks CRCs nor reports progress or cancels, so the handler types are left open.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         Object progressHandler, Object cancellationSignal) {
        this.params = params;
        this.mimeType = mimeType;
    }
}
