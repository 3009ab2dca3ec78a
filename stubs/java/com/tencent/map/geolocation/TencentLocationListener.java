// Stand-in for the Tencent Location SDK's TencentLocationListener (native code and a device, not here):
// receives fixes.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
