/*
 * Gives every app test a fresh DeviceStandIn and routes the app's HTTP and WebSocket traffic to it
 * through the darban.device.url and darban.device.ws system properties. Subclasses open screens
 * with launch, which records each controller so the @After step can close them, reset the night
 * mode and close the device. Tests advance the main looper with waitUntil instead of idling once.
 * configureDevice and pairedDevice drive the app's own Esp8266ApiClient against the device, so a
 * paired test starts with tokens the device itself issued.
 */
package com.jalberen.darban;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.jalberen.darban.models.PairingResponse;
import com.jalberen.darban.models.SetupResponse;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.TokenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import esp8266.DeviceStandIn;

/**
 * Starts the device stand-in for each test and points the app at it through the device setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DeviceTestBase {
    /**
     * The device the current test talks to, replaced by use; its received list holds one line per
     * request or WebSocket event, which the tests filter by prefix.
     */
    protected DeviceStandIn device;

    @Before
    public void startDevice() throws Exception {
        // Runs before each test; a subclass can override it, or call use again, to pick another
        // device.
        use(new DeviceStandIn(0));
    }

    /**
     * Points the app at another device by rewriting both properties; only the device held here is
     * closed after the test, so a caller swapping devices closes the old one first.
     */
    protected void use(DeviceStandIn standIn) {
        device = standIn;
        System.setProperty("darban.device.url", device.url());
        System.setProperty("darban.device.ws", device.wsUrl());
    }

    /**
     * Controllers of every screen launched in this test, in launch order; emptied by closeScreens.
     */
    private final List<ActivityController<?>> launched = new ArrayList<>();

    /** Every screen a test launches is destroyed after it, as AppCompat keeps a static list of them. */
    @After
    public void stopDevice() throws Exception {
        closeScreens();
        // Night mode is static AppCompat state, so a theme chosen in one test would otherwise
        // carry into the next.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Null when a subclass's startDevice chose not to create one.
        if (device != null) device.close();
    }

    protected void closeScreens() {
        // The list is cleared after closing, so a later call from the @After step does not close
        // the same screen twice.
        for (ActivityController<?> controller : launched) controller.close();
        launched.clear();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        launched.add(controller);
        return controller.get();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper, 50 ms of its clock a step, until the condition holds: replies arrive
     * on OkHttp's threads.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 10 s limit is wall time, because replies come from real threads; the looper clock
        // only advances 50 ms a turn, so a timer posted 10 s ahead fires after about 200 turns.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The condition is checked after each idle, so even one that already holds lets 50 ms
            // of looper time pass first.
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                // A short real sleep gives the network threads time to deliver before the next
                // turn.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The class name of the screen that the activity started last. */
    protected static String nextScreen(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so two calls do not return the
        // same one; with none started, getComponent is called on null and throws.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    protected static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with no meta state; a down and an up sent as two calls
        // make a press whose length is the looper time idled between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    /** The phone's Wi-Fi holds an address on the device's access point network. */
    protected static void joinDeviceNetwork() throws Exception {
        WifiManager wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The two high bytes exceed the signed byte range, so they need the cast.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByAddress(new byte[]{(byte) 192, (byte) 168, 4, 2}));
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
    }

    protected static void endFirstRun() {
        // commit writes synchronously, so the flag is stored before the next screen reads it.
        app().getSharedPreferences("darban_prefs", Context.MODE_PRIVATE).edit().putBoolean("IsFirstRun", false).commit();
    }

    protected static Device storedDevice() {
        List<Device> devices = Device.listAll(Device.class);
        // The first row stands for the device; null when the table is empty.
        return devices.isEmpty() ? null : devices.get(0);
    }

    /** Sets the device up through the app's client and returns the pairing code it gave. */
    protected String configureDevice() {
        AtomicReference<SetupResponse> reply = new AtomicReference<>();
        // The Wi-Fi name and password are fixed here; the returned code is what pairingDevice and
        // the pairing dialog accept.
        new Esp8266ApiClient(app()).setupDevice("Home", "password1", callback(reply));
        waitUntil(() -> reply.get() != null);
        return reply.get().getPairingCode();
    }

    /** A configured, paired device, and its Device row with the tokens that pairing gave. */
    protected Device pairedDevice() {
        String code = configureDevice();
        AtomicReference<PairingResponse> reply = new AtomicReference<>();
        new Esp8266ApiClient(app()).pairingDevice(code, callback(reply));
        waitUntil(() -> reply.get() != null);
        // The row is saved before the tokens are, and the returned row carries those tokens, since
        // the tests read getAccessToken from it.
        Device row = new Device();
        row.setLanguage("en");
        row.setPaired(true);
        row.save();
        // The expiry is stored as the device gave it; tests later overwrite the row's access
        // expiry to force a refresh.
        new TokenManager(app()).saveTokens(reply.get().getAccessToken(), reply.get().getRefreshToken(), reply.get().getExpiresIn());
        return storedDevice();
    }

    /**
     * Any error fails the test by throwing on the thread that reports it, so a test that expects
     * an error builds its own callback.
     */
    protected static <T> Esp8266ApiClient.ApiCallback<T> callback(AtomicReference<T> reply) {
        return new Esp8266ApiClient.ApiCallback<T>() {
            @Override
            public void onSuccess(T response) {
                reply.set(response);
            }

            @Override
            public void onError(String error) {
                throw new AssertionError(error);
            }
        };
    }
}
