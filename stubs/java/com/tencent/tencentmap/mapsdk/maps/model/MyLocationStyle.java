// Stand-in for the Tencent Map SDK's MyLocationStyle (not runnable here): how the my-location dot
// behaves; the stand-in map draws a plain dot, so the type is not kept.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
