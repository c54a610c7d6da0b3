// Stand-in for the Baidu location SDK (com.baidu.location): positions come from Android's own
// LocationManager (its last known fix), since Baidu's location service is not reachable here.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private int locType = TypeCriteriaException;
    private String time = "";
    private Address address = new Address.Builder().build();
    private String locationDescribe;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddr(Address address) {
        this.address = address;
    }

    public String getAddrStr() {
        return address.address;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }

    public String getCityCode() {
        return address.cityCode;
    }

    /**
     * Always null in this stub, since nothing sets it; the Baidu SDK fills it when the option
     * asked for a location description.
     */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
