/*
 * Joins the phone to a WPA network given by SSID and password, choosing a path by platform level.
 * connectToWifi first requires fine-location permission; below API 29 it turns Wi-Fi on if needed
 * and configures the network 2 s later, or configures it at once, while from API 29 it opens the
 * system Wi-Fi settings for the user to join by hand. The legacy path removes one saved entry with
 * the same SSID, adds a new WPA entry, enables it alone and checks 3 s later whether the current
 * SSID matches. Results reach the user only through toasts and log lines.
 */
package com.jalberen.darban.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

public class WifiConnector {
    private Context context;
    private WifiManager wifiManager;

    public WifiConnector(Context context) {
        this.context = context;
        // The manager comes from the application context; the given context is still used for
        // toasts and starting activities.
        this.wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void connectToWifi(String ssid, String password) {
        // Only ACCESS_FINE_LOCATION is checked; when it is missing, nothing else runs.
        if (!checkPermissions()) {
            Toast.makeText(context, "لطفاً مجوز موقعیت را فعال کنید", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // روشن کردن Wifi اگر خاموش است
            // From API 29 apps can no longer turn it on; the user does so in the settings below.
            if (!wifiManager.isWifiEnabled() && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                wifiManager.setWifiEnabled(true);
                // تأخیر برای روشن شدن WiFi
                // The network is configured 2 s later, without blocking the calling thread.
                new Handler().postDelayed(() -> connectAndroidOld(ssid, password), 2000);
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectAndroidQPlus(ssid, password);
            } else {
                connectAndroidOld(ssid, password);
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "خطای مجوز: لطفاً مجوزهای لازم را فعال کنید", Toast.LENGTH_LONG).show();
            Log.e("WifiConnector", "SecurityException: " + e.getMessage());
        } catch (Exception e) {
            Toast.makeText(context, "خطا: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            Log.e("WifiConnector", "Exception: " + e.getMessage());
        }
    }

    private boolean checkPermissions() {
        try {
            // Any error while checking counts as not granted.
            return  context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    private void connectAndroidQPlus(String ssid, String password) {
        try {
            Toast.makeText(context, "در Android 10+ باید از طریق تنظیمات دستی وصل شوید", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // NEW_TASK is required when the context is not an Activity, for example an application
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);

            Toast.makeText(context,
                    "لطفاً به شبکه '" + ssid + "' متصل شوید", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            Toast.makeText(context, "خطا در باز کردن تنظیمات: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void connectAndroidOld(String ssid, String password) {
        try {
            // ابتدا حذف شبکه‌های قبلی با همین SSID
            removeExistingNetwork(ssid);

            WifiConfiguration conf = new WifiConfiguration();
            // WifiConfiguration expects the SSID and key wrapped in double quotes, e.g. ssid door
            // becomes "door" with the quotes included; setting preSharedKey makes this a WPA-PSK
            // entry.
            conf.SSID = String.format("\"%s\"", ssid);
            conf.preSharedKey = String.format("\"%s\"", password);

            // addNetwork returns -1 when the entry is rejected.
            int netId = wifiManager.addNetwork(conf);

            if (netId != -1) {
                wifiManager.disconnect();

                // Passing true disables all other saved networks so the device tries only this
                // one; the result only says the request was accepted, not that the link is up,
                // hence the delayed check.
                boolean isConnected = wifiManager.enableNetwork(netId, true);
                wifiManager.saveConfiguration();

                if (isConnected) {
                    Toast.makeText(context, "در حال اتصال به " + ssid + "...", Toast.LENGTH_SHORT).show();

                    // بررسی اتصال پس از 3 ثانیه
                    new Handler().postDelayed(() -> {
                        try {
                            if (isConnectedToSsid(ssid)) {
                                Toast.makeText(context, "✅ اتصال موفق به " + ssid, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "❌ اتصال ناموفق. رمز را بررسی کنید", Toast.LENGTH_LONG).show();
                            }
                        } catch (SecurityException e) {
                            Toast.makeText(context, "خطا در بررسی اتصال", Toast.LENGTH_SHORT).show();
                        }
                    }, 3000);
                } else {
                    Toast.makeText(context, "❌ اتصال ناموفق", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(context, "❌ خطا در اضافه کردن شبکه", Toast.LENGTH_SHORT).show();
            }
        } catch (SecurityException e) {
            Toast.makeText(context, "خطای مجوز: لطفاً مجوز موقعیت را فعال کنید", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(context, "خطا: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only the first matching entry is removed because of the break; errors are logged and
     * swallowed so the add still goes ahead.
     */
    private void removeExistingNetwork(String ssid) {
        try {
            String formattedSsid = String.format("\"%s\"", ssid);
            if (wifiManager.getConfiguredNetworks() != null) {
                for (WifiConfiguration config : wifiManager.getConfiguredNetworks()) {
                    if (config.SSID != null && config.SSID.equals(formattedSsid)) {
                        wifiManager.removeNetwork(config.networkId);
                        wifiManager.saveConfiguration();
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            Log.e("WifiConnector", "SecurityException in removeExistingNetwork: " + e.getMessage());
        } catch (Exception e) {
            Log.e("WifiConnector", "Exception in removeExistingNetwork: " + e.getMessage());
        }
    }

    private boolean isConnectedToSsid(String ssid) {
        try {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null && wifiInfo.getSSID() != null) {
                // The reported SSID carries quotes, e.g. "door" with quotes becomes door, and is
                // then compared exactly, case included, with the raw ssid; a null info or SSID, or
                // any exception, yields false.
                String currentSsid = wifiInfo.getSSID().replace("\"", "");
                return currentSsid.equals(ssid);
            }
        } catch (SecurityException e) {
            Log.e("WifiConnector", "SecurityException in isConnectedToSsid: " + e.getMessage());
        } catch (Exception e) {
            Log.e("WifiConnector", "Exception in isConnectedToSsid: " + e.getMessage());
        }
        return false;
    }
}
