/*
 * Checks the pairing dialog that MainActivity opens for an unpaired device: an empty code is
 * refused at once with a toast, a wrong code gets the device's refusal while the dialog stays
 * open, and the code from setup pairs, stores both tokens and restarts MainActivity. A refresh the
 * device refuses also leads to this dialog.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.EditText;

import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.TokenManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PairingDialogTest extends DeviceTestBase {

    private static void enter(AlertDialog dialog, String code) {
        ((EditText) dialog.findViewById(R.id.pairingPinEdt)).setText(code);
        // The edit field and button belong to the dialog's layout, so they are found through the
        // dialog, not the activity.
        dialog.findViewById(R.id.pairingCodeEnterDialogBtn).performClick();
    }

    @Test
    public void mainScreenAsksForTheCodeOfAnUnpairedDeviceAndPairs() {
        String code = configureDevice();
        Device row = new Device();
        row.setLanguage("en");
        row.save();
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

        enter(dialog, "");
        // Checked at once with no wait, so the empty code is refused without any request.
        assertEquals("Error! Empty pairing code", ShadowToast.getTextOfLatestToast());
        enter(dialog, "wrong");
        // String.valueOf turns a missing toast's null text into "null", so contains does not throw
        // before the toast appears.
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Wrong pairing code"));
        assertTrue(dialog.isShowing());

        // The code from configureDevice is the one the device accepts.
        enter(dialog, code);
        waitUntil(main::isFinishing);
        Device paired = storedDevice();
        assertTrue(paired.isPaired());
        assertTrue(paired.getAccessToken() != null && paired.getRefreshToken() != null);
        assertTrue(new TokenManager(app()).isAccessTokenValid());
        assertEquals(MainActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void refusedTokenRefreshLeadsToThePairingDialog() {
        Device row = pairedDevice();
        row.setAccessExpiresIn(0);
        row.setRefreshToken("unknown");
        row.save();
        launch(MainActivity.class);
        // The refresh must be attempted first; the dialog follows its refusal.
        waitUntil(() -> device.received.stream().anyMatch(line -> line.startsWith("POST /refresh")));
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.pairingPinEdt).isShown());
    }
}
