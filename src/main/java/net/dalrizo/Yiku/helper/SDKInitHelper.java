package net.dalrizo.Yiku.helper;

import android.content.Context;

import com.heytap.msp.push.HeytapPushManager;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.umeng.commonsdk.UMConfigure;

import net.dalrizo.Yiku.common.GenerateTestUserSig;
import net.dalrizo.Yiku.push.OPPOPushImpl;

/**
 * Starts the outside SDKs once the user has agreed to the privacy policy: the IM (with OPPO push,
 * whose token goes to the IM) and Umeng. Umeng's pre-init is allowed before the agreement.
 */
public class SDKInitHelper {

    private static final String OPPO_PUSH_APPKEY = "yiku-oppo-appkey";
    private static final String OPPO_PUSH_APPSECRET = "yiku-oppo-appsecret";
    private static final String UMENG_APPKEY = "5f0000000000000000000000";
    private static final String UMENG_CHANNEL = "Umeng";

    public static void initIMSdk(Context context) {
        TUIKit.init(context, GenerateTestUserSig.SDKAPPID, TUIKitConfigs.getConfigs());
        // OPPO push: once registered, OPPOPushImpl hands the registerID to the IM.
        OPPOPushImpl oppoPush = new OPPOPushImpl();
        // The notification channel is made before registering, so pushes that arrive afterwards
        // have a channel.
        oppoPush.createNotificationChannel(context);
        HeytapPushManager.init(context, false);
        // Registration completes asynchronously; OPPOPushImpl receives the registerID.
        HeytapPushManager.register(context, OPPO_PUSH_APPKEY, OPPO_PUSH_APPSECRET, oppoPush);
    }

    public static void preInitUmeng(Context context) {
        // Only preInit may run before the agreement; init must wait for it.
        UMConfigure.preInit(context, UMENG_APPKEY, UMENG_CHANNEL);
    }

    public static void initUmeng(Context context) {
        // The empty last argument is the push secret, passed as an empty string.
        UMConfigure.init(context, UMENG_APPKEY, UMENG_CHANNEL, UMConfigure.DEVICE_TYPE_PHONE, "");
    }
}
