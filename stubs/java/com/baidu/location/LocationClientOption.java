// Stand-in for LocationClientOption of the Baidu location SDK (its jar is not on Maven Central).
// Only the scan span changes what the stand-in LocationClient does; mode, coordinate type and
// address are taken and left aside, as there is no real fix to shape.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean needAddress) {
    }
}
