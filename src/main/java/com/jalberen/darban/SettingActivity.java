/*
 * Lets the user change a door controller's settings and keeps a local Device record in step with
 * what the controller has accepted. The Device row is read once in onCreate, and initView copies
 * its values into radio groups, seekbars and labels. Each listener turns a user choice into a
 * short command string for sendDoorAction. sendDoorAction posts the command with a rising
 * timestamp and writes the matching value into the Device only on success; on error the screen is
 * rebuilt from the stored Device. While the shared initUi flag is true, the radio listeners send
 * nothing.
 */
package com.jalberen.darban;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.Dialogs;
import com.jalberen.darban.utils.DotLoadingView;
import com.jalberen.darban.utils.LinearSeekBar;
import com.jalberen.darban.utils.ProgressBarAnimation;
import com.jalberen.darban.utils.Utility;

import java.util.List;

public class SettingActivity extends AppCompatActivity {
    RadioGroup deviceActionTypeGroup;
    RadioGroup buttonsActionGroup;
    LinearLayout buttonActionLayout;
    AppCompatButton learnBtn;
    AppCompatButton calibrationBtn;
    AppCompatButton descBtn;
    AppCompatButton homeBtn;
    AppCompatButton factoryResetBtn;
    DotLoadingView settingLoadingView;
    RadioGroup autoCloseGroup;
    RadioGroup alarmGroup;
    RadioGroup openingDoorAlarmGroup;
    RadioGroup closingDoorAlarmGroup;
    RadioGroup doorSensorGroup;
    TextView autoCloseTimeText;
    TextView openingDoorPercentText;
    LinearLayout alarmDetailLayout;
    LinearLayout autoCloseTextlayout;
    LinearSeekBar autoCloseLiearSeekbar;
    LinearSeekBar openingDoorPercentLiearSeekbar;
    ProgressBarAnimation autoCloseAnimation;
    ProgressBarAnimation openingDoorPercentAnimation;
    ProgressBarAnimation openingDoorTimeAnimation;
    private Esp8266ApiClient apiClient;
    /**
     * Labels for the auto-close seekbar, indexed both by its progress (0 to 11) and by the stored
     * auto-close time.
     */
    private String[] autoCloseTimeDescriptions;
    List<Device> deviceList;
    Gson gson;
    /**
     * Starts true, so nothing is sent before initView finishes. initView and both request
     * callbacks end by setting it back to false.
     */
    private boolean initUi = true;
    /**
     * A duration position i is sent as the i-th character and read back with indexOf: progress 10
     * goes out as "DS5A", and 'A' maps back to 10.
     */
    private String durationTimeValues = "0123456789ABCDEFGHIJKLMNOPQRST";
    /**
     * Label for each opening-percent position from 0 to 9. The Device stores the position, not the
     * percent, so a stored 9 shows "100".
     */
    String[] doorPercentTime = {"70", "74", "77", "80", "84", "87", "90", "94", "97", "100"};
    /**
     * Row 0 of the Device table. Every confirmed setting and the last request timestamp are saved
     * to it.
     */
    Device device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_setting);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Loaded before initView, because initView indexes this array with the stored auto-close
        // time.
        autoCloseTimeDescriptions = getResources().getStringArray(R.array.auto_close_values);
        apiClient = new Esp8266ApiClient(getApplicationContext());
        gson = new Gson();
        deviceList = Device.listAll(Device.class);
        // Needs at least one saved Device; with an empty table, get(0) throws.
        device = deviceList.get(0);
        Utility.applyLanguage(deviceList.get(0).getLanguage(), this);
        // Runs before any listener is attached, so the initial checks it makes cannot send
        // commands.
        initView();
        autoCloseGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Skips the checks made by initView, or by a callback that is rebuilding the screen.
            if (initUi) return;
            String data = "";
            if (checkedId == R.id.autoCloseEnableRadio) {
                data = "DS1H";
                autoCloseTextlayout.setVisibility(View.VISIBLE);
                autoCloseLiearSeekbar.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.autoCloseDisableRadio) {
                data = "DS1L";
                autoCloseTextlayout.setVisibility(View.GONE);
                autoCloseLiearSeekbar.setVisibility(View.GONE);
            }
            // The layout changes at once, before the controller answers. An error later rebuilds
            // it from the Device.
            sendDoorAction(data);
        });
        openingDoorPercentLiearSeekbar.setOnSeekBarChangeListener((seekBar, progress, fromUser) -> {
            // Sends only when fromUser is true. For example, progress 3 shows "80" and sends
            // "DS23".
            if (fromUser) {
                Log.d("SeekBar", "User changed to: " + doorPercentTime[progress]);
                openingDoorPercentText.setText(doorPercentTime[progress]);
                String data = "DS2" + progress;
                sendDoorAction(data);
            }
        });
        deviceActionTypeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (initUi) return;
            String data = "";
            if (checkedId == R.id.deviceActionAutoRadio) {
                buttonActionLayout.setVisibility(View.VISIBLE);
                data = "DS3H";
                // Raising initUi makes the forced one-button check below send nothing, so only
                // DS3H goes out. The success handler records button action 1 for DS3H and lowers
                // initUi again.
                initUi = true;
                buttonsActionGroup.check(R.id.oneButtonRadio);
            } else if (checkedId == R.id.deviceActionCoilRadio) {
                buttonActionLayout.setVisibility(View.GONE);
                data = "DS3F";
            } else if (checkedId == R.id.deviceActionHandRadio) {
                buttonActionLayout.setVisibility(View.GONE);
                data = "DS3L";
            }
            sendDoorAction(data);
        });
        buttonsActionGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (initUi) return;
            String data = "";
            // L, H and T select one, dual and mix buttons; the success handler stores them as 1, 2
            // and 3.
            if (checkedId == R.id.oneButtonRadio) {
                data = "DS4L";
            } else if (checkedId == R.id.dualButtonRadio) {
                data = "DS4H";
            } else if (checkedId == R.id.mixButtonRadio) {
                data = "DS4T";
            }
            sendDoorAction(data);
        });
        autoCloseLiearSeekbar.setOnSeekBarChangeListener((seekBar, progress, fromUser) -> {
            if (fromUser) {
                Log.d("SeekBar", "User changed to: " + autoCloseTimeDescriptions[progress]);
                autoCloseTimeText.setText(autoCloseTimeDescriptions[progress]);
                // With max 11, only the first twelve characters (0 to B) are reachable; progress 5
                // sends "DS55".
                String data = "DS5" + durationTimeValues.toCharArray()[progress];
                sendDoorAction(data);
            }
        });
        alarmGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (initUi) return;
            String data = "";
            // The per-event alarm choices are visible only while the alarm is enabled.
            if (checkedId == R.id.alarmEnableRadio) {
                data = "DS6H";
                alarmDetailLayout.setVisibility(View.VISIBLE);
            } else if (checkedId == R.id.alarmDisableRadio) {
                data = "DS6L";
                alarmDetailLayout.setVisibility(View.GONE);
            }
            sendDoorAction(data);
        });
        doorSensorGroup.setOnCheckedChangeListener((radioGroup, i) -> {
            if (initUi) return;
            String data;
            // Any id other than backRadio counts as STOP.
            if (i == R.id.backRadio) {
                data = "BACK";
            } else {
                data = "STOP";
            }
            sendDoorAction(data);
        });
        openingDoorAlarmGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (initUi) return;
            String data = "";
            // Opening choices send DS61 to DS63 and closing choices send DS64 to DS66; the success
            // handler stores the trailing digit.
            if (checkedId == R.id.alarmRadio1) {
                data = "DS61";
            } else if (checkedId == R.id.alarmRadio2) {
                data = "DS62";
            } else if (checkedId == R.id.alarmRadio3) {
                data = "DS63";
            }
            sendDoorAction(data);
        });
        closingDoorAlarmGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (initUi) return;
            String data = "";
            if (checkedId == R.id.alarmRadio4) {
                data = "DS64";
            } else if (checkedId == R.id.alarmRadio5) {
                data = "DS65";
            } else if (checkedId == R.id.alarmRadio6) {
                data = "DS66";
            }
            sendDoorAction(data);
        });

        learnBtn.setOnClickListener(view -> {
            sendDoorAction("LERN");
        });
        // Learn and calibration send fixed commands. Only calibration changes the Device on
        // success, setting door opening time to 1.
        calibrationBtn.setOnClickListener(view -> sendDoorAction("CULB"));
        // Finishes this activity after starting MainActivity, so it does not stay on the back
        // stack.
        homeBtn.setOnClickListener(view -> {
            startActivity(new Intent(SettingActivity.this, MainActivity.class));
            finish();
        });
        descBtn.setOnClickListener(view -> {
            startActivity(new Intent(SettingActivity.this, DescriptionActivity.class));
        });
        // The reset is sent only from the sheet's button, never directly from this one.
        factoryResetBtn.setOnClickListener(view -> {
            resetBottomsheet(Gravity.CENTER);
        });
    }

    /**
     * Shows a cancelable confirmation sheet for factory reset. Its button sends RSET and closes
     * the sheet, while cancelling sends nothing. textAlign sets the gravity of the description
     * only.
     */
    private void resetBottomsheet(int textAlign) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setCancelable(true);
        // Inflate your custom layout
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_message, null);
        view.setBackgroundResource(R.drawable.rounded_top_corners);
        bottomSheetDialog.setContentView(view);
        Button bottomSheetButton = view.findViewById(R.id.buttonBottomSheet);
        TextView titleTxt = view.findViewById(R.id.messageTitleBottomSheet);
        TextView descTxt = view.findViewById(R.id.messageDescBottomSheet);
        titleTxt.setText(R.string.factoryReset);
        descTxt.setText(R.string.resetMessage);
        descTxt.setGravity(textAlign);
        bottomSheetButton.setOnClickListener(v -> {
            sendDoorAction("RSET");
            bottomSheetDialog.dismiss();
        });
        // Show the dialog
        bottomSheetDialog.show();
    }

    /**
     * Shows the loader and sends one command as JSON with "data" and "timestamp" fields under
     * "setting". The command is applied to the Device only after the controller confirms it. Both
     * callbacks switch to the UI thread before touching views or the Device.
     */
    private void sendDoorAction(String data) {
        settingLoadingView.setVisibility(View.VISIBLE);
        settingLoadingView.startAnimation();
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("data", data);

        // Keep timestamps strictly increasing across requests
        long timestamp = System.currentTimeMillis() / 1000;
        // Seconds, not milliseconds. When the clock is not past the stored value, the stored
        // value is pushed ahead by 2 or 3, so the result is even: 1000 becomes 1002 and 1001
        // becomes 1004.
        if (timestamp <= device.getLastTimeStamp()) {
            timestamp = device.getLastTimeStamp();
            if (timestamp % 2 == 0) {
                timestamp = timestamp + 2;
            } else {
                timestamp = timestamp + 3;
            }
            device.setLastTimeStamp(timestamp);
            device.save();
        } else {
            // The stored value advances on every send, even if the request later fails, so a
            // timestamp is never reused across requests or restarts.
            device.setLastTimeStamp(timestamp);
            device.save();
        }
        jsonBody.addProperty("timestamp", timestamp);
        Log.d("TimeStamp", jsonBody.toString());

        apiClient.sendDataToDeviceWithAuth("setting", gson.toJson(jsonBody), new Esp8266ApiClient.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                runOnUiThread(() -> {
                    // Raised first, so the checks initView makes after a reset send nothing.
                    initUi = true;
                    settingLoadingView.stopAnimation();
                    settingLoadingView.setVisibility(View.GONE);
                    // Branches on the command this lambda captured, not on the current state of
                    // the screen.
                    if (data.equals("DS1H")) {
                        device.setAutoClose(true);
                    } else if (data.equals("DS1L")) {
                        device.setAutoClose(false);
                    } else if (data.equals("DS3H")) {
                        device.setDeviceActionType(1);
                        device.setButtonAction(1);
                    } else if (data.equals("DS3F")) {
                        device.setDeviceActionType(3);
                    } else if (data.equals("DS3L")) {
                        device.setDeviceActionType(2);
                    } else if (data.equals("DS4L")) {
                        device.setButtonAction(1);
                    } else if (data.equals("DS4H")) {
                        device.setButtonAction(2);
                    } else if (data.equals("DS4T")) {
                        device.setButtonAction(3);
                    } else if (data.contains("DS2")) {
                        // The value this command carried, as for DS5 below, not a later one
                        // from the seekbar.
                        device.setDoorOpeningPercent(Integer.parseInt(data.substring(3)));
                    } else if (data.contains("DS5")) {
                        // The character after the "DS5" prefix sits at index 3, so "DS5B" stores
                        // 11.
                        device.setAutoCloseTime(durationTimeValues.indexOf(data.toCharArray()[3]));
                    } else if (data.contains("DS7")) {
                        int time = durationTimeValues.indexOf(data.toCharArray()[3]);
                        device.setDoorOpeningTime(time);
                    } else if (data.equals("DS6L")) {
                        device.setAlarm(false);
                    } else if (data.equals("DS6H")) {
                        device.setAlarm(true);
                    } else if (data.equals("DS61") || data.equals("DS62") || data.equals("DS63")) {
                        // Removing "DS6" leaves the digit: DS62 stores 2 and DS65 stores 5,
                        // matching the values initView checks.
                        int openingAlarm = Integer.parseInt(data.replace("DS6", ""));
                        device.setOpeninigAlarm(openingAlarm);
                    } else if (data.equals("DS64") || data.equals("DS65") || data.equals("DS66")) {
                        int closingAlarm = Integer.parseInt(data.replace("DS6", ""));
                        device.setClosinigAlarm(closingAlarm);
                    } else if (data.equals("BACK")) {
                        // BACK is sensor type 2 and STOP is type 1, the same values initView
                        // tests.
                        device.setDoorSensoreType(2);
                    } else if (data.equals("STOP")) {
                        device.setDoorSensoreType(1);
                    }else if(data.equals("CULB")){
                        device.setDoorOpeningTime(1);
                    }
                    else if(data.equals("RSET")){
                        // Defaults written after a confirmed reset: auto-close on at time index 6,
                        // alarm on with choices 1 and 4, action and button types 1, STOP sensor,
                        // and opening position 9. initView then redraws the screen from them.
                        device.setAutoClose(true);
                        device.setAutoCloseTime(6);
                        device.setAlarm(true);
                        device.setOpeninigAlarm(1);
                        device.setClosinigAlarm(4);
                        device.setDeviceActionType(1);
                        device.setButtonAction(1);
                        device.setDoorSensoreType(1);
                        device.setDoorOpeningPercent(9);
                        initUi = true;
                        initView();
                    }
                    // One save covers every branch; a command with no branch, such as LERN, just
                    // saves the Device unchanged.
                    device.save();
                    initUi = false;
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                        settingLoadingView.stopAnimation();
                        settingLoadingView.setVisibility(View.GONE);
                        // Rebuilding from the Device undoes the user's unconfirmed change on
                        // screen, and the raised initUi keeps those checks from sending again.
                        initUi = true;
                        initView();
                        initUi = false;
                        // Errors containing these phrases show no sheet here; any other error
                        // message is shown to the user.
                        if (!error.contains("Refresh token expired") && !error.contains("re-pair")) {
                            Dialogs.messageBottomsheet(SettingActivity.this, "error", error, Gravity.CENTER);
                    }
                });
            }
        });
    }

    /**
     * Animates both seekbars from 0 to their stored positions, with the opening-percent bar
     * starting 300 ms after the auto-close bar.
     */
    private void startLoadingSeekBarAnimation(int autoCloseTime, int openingPercent, int openingTime) {
        autoCloseAnimation = new ProgressBarAnimation(autoCloseLiearSeekbar, 0, autoCloseTime);
        openingDoorPercentAnimation = new ProgressBarAnimation(openingDoorPercentLiearSeekbar, 0, openingPercent);
        autoCloseAnimation.setDuration(500);
        openingDoorPercentAnimation.setDuration(800);
        autoCloseAnimation.setStartOffset(0);
        openingDoorPercentAnimation.setStartOffset(300);
        autoCloseLiearSeekbar.setAnimation(autoCloseAnimation);
        openingDoorPercentLiearSeekbar.setAnimation(openingDoorPercentAnimation);
        autoCloseLiearSeekbar.startAnimation(autoCloseAnimation);
        openingDoorPercentLiearSeekbar.startAnimation(openingDoorPercentAnimation);
    }

    /**
     * Looks up the views, sets the seekbar ranges and copies every stored setting onto the screen.
     * It runs again after a reset or an error, and ends by lowering initUi, which re-enables the
     * radio listeners.
     */
    private void initView() {
        settingLoadingView = findViewById(R.id.settingLoadingView);
        autoCloseLiearSeekbar = findViewById(R.id.autoCloseLiearSeekbar);
        openingDoorPercentLiearSeekbar = findViewById(R.id.openingDoorPercentLiearSeekbar);
        // Max 11 gives 12 positions, one per auto-close label and duration character; max 9 gives
        // 10, one per doorPercentTime entry.
        autoCloseLiearSeekbar.setMax(11);
        openingDoorPercentLiearSeekbar.setMax(9);
        learnBtn = findViewById(R.id.learnBtn);
        calibrationBtn = findViewById(R.id.calibrationBtn);
        descBtn = findViewById(R.id.descBtn);
        homeBtn = findViewById(R.id.homeBtn);
        factoryResetBtn = findViewById(R.id.factoryResetBtn);
        deviceActionTypeGroup = findViewById(R.id.deviceActionTypeGroup);
        buttonsActionGroup = findViewById(R.id.buttonsActionGroup);
        autoCloseGroup = findViewById(R.id.autoCloseGroup);
        alarmGroup = findViewById(R.id.alarmGroup);
        openingDoorAlarmGroup = findViewById(R.id.openingDoorAlarmGroup);
        closingDoorAlarmGroup = findViewById(R.id.closingDoorAlarmGroup);
        doorSensorGroup = findViewById(R.id.doorSensorGroup);
        autoCloseTimeText = findViewById(R.id.autoCloseTimeText);
        openingDoorPercentText = findViewById(R.id.openingDoorPercentText);
        alarmDetailLayout = findViewById(R.id.alarmDetailLayout);
        autoCloseTextlayout = findViewById(R.id.autoCloseTextlayout);
        buttonActionLayout = findViewById(R.id.buttonActionLayout);
        // Stored values index the arrays directly, so they must stay within 0 to 11 and 0 to 9.
        autoCloseTimeText.setText(autoCloseTimeDescriptions[device.getAutoCloseTime()]);
        openingDoorPercentText.setText(doorPercentTime[device.getDoorOpeningPercent()]);
        startLoadingSeekBarAnimation(device.getAutoCloseTime(), device.getDoorOpeningPercent(), device.getDoorOpeningTime());
        // Codes 1, 2 and 3 are automatic, hand and coil, as the success handler writes them; any
        // other code leaves the group as it was.
        if (device.getDeviceActionType() == 1) {
            deviceActionTypeGroup.check(R.id.deviceActionAutoRadio);
            buttonActionLayout.setVisibility(View.VISIBLE);
        } else if (device.getDeviceActionType() == 2) {
            deviceActionTypeGroup.check(R.id.deviceActionHandRadio);
            buttonActionLayout.setVisibility(View.GONE);
        } else if (device.getDeviceActionType() == 3) {
            deviceActionTypeGroup.check(R.id.deviceActionCoilRadio);
            buttonActionLayout.setVisibility(View.GONE);
        }
        if (device.getButtonAction() == 1) {
            buttonsActionGroup.check(R.id.oneButtonRadio);
        } else if (device.getButtonAction() == 2) {
            buttonsActionGroup.check(R.id.dualButtonRadio);
        } else if (device.getButtonAction() == 3) {
            buttonsActionGroup.check(R.id.mixButtonRadio);
        }
        if (device.isAutoClose()) {
            autoCloseGroup.check(R.id.autoCloseEnableRadio);
            autoCloseLiearSeekbar.setVisibility(View.VISIBLE);
            autoCloseTextlayout.setVisibility(View.VISIBLE);
        } else {
            autoCloseGroup.check(R.id.autoCloseDisableRadio);
            autoCloseLiearSeekbar.setVisibility(View.GONE);
            autoCloseTextlayout.setVisibility(View.GONE);
        }
        if (device.isAlarm()) {
            alarmGroup.check(R.id.alarmEnableRadio);
            alarmDetailLayout.setVisibility(View.VISIBLE);
            // The opening and closing alarm choices are restored only while the alarm is enabled.
            if (device.getOpeninigAlarm() == 1) {
                openingDoorAlarmGroup.check(R.id.alarmRadio1);
            } else if (device.getOpeninigAlarm() == 2) {
                openingDoorAlarmGroup.check(R.id.alarmRadio2);
            } else if (device.getOpeninigAlarm() == 3) {
                openingDoorAlarmGroup.check(R.id.alarmRadio3);
            }
            if (device.getClosinigAlarm() == 4) {
                closingDoorAlarmGroup.check(R.id.alarmRadio4);
            } else if (device.getClosinigAlarm() == 5) {
                closingDoorAlarmGroup.check(R.id.alarmRadio5);
            } else if (device.getClosinigAlarm() == 6) {
                closingDoorAlarmGroup.check(R.id.alarmRadio6);
            }
        } else {
            alarmGroup.check(R.id.alarmDisableRadio);
            alarmDetailLayout.setVisibility(View.GONE);
        }
        // Any sensor type other than 1 shows backRadio.
        if (device.getDoorSensoreType() == 1) {
            doorSensorGroup.check(R.id.stopRadio);
        } else {
            doorSensorGroup.check(R.id.backRadio);
        }
        initUi = false;
    }
}
