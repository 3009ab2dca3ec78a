// Stand-in for HeytapPush's HeytapPushManager (the OPPO push SDK is not served; push is a cloud that
// commands devices): registering answers onRegister(0, id) on the main thread, with a registration id
// made once for this device (process).
package com.heytap.msp.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.UUID;

public class HeytapPushManager {
    private static String sRegisterID;

    /** Nothing to set up: the stand-in has no connection to open. */
    public static void init(Context context, boolean needLog) {
    }

    public static void register(Context context, String appKey, String appSecret, final ICallBackResultService callback) {
        if (sRegisterID == null) {
            sRegisterID = "CN_" + UUID.randomUUID().toString().replace("-", "");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(0, sRegisterID);
            }
        });
    }
}
