package com.jalberen.darban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalberen.darban.utils.SpeedometerView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * Starts the app in its host, Robolectric, as a user starts it: SplashActivity from the launcher,
 * with the phone on the device's network, against the device that the darban.device.url and
 * darban.device.ws settings name (without them, against a stand-in of its own). It goes through a
 * first run as a user does and prints each screen. Not one of the tests: see README.
 */
public class RunInHost extends DeviceTestBase {

    @Before
    @Override
    public void startDevice() throws Exception {
        if (System.getProperty("darban.device.url") == null) super.startDevice();
    }

    private static void say(String line) {
        System.out.println("[app] " + line);
    }

    /** Waits for the screen to start the next one, and opens it. */
    private Activity next(Activity from) throws Exception {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        say("screen " + intent.getComponent().getShortClassName());
        return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class));
    }

    @Test
    public void run() throws Exception {
        joinDeviceNetwork();
        say("screen .SplashActivity");
        Activity language = next(launch(SplashActivity.class));
        say("choosing English");
        language.findViewById(R.id.selectLanguageButton).performClick();
        Activity config = next(next(language));

        say("sending Wi-Fi name Home and its password to the device");
        ((EditText) config.findViewById(R.id.ssidEdt)).setText("Home");
        ((EditText) config.findViewById(R.id.ssidPasswordEdt)).setText("password1");
        config.findViewById(R.id.configOkBtn).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
        String code = ((TextView) pin.findViewById(R.id.pairingCodetext)).getText().toString();
        say("pairing code shown: " + code);
        pin.findViewById(R.id.pairingCodeShowDialogBtn).performClick();
        Activity main = next(next(config));

        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != pin);
        AlertDialog pairing = ShadowAlertDialog.getLatestAlertDialog();
        say("pairing dialog: entering " + code);
        ((EditText) pairing.findViewById(R.id.pairingPinEdt)).setText(code);
        pairing.findViewById(R.id.pairingCodeEnterDialogBtn).performClick();
        main = next(main);

        View mix = main.findViewById(R.id.mixBtn);
        say("pressing the open/close button");
        touch(mix, MotionEvent.ACTION_DOWN);
        touch(mix, MotionEvent.ACTION_UP);
        SpeedometerView guarantee = main.findViewById(R.id.garantyProgress);
        say("waiting 10 s for the next usage update");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> guarantee.getCurrentValue() > 0);
        say("gauges: guarantee " + guarantee.getCurrentValue() + ", today "
                + ((SpeedometerView) main.findViewById(R.id.dayUsageProgress)).getCurrentValue());
    }
}
