/*
 * Checks that a new DotLoadingView paints its dots in the app's red, and that recoloring a second
 * instance leaves the first unchanged, so dot backgrounds are not shared between views.
 */
package com.jalberen.darban.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.jalberen.darban.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DotLoadingViewTest {

    /**
     * Only dot11 is sampled, through the default color of its GradientDrawable background.
     */
    private static int dotColor(DotLoadingView view) {
        return ((GradientDrawable) view.findViewById(R.id.dot11).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void dotsAreRedByDefaultAndEachViewKeepsItsOwnColor() {
        Context context = RuntimeEnvironment.getApplication();
        DotLoadingView built = new DotLoadingView(context);
        assertEquals(context.getColor(R.color.red), dotColor(built));

        // If both views shared one background drawable, this blue would also appear on built.
        new DotLoadingView(context).setDotColor(Color.BLUE);
        assertEquals(context.getColor(R.color.red), dotColor(built));
    }
}
