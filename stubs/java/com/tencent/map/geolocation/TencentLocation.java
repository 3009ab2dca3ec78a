// Stand-in for the Tencent Location SDK's TencentLocation (not runnable here): one fix of the device,
// as TencentLocationManager read it from the device's settings file.
package com.tencent.map.geolocation;

public class TencentLocation {
    public static final int ERROR_OK = 0;
    public static final int ERROR_UNKNOWN = 404;

    private final String province;
    private final String city;
    private final String district;
    private final String cityCode;
    private final double latitude;
    private final double longitude;

    TencentLocation(String province, String city, String district, String cityCode, double latitude, double longitude) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
