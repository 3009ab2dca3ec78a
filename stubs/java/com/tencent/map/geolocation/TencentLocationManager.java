// Stand-in for the Tencent Location SDK's TencentLocationManager (native code and a device, not
// runnable here). The device's fix is read from a settings file, stubs/location.properties (keys
// province, city, district, citycode, latitude, longitude; another file with the system property
// yiku.location.file), read again for every report so a run can move the device. Reports come on the
// looper given (or the caller's), as the SDK's do; updates repeat at the request's interval until removed.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TencentLocationManager {
    private static TencentLocationManager sInstance;
    private final Map<TencentLocationListener, Handler> mUpdates = new HashMap<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TencentLocationManager();
        }
        return sInstance;
    }

    private void report(TencentLocationRequest request, TencentLocationListener listener) {
        Properties fix = new Properties();
        String file = System.getProperty("yiku.location.file", "stubs/location.properties");
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            fix.load(in);
            double latitude = Double.parseDouble(fix.getProperty("latitude", "0"));
            double longitude = Double.parseDouble(fix.getProperty("longitude", "0"));
            boolean admin = request.getRequestLevel() >= TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA;
            listener.onLocationChanged(new TencentLocation(
                    admin ? fix.getProperty("province", "") : "",
                    admin ? fix.getProperty("city", "") : "",
                    admin ? fix.getProperty("district", "") : "",
                    admin ? fix.getProperty("citycode", "") : "",
                    latitude, longitude), TencentLocation.ERROR_OK, "OK");
        } catch (IOException | NumberFormatException e) {
            listener.onLocationChanged(new TencentLocation("", "", "", "", 0, 0), TencentLocation.ERROR_UNKNOWN, e.toString());
        }
    }

    /** Reports a fix now and then every request.getInterval() ms on the caller's looper, until removeUpdates. Returns 0. */
    public int requestLocationUpdates(final TencentLocationRequest request, final TencentLocationListener listener) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        final Handler handler = new Handler(looper);
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                report(request, listener);
                handler.postAtTime(this, listener, SystemClock.uptimeMillis() + request.getInterval());
            }
        }, listener, SystemClock.uptimeMillis());
        mUpdates.put(listener, handler);
        return 0;
    }

    /** Stops the updates requested for the listener. */
    public void removeUpdates(TencentLocationListener listener) {
        Handler handler = mUpdates.remove(listener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(listener);
        }
    }

    /** Reports one fix on the given looper. Returns 0. */
    public int requestSingleFreshLocation(final TencentLocationRequest request, final TencentLocationListener listener, Looper looper) {
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                report(request, listener);
            }
        });
        return 0;
    }
}
