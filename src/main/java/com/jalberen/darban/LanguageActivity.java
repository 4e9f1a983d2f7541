/*
 * Offers English, Persian and Arabic as radio buttons, with English checked at the start. On
 * confirm it turns the checked button into a language code, saves it, applies it through
 * Utility.applyLanguage and replaces itself with SplashActivity.
 */
package com.jalberen.darban;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.jalberen.darban.utils.Utility;

/**
 * First-run screen. The chosen language is stored as LanguageCode in darban_prefs, the first run
 * ends, and the splash screen takes over.
 */
public class LanguageActivity extends AppCompatActivity {

    RadioGroup languageGroup;
    AppCompatButton selectLanguageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_language);
        // Pads the root by the system bar insets, since edge-to-edge drawing puts content under
        // the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        languageGroup = findViewById(R.id.languageGroup);
        selectLanguageButton = findViewById(R.id.selectLanguageButton);
        languageGroup.check(R.id.englishBtn);
        selectLanguageButton.setOnClickListener(v -> {
            // English unless Persian or Arabic is checked, so any other button id also gives "en".
            String languageCode = "en";
            if (languageGroup.getCheckedRadioButtonId() == R.id.persianBtn) {
                languageCode = "fa";
            } else if (languageGroup.getCheckedRadioButtonId() == R.id.arabicBtn) {
                languageCode = "ar";
            }
            // apply writes to disk in the background, but the values are in memory at once, so
            // later reads in this process already see them.
            getSharedPreferences("darban_prefs", MODE_PRIVATE).edit()
                    .putString("LanguageCode", languageCode)
                    .putBoolean("IsFirstRun", false)
                    .apply();
            Utility.applyLanguage(languageCode, this);
            startActivity(new Intent(LanguageActivity.this, SplashActivity.class));
            // finish removes this screen, so Back does not return to it.
            finish();
        });
    }
}
