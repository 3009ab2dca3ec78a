/*
 * Connects the Tencent location SDK to the map and to a caller. startLocation registers this
 * object for updates every 20 seconds at admin-area level and reports at once whether registration
 * worked. Each later fix goes to the LocationCallback as a LatLng and as the raw TencentLocation.
 * It also goes to the map as an android Location, but only while the map has this source
 * activated. The map calls activate and deactivate independently of startLocation.
 */
package net.dalrizo.Yiku.helper;

import android.content.Context;
import android.location.Location;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.tencent.tencentmap.mapsdk.maps.LocationSource;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

/**
 * Location for the map: starts continuous location, reports each fix to a LocationCallback and, as
 * the map's LocationSource, moves the map's my-location dot.
 */
public class TencentLocationHelper implements LocationSource, TencentLocationListener {

    public interface LocationCallback {
        void onLocation(LatLng latLng);

        void onStatus(boolean isSuccess, String info);

        void onTencentLocation(TencentLocation location);
    }

    private final TencentLocationManager mLocationManager;
    private LocationCallback mCallback;
    private OnLocationChangedListener mChangedListener;

    public TencentLocationHelper(Context context) {
        mLocationManager = TencentLocationManager.getInstance(context);
    }

    /** Starts location on the calling (main) thread; onStatus tells whether it started. */
    public void startLocation(LocationCallback callback) {
        mCallback = callback;
        TencentLocationRequest request = TencentLocationRequest.create()
                .setInterval(20 * 1000)
                .setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA);
        int error = mLocationManager.requestLocationUpdates(request, this);
        // requestLocationUpdates returns 0 on success; in the failure branch the returned code is
        // appended to the message.
        callback.onStatus(error == 0, error == 0 ? "注册位置监听器成功" : "注册位置监听器失败: " + error);
    }

    @Override
    public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
        // A failed fix reaches only the callback's onStatus, with the SDK's reason, and the map
        // dot stays where it was.
        if (error != TencentLocation.ERROR_OK) {
            if (mCallback != null) {
                mCallback.onStatus(false, reason);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onLocation(new LatLng(tencentLocation.getLatitude(), tencentLocation.getLongitude()));
            mCallback.onTencentLocation(tencentLocation);
        }
        if (mChangedListener != null) {
            // The provider name only labels the Location. Only latitude and longitude are copied,
            // so the map gets no accuracy or bearing.
            Location location = new Location("tencent");
            location.setLatitude(tencentLocation.getLatitude());
            location.setLongitude(tencentLocation.getLongitude());
            mChangedListener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mChangedListener = listener;
    }

    @Override
    public void deactivate() {
        // After deactivate, fixes still reach the callback but no longer move the map.
        mChangedListener = null;
    }
}
