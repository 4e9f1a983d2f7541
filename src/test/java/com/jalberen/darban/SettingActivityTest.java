/*
 * Checks SettingActivity: the controls show the stored row, each change posts its code to /setting
 * and is saved only once the device agrees, a refused change is rolled back with its error shown,
 * and the device action and navigation buttons work. sentSettings recovers the code of each logged
 * setting post, and change, drag and awaitAnswer wait until a new post is logged and the loading
 * view hides before checking that post's code.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.LinearSeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class SettingActivityTest extends DeviceTestBase {

    private SettingActivity settings(Device row) {
        // Saved before launch, as the screen reads the row when it starts.
        row.save();
        return launch(SettingActivity.class);
    }

    private List<String> sentSettings() {
        // Keeps the data value of each setting post, e.g. "POST /setting {"data":"DS1H",...}"
        // gives "DS1H"; the trailing space in the prefix leaves out other paths that begin with
        // /setting.
        return device.received.stream().filter(line -> line.startsWith("POST /setting "))
                .map(line -> line.replaceAll(".*\"data\":\"(\\w+)\".*", "$1")).collect(Collectors.toList());
    }

    /** Clicks a control and waits for the device's answer to be handled. */
    private void change(SettingActivity activity, View control, String code) {
        // Counted before the click, so the index of the post this action causes is known.
        int sent = sentSettings().size();
        control.performClick();
        awaitAnswer(activity, sent, code);
    }

    private void awaitAnswer(SettingActivity activity, int sent, String code) {
        // Both the new post and the hidden loading view are required, so the stored row is read
        // only after the answer is handled.
        waitUntil(() -> sentSettings().size() > sent && activity.findViewById(R.id.settingLoadingView).getVisibility() == View.GONE);
        // The post at index sent is the first one after the action.
        assertEquals(code, sentSettings().get(sent));
    }

    private void drag(SettingActivity activity, int id, int progress, String code) {
        LinearSeekBar bar = activity.findViewById(id);
        // The width is zero until layout, and the thumb position depends on it.
        waitUntil(() -> bar.getWidth() > 0);
        // Maps progress to the thumb centre on the track between the two radii; e.g. width 500,
        // radius 20, max 11 and progress 11 give 20 + 460 = 480.
        float x = bar.getThumbRadius() + (bar.getWidth() - 2 * bar.getThumbRadius()) * progress / bar.getMax();
        long now = SystemClock.uptimeMillis();
        int sent = sentSettings().size();
        // A tap at the computed x, with down and up sharing time and position.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        awaitAnswer(activity, sent, code);
    }

    private static int checked(SettingActivity activity, int groupId) {
        return ((RadioGroup) activity.findViewById(groupId)).getCheckedRadioButtonId();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void controlsShowTheStoredValues() {
        Device row = pairedDevice();
        row.setDeviceActionType(2);
        row.setButtonAction(2);
        row.setAutoCloseTime(3);
        row.setDoorOpeningPercent(4);
        row.setAlarm(true);
        row.setOpeninigAlarm(2);
        row.setClosinigAlarm(5);
        row.setDoorSensoreType(2);
        SettingActivity activity = settings(row);
        // Idles the looper once, 50 ms, so posted work runs before the checks.
        waitUntil(() -> true);
        assertEquals(R.id.deviceActionHandRadio, checked(activity, R.id.deviceActionTypeGroup));
        assertEquals(View.GONE, activity.findViewById(R.id.buttonActionLayout).getVisibility());
        assertEquals(R.id.dualButtonRadio, checked(activity, R.id.buttonsActionGroup));
        assertEquals(R.id.autoCloseDisableRadio, checked(activity, R.id.autoCloseGroup));
        assertEquals(View.GONE, activity.findViewById(R.id.autoCloseLiearSeekbar).getVisibility());
        // Stored values are shown mapped: auto-close time 3 shows "20" and door percent 4 shows
        // "84".
        assertEquals("20", text(activity, R.id.autoCloseTimeText));
        assertEquals("84", text(activity, R.id.openingDoorPercentText));
        assertEquals(R.id.alarmEnableRadio, checked(activity, R.id.alarmGroup));
        assertEquals(R.id.alarmRadio2, checked(activity, R.id.openingDoorAlarmGroup));
        assertEquals(R.id.alarmRadio5, checked(activity, R.id.closingDoorAlarmGroup));
        assertEquals(R.id.backRadio, checked(activity, R.id.doorSensorGroup));
        // Only showing the stored values must post nothing.
        assertTrue(sentSettings().isEmpty());
    }

    @Test
    public void eachChangeSendsItsCodeAndIsSavedAfterTheDeviceAgrees() {
        SettingActivity activity = settings(pairedDevice());
        // Each row gives the control to click, the code it must send, how to read the saved value
        // from the row, and the value expected. Rows run in order on one screen, each starting
        // from the state the previous left; e.g. choosing auto action reads type and buttons
        // together as 11, type 1 with button action 1.
        Object[][] changes = {
                {R.id.autoCloseEnableRadio, "DS1H", (Function<Device, Object>) Device::isAutoClose, true},
                {R.id.deviceActionCoilRadio, "DS3F", (Function<Device, Object>) Device::getDeviceActionType, 3},
                {R.id.deviceActionHandRadio, "DS3L", (Function<Device, Object>) Device::getDeviceActionType, 2},
                {R.id.dualButtonRadio, "DS4H", (Function<Device, Object>) Device::getButtonAction, 2},
                {R.id.mixButtonRadio, "DS4T", (Function<Device, Object>) Device::getButtonAction, 3},
                {R.id.deviceActionAutoRadio, "DS3H", (Function<Device, Object>) d -> d.getDeviceActionType() * 10 + d.getButtonAction(), 11},
                {R.id.alarmEnableRadio, "DS6H", (Function<Device, Object>) Device::isAlarm, true},
                {R.id.alarmRadio2, "DS62", (Function<Device, Object>) Device::getOpeninigAlarm, 2},
                {R.id.alarmRadio6, "DS66", (Function<Device, Object>) Device::getClosinigAlarm, 6},
                {R.id.alarmDisableRadio, "DS6L", (Function<Device, Object>) Device::isAlarm, false},
                {R.id.backRadio, "BACK", (Function<Device, Object>) Device::getDoorSensoreType, 2},
                {R.id.stopRadio, "STOP", (Function<Device, Object>) Device::getDoorSensoreType, 1},
        };
        for (Object[] c : changes) {
            change(activity, activity.findViewById((Integer) c[0]), (String) c[1]);
            @SuppressWarnings("unchecked") Function<Device, Object> saved = (Function<Device, Object>) c[2];
            // The code labels a failing assertion.
            assertEquals((String) c[1], c[3], saved.apply(storedDevice()));
        }
        // Auto-close progress 11 sends DS5B and shows "60"; door percent progress 9 sends DS29 and
        // shows "100".
        drag(activity, R.id.autoCloseLiearSeekbar, 11, "DS5B");
        assertEquals(11, storedDevice().getAutoCloseTime());
        assertEquals("60", text(activity, R.id.autoCloseTimeText));
        drag(activity, R.id.openingDoorPercentLiearSeekbar, 9, "DS29");
        assertEquals(9, storedDevice().getDoorOpeningPercent());
        assertEquals("100", text(activity, R.id.openingDoorPercentText));
        change(activity, activity.findViewById(R.id.autoCloseDisableRadio), "DS1L");
        assertEquals(false, storedDevice().isAutoClose());
    }

    @Test
    public void refusedChangeRestoresTheControlsAndShowsTheError() {
        Device row = pairedDevice();
        row.setAccessToken("stale");
        SettingActivity activity = settings(row);
        // change still returns here, as the refused answer is logged and also hides the loading
        // view.
        change(activity, activity.findViewById(R.id.autoCloseEnableRadio), "DS1H");
        // The radio goes back to disable and the row keeps false.
        assertEquals(R.id.autoCloseDisableRadio, checked(activity, R.id.autoCloseGroup));
        assertEquals(false, storedDevice().isAutoClose());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.messageDescBottomSheet);
        assertTrue(message.getText().toString().contains("HTTP 401"));
    }

    @Test
    public void timestampsKeepIncreasingWithinOneSecond() {
        SettingActivity activity = settings(pairedDevice());
        // Three clicks without waiting, so the posts go out close together.
        activity.findViewById(R.id.alarmEnableRadio).performClick();
        activity.findViewById(R.id.alarmDisableRadio).performClick();
        activity.findViewById(R.id.alarmEnableRadio).performClick();
        waitUntil(() -> sentSettings().size() == 3);
        // Sorted because the posts may be logged out of order; all three must still differ within
        // one second.
        List<Long> timestamps = device.received.stream().filter(line -> line.startsWith("POST /setting "))
                .map(line -> Long.parseLong(line.replaceAll(".*\"timestamp\":(\\d+).*", "$1"))).sorted().collect(Collectors.toList());
        assertTrue(timestamps.toString(), timestamps.get(0) < timestamps.get(1) && timestamps.get(1) < timestamps.get(2));
    }

    @Test
    public void deviceActionsAndNavigation() {
        Device row = pairedDevice();
        // Values other than those a reset gives, so the factory reset can be seen to change them.
        row.setAutoCloseTime(2);
        row.setDoorOpeningPercent(3);
        row.setDeviceActionType(2);
        row.setButtonAction(2);
        row.setDoorSensoreType(2);
        SettingActivity activity = settings(row);
        change(activity, activity.findViewById(R.id.learnBtn), "LERN");
        change(activity, activity.findViewById(R.id.calibrationBtn), "CULB");
        // The calibration answer is saved as a door opening time of 1.
        assertEquals(1, storedDevice().getDoorOpeningTime());

        activity.findViewById(R.id.factoryResetBtn).performClick();
        assertEquals("Factory reset", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTitleBottomSheet)).getText().toString());
        // Opening the confirmation sheet posts nothing; only its button sends RSET.
        assertEquals(2, sentSettings().size());
        change(activity, ShadowDialog.getLatestDialog().findViewById(R.id.buttonBottomSheet), "RSET");
        Device reset = storedDevice();
        // Reset values in order: auto close on, time 6, alarm on, opening alarm 1, closing alarm
        // 4, action type 1, button action 1, sensor type 1, door percent 9.
        assertEquals(List.of(true, 6, true, 1, 4, 1, 1, 1, 9), List.of(reset.isAutoClose(), reset.getAutoCloseTime(), reset.isAlarm(),
                reset.getOpeninigAlarm(), reset.getClosinigAlarm(), reset.getDeviceActionType(), reset.getButtonAction(),
                reset.getDoorSensoreType(), reset.getDoorOpeningPercent()));
        // Auto-close time 6 is shown as "35".
        assertEquals("35", text(activity, R.id.autoCloseTimeText));
        assertEquals(R.id.deviceActionAutoRadio, checked(activity, R.id.deviceActionTypeGroup));

        activity.findViewById(R.id.descBtn).performClick();
        assertEquals(DescriptionActivity.class.getName(), nextScreen(activity));
        // nextScreen only reads the started intent, so the test launches the description screen
        // itself to read its text.
        DescriptionActivity description = launch(DescriptionActivity.class);
        assertTrue(((TextView) ((android.view.ViewGroup) description.findViewById(R.id.main)).getChildAt(0)).getText().toString().contains("Auto close"));
        activity.findViewById(R.id.homeBtn).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen(activity));
        // Going home also finishes the settings screen.
        assertTrue(activity.isFinishing());
    }
}
