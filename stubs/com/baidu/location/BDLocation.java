// Stand-in for the Baidu location SDK's BDLocation: one location fix read from the meipobang.location.* settings.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final int locType;
    private final String time;
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String addrStr;

    BDLocation(int locType, String time, double latitude, double longitude, String city, String addrStr) {
        this.locType = locType;
        this.time = time;
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.addrStr = addrStr;
    }

    public int getLocType() { return locType; }

    public String getTime() { return time; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    /** A fix from a setting has no error circle. */
    public float getRadius() { return 0f; }

    public String getCity() { return city; }

    public String getAddrStr() { return addrStr; }
}
