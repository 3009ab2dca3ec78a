/*
 * Receives result callbacks from the push SDK's ICallBackResultService. Only onRegister acts: it
 * hands the register ID to ThirdPushTokenMgr, which stores it and then sends it to TIM. The other
 * four callbacks only log their response code and values. createNotificationChannel is independent
 * of the callbacks and must be called separately with a Context.
 */
package net.dalrizo.Yiku.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.heytap.msp.push.callback.ICallBackResultService;

public class OPPOPushImpl implements ICallBackResultService {

    /**
     * Log tag taken from the class's simple name.
     */
    private static final String TAG = OPPOPushImpl.class.getSimpleName();

    @Override
    public void onRegister(int responseCode, String registerID) {
        Log.i(TAG, "onRegister responseCode: " + responseCode + " registerID: " + registerID);
        // Runs whatever responseCode is, so a failed registration still stores registerID and passes
        // it to TIM.
        ThirdPushTokenMgr.getInstance().setThirdPushToken(registerID);
        // Runs after setThirdPushToken so that TIM receives the register ID stored on the line
        // above.
        ThirdPushTokenMgr.getInstance().setPushTokenToTIM();
    }

    @Override
    public void onUnRegister(int responseCode) {
        Log.i(TAG, "onUnRegister responseCode: " + responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String pushTime) {
        Log.i(TAG, "onSetPushTime responseCode: " + responseCode + " s: " + pushTime);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        Log.i(TAG, "onGetPushStatus responseCode: " + responseCode + " status: " + status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        Log.i(TAG, "onGetNotificationStatus responseCode: " + responseCode + " status: " + status);
    }

    public void createNotificationChannel(Context context) {
        // Notification channels exist only from API 26, so on older devices this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            String channelId = "tuikit";
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "oppotest", importance);
            notificationChannel.setDescription("this is opptest");
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Calling this again with the same "tuikit" id updates the existing channel rather
            // than adding a second one.
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

}
