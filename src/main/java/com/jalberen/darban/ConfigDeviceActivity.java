/*
 * Collects a Wi-Fi network name and password and sends them to the device through
 * Esp8266ApiClient.setupDevice, but only after both fields pass the Utility check and the password
 * has at least 8 characters. On success it shows the pairing code from the response and saves a
 * new Device row holding the SSID, the password and the stored language code. On failure it shows
 * the error text in a message sheet. Both setup callbacks switch to the UI thread with
 * runOnUiThread before they touch dialogs. A getHome request is also sent at creation, and its
 * callbacks do nothing.
 */
package com.jalberen.darban;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.jalberen.darban.models.SetupResponse;
import com.jalberen.darban.models.StatusResponse;
import com.jalberen.darban.tables.Device;
import com.jalberen.darban.utils.Dialogs;
import com.jalberen.darban.utils.Utility;

public class ConfigDeviceActivity extends AppCompatActivity {

    TextInputEditText ssidEdt, ssidPassEdt;
    AppCompatButton okBtn;
    private Esp8266ApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_config_device);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ssidEdt = findViewById(R.id.ssidEdt);
        ssidPassEdt = findViewById(R.id.ssidPasswordEdt);
        okBtn = findViewById(R.id.configOkBtn);
        apiClient = new Esp8266ApiClient(getApplicationContext());
        // The language code is read once, when the screen is created, from "darban_prefs" with
        // "en" as the default, and is later copied into the saved Device.
        String languageCode = getSharedPreferences("darban_prefs", Context.MODE_PRIVATE).getString("LanguageCode", "en");
        okBtn.setOnClickListener(v -> {
            // If either field fails Utility.checkEmptyOrNullTextInputEditText, the else branch
            // shows a warning sheet and nothing is sent.
            if (Utility.checkEmptyOrNullTextInputEditText(ssidEdt) && Utility.checkEmptyOrNullTextInputEditText(ssidPassEdt)) {
                // For example, a 7-character password such as "abc1234" only shows the message
                // sheet, while an 8-character one such as "abcd1234" goes on to setupDevice.
                if (ssidPassEdt.getText().toString().length() < 8) {
                    Dialogs.messageBottomsheet(ConfigDeviceActivity.this,
                            "Password", "password is minimum 8 char...", Gravity.CENTER);
                } else {
                    String ssid = ssidEdt.getText().toString();
                    String pass = ssidPassEdt.getText().toString();
                    apiClient.setupDevice(ssid, pass, new Esp8266ApiClient.ApiCallback<SetupResponse>() {
                        @Override
                        public void onSuccess(SetupResponse response) {
                            // The pairing code is read on the callback thread and kept final so
                            // the UI-thread lambda can capture it.
                            final String pairingCode = response.getPairingCode();
                            runOnUiThread(() -> {
                                Dialogs.pinShowDialog(ConfigDeviceActivity.this, pairingCode);
                                // ذخیره اطلاعات دستگاه
                                Device device = new Device();
                                device.setSSID(ssid);
                                device.setDevicePassword(pass);
                                device.setLanguage(languageCode);
                                device.save();
                            });
                        }

                        @Override
                        public void onError(String error) {
                            Log.d("ssid config error: ", error);
                            // The message sheet shows why the setup failed, such as "HTTP 400: ..."
                            // for a refused request or a failed connection.
                            runOnUiThread(() -> Dialogs.messageBottomsheet(ConfigDeviceActivity.this,
                                    "error", error, Gravity.CENTER));
                        }
                    });
                }
            } else
                Dialogs.messageBottomsheet(ConfigDeviceActivity.this,
                        "warning", "message", Gravity.CENTER);
        });
        // The result of this request is not used, because both callbacks have empty bodies.
        apiClient.getHome(new Esp8266ApiClient.ApiCallback<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse response) {
            }

            @Override
            public void onError(String error) {
            }
        });
    }
}
