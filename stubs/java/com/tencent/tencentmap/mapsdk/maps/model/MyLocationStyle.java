// Stand-in for the Tencent Map SDK's MyLocationStyle (not runnable here): how the my-location dot
// behaves; the stand-in map only keeps the type.
package com.tencent.tencentmap.mapsdk.maps.model;

public class MyLocationStyle {
    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
