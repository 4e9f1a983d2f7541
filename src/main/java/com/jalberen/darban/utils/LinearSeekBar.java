package com.jalberen.darban.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalberen.darban.R;

/**
 * Linear SeekBar View
 * Features: Progress color, Disabled/Enabled states, Show/Hide thumb, Customizable styling
 */
public class LinearSeekBar extends View {

    private Paint backgroundPaint;
    private Paint progressPaint;
    private Paint thumbPaint;
    private OnSeekBarChangeListener listener;
    
    // SeekBar state
    private int max = 100;
    private int progress = 0;
    /**
     * Last value passed to the listener. Both touch release and setProgress check it, so the same
     * value is never reported twice in a row.
     */
    private int lastNotifiedProgress = -1;
    
    // Appearance
    private int progressColor = Color.BLUE;
    private int backgroundColor = Color.LTGRAY;
    private int thumbColor = Color.DKGRAY;
    private int disabledColor = Color.GRAY;
    private float barHeight = 20f;
    private float thumbRadius = 25f;
    private boolean showThumb = true;
    
    // Drawing
    private RectF progressRect = new RectF();
    private RectF backgroundRect = new RectF();
    
    // Touch tracking
    private boolean isTouching = false;
    private boolean isEnabled = true;
    private boolean isUserInteractionEnabled = true; // When false, touches pass through to other views
    private boolean isUserInteractive = true; // When false, touches are consumed without changing progress

    /**
     * Listener interface for SeekBar events
     */
    public interface OnSeekBarChangeListener {
        /**
         * Called when progress changes
         * @param seekBar The SeekBar
         * @param progress Current progress (0 to max)
         * @param fromUser True if user changed via touch
         */
        void onProgressChanged(LinearSeekBar seekBar, int progress, boolean fromUser);
    }

    // ==================== Constructors ====================

    public LinearSeekBar(Context context) {
        super(context);
        init(null);
    }

    public LinearSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public LinearSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // ==================== Initialization ====================

    /**
     * Initialize the SeekBar with XML attributes and default values
     */
    private void init(AttributeSet attrs) {
        // Apply XML attributes if provided
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LinearSeekBar);
            
            progressColor = typedArray.getColor(R.styleable.LinearSeekBar_progressColor, progressColor);
            backgroundColor = typedArray.getColor(R.styleable.LinearSeekBar_backgroundColor, backgroundColor);
            thumbColor = typedArray.getColor(R.styleable.LinearSeekBar_thumbColor, thumbColor);
            barHeight = typedArray.getDimension(R.styleable.LinearSeekBar_barHeight, barHeight);
            thumbRadius = typedArray.getDimension(R.styleable.LinearSeekBar_thumbRadius, thumbRadius);
            // Defaults to true when the attribute is absent.
            showThumb = typedArray.getBoolean(R.styleable.LinearSeekBar_showThumb, true);
            max = typedArray.getInt(R.styleable.LinearSeekBar_linearMax, max);
            progress = typedArray.getInt(R.styleable.LinearSeekBar_linearProgress, progress);
            
            typedArray.recycle();
        }

        // Initialize paints
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setStyle(Paint.Style.FILL);
        
        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.FILL);
        
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Seeds the last reported value so a progress read from XML is not reported as a change.
        lastNotifiedProgress = progress;
    }

    // ==================== Drawing ====================

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        float width = getWidth();
        float height = getHeight();
        float centerY = height / 2f;
        
        // Determine colors based on enabled state
        int bgColor = isEnabled ? backgroundColor : disabledColor;
        int prgColor = isEnabled ? progressColor : disabledColor;
        int thmColor = isEnabled ? thumbColor : disabledColor;
        
        backgroundPaint.setColor(bgColor);
        progressPaint.setColor(prgColor);
        thumbPaint.setColor(thmColor);
        
        // Calculate positions
        float left = showThumb ? thumbRadius : 0;
        float right = showThumb ? width - thumbRadius : width;
        
        // Draw background bar
        backgroundRect.set(left, centerY - barHeight / 2, right, centerY + barHeight / 2);
        // Corner radius is half the bar height, so both ends come out fully round.
        canvas.drawRoundRect(backgroundRect, barHeight / 2, barHeight / 2, backgroundPaint);
        
        // Calculate progress position
        float progressRight = (right - left) * progress / max + left;
        
        // Draw progress bar
        progressRect.set(left, centerY - barHeight / 2, progressRight, centerY + barHeight / 2);
        canvas.drawRoundRect(progressRect, barHeight / 2, barHeight / 2, progressPaint);
        
        // Draw thumb if visible
        if (showThumb) {
            canvas.drawCircle(progressRight, centerY, thumbRadius, thumbPaint);
        }
    }

    // ==================== Touch Handling ====================

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // If disabled, ignore touch
        if (!isEnabled) return false;
        // Order matters. A disabled bar returns false first. A non-interactive one then swallows
        // the gesture without moving. One with interaction switched off returns false so views
        // underneath can take it.
        if (!isUserInteractive) return true; // consume the touch without changing progress
        if (!isUserInteractionEnabled) return false; // Allow system (e.g., overlays) to control
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Prevent parent from intercepting
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over once a drag starts here. The flag
                    // is released again on up or cancel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                isTouching = true;
                updateProgress(event.getX(), false);
                // Lets accessibility services register the press.
                performClick();
                return true;
                
            case MotionEvent.ACTION_MOVE:
                updateProgress(event.getX(), false);
                return true;
                
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Allow parent to intercept again
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                isTouching = false;
                // Cancel is handled like release, so the final position still reaches the
                // listener.
                updateProgress(event.getX(), true);
                return true;
        }
        
        // Any other action, such as a second pointer going down, falls through to the default
        // handling.
        return super.onTouchEvent(event);
    }

    /**
     * Override performClick for accessibility
     */
    @Override
    public boolean performClick() {
        super.performClick();
        return true;
    }

    /**
     * Update progress based on touch position
     * @param x Touch X coordinate
     * @param finalUpdate True if this is the final update (on touch up)
     */
    private void updateProgress(float x, boolean finalUpdate) {
        if (getWidth() <= 0) return;
        
        float left = showThumb ? thumbRadius : 0;
        float right = showThumb ? getWidth() - thumbRadius : getWidth();
        float usableWidth = right - left;
        
        if (usableWidth <= 0) return;
        
        // The touch point is clamped to the track, so dragging past either end pins progress at 0
        // or max. Example: width 300, thumbRadius 25 and x 100 give (100 - 25) / 250 = 0.3, which
        // rounds to 30 with max 100.
        float clampedX = Math.max(left, Math.min(right, x));
        float percent = (clampedX - left) / usableWidth;
        int newProgress = Math.round(percent * max);
        newProgress = Math.max(0, Math.min(max, newProgress));
        
        if (newProgress != progress) {
            progress = newProgress;
            invalidate();
        }
        
        // Notify listener ONLY on final update
        if (finalUpdate && listener != null && lastNotifiedProgress != progress) {
            listener.onProgressChanged(this, progress, true);
            lastNotifiedProgress = progress;
        }
    }

    // ==================== Public API - Progress ====================

    /**
     * Set the maximum value of the SeekBar
     */
    public void setMax(int max) {
        // A max of zero or below becomes 1, which keeps the divisions in drawing and touch
        // handling away from zero. Progress above the new max is lowered without notifying the
        // listener.
        if (max <= 0) {
            max = 1;
        }
        this.max = max;
        if (progress > max) {
            progress = max;
        }
        invalidate();
    }

    /**
     * Get the maximum value
     */
    public int getMax() {
        return max;
    }

    /**
     * Set the current progress value
     */
    public void setProgress(int progress) {
        int oldProgress = this.progress;
        // Out-of-range values are clamped to 0..max. The listener gets fromUser false only when
        // the clamped value changes and differs from the last value reported.
        this.progress = Math.max(0, Math.min(max, progress));
        
        if (oldProgress != this.progress) {
            invalidate();
            
            // Notify listener for programmatic changes (not from user touch)
            if (listener != null && lastNotifiedProgress != this.progress) {
                listener.onProgressChanged(this, this.progress, false);
                lastNotifiedProgress = this.progress;
            }
        }
    }

    /**
     * Get the current progress value
     */
    public int getProgress() {
        return progress;
    }

    // ==================== Public API - State Control ====================

    /**
     * Set enabled state
     * When disabled, SeekBar doesn't respond to touch and uses disabled color
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Mirrors the flag locally, because onDraw and onTouchEvent read this copy.
        this.isEnabled = enabled;
        invalidate();
    }

    /**
     * Show or hide the thumb
     */
    public void setShowThumb(boolean showThumb) {
        // Toggling the thumb changes the track insets, so the filled length shifts even when
        // progress stays the same.
        this.showThumb = showThumb;
        requestLayout();
        invalidate();
    }

    /**
     * Check if thumb is visible
     */
    public boolean isThumbVisible() {
        return showThumb;
    }

    /**
     * Enable / disable user interaction explicitly (for overlays/backgrounds)
     */
    public void setUserInteractionEnabled(boolean enabled) {
        this.isUserInteractionEnabled = enabled;
        invalidate();
    }

    public boolean isUserInteractionEnabled() {
        return isUserInteractionEnabled;
    }

    /**
     * Enable / disable user interactivity for the view.
     * If set to false, touch events (onTouchEvent) will be ignored.
     */
    public void setUserInteractive(boolean interactive) {
        this.isUserInteractive = interactive;
    }

    public boolean isUserInteractive() {
        return isUserInteractive;
    }

    // ==================== Public API - Appearance ====================

    /**
     * Set the progress bar color
     */
    public void setProgressColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    /**
     * Get the progress bar color
     */
    public int getProgressColor() {
        return progressColor;
    }

    /**
     * Set the background bar color (unfilled part)
     */
    public void setBarBackgroundColor(int color) {
        this.backgroundColor = color;
        invalidate();
    }

    /**
     * Get the background bar color
     */
    public int getBarBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Set the thumb color
     */
    public void setThumbColor(int color) {
        this.thumbColor = color;
        invalidate();
    }

    /**
     * Get the thumb color
     */
    public int getThumbColor() {
        return thumbColor;
    }

    /**
     * Set the disabled state color (used when disabled)
     */
    public void setDisabledColor(int color) {
        this.disabledColor = color;
        invalidate();
    }

    /**
     * Set the bar height in pixels
     */
    public void setBarHeight(float height) {
        this.barHeight = height;
        invalidate();
    }

    /**
     * Get the bar height
     */
    public float getBarHeight() {
        return barHeight;
    }

    /**
     * Set the thumb radius in pixels
     */
    public void setThumbRadius(float radius) {
        // The radius also sets the track insets used both for drawing and for mapping touches.
        this.thumbRadius = radius;
        requestLayout();
        invalidate();
    }

    /**
     * Get the thumb radius
     */
    public float getThumbRadius() {
        return thumbRadius;
    }

    // ==================== Public API - Listener ====================

    /**
     * Set the listener for progress changes
     */
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Get the listener for progress changes
     */
    public OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return listener;
    }
}
