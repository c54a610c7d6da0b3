// Stand-in for the Baidu location SDK (com.baidu.location): positions come from Android's own
// LocationManager (its last known fix), since Baidu's location service is not reachable here.
package com.baidu.location;

public class Address {
    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String cityCode;

    private Address(Builder b) {
        this.address = b.address;
        this.country = b.country;
        this.province = b.province;
        this.city = b.city;
        this.district = b.district;
        this.street = b.street;
        this.cityCode = b.cityCode;
    }

    public static class Builder {
        private String address;
        private String country;
        private String province;
        private String city;
        private String district;
        private String street;
        private String cityCode;

        public Builder address(String v) { address = v; return this; }
        public Builder country(String v) { country = v; return this; }
        public Builder province(String v) { province = v; return this; }
        public Builder city(String v) { city = v; return this; }
        public Builder district(String v) { district = v; return this; }
        public Builder street(String v) { street = v; return this; }
        public Builder cityCode(String v) { cityCode = v; return this; }

        public Address build() {
            return new Address(this);
        }
    }
}
