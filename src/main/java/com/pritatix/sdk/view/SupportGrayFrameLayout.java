/*
 * Reads the "pritatix" channel config in the constructor and turns on gray drawing only when its
 * "gray" entry equals "2". The outcome is kept in a flag and baked into a Paint as a saturation
 * color filter. When gray is on, both draw overrides render into an offscreen layer through that
 * paint, so everything the layout and its children draw comes out grayscale.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pritatix.sdk.SdkConfigManager;
import com.pritatix.sdk.util.PreCheck;

import java.util.Map;

/**
 * Frame layout that can draw its whole subtree desaturated. Gray mode is decided once, at
 * construction, from the "pritatix" channel config.
 */
public class SupportGrayFrameLayout extends FrameLayout {

    /**
     * Holds the saturation filter; it is applied only when the layer drawn through it is restored,
     * never directly to child views.
     */
    private Paint mPaint;
    private boolean mNeedGray = false;

    public SupportGrayFrameLayout(Context context) {
        super(context);
        // The Paint must exist before init runs, because setGrayStatus writes the color filter
        // into it; swapping these lines would throw a NullPointerException.
        mPaint = new Paint();
        init();
    }

    public SupportGrayFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init();
    }

    private void init() {
        boolean exception = true;
        try {
            Map<String, Object> channelConfig = SdkConfigManager.getInstanse().getChannelConfig("pritatix");
            // A missing or empty config jumps to the catch block, which leaves gray mode off.
            if(null == channelConfig || channelConfig.size()<=0) { throw new Exception(); }
            String str_needgray = (String)channelConfig.get("gray");
            // Only the exact string "2" enables gray, so "1", " 2", blank or missing all fall
            // through to the catch. A non-String value fails the cast and is caught the same way.
            if(PreCheck.isAnyBlank(str_needgray) || !"2".equals(str_needgray)) { throw new Exception(); }
            exception = false;
        } catch (Exception e) {
            exception = true;
        }
        if(!exception) {
            mNeedGray = true;
        } else {
            mNeedGray = false;
        }
        setGrayStatus();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mNeedGray) {
            // A null bounds layer covers the whole canvas; on restore it is composited through
            // mPaint, so the filter affects all drawing done in between.
            canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mNeedGray) {
            canvas.saveLayer(null, mPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    public void setGrayStatus() {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps each pixel to its gray luminance, while 1 leaves the identity matrix,
        // so colors are unchanged.
        cm.setSaturation(mNeedGray ? 0 : 1);
        mPaint.setColorFilter(new ColorMatrixColorFilter(cm));
    }
}
