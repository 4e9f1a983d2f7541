/*
 * Lays a SpeedometerView out at 400 by 300 and draws it onto a Canvas that only records where each
 * text would end. It then checks that exactly two texts are drawn and that none reaches below the
 * view's bottom edge.
 */
package com.jalberen.darban.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedometerViewTest {

    @Test
    public void textsStayInsideAWideView() {
        SpeedometerView gauge = new SpeedometerView(RuntimeEnvironment.getApplication(), null);
        gauge.setSubText("guaranty");
        gauge.layout(0, 0, 400, 300);
        List<Float> textBottoms = new ArrayList<>();
        gauge.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // The y argument is the baseline, and adding the paint's descent gives the lowest
                // point of the glyphs. Texts drawn through other drawText overloads are not
                // recorded.
                textBottoms.add(y + paint.descent());
            }
        });
        assertEquals(2, textBottoms.size());
        for (float bottom : textBottoms) assertTrue(textBottoms.toString(), bottom <= 300);
    }
}
