// Stand-in for the AMap location SDK (com.amap.api.location.AMapLocation): one location fix with its address parts.
package com.amap.api.location;

/**
 * Unlike the AMap class, which extends android.location.Location, this stub extends Object, so
 * Location methods such as getAccuracy or getTime are absent.
 */
public class AMapLocation {
    private final int errorCode;
    private final String province;
    private final String city;
    private final String district;
    private final String poiName;
    private final String aoiName;
    private final String adCode;
    private final double latitude;
    private final double longitude;

    AMapLocation(int errorCode, String province, String city, String district, String poiName, String aoiName,
                 String adCode, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.district = district;
        this.poiName = poiName;
        this.aoiName = aoiName;
        this.adCode = adCode;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** 0 for a fix; otherwise the other fields are empty. */
    public int getErrorCode() {
        return errorCode;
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

    public String getPoiName() {
        return poiName;
    }

    public String getAoiName() {
        return aoiName;
    }

    public String getAdCode() {
        return adCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public String toString() {
        return "AMapLocation{errorCode=" + errorCode + ", " + province + " " + city + " " + district + ", poi="
                + poiName + ", aoi=" + aoiName + ", adCode=" + adCode + ", " + latitude + "," + longitude + "}";
    }
}
