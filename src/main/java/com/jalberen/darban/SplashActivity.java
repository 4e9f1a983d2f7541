/*
 * Decides which screen opens first, after applying the saved language. A first run goes to
 * language selection. Otherwise Wi-Fi must be on and connected to the controller, and the
 * controller's status must come back successful. After a short delay it then opens device setup
 * when no Device is saved, or the main screen otherwise, and finishes itself. Each failed check
 * shows an error sheet instead.
 */
package com.jalberen.darban;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jalberen.darban.models.StatusResponse;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.Dialogs;
import com.jalberen.darban.utils.Utility;
import com.jalberen.darban.utils.WifiHelper;

import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private Esp8266ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        // darban_prefs holds the language code, which defaults to "en", and the first-run flag,
        // which defaults to true.
        SharedPreferences prefs = getSharedPreferences("darban_prefs", MODE_PRIVATE);
        String languageCode = prefs.getString("LanguageCode", "en");
        Utility.applyLanguage(languageCode, this);
        boolean isFirstRun = prefs.getBoolean("IsFirstRun", true);
        if (isFirstRun) {
            Intent intent = new Intent(SplashActivity.this, LanguageActivity.class);
            startActivity(intent);
            finish();
        } else {
            apiClient = new Esp8266ApiClient(getApplicationContext());
            // Checked in order: Wi-Fi on, then connected to the controller, then the status
            // request.
            if (WifiHelper.isWifiOn(getApplicationContext())) {
                if (WifiHelper.isConnectedToEsp(getApplicationContext())) {
                    apiClient.getStatus(new Esp8266ApiClient.ApiCallback<StatusResponse>() {
                        @Override
                        public void onSuccess(StatusResponse response) {
                            runOnUiThread(() -> {
                                // On an unsuccessful status nothing navigates and the splash
                                // screen stays.
                                if (response.isSuccess()) {
                                    // Created inside runOnUiThread, so the no-argument Handler
                                    // binds to the main looper and the delayed routing runs on the
                                    // UI thread.
                                    Handler handler = new Handler();
                                    handler.postDelayed(() -> {
                                        // The Device table is read only when the 800 ms delay
                                        // ends, not when the status arrives.
                                        List<Device> deviceList = Device.listAll(Device.class);
                                        if (deviceList.isEmpty()) {
                                            startActivity(new Intent(SplashActivity.this, ConfigDeviceActivity.class));
                                        } else {
                                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                                        }
                                        finish();
                                    }, 800);
                                }
                            });
                        }

                        @Override
                        public void onError(String error) {
                            Log.d("Error", error);
                            // The sheet's button restarts the splash, which asks again.
                            runOnUiThread(() -> Dialogs.notConnectToEspOffError(SplashActivity.this,
                                    "error", error, Gravity.CENTER));
                        }
                    });
                } else {
                    Dialogs.notConnectToEspOffError(SplashActivity.this, "Wifi connection missing!", "Please connect to Darban Wifi and try again", Gravity.CENTER);
                }
            } else {
                Dialogs.wifiOffError(SplashActivity.this, "Wifi is Off!", "Please turn on Mobile Wifi and try again", Gravity.CENTER);
            }
        }
    }
}
