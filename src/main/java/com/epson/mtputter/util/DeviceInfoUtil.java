/*
 * Fills a DeviceInfo with the device model, the OS type and release, and this app's label and
 * version name. The values come from Build and from the package manager's entry for the app's own
 * package; the method returns null if that entry is not found.
 */
package com.epson.mtputter.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.epson.mtputter.dto.DeviceInfo;

/**
 * デバイス情報を提供する
 */
public final class DeviceInfoUtil {

    private DeviceInfoUtil() {
        ;
    }

    /**
     * デバイス情報を取得する
     * @param context Context
     * @return デバイス情報　※取得に失敗した場合 NULL を返却する。
     */
    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo info = new DeviceInfo();
        
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        
        // The lookup runs before any field is set, so on NameNotFoundException the error is logged
        // and null is returned rather than a half-filled object.
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("M-Tracer", e.getMessage(), e);
            return null;
        }
        
        // デバイス名
        info.setDeviceModel(Build.DEVICE);
        // OS種別
        info.setOsType("Android");
        // OSバージョン
        info.setOSVersion(Build.VERSION.RELEASE);
        // アプリ種別
        info.setAppType(pm.getApplicationLabel(pi.applicationInfo).toString());
        // アプリバージョン
        info.setAppVersion(pi.versionName);
        
        return info;
    }
}
