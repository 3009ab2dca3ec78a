// Stand-in for the Tencent Map SDK's UiSettings (not runnable here): the map's gesture and widget
// switches. The stand-in map pans by dragging when scroll gestures are on; the others are only kept.
package com.tencent.tencentmap.mapsdk.maps;

public class UiSettings {
    boolean scrollGesturesEnabled = true;
    boolean zoomGesturesEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean myLocationButtonEnabled;
    boolean gestureScaleByMapCenter;
    boolean scaleViewEnabled = true;
    float logoScale = 1f;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public void setGestureScaleByMapCenter(boolean enabled) {
        gestureScaleByMapCenter = enabled;
    }

    public void setScaleViewEnabled(boolean enabled) {
        scaleViewEnabled = enabled;
    }

    public void setLogoScale(float scale) {
        logoScale = scale;
    }
}
