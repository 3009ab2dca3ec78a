package net.dalrizo.Yiku.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * Receives OPPO push SDK results; only registration does real work, the others just log.
 */
public class OPPOPushImpl implements ICallBackResultService {

    private static final String TAG = OPPOPushImpl.class.getSimpleName();

    @Override
    public void onRegister(int i, String s) {
        Log.i(TAG, "onRegister responseCode: " + i + " registerID: " + s);
        // Runs whatever responseCode i is, so a failed registration still stores s and passes it
        // to TIM.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(s);
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onUnRegister(int i) {
        Log.i(TAG, "onUnRegister responseCode: " + i);
    }

    @Override
    public void onSetPushTime(int i, String s) {
        Log.i(TAG, "onSetPushTime responseCode: " + i + " s: " + s);
    }

    @Override
    public void onGetPushStatus(int i, int i1) {
        Log.i(TAG, "onGetPushStatus responseCode: " + i + " status: " + i1);
    }

    @Override
    public void onGetNotificationStatus(int i, int i1) {
        Log.i(TAG, "onGetNotificationStatus responseCode: " + i + " status: " + i1);
    }

    public void createNotificationChannel(Context context) {
        // Notification channels exist only from Android O (API 26); on older versions nothing is
        // created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Posted notifications must use this same id. Creating an existing channel again only
            // updates its name and description, not its importance.
            String channelId = "tuikit";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "oppotest", importance);
            notificationChannel.setDescription("this is opptest");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
