/*
 * Checks the first-run language screen: English is preselected, and choosing Persian stores the
 * code "fa", clears IsFirstRun in darban_prefs and hands over to SplashActivity while the screen
 * finishes.
 */
package com.jalberen.darban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RadioGroup;

import org.junit.Test;

public class LanguageActivityTest extends DeviceTestBase {

    @Test
    public void chosenLanguageIsStoredAndEndsTheFirstRun() {
        LanguageActivity activity = launch(LanguageActivity.class);
        RadioGroup group = activity.findViewById(R.id.languageGroup);
        assertEquals(R.id.englishBtn, group.getCheckedRadioButtonId());

        group.check(R.id.persianBtn);
        activity.findViewById(R.id.selectLanguageButton).performClick();

        SharedPreferences prefs = app().getSharedPreferences("darban_prefs", Context.MODE_PRIVATE);
        assertEquals("fa", prefs.getString("LanguageCode", null));
        // The default given here is true, so false proves the flag was written.
        assertFalse(prefs.getBoolean("IsFirstRun", true));
        assertEquals(SplashActivity.class.getName(), nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
