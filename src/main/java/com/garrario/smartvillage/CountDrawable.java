/*
 * Draws a red circle with white bold text in the top right of its bounds, as a count badge.
 * setCount stores the text, decides whether draw paints anything at all, and invalidates so the
 * host redraws. Alpha and colour filters are ignored.
 */
package com.garrario.smartvillage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A red badge with the unread count, drawn in the top right corner of the menu icon layer it is
 * put into. Nothing is drawn for "0".
 */
public class CountDrawable extends Drawable {

    private final Paint mBadgePaint;
    private final Paint mTextPaint;
    private final Rect mTxtRect = new Rect();
    /**
     * Empty until setCount is called.
     */
    private String mCount = "";
    /**
     * False until setCount receives something other than "0", so a fresh badge draws nothing.
     */
    private boolean mWillDraw = false;

    public CountDrawable(Context context) {
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(Color.RED);
        mBadgePaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 10sp converted to pixels once, from the display metrics at construction.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        if (!mWillDraw) {
            return;
        }
        Rect bounds = getBounds();
        float width = bounds.right - bounds.left;
        float height = bounds.bottom - bounds.top;

        // The circle sits in the top right quarter of the icon.
        float radius = Math.max(width, height) / 4;
        // Example: 48x48 bounds give radius 12, so the centre is 12px left of the right edge and
        // 12px below the top.
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, mBadgePaint);

        mTextPaint.getTextBounds(mCount, 0, mCount.length(), mTxtRect);
        // Moves the baseline down by half the measured glyph height, which centres the digits
        // vertically on the circle.
        float textY = centerY + (mTxtRect.bottom - mTxtRect.top) / 2f;
        canvas.drawText(mCount, centerX, textY, mTextPaint);
    }

    public void setCount(String count) {
        mCount = count;
        // Only the exact string "0" hides the badge; "" or "00" still draws. count must be
        // non-null.
        mWillDraw = !count.equals("0");
        invalidateSelf();
    }

    /**
     * Ignored; both paints keep full opacity.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // UNKNOWN tells the framework to make no assumption about transparency.
        return PixelFormat.UNKNOWN;
    }
}
