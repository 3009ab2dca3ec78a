// Stand-in for the IM SDK's V2TIMOfflinePushManager (not runnable here): takes the logged-in user's
// vendor push token, as the IM cloud would to push to this device while it is offline; it refuses
// one when no user is logged in.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushManager {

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
                if (callback != null) callback.onSuccess();
            }
        });
    }
}
