package com.jalberen.darban.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.jalberen.darban.R;

/**
 * Gauge drawn from startAngle over totalAngle degrees. It shows a color gradient up to the current
 * value, a pointer, and text under the arc.
 */
public class SpeedometerView extends View {

    private Paint arcPaint;          // background arc
    private Paint progressPaint;      // progress arc segments
    private Paint pointerPaint;       // pointer line
    private Paint mainTextPaint;      // main text
    private Paint subTextPaint;       // sub text
    private Paint centerPaint;        // center circle
    
    private RectF arcRect;           // bounds of the arc

    private float maxValue = 100;       // maximum value
    private float currentValue = 0;     // current value
    
    // Configurable appearance
    private int bgColor = Color.parseColor("#333333"); // background arc color
    private int textColor = Color.WHITE;               // main text color
    private int pointerColor = Color.RED;              // pointer color
    
    // Gradient colors along the progress arc
    private int colorAt0Percent = Color.parseColor("#00FF00");    // at 0%
    private int colorAt50Percent = Color.parseColor("#FFCC00");   // at 50%
    private int colorAt100Percent = Color.parseColor("#FF0000");  // at 100%
    
    private float startAngle = 210f;  // arc start angle
    private float endAngle = -30f;    // arc end angle
    private float strokeWidth = 35f;  // arc stroke width
    private float textSize = 36f;     // main text size
    
    private float subTextSize = 24f;  // sub text size
    private String mainText = "";      // main text (value)
    private String subText = "";       // sub text (unit or description)
    private int subTextColor = Color.parseColor("#AAAAAA");  // sub text color
    private boolean showSubText = true;  // whether the sub text is drawn

    private float centerX, centerY;    // view center
    private float radius;              // arc radius
    private float totalAngle;          // sweep of the whole arc

    public SpeedometerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Load settings from XML
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpeedometerView);

            maxValue = ta.getFloat(R.styleable.SpeedometerView_maxValue, 100f);
            currentValue = ta.getFloat(R.styleable.SpeedometerView_currentValue, 0f);
            bgColor = ta.getColor(R.styleable.SpeedometerView_bgColor, Color.parseColor("#333333"));
            textColor = ta.getColor(R.styleable.SpeedometerView_textColor, Color.WHITE);
            pointerColor = ta.getColor(R.styleable.SpeedometerView_pointerColor, Color.RED);
            startAngle = ta.getFloat(R.styleable.SpeedometerView_startAngle, 210f);
            endAngle = ta.getFloat(R.styleable.SpeedometerView_endAngle, -30f);
            strokeWidth = ta.getDimension(R.styleable.SpeedometerView_strokeWidth, 35f);
            textSize = ta.getDimension(R.styleable.SpeedometerView_textSize, 36f);
            
            // Gradient colors
            colorAt0Percent = ta.getColor(R.styleable.SpeedometerView_colorAt0Percent, Color.parseColor("#00FF00"));
            colorAt50Percent = ta.getColor(R.styleable.SpeedometerView_colorAt50Percent, Color.parseColor("#FFCC00"));
            colorAt100Percent = ta.getColor(R.styleable.SpeedometerView_colorAt100Percent, Color.parseColor("#FF0000"));
            
            // Main and sub text
            String mainTextFromXml = ta.getString(R.styleable.SpeedometerView_mainText);
            if (mainTextFromXml != null) {
                mainText = mainTextFromXml;
            }
            
            String subTextFromXml = ta.getString(R.styleable.SpeedometerView_subText);
            if (subTextFromXml != null) {
                subText = subTextFromXml;
            }
            
            subTextColor = ta.getColor(R.styleable.SpeedometerView_subTextColor, Color.parseColor("#AAAAAA"));
            subTextSize = ta.getDimension(R.styleable.SpeedometerView_subTextSize, 24f);
            showSubText = ta.getBoolean(R.styleable.SpeedometerView_showSubText, true);

            ta.recycle();
        }
        
        // Without a main text, show the value
        if (mainText.isEmpty()) {
            // The casts truncate, so 42.7 of 100 reads "42 / 100".
            mainText = (int) currentValue + " / " + (int) maxValue;
        }
        
        // Must run after the XML angles are read, since totalAngle is derived from them.
        calculateTotalAngle();
        // Set up paints
        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(bgColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setStrokeWidth(5f);
        pointerPaint.setColor(pointerColor);

        // Main text paint
        mainTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mainTextPaint.setTextAlign(Paint.Align.CENTER);
        mainTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        mainTextPaint.setColor(textColor);
        mainTextPaint.setTextSize(textSize);

        // Sub text paint
        subTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTextPaint.setTextAlign(Paint.Align.CENTER);
        subTextPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
        subTextPaint.setColor(subTextColor);
        subTextPaint.setTextSize(subTextSize);

        // Center paint
        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(Color.DKGRAY);
    }
    
    // Computes the sweep of the whole arc
    private void calculateTotalAngle() {
        // Sweep is measured clockwise from start to end. Example: 210 to -30 gives (360 - 210) +
        // (-30) = 120 degrees, and 0 to 270 gives 270.
        if (endAngle > startAngle) {
            totalAngle = endAngle - startAngle;
        } else {
            // End lies before start (e.g. 210 to -30): wrap around 360 degrees
            totalAngle = (360f - startAngle) + endAngle;
        }
    }
    
    // Brings an angle into the range 0-360
    private float normalizeAngle(float angle) {
        while (angle < 0) angle += 360;
        while (angle >= 360) angle -= 360;
        return angle;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius is half the width, or half the height less the room for the texts that onDraw
        // puts under the arc (30 px, then subTextSize + 10 px), whichever is smaller, minus one
        // full stroke width, leaving room for the half of the stroke drawn outside the arc.
        // Example: a 300 x 500 view with stroke 35 gives 150 - 35 = 115, and a 400 x 300 view
        // with sub text 24 gives 150 - 64 - 35 = 51.
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;
        radius = Math.min(getWidth() / 2f, getHeight() / 2f - (30f + subTextSize + 10f)) - strokeWidth;

        arcRect = new RectF(centerX - radius, centerY - radius,
                centerX + radius, centerY + radius);
    }
    
    // Color of the gradient at the given percent
    private int getColorForPercent(float percent) {
        // Two linear blends meet at 50 percent. Example: 25 lands halfway between the 0% and 50%
        // colors, and 75 halfway between the 50% and 100% colors.
        if (percent <= 50f) {
            float t = percent / 50f;
            return interpolateColor(colorAt0Percent, colorAt50Percent, t);
        } else {
            float t = (percent - 50f) / 50f;
            return interpolateColor(colorAt50Percent, colorAt100Percent, t);
        }
    }
    
    // Linear interpolation between two opaque RGB colors
    private int interpolateColor(int colorA, int colorB, float t) {
        // Only the RGB channels are blended, and the result always has full alpha. Channels are
        // truncated, so blending 0 and 255 at t 0.5 gives 127.
        int rA = (colorA >> 16) & 0xFF;
        int gA = (colorA >> 8) & 0xFF;
        int bA = colorA & 0xFF;

        int rB = (colorB >> 16) & 0xFF;
        int gB = (colorB >> 8) & 0xFF;
        int bB = colorB & 0xFF;

        int r = (int) (rA + (rB - rA) * t);
        int g = (int) (gA + (gB - gA) * t);
        int b = (int) (bA + (bB - bA) * t);

        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Background arc
        canvas.drawArc(arcRect, startAngle, totalAngle, false, arcPaint);

        // Clamped to 0..1, so a value above maxValue fills the arc exactly and never runs past its
        // end.
        float progressPercent = Math.min(1f, Math.max(0f, currentValue / maxValue));
        float progressAngle = totalAngle * progressPercent;

        // Progress arc drawn as small segments to form a color gradient
        if (progressAngle > 0) {
            float segmentedStart = normalizeAngle(startAngle);
            float segmentedEnd = segmentedStart + progressAngle;
            
            // At least 20 segments are drawn, otherwise about one per 2 degrees. Example: a 120
            // degree sweep uses 60 segments of 2 degrees, while 10 degrees uses 20 segments of
            // 0.5.
            int segments = Math.max(20, (int) (progressAngle / 2));  // at least 20 segments
            float anglePerSegment = progressAngle / segments;
            
            for (int i = 0; i < segments; i++) {
                // Segments start from the raw startAngle, and drawArc accepts angles outside
                // 0..360.
                float segmentStartAngle = (i * anglePerSegment) + startAngle;
                
                // Percent of the full scale reached at the end of this segment
                float percentAtSegmentEnd = ((float) (i + 1) / segments) * progressPercent * 100f;
                
                // Each segment takes the color for the percentage reached at its end. The last
                // segment therefore shows the current value as a share of the full scale, not of
                // the drawn part.
                int segmentColor = getColorForPercent(percentAtSegmentEnd);
                
                progressPaint.setColor(segmentColor);
                
                canvas.drawArc(arcRect, segmentStartAngle, anglePerSegment, false, progressPaint);
            }
        }

        // Pointer
        float pointerAngle = startAngle + progressAngle;
        // The pointer stops 20 px short of the arc radius. It follows drawArc's angle convention,
        // where angles grow clockwise because screen y points down.
        float pointerLength = radius - 20f;
        float pointerX = centerX + (float) (pointerLength * Math.cos(Math.toRadians(pointerAngle)));
        float pointerY = centerY + (float) (pointerLength * Math.sin(Math.toRadians(pointerAngle)));
        canvas.drawLine(centerX, centerY, pointerX, pointerY, pointerPaint);

        // Center circle
        canvas.drawCircle(centerX, centerY, strokeWidth / 2 + 5, centerPaint);
        
        // Center dot in the pointer color
        Paint pointerCenterPaint = new Paint();
        pointerCenterPaint.setColor(pointerColor);
        pointerCenterPaint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, strokeWidth / 4, pointerCenterPaint);

        // Texts below the arc
        float textBottomY = centerY + radius + (strokeWidth / 2);  // bottom edge of the arc
        // The main text sits 30 px below the outer edge of the arc's bottom.
        float mainTextY = textBottomY + 30f;  // 30 px below the bottom edge
        
        canvas.drawText(mainText, centerX, mainTextY, mainTextPaint);
        
        if (showSubText && subText != null && !subText.isEmpty()) {
            float subTextY = mainTextY + subTextSize + 10f;  // 10 px gap between the texts
            canvas.drawText(subText, centerX, subTextY, subTextPaint);
        }
    }

    public float getCurrentValue() {
        return currentValue;
    }

    // Sets the value (clamped to 0..max) and redraws
    public void setCurrentValue(float value) {
        // Clamped to 0..maxValue. The label is then rebuilt as "value / max", replacing any text
        // set with setMainText.
        currentValue = Math.min(maxValue, Math.max(0, value));
        // Refresh the main text
        if (mainText.isEmpty() || mainText.equals(mainText)) {
            mainText = (int) currentValue + " / " + (int) maxValue;
        }
        invalidate();
    }

    // Animates to the new value, refreshing the main text on each frame
    public void setCurrentValueAnimated(float newValue) {
        // The animation starts from the current value, which may be a mid-animation one. The
        // target is clamped to 0..maxValue.
        ValueAnimator anim = ValueAnimator.ofFloat(currentValue, Math.min(maxValue, Math.max(0, newValue)));
        anim.setDuration(800); // animation duration
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addUpdateListener(animation -> {
            // currentValue follows every frame, so getCurrentValue returns intermediate values
            // during the 800 ms.
            currentValue = (float) animation.getAnimatedValue();
            // Refresh the main text
            if (mainText.isEmpty() || mainText.equals(mainText)) {
                mainText = (int) currentValue + " / " + (int) maxValue;
            }
            invalidate();
        });
        anim.start();
    }

    public void setMaxValue(float max) {
        // currentValue is left as is. If it now exceeds max, onDraw caps the fill at the full arc.
        this.maxValue = max;
        // Refresh the main text
        if (mainText.isEmpty() || mainText.equals(mainText)) {
            mainText = (int) currentValue + " / " + (int) maxValue;
        }
        invalidate();
    }
    
    public void setMainText(String text) {
        // This text stays until a value setter rebuilds it as "value / max".
        this.mainText = text;
        invalidate();
    }
    
    // Resets the main text to "value / max"
    public void setMainTextAuto() {
        this.mainText = (int) currentValue + " / " + (int) maxValue;
        invalidate();
    }
    
    public void setSubText(String text) {
        this.subText = text;
        invalidate();
    }
    
    public void setSubTextColor(int color) {
        this.subTextColor = color;
        // The paint is updated directly because color fields are only copied into paints in init.
        subTextPaint.setColor(color);
        invalidate();
    }
    
    public void setShowSubText(boolean show) {
        this.showSubText = show;
        invalidate();
    }
}
