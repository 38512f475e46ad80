// Stand-in for the AMap SDK's AMapLocation: an android.location.Location plus an error code and the place names.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int errorCode = 0;          // 0: a fix
    private String errorInfo = "success";
    private int locationType = 1;       // 1: from GPS
    private String city = "";
    private String district = "";
    private String address = "";

    /** A fix. */
    public AMapLocation(Location location) {
        super(location);
    }

    /** A failure: errorCode is not 0. */
    public AMapLocation(int errorCode, String errorInfo) {
        super("");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
