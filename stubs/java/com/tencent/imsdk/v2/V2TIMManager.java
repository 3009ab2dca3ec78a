// Stand-in for the IM SDK's V2TIMManager (Tencent IM is native code and a cloud, not runnable here):
// an in-process IM account service. Signing in accepts any signature (a sign-in stand-in) and keeps
// the logged-in user; profiles are kept per user for this process. Callbacks come on the main thread,
// as the SDK's do.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class V2TIMManager {
    public static final int ERR_SDK_NOT_INITIALIZED = 6013;
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;

    private static final V2TIMManager sInstance = new V2TIMManager();
    private static final V2TIMOfflinePushManager sOfflinePushManager = new V2TIMOfflinePushManager();

    private final Map<String, V2TIMUserFullInfo> profiles = new HashMap<>();
    private int sdkAppID;
    private String loginUser;

    public static V2TIMManager getInstance() {
        return sInstance;
    }

    public static V2TIMOfflinePushManager getOfflinePushManager() {
        return sOfflinePushManager;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean initSDK(Context context, int sdkAppID) {
        this.sdkAppID = sdkAppID;
        return true;
    }

    public void login(final String userID, String userSig, final V2TIMCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (sdkAppID == 0) {
                    callback.onError(ERR_SDK_NOT_INITIALIZED, "sdk not init");
                    return;
                }
                loginUser = userID;
                callback.onSuccess();
            }
        });
    }

    public void logout(final V2TIMCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                loginUser = null;
                callback.onSuccess();
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public void setSelfInfo(final V2TIMUserFullInfo info, final V2TIMCallback callback) {
        final String user = loginUser;
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    callback.onError(ERR_SDK_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                V2TIMUserFullInfo profile = getUserInfo(user);
                if (info.getFaceUrl() != null) profile.setFaceUrl(info.getFaceUrl());
                if (info.getNickName() != null) profile.setNickname(info.getNickName());
                callback.onSuccess();
            }
        });
    }

    /** The profile this process knows of a user (empty when the user never set one). */
    public V2TIMUserFullInfo getUserInfo(String userID) {
        V2TIMUserFullInfo profile = profiles.get(userID);
        if (profile == null) {
            profile = new V2TIMUserFullInfo();
            profiles.put(userID, profile);
        }
        return profile;
    }
}
