/*
 * Runs ConfigDeviceActivity under Robolectric against the device and helpers of DeviceTestBase.
 * Each test fills the Wi-Fi name and password fields and clicks OK, then checks the requests the
 * device received, the stored Device and the dialog or bottom sheet that appears. The accepted
 * case also follows the pairing-code dialog's copy, share and continue buttons.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.jalberen.darban.tables.Device;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ConfigDeviceActivityTest extends DeviceTestBase {

    /**
     * A fresh activity is launched on each call, so one test can submit twice.
     */
    private ConfigDeviceActivity submit(String ssid, String password) {
        ConfigDeviceActivity activity = launch(ConfigDeviceActivity.class);
        ((TextInputEditText) activity.findViewById(R.id.ssidEdt)).setText(ssid);
        ((TextInputEditText) activity.findViewById(R.id.ssidPasswordEdt)).setText(password);
        activity.findViewById(R.id.configOkBtn).performClick();
        return activity;
    }

    private static String sheetTitle() {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Reads the title of the latest dialog, which in these cases is the bottom sheet.
        return ((TextView) sheet.findViewById(R.id.messageTitleBottomSheet)).getText().toString();
    }

    @Test
    public void acceptedSetupStoresTheDeviceAndShowsThePairingCode() {
        // commit writes synchronously, so the language is stored before the activity starts and
        // the stored device gets "ar".
        app().getSharedPreferences("darban_prefs", Context.MODE_PRIVATE).edit().putString("LanguageCode", "ar").commit();
        ConfigDeviceActivity activity = submit("Home", "password1");
        // The reply comes back on another thread, so the test waits for the pairing dialog rather
        // than asserting at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        Device stored = storedDevice();
        assertEquals("Home", stored.getSSID());
        assertEquals("password1", stored.getDevicePassword());
        assertEquals("ar", stored.getLanguage());
        assertTrue(device.received.contains("POST /setup {\"ssid\":\"Home\",\"password\":\"password1\"}"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String code = ((TextView) dialog.findViewById(R.id.pairingCodetext)).getText().toString();
        assertTrue(code.matches("\\d{6}"));
        dialog.findViewById(R.id.copyPairingCodeBtn).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        dialog.findViewById(R.id.sharePairingCodeBtn).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps a send intent whose text is the code.
        assertEquals(code, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        dialog.findViewById(R.id.pairingCodeShowDialogBtn).performClick();
        assertEquals(SplashActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void failedSetupShowsTheErrorSheet() throws Exception {
        // With the device closed, the setup request cannot connect.
        device.close();
        submit("Home", "password1");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("error", sheetTitle());
        assertNull(storedDevice());
    }

    @Test
    public void emptyFieldOrShortPasswordShowsASheetAndSendsNothing() throws Exception {
        submit("Home", "");
        assertEquals("warning", sheetTitle());
        // A seven-character password is refused as too short, under a sheet titled Password.
        submit("Home", "1234567");
        assertEquals("Password", sheetTitle());
        // Gives any stray request time to arrive before checking that none was sent.
        Thread.sleep(200);
        assertTrue(device.received.stream().noneMatch(line -> line.startsWith("POST /setup")));
        assertNull(storedDevice());
    }
}
