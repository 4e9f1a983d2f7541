/*
 * Main control screen for the stored device. On creation it opens a WebSocket and loads the saved
 * Device rows, returning to SplashActivity when there are none. It then applies theme and language
 * from the first row, asks the device for its status, and refreshes the token when little time is
 * left. The first row's action settings choose which door buttons show and whether a held button
 * repeats. Each button press sends a command string over the WebSocket. While the activity is
 * started, an "update" request runs every 10 seconds, and its counts fill two gauges and are saved
 * back into the first Device. onStart reloads the rows and redoes the button layout, so changes
 * made in SettingActivity take effect on return.
 */
package com.jalberen.darban;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jalberen.darban.models.StatusResponse;
import com.jalberen.darban.models.UpdateResponce;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.Dialogs;
import com.jalberen.darban.utils.DotLoadingView;
import com.jalberen.darban.utils.SpeedometerView;
import com.jalberen.darban.utils.Utility;
import com.jalberen.darban.utils.WebSocketManager;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * Serializes the request bodies and maps update responses onto UpdateResponce.
     */
    Gson gson;
    private long lastTimestamp = 0;
    private Esp8266ApiClient apiClient;
    private Handler mainHandler;
    TextView responceTxt;
    ToggleButton ledToggleBtn;
    AppCompatButton settingButton;
    AppCompatButton openBtn, closeBtn, statusBtn;
    AppCompatButton mixBtn;
    private boolean isToggling = false;
    private boolean isSendingRequest = false;
    DotLoadingView mainLoadingView;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    List<Device> deviceList;
    /**
     * Main-thread handler that posts progressRunnable and that stopProgress removes it from.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable progressRunnable;
    SpeedometerView gaurantyProgress;
    SpeedometerView dailyProgress;
    /**
     * Guard shared by both gauge animations, so only one can run at a time; stopProgress clears
     * it.
     */
    private boolean isRunning = false;
    /**
     * Set from the first device's action type in both onCreate and onStart. Each touch listener
     * reads it at ACTION_DOWN, so a mode change applies to the next press.
     */
    private boolean isContinuousMode = true; // حالت پیش‌فرض: ارسال مستمر
    AppCompatButton updatebtn;
    private Handler updateHandler; // Handler برای ارسال خودکار
    private Runnable updateRunnable; // Runnable برای ارسال خودکار
    AppCompatToggleButton themeBtn;
    private WebSocketManager wsManager;
    private final float targetMax = 100f;
    private float currentProgress = 0f;
    private boolean isWebSocketConnected = false;

    /**
     * Created here, bound to the main looper, so the handler exists before onStart posts to it or
     * onStop removes from it.
     */
    public MainActivity() {
        this.updateHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // Must run before themeBtn and the door buttons are used further down, or those fields are
        // still null.
        initView();
        wsManager = new WebSocketManager();
        wsManager.setConnectionListener(new WebSocketManager.ConnectionListener() {
            @Override
            public void onConnected() {
                runOnUiThread(() -> {
                    isWebSocketConnected = true;
                    Log.d("MainActivity", "WebSocket connected");
                });
            }

            @Override
            public void onDisconnected() {
                runOnUiThread(() -> {
                    isWebSocketConnected = false;
                    Log.d("MainActivity", "WebSocket disconnected");
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    Log.e("MainActivity", "WebSocket error: " + error);
                });
            }
        });
        // The socket is opened before the device check, and onDestroy disconnects it.
        wsManager.connect();
        gson = new Gson();
        apiClient = new Esp8266ApiClient(getApplicationContext());
        mainHandler = new Handler(Looper.getMainLooper());
        prefs = getSharedPreferences("darban_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
        // بارگذاری اطلاعات دستگاه
        deviceList = Device.listAll(Device.class);
        // Calling finish inside onCreate makes Android go straight to onDestroy without onStart,
        // so onStart's deviceList.get(0) is never reached with an empty list.
        if (deviceList == null || deviceList.isEmpty()) {
            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
            return;
        }

        // setChecked(true) is called before the listener below is attached, so restoring the saved
        // theme does not save the row again.
        if (deviceList.get(0).isDarkTheme()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            themeBtn.setChecked(true);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        // Each toggle writes the new dark-theme flag into the first Device row and saves it.
        // setDefaultNightMode can recreate the activity.
        themeBtn.setOnCheckedChangeListener((compoundButton, b) -> {
            final Device myDevice = deviceList.get(0);
            if (b) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                myDevice.setDarkTheme(b);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                myDevice.setDarkTheme(b);
            }
            myDevice.save();
        });
        Utility.applyLanguage(deviceList.get(0).getLanguage(), this);
        // Runs asynchronously; its result may send the user back to SplashActivity or open the
        // pairing dialog.
        loadStatus();
        long tokenRemaining = apiClient.getTokenRemainingTime();
        // When getTokenRemainingTime returns 1 or less, a refresh is started. If it fails, the
        // pairing dialog is shown on the UI thread.
        if (tokenRemaining <= 1) {
            // The refresh is started from a background thread, and both callbacks hop back to the
            // UI thread before logging or showing dialogs.
            new Thread(() -> {
                Log.d("Test", "شروع تازه‌سازی توکن...");
                String refreshToken = apiClient.getCurrentRefreshToken();
                Log.d("Test", "رفرش توکن: " + (refreshToken != null ? "وجود دارد" : "وجود ندارد"));
                apiClient.manualRefreshToken(new Esp8266ApiClient.ApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        runOnUiThread(() -> {
                            Log.d("Success", "توکن جدید گرفته شد");
                        });
                    }

                    @Override
                    public void onError(String error) {
                        runOnUiThread(() -> {
                            Log.e("Error", "تازه‌سازی ناموفق: " + error);
                            Dialogs.pairingDialog(MainActivity.this);
                        });
                    }
                });
            }).start();
        }
        // Action type 1 turns off repeating. With button action 1 only mix stays visible, with 2
        // only open and close stay, and any other value leaves all three. Action type 2 repeats
        // and hides mix. Any other type repeats and hides open and close.
        if (deviceList.get(0).getDeviceActionType() == 1) {
            isContinuousMode = false;
            if (deviceList.get(0).getButtonAction() == 1) {
                this.openBtn.setVisibility(View.INVISIBLE);
                this.closeBtn.setVisibility(View.INVISIBLE);
            } else if (deviceList.get(0).getButtonAction() == 2) {
                mixBtn.setVisibility(View.INVISIBLE);
            }
        } else if (deviceList.get(0).getDeviceActionType() == 2) {
            isContinuousMode = true;
            mixBtn.setVisibility(View.INVISIBLE);
        } else {
            isContinuousMode = true;
            openBtn.setVisibility(View.INVISIBLE);
            closeBtn.setVisibility(View.INVISIBLE);
        }
        setupButtons(); // تنظیم دکمه‌ها
        settingButton.setOnClickListener(v -> {
            startActivity(new Intent(MainActivity.this, SettingActivity.class));
        });
    }

    /**
     * The first request is sent at once. The runnable then re-posts itself every 10000 ms until
     * onStop removes it, and onStart starts it again.
     */
    private void startAutoUpdate() {
        // A new runnable replaces the field on each onStart, so onStop always removes the one
        // currently looping.
        updateRunnable = new Runnable() {
            @Override
            public void run() {
                sendUpdateRequest();
                // ارسال بعدی بعد از 10 ثانیه
                updateHandler.postDelayed(this, 10000);
            }
        };
        updateHandler.post(updateRunnable); // شروع اولیه
    }

    private void sendUpdateRequest() {
        JsonObject jsonBody = new JsonObject();
        Calendar calendar = Calendar.getInstance();
        // Locale.ENGLISH keeps the digits ASCII even when a Persian locale is active. For example,
        // at 09:05 the body carries hour "CH09" and minut "CM05", plus the Unix time in seconds.
        String hour = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.HOUR_OF_DAY));
        String minute = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MINUTE));
        jsonBody.addProperty("data", "UPDT");
        jsonBody.addProperty("hour", "CH" + hour);
        jsonBody.addProperty("minut", "CM" + minute);
        jsonBody.addProperty("timestamp", System.currentTimeMillis() / 1000);
        apiClient.sendDataToDeviceWithAuth("update", gson.toJson(jsonBody), new Esp8266ApiClient.ApiCallback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject response) {
                runOnUiThread(() -> {
                    // The loading view is hidden in both the success and the error path, so it
                    // never stays up after a reply.
                    mainLoadingView.stopAnimation();
                    mainLoadingView.setVisibility(View.GONE);
                    // A reply that has an "error" or "timeout" key is shown raw in a sheet instead
                    // of being parsed.
                    if (!response.has("error") && !response.has("timeout")) {
                        try {
                            // The field count goes to the guaranty gauge and the door guaranty
                            // value, and UPDD goes to the daily gauge and the door day value.
                            UpdateResponce updateResponce = gson.fromJson(response, UpdateResponce.class);
                            gaurantyProgress.setCurrentValue(updateResponce.count);
                            dailyProgress.setCurrentValue(updateResponce.UPDD);
                            // Rereads the rows from storage rather than using deviceList, then
                            // updates the first row.
                            final Device myDevice = Device.listAll(Device.class).get(0);
                            myDevice.setDoorDay(updateResponce.UPDD);
                            myDevice.setDoorGauranty(updateResponce.count);
                            myDevice.save();

                        } catch (JsonSyntaxException e) {
                            Dialogs.messageBottomsheet(MainActivity.this, "error", "پاسخ سرور نامعتبر است: " + response.toString(), Gravity.CENTER);
                        }
                    } else {
                        // نمایش پیام API
                        final String msg = response.toString();
                        Dialogs.messageBottomsheet(MainActivity.this, "error", msg, Gravity.CENTER);
                    }
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    mainLoadingView.stopAnimation();
                    mainLoadingView.setVisibility(View.GONE);
                    // These two phrases in the error text mean the session cannot be refreshed, so
                    // pairing is started again. Any other error is only shown.
                    if (error.contains("Refresh token expired") || error.contains("re-pair")) {
                        Dialogs.pairingDialog(MainActivity.this);
                    } else {
                        Dialogs.messageBottomsheet(MainActivity.this, "error", error, Gravity.CENTER);
                    }
                });
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // توقف ارسال خودکار
        updateHandler.removeCallbacks(updateRunnable);
    }

    private void sendDoorAction(String data) {
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("data", data);
        long timestamp = System.currentTimeMillis() / 1000;
        if (timestamp <= lastTimestamp) {
            timestamp = lastTimestamp + 1; // جلوگیری از تکرار timestamp
        }
        lastTimestamp = timestamp;
        jsonBody.addProperty("timestamp", timestamp);
        apiClient.sendDataToDeviceWithAuthFast("doorAction", gson.toJson(jsonBody));
    }

    private void setupButtons() {
        // Each button gets its own listener instance, so the handler, runnable and flags are per
        // button and holding one button does not disturb another.
        openBtn.setOnTouchListener(getTouchListener("RLNO"));
        closeBtn.setOnTouchListener(getTouchListener("RLNC"));
        mixBtn.setOnTouchListener(getTouchListener("RLNT"));
    }


    private View.OnTouchListener getTouchListener(String cmd) {
        return new View.OnTouchListener() {
            private Handler handler = new Handler(Looper.getMainLooper());
            private Runnable repeatRunnable;
            private boolean isSending = false;
            private boolean isFingerDown = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Reconnects before sending when the socket has dropped, since commands go
                        // only through wsManager.
                        if (!wsManager.isConnected()) {
                            wsManager.connect();
                        }
                        v.setPressed(true);
                        isFingerDown = true;
                        // One command is sent at once. In continuous mode the repeat runnable is
                        // posted right away as well, so a 350 ms hold sends about five commands:
                        // the direct one plus repeats near 0, 100, 200 and 300 ms.
                        sendCommand(cmd);
                        if (isContinuousMode) {
                            startContinuousSending(cmd);
                        }
                        // Returning true consumes ACTION_DOWN, which is needed for this view to
                        // get the later ACTION_UP or ACTION_CANCEL.
                        return true;
                    case MotionEvent.ACTION_UP:
                    // CANCEL is handled like UP, so repeating also stops when the gesture is taken
                    // away, for example by a scrolling parent.
                    case MotionEvent.ACTION_CANCEL:
                        v.setPressed(false);
                        isFingerDown = false;
                        stopContinuousSending();
                        return true;
                }
                return false;
            }

            private void sendCommand(String command) {
                // This guard makes a repeat that is already queued do nothing once the finger is
                // up.
                if (!isFingerDown) return;
                sendDoorActionViaWS(command);
            }

            private void startContinuousSending(String command) {
                // Stops a second loop from starting while one is already running for this button.
                if (isSending) return;
                isSending = true;
                repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends itself as soon as either flag is false, because it then
                        // skips re-posting.
                        if (isFingerDown && isSending) {
                            sendCommand(command);
                            handler.postDelayed(this, 100);
                        }
                    }
                };
                handler.post(repeatRunnable);
            }

            private void stopContinuousSending() {
                isSending = false;
                if (repeatRunnable != null) {
                    // Drops the pending 100 ms repeat so no command goes out after release.
                    handler.removeCallbacks(repeatRunnable);
                    repeatRunnable = null;
                }
            }
        };
    }

    private void sendDoorActionViaWS(String data) {
        // Passes the raw command string, one of "RLNO", "RLNC" or "RLNT" from setupButtons, to the
        // WebSocket manager.
        wsManager.sendCommand(data);
    }


    private void startDayProgress(int dayMax) {
        if (isRunning) return;

        isRunning = true;
        currentProgress = 0f;

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentProgress < dayMax) {
                    currentProgress += 1f;
                    dailyProgress.setCurrentValue(currentProgress);
                    dailyProgress.setMainText((int) currentProgress + " / 100");
                    handler.postDelayed(this, 2);
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void startGaurantyProgress(int gaurantyMax) {
        if (isRunning) return;

        isRunning = true;
        currentProgress = 0f;

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (currentProgress < gaurantyMax) {
                    currentProgress += 1f;
                    gaurantyProgress.setCurrentValue(currentProgress);
                    gaurantyProgress.setMainText((int) currentProgress + " / 100");
                    handler.postDelayed(this, 2);
                }
            }
        };
        handler.post(progressRunnable);
    }

    private void stopProgress() {
        // Does nothing unless an animation is running. Otherwise it removes the pending step,
        // clears the flag, and shows a stopped sub text and a toast.
        if (isRunning) {
            handler.removeCallbacks(progressRunnable);
            isRunning = false;
            gaurantyProgress.setSubText("متوقف شد! ⏸️");
            gaurantyProgress.setSubTextColor(Color.parseColor("#FF6600"));
            Toast.makeText(this, "پروگرس متوقف شد", Toast.LENGTH_SHORT).show();
        }
    }

    private void resetProgress() {
        stopProgress();
        currentProgress = 0f;
        gaurantyProgress.setCurrentValue(0f);
        gaurantyProgress.setMainText("0 / 100");
        gaurantyProgress.setSubText("ریست شد! از اول شروع کنید 🔄");
        gaurantyProgress.setSubTextColor(Color.parseColor("#AAAAAA"));
        Toast.makeText(this, "پروگرس ریست شد", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopProgress();
        // Closes the socket opened in onCreate. onStop has already stopped the update loop.
        wsManager.disconnect();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new update loop starts each time the screen becomes visible again, paired with the
        // removal in onStop.
        startAutoUpdate();
        if (!wsManager.isConnected())
            wsManager.connect();
        // Reloaded so that button settings changed in SettingActivity take effect when returning.
        // get(0) below assumes at least one row exists.
        deviceList = Device.listAll(Device.class);
        // Same mapping as in onCreate, but each button is also set back to VISIBLE, so a button
        // hidden by an earlier setting reappears when the setting changes.
        if (deviceList.get(0).getDeviceActionType() == 1) {
            isContinuousMode = false;
            if (deviceList.get(0).getButtonAction() == 1) {
                this.openBtn.setVisibility(View.INVISIBLE);
                this.closeBtn.setVisibility(View.INVISIBLE);
                this.mixBtn.setVisibility(View.VISIBLE);
            } else if (deviceList.get(0).getButtonAction() == 2) {
                mixBtn.setVisibility(View.INVISIBLE);
                this.openBtn.setVisibility(View.VISIBLE);
                this.closeBtn.setVisibility(View.VISIBLE);
            } else {
                mixBtn.setVisibility(View.VISIBLE);
                this.openBtn.setVisibility(View.VISIBLE);
                this.closeBtn.setVisibility(View.VISIBLE);
            }
        } else if (deviceList.get(0).getDeviceActionType() == 2) {
            isContinuousMode = true;
            mixBtn.setVisibility(View.INVISIBLE);
            this.openBtn.setVisibility(View.VISIBLE);
            this.closeBtn.setVisibility(View.VISIBLE);
        } else {
            isContinuousMode = true;
            mixBtn.setVisibility(View.VISIBLE);
            openBtn.setVisibility(View.INVISIBLE);
            closeBtn.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Binds the view fields that onCreate uses right after this call, and the update and touch
     * code uses later.
     */
    private void initView() {
        responceTxt = findViewById(R.id.responceText);
        settingButton = findViewById(R.id.settingBtn);
        gaurantyProgress = findViewById(R.id.garantyProgress);
        dailyProgress = findViewById(R.id.dayUsageProgress);
        openBtn = findViewById(R.id.openBtn);
        closeBtn = findViewById(R.id.closeBtn);
        mixBtn = findViewById(R.id.mixBtn);
        mainLoadingView = findViewById(R.id.mainLoadingView);
        updatebtn = findViewById(R.id.updateBtn);
        themeBtn = findViewById(R.id.themeBtn);
    }

    private void loadStatus() {
        // The callbacks run on the client's thread, so each one posts to mainHandler before
        // touching the UI or starting activities.
        apiClient.getStatus(new Esp8266ApiClient.ApiCallback<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse statusResponse) {
                mainHandler.post(() -> {
                    Log.d("ESP-Ok", statusResponse.getSsid());
                    // An unconfigured device causes "IsFirstRun" to be set to false, every Device
                    // row to be deleted, and a return to SplashActivity. A configured but unpaired
                    // device opens the pairing dialog.
                    if (!statusResponse.isConfigured()) {
                        editor.putBoolean("IsFirstRun", false);
                        editor.apply();
                        Device.deleteAll(Device.class);
                        startActivity(new Intent(MainActivity.this, SplashActivity.class));
                        finish();
                    } else if (!statusResponse.isPaired())
                        runOnUiThread(() -> {
                            Dialogs.pairingDialog(MainActivity.this);
                        });
                });
            }

            @Override
            public void onError(String error) {
                // A failed status request is only logged, and the screen stays as it is.
                mainHandler.post(() -> {
                    Log.d("ESP-Error", error);
                });
            }
        });
    }


}
