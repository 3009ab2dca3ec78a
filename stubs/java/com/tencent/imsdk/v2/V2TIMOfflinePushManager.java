// Stand-in for the IM SDK's V2TIMOfflinePushManager (not runnable here): keeps the logged-in user's
// vendor push token, as the IM cloud would to push to this device while it is offline.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMOfflinePushManager {
    private final Map<String, V2TIMOfflinePushConfig> configs = new HashMap<>();

    V2TIMOfflinePushManager() {
    }

    public void setOfflinePushConfig(final V2TIMOfflinePushConfig config, final V2TIMCallback callback) {
        final String user = V2TIMManager.getInstance().getLoginUser();
        V2TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    if (callback != null) callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                configs.put(user, config);
                if (callback != null) callback.onSuccess();
            }
        });
    }

    /** The push config the given user handed over last, or null. */
    public V2TIMOfflinePushConfig getOfflinePushConfig(String userID) {
        return configs.get(userID);
    }
}
