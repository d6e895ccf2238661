/*
 * Describes the client device and app to the server as five string fields, each mapped by a JSON
 * hint to a snake_case key such as device_model or app_version.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mDeviceModel;
    private String mOsType;
    private String mOsVersion;
    private String mAppType;
    private String mAppVersion;

    @JSONHint(name="device_model")
    public String getDeviceModel() { return mDeviceModel; }
    @JSONHint(name="device_model")
    public void setDeviceModel(String deviceModel) { mDeviceModel = deviceModel; }

    @JSONHint(name="os_type")
    public String getOsType() { return mOsType; }
    @JSONHint(name="os_type")
    public void setOsType(String osType) { mOsType = osType; }

    @JSONHint(name="os_version")
    public String getOsVersion() { return mOsVersion; }
    /**
     * The setter is spelled setOSVersion while the getter is getOsVersion. Both carry the
     * os_version hint, so renaming either one should keep the hint on it.
     */
    @JSONHint(name="os_version")
    public void setOSVersion(String osVersion) { mOsVersion = osVersion; }

    @JSONHint(name="app_type")
    public String getAppType() { return mAppType; }
    @JSONHint(name="app_type")
    public void setAppType(String appType) { mAppType = appType; }

    @JSONHint(name="app_version")
    public String getAppVersion() { return mAppVersion; }
    @JSONHint(name="app_version")
    public void setAppVersion(String appVersion) { mAppVersion = appVersion; }
}
