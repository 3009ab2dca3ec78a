// Stand-in for TUIKit (the UI kit and the IM under it are not served/runnable here): starts the
// in-process IM and signs in to it (any signature is accepted: a sign-in stand-in).
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;

public class TUIKit {
    private static Context sAppContext;

    /**
     * The configs argument is ignored in this stub, whereas the library applies those settings
     * when it initialises.
     */
    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        V2TIMManager.getInstance().initSDK(sAppContext, sdkAppID);
    }

    public static Context getAppContext() {
        return sAppContext;
    }

    public static void login(String userid, String usersig, final IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userid, usersig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }

    public static void logout(final IUIKitCallBack callback) {
        V2TIMManager.getInstance().logout(new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }
}
