/*
 * Static helpers for activities: two checks on whether an edit field holds text, and a switch of
 * the locale used for resources.
 */
package com.jalberen.darban.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputEditText;

import java.util.Locale;
import java.util.Objects;

public class Utility {

    public static boolean checkEmptyOrNullEditText(EditText input) {
        boolean status = false;
        // Returns true when the field is not empty, and requireNonNull throws a
        // NullPointerException if getText returns null.
        if (!Objects.requireNonNull(input.getText()).toString().isEmpty()){
            status = true;
        }
        return status;
    }

    public static boolean checkEmptyOrNullTextInputEditText(TextInputEditText input) {
        boolean status = false;
        if (!Objects.requireNonNull(input.getText()).toString().isEmpty()){
            status = true;
        }
        return status;
    }

    public static void applyLanguage(String languageCode, Activity activity) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        // A new Configuration carrying only this locale updates the activity's resources, and
        // Locale.setDefault also changes the default for the whole process.
        Configuration config = new Configuration();
        config.setLocale(locale);

        // Update configuration
        activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());

    }
}
