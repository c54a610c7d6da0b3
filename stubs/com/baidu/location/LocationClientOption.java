// Stand-in for the Baidu location SDK (com.baidu.location): positions come from Android's own
// LocationManager (its last known fix), since Baidu's location service is not reachable here.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }

    private LocationMode mode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan;
    private boolean openGps;
    private boolean needAddress;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }
    public LocationMode getLocationMode() { return mode; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public String getCoorType() { return coorType; }
    /** Milliseconds between two fixes; below 1000 one fix per start or requestLocation. */
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public int getScanSpan() { return scanSpan; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public boolean isOpenGps() { return openGps; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedLocationDescribe(boolean need) { }
    public void setOpenAutoNotifyMode() { }
    public void setNeedDeviceDirect(boolean need) { }
    public void setIgnoreKillProcess(boolean ignore) { }
}
