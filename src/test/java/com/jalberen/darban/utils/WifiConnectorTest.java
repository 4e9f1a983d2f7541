/*
 * Runs WifiConnector.connectToWifi three times against the Robolectric application. Without fine
 * location permission it shows a toast and starts nothing. After the permission is granted, it
 * opens the system Wi-Fi settings as a new task and shows a toast naming the network. With Wi-Fi
 * turned off, it still opens the settings and returns within a second.
 */
package com.jalberen.darban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {

    @Test
    public void asksForLocationPermissionThenOpensWifiSettings() {
        Application app = RuntimeEnvironment.getApplication();
        new WifiConnector(app).connectToWifi("Darban", "password1");
        assertEquals("لطفاً مجوز موقعیت را فعال کنید", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new WifiConnector(app).connectToWifi("Darban", "password1");
        // getNextStartedActivity removes the intent it returns, so the final check sees only the
        // third call's intent.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, settings.getAction());
        // This flag is required to start an activity from an application context rather than from
        // an activity.
        assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Darban"));

        // With Wi-Fi off the settings open too, without holding up the calling thread.
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        long start = System.currentTimeMillis();
        new WifiConnector(app).connectToWifi("Darban", "password1");
        assertTrue(System.currentTimeMillis() - start < 1000);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
