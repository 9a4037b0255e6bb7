// Stand-in for the Baidu location SDK's LocationClientOption: only the scan span and the address flag change what the stand-in client reports.
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode { Hight_Accuracy }

    int scanSpan;
    boolean needAddress;

    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    // A fix from a setting has no mode, coordinate system, GPS, POI or crash reporting to choose.
    public void setLocationMode(LocationMode mode) { }

    public void setCoorType(String coorType) { }

    public void setOpenGps(boolean openGps) { }

    public void setLocationNotify(boolean notify) { }

    public void setIsNeedLocationDescribe(boolean need) { }

    public void setIsNeedLocationPoiList(boolean need) { }

    public void setIgnoreKillProcess(boolean ignore) { }

    public void SetIgnoreCacheException(boolean ignore) { }

    public void setEnableSimulateGps(boolean enable) { }
}
