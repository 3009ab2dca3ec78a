package net.dalrizo.Yiku.push;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMOfflinePushConfig;

/**
 * Keeps the vendor push token (OPPO's registration id) and hands it to the IM, so the IM can push
 * to this device while the app is offline.
 */
public class ThirdPushTokenMgr {

    private static final String TAG = ThirdPushTokenMgr.class.getSimpleName();
    // Certificate id given by the IM console once the OPPO push certificate is uploaded.
    private static final long OPPO_PUSH_BUZID = 10001;

    /**
     * The instance is created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final ThirdPushTokenMgr sInstance = new ThirdPushTokenMgr();
    private String mThirdPushToken;

    public static ThirdPushTokenMgr getInstance() {
        return sInstance;
    }

    public void setThirdPushToken(String token) {
        // Storing the token does not send it. Call setPushTokenToTIM afterwards, and again
        // whenever the token changes.
        mThirdPushToken = token;
    }

    public void setPushTokenToTIM() {
        // With no token (null or empty), nothing is sent and there is no retry. A token that
        // arrives later needs another call.
        if (TextUtils.isEmpty(mThirdPushToken)) {
            Log.i(TAG, "setPushTokenToTIM: no push token");
            return;
        }
        // The certificate id tells the IM which console push certificate this token belongs to.
        V2TIMOfflinePushConfig config = new V2TIMOfflinePushConfig(OPPO_PUSH_BUZID, mThirdPushToken);
        V2TIMManager.getOfflinePushManager().setOfflinePushConfig(config, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "setOfflinePushConfig success");
            }

            @Override
            public void onError(int code, String desc) {
                // Failures are only logged; the caller is never told.
                Log.i(TAG, "setOfflinePushConfig error code = " + code + ", desc = " + desc);
            }
        });
    }
}
