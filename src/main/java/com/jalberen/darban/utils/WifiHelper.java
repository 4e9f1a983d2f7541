/*
 * Static Wi-Fi checks; isConnectedToEsp treats the phone as joined to the device's access point
 * when Wi-Fi is on and the phone's own IPv4 address lies in 192.168.4.x.
 */
package com.jalberen.darban.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

public class WifiHelper {

    public static boolean isWifiOn(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static boolean isConnectedToEsp(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) return false;

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null || wifiInfo.getIpAddress() == 0) return false;

            String ipAddress = String.format(Locale.ENGLISH,
                    "%d.%d.%d.%d",
                    (wifiInfo.getIpAddress() & 0xff),
                    (wifiInfo.getIpAddress() >> 8 & 0xff),
                    (wifiInfo.getIpAddress() >> 16 & 0xff),
                    (wifiInfo.getIpAddress() >> 24 & 0xff));

            // چک IP محدوده ESP: 192.168.4.x
            return ipAddress.startsWith("192.168.4.");
        } catch (Exception e) {
            // Any failure, such as a null service, counts as not connected.
            return false;
        }
    }
}
