package com.jalberen.darban.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.jalberen.darban.R;

/**
 * Three dots that blink one after another. Their color comes from the dotColor XML attribute, red
 * by default.
 */
public class DotLoadingView extends LinearLayout {
    private View dot1, dot2, dot3;
    private Animation anim1, anim2, anim3;
    private int dotColor;

    public DotLoadingView(Context context) {
        super(context);
        init(context, null);
    }

    public DotLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DotLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.dot_loading_layout, this, true);

        // Red unless the dotColor XML attribute gives another, also for a view built in code.
        dotColor = getResources().getColor(R.color.red);
        // اعمال تنظیمات دلخواه از XML
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DotLoadingView);
            dotColor = a.getColor(R.styleable.DotLoadingView_dotColor, getResources().getColor(R.color.red)); // رنگ پیش‌فرض قرمز
            a.recycle();
        }

        dot1 = findViewById(R.id.dot11);
        dot2 = findViewById(R.id.dot22);
        dot3 = findViewById(R.id.dot33);
        // Must run after the findViewById calls; otherwise the dot references are still null.
        setDotColor(dotColor);
        anim1 = AnimationUtils.loadAnimation(context, R.anim.dot_blink);
        anim2 = AnimationUtils.loadAnimation(context, R.anim.dot_blink);
        anim3 = AnimationUtils.loadAnimation(context, R.anim.dot_blink);
        // The offsets 0, 150 and 300 ms stagger the same blink, so the dots light up in turn.
        anim2.setStartOffset(150);
        anim3.setStartOffset(300);
    }

    // شروع انیمیشن
    public void startAnimation() {
        this.setVisibility(VISIBLE);
        dot1.startAnimation(anim1);
        dot2.startAnimation(anim2);
        dot3.startAnimation(anim3);
    }

    // توقف انیمیشن
    public void stopAnimation() {
        dot1.clearAnimation();
        dot2.clearAnimation();
        dot3.clearAnimation();
        this.setVisibility(GONE);
    }

    public void setDotColor(int color) {
        // Each dot's background must be a GradientDrawable; any other drawable type throws
        // ClassCastException here. mutate() gives each dot its own state, so other views that
        // use the same drawable keep their color.
        GradientDrawable dot1background = (GradientDrawable) dot1.getBackground().mutate();
        GradientDrawable dot2background = (GradientDrawable) dot2.getBackground().mutate();
        GradientDrawable dot3background = (GradientDrawable) dot3.getBackground().mutate();

        dot1background.setColor(color);
        dot2background.setColor(color);
        dot3background.setColor(color);

        dot1.setBackground(dot1background);
        dot2.setBackground(dot2background);
        dot3.setBackground(dot3background);
    }


    /**
     * Converts dp to px using the screen density. For example, 8 dp at density 2.0 gives 16 px;
     * fractional pixels are truncated.
     */
    public void setDotsSize(int sizeDP) {
        int sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                sizeDP,
                getResources().getDisplayMetrics()
        );

        setViewSize(dot1, sizePx);
        setViewSize(dot2, sizePx);
        setViewSize(dot3, sizePx);
    }

    /**
     * The view must already have layout params, which children inflated from the layout do; a null
     * value would throw here.
     */
    private void setViewSize(View view, int sizePx) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = sizePx;
        layoutParams.height = sizePx;
        view.setLayoutParams(layoutParams);
    }

}
