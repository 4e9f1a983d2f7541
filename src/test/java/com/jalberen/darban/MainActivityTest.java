/*
 * Drives MainActivity against the device: a device that was never set up clears the stored rows
 * and sends the user back to splash, an expired token is refreshed once, and the first update's
 * reply fills the gauges and the row. The press tests count WebSocket command lines in the device
 * log to tell a one-shot press from a held, repeating one. Other tests check which buttons show
 * for each action type and button setting, that the theme choice is kept across screens, and that
 * closing the screen closes its socket. One test uses WebSocketManager alone to check that a
 * disconnect during the handshake stays final.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatToggleButton;

import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.SpeedometerView;
import com.jalberen.darban.utils.TokenManager;
import com.jalberen.darban.utils.WebSocketManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import esp8266.DeviceStandIn;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public class MainActivityTest extends DeviceTestBase {

    /**
     * The settings are saved before launch, as the screen reads them while starting.
     */
    private MainActivity pairedMainScreen(int actionType, int buttonAction) {
        Device row = pairedDevice();
        row.setDeviceActionType(actionType);
        row.setButtonAction(buttonAction);
        row.save();
        return mainScreen();
    }

    /** Launches the main screen and waits until it is open and the first update's reply is handled. */
    private MainActivity mainScreen() {
        MainActivity main = launch(MainActivity.class);
        View loading = main.findViewById(R.id.mainLoadingView);
        // Waiting on the socket line alone could return before the update's reply is handled and
        // the loading view hidden.
        waitUntil(() -> device.received.contains("WebSocket open") && loading.getVisibility() == View.GONE);
        return main;
    }

    private long commands(String command) {
        // Exact match on the logged line, e.g. "WebSocket RLNT"; a prefix match would also count
        // longer commands.
        return device.received.stream().filter(line -> line.equals("WebSocket " + command)).count();
    }

    private long requests(String request) {
        // Prefix match, so "POST /update" counts every update whatever its body.
        return device.received.stream().filter(line -> line.startsWith(request)).count();
    }

    @Test
    public void unconfiguredDeviceClearsStoredDevicesAndReturnsToSplash() {
        // A row that was never paired, against a device that was never set up.
        Device row = new Device();
        row.setLanguage("en");
        row.save();
        MainActivity main = launch(MainActivity.class);
        waitUntil(main::isFinishing);
        assertTrue(Device.listAll(Device.class).isEmpty());
        assertEquals(SplashActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void updateRepliesFillTheGaugesAndAreSaved() {
        // In Persian, whose locale writes its own digits, the hour and minute still go in ASCII.
        Device row = pairedDevice();
        row.setLanguage("fa");
        row.setDeviceActionType(1);
        row.setButtonAction(1);
        row.save();
        MainActivity main = mainScreen();
        View mix = main.findViewById(R.id.mixBtn);
        // Three separate press-and-release pairs under action type 1 give three commands, one per
        // press.
        for (int i = 0; i < 3; i++) {
            touch(mix, MotionEvent.ACTION_DOWN);
            touch(mix, MotionEvent.ACTION_UP);
        }
        waitUntil(() -> commands("RLNT") == 3);
        // Ten seconds of looper time lets the next usage update go out, and its reply should
        // report the three uses.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        SpeedometerView guarantee = main.findViewById(R.id.garantyProgress);
        waitUntil(() -> guarantee.getCurrentValue() == 3);
        assertEquals(3f, ((SpeedometerView) main.findViewById(R.id.dayUsageProgress)).getCurrentValue(), 0);
        assertEquals(3, storedDevice().getDoorGauranty());
        assertEquals(3, storedDevice().getDoorDay());
        // Java's \d without UNICODE_CHARACTER_CLASS matches only 0 to 9, so this proves CH and CM
        // are followed by two ASCII digits.
        assertTrue(device.received.stream().anyMatch(line -> line.matches("POST /update \\{\"data\":\"UPDT\",\"hour\":\"CH\\d\\d\",\"minut\":\"CM\\d\\d\",\"timestamp\":\\d+}")));
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndTheNewTokensAreKept() throws Exception {
        // The device answers the first refresh only once a second one has come too (or 5 s have
        // passed), as over a slow link, so the start's two refreshes both carry the stored token.
        CountDownLatch bothRefreshes = new CountDownLatch(2);
        // The device from startDevice is closed before use replaces it, since the @After step
        // closes only the newest.
        device.close();
        use(new DeviceStandIn(0) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/refresh")) {
                    bothRefreshes.countDown();
                    try {
                        // Each refresh blocks until both have arrived or 5 s pass, so the second
                        // refresh leaves before the first answer can replace the stored token.
                        bothRefreshes.await(5, TimeUnit.SECONDS);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return super.dispatch(request);
            }
        });
        Device row = pairedDevice();
        // One second in the past, so starting the screen must refresh first.
        row.setAccessExpiresIn(System.currentTimeMillis() / 1000 - 1);
        row.save();
        mainScreen();
        // No message sheet, so neither refresh's outcome surfaced as an error.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(new TokenManager(app()).isAccessTokenValid());
        // Refresh count after the start; later updates must use the kept tokens without refreshing
        // again.
        long refreshes = requests("POST /refresh");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Waiting for a second update makes sure any refresh it caused would already be counted.
        waitUntil(() -> requests("POST /update") == 2);
        assertEquals(refreshes, requests("POST /refresh"));
    }

    @Test
    public void refusedUpdateIsShownInTheMessageSheet() {
        Device row = pairedDevice();
        // The expiry is unchanged, so the client sends this token without refreshing and the
        // device answers 401.
        row.setAccessToken("stale");
        row.save();
        launch(MainActivity.class);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageDescBottomSheet);
        assertTrue(message.getText().toString().contains("HTTP 401"));
    }

    @Test
    public void singleActionSendsOncePerPressAndOtherTypesRepeatWhileHeld() throws Exception {
        MainActivity main = pairedMainScreen(1, 1);
        View mix = main.findViewById(R.id.mixBtn);
        touch(mix, MotionEvent.ACTION_DOWN);
        // Held for half a second, yet action type 1 still sends one command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(mix, MotionEvent.ACTION_UP);
        waitUntil(() -> commands("RLNT") == 1);
        // Real time for any further command to reach the device log before the count is checked
        // again.
        Thread.sleep(300);
        assertEquals(1, commands("RLNT"));

        // Action type 2 repeats its command while the button is held.
        main = pairedMainScreen(2, 1);
        View open = main.findViewById(R.id.openBtn);
        touch(open, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(open, MotionEvent.ACTION_UP);
        // Five or more proves the repeat; the exact count depends on the timer and on how long
        // waitUntil idles.
        waitUntil(() -> commands("RLNO") >= 5);
        // What was sent before the release has arrived; nothing follows it.
        Thread.sleep(300);
        long sent = commands("RLNO");
        // Further looper time after the release must send nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Thread.sleep(300);
        assertEquals(sent, commands("RLNO"));
    }

    @Test
    public void leavingTheMainScreenClosesItsWebSocket() {
        pairedMainScreen(1, 1);
        closeScreens();
        // Closing the screen is enough to close the socket; the device logs the close.
        waitUntil(() -> device.received.contains("WebSocket closed"));
    }

    @Test
    public void disconnectDuringTheHandshakeStaysDisconnected() throws Exception {
        // A manager outside any screen, driven directly.
        WebSocketManager manager = new WebSocketManager();
        CountDownLatch ended = new CountDownLatch(1);
        manager.setConnectionListener(new WebSocketManager.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
                ended.countDown();
            }

            @Override
            public void onError(String error) {
                ended.countDown();
            }
        });
        manager.connect();
        // Disconnect right after connect, before the handshake can finish.
        manager.disconnect();
        // Either callback counts as the end.
        assertTrue(ended.await(10, TimeUnit.SECONDS));
        // The listener hears of the close just before a retry would be posted.
        Thread.sleep(200);
        // Two seconds of looper time would run a retry if one had been queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(manager.isConnected());
    }

    @Test
    public void visibleButtonsFollowActionTypeAndButtonAction() {
        // Each case is action type, button action, then whether open and close show and whether
        // mix shows; e.g. {1, 2, 1, 0}: type 1 with two buttons shows open and close but not mix.
        int[][] cases = {{1, 1, 0, 1}, {1, 2, 1, 0}, {1, 3, 1, 1}, {2, 1, 1, 0}, {3, 1, 0, 1}};
        for (int[] c : cases) {
            // Screens and rows of the previous case are cleared so pairedDevice's new row is the
            // only one that storedDevice can return.
            closeScreens();
            Device.deleteAll(Device.class);
            MainActivity main = pairedMainScreen(c[0], c[1]);
            String which = "type " + c[0] + ", buttons " + c[1];
            assertEquals(which, c[2] == 1, main.findViewById(R.id.openBtn).getVisibility() == View.VISIBLE);
            assertEquals(which, c[2] == 1, main.findViewById(R.id.closeBtn).getVisibility() == View.VISIBLE);
            assertEquals(which, c[3] == 1, main.findViewById(R.id.mixBtn).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void chosenThemeIsAppliedStoredAndRestored() {
        MainActivity main = pairedMainScreen(1, 1);
        ((AppCompatToggleButton) main.findViewById(R.id.themeBtn)).setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(storedDevice().isDarkTheme());

        // Reset first, so the next assertion proves that the new screen restores the stored theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        MainActivity next = launch(MainActivity.class);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(((AppCompatToggleButton) next.findViewById(R.id.themeBtn)).isChecked());
    }
}
