/*
 * Wraps a replaceable inner drawable: draw, alpha, colour-filter and opacity calls are forwarded
 * to it once it is set. While it is null, those calls do nothing and the opacity reads as
 * transparent.
 */
package com.pritatix.sdk.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Placeholder handed to Html by URLImageGetter. It draws nothing until the loaded image is set
 * with setDrawable.
 */
public class URLDrawable extends Drawable {
    /**
     * Null until setDrawable is called. Each forwarding method below checks it first.
     */
    private Drawable mDrawable;

    public void setDrawable(Drawable drawable) {
        this.mDrawable = drawable;
        // Asks the drawable's callback to redraw, so the new image shows without any other
        // trigger.
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (mDrawable != null) {
            mDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        if (mDrawable != null) {
            mDrawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mDrawable != null) {
            mDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // While empty, TRANSPARENT keeps anything under this drawable from being treated as
        // covered.
        return mDrawable != null ? mDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }
}
