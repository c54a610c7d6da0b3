// Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), whose service is not reachable
// here: each search answers on the main thread with an empty result (no POI, no address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeResult {
    public static class AddressComponent {
        public String province;
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    private final LatLng location;
    private final String address;
    private final AddressComponent addressDetail;

    public ReverseGeoCodeResult(LatLng location, String address, AddressComponent addressDetail) {
        this.location = location;
        this.address = address;
        this.addressDetail = addressDetail;
    }

    public LatLng getLocation() { return location; }
    public String getAddress() { return address; }
    /** null when no address is known for the point. */
    public AddressComponent getAddressDetail() { return addressDetail; }
}
