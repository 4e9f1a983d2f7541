/*
 * Robolectric tests of where SplashActivity leads. Each test prepares first-run, Wi-Fi and device
 * state through DeviceTestBase helpers, launches the splash, and then checks either the title of
 * the latest bottom sheet or the class of the next activity it started. The tests that join the
 * device network call waitUntil before asserting, waiting either for a dialog to appear or for the
 * splash to finish. The first three tests assert straight after launch.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.jalberen.darban.tables.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends DeviceTestBase {

    /**
     * Reads the title view of the most recently shown dialog. When no dialog has been shown,
     * getLatestDialog gives null and this throws, so it must only be called once a sheet exists.
     */
    private static String sheetTitle() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        return ((TextView) sheet.findViewById(R.id.messageTitleBottomSheetWifi)).getText().toString();
    }

    @Test
    public void firstRunOpensLanguageSelection() {
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals(LanguageActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void wifiOffShowsItsSheet() {
        endFirstRun();
        ((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals("Wifi is Off!", sheetTitle());
        // The sheet is the whole outcome here: no activity has been started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void otherNetworkShowsMissingConnectionSheetThatRestartsTheSplash() {
        endFirstRun();
        SplashActivity splash = launch(SplashActivity.class);
        assertEquals("Wifi connection missing!", sheetTitle());
        // Clicking the sheet's button must start a fresh splash and finish this instance.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonBottomSheetWifi).performClick();
        assertEquals(SplashActivity.class.getName(), nextScreen(splash));
        assertEquals(true, splash.isFinishing());
    }

    @Test
    public void unreachableDeviceShowsASheetInsteadOfWaiting() throws Exception {
        endFirstRun();
        joinDeviceNetwork();
        // Closing the device before launch leaves it unreachable, and the splash must answer with
        // a sheet titled "error".
        device.close();
        launch(SplashActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("error", sheetTitle());
    }

    @Test
    public void deviceNetworkOpensConfigurationWithoutStoredDevice() throws Exception {
        endFirstRun();
        joinDeviceNetwork();
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(splash::isFinishing);
        assertEquals(ConfigDeviceActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void deviceNetworkOpensMainScreenWithStoredDevice() throws Exception {
        endFirstRun();
        joinDeviceNetwork();
        // A stored Device row is the only difference from the previous test, and it switches the
        // destination from ConfigDeviceActivity to MainActivity.
        new Device().save();
        SplashActivity splash = launch(SplashActivity.class);
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }
}
