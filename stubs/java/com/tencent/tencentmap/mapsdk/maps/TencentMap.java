// Stand-in for the Tencent Map SDK's TencentMap (the renderer is native code, not runnable here): the
// camera (target and zoom, Web Mercator with 256-dp tiles), a tap listener, and the my-location dot fed
// by a LocationSource.
package com.tencent.tencentmap.mapsdk.maps;

import android.graphics.PointF;
import android.location.Location;

import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;

public class TencentMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final TextureMapView view;
    private final UiSettings uiSettings = new UiSettings();
    private LatLng target = new LatLng(39.90923, 116.397428);
    private float zoom = 10f;
    private OnMapClickListener mapClickListener;
    private LocationSource locationSource;
    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;

    TencentMap(TextureMapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
        view.invalidate();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** On: the location source is activated and its fixes move the my-location dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        if (locationSource == null) return;
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {
                    myLocation = location;
                    view.invalidate();
                }
            });
        } else {
            locationSource.deactivate();
            myLocation = null;
            view.invalidate();
        }
    }

    /**
     * The style is only stored here and nothing reads it, so the dot is drawn the same whatever
     * style is set, unlike the SDK map, which applies the style to its my-location display.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    Location getMyLocation() {
        return myLocationEnabled ? myLocation : null;
    }

    private double worldSize() {
        return 256 * Math.pow(2, zoom) * view.getResources().getDisplayMetrics().density;
    }

    private static double[] project(LatLng p) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, p.latitude))));
        return new double[]{(p.longitude + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    /** The point shown dx, dy pixels from the view's centre. */
    LatLng fromScreenOffset(float dx, float dy) {
        double[] t = project(target);
        double x = t[0] + dx / worldSize();
        double y = t[1] + dy / worldSize();
        double longitude = (x - Math.floor(x)) * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(latitude, longitude);
    }

    /** Where a point is shown, in pixels from the view's centre. */
    PointF toScreenOffset(LatLng p) {
        double[] t = project(target);
        double[] q = project(p);
        return new PointF((float) ((q[0] - t[0]) * worldSize()), (float) ((q[1] - t[1]) * worldSize()));
    }

    void onTap(float dx, float dy) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreenOffset(dx, dy));
        }
    }

    /**
     * Dragging is the only gesture this map handles: there is no pinch zoom or rotation, so the
     * zoom and rotate gesture switches change nothing here, unlike the SDK map, which zooms and
     * rotates by gesture when they are on.
     */
    void onDrag(float dx, float dy) {
        if (!uiSettings.scrollGesturesEnabled) return;
        target = fromScreenOffset(-dx, -dy);
        view.invalidate();
    }

    void onDestroy() {
        if (myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
    }
}
