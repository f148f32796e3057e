/*
 * Drawable that shows a circular progress indicator whose progress is the drawable level, out of
 * 10000. onLevelChange stores the level and asks for a redraw only for values strictly between 0
 * and 10000. draw squares the area to its shorter side, fills a background disc and strokes a
 * border ring. For a level in that range it also fills an arc region that starts at the top and
 * sweeps clockwise in proportion to the level, in the same colour as the ring.
 */
package com.calmevel.baob.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class CustomProgressBar extends Drawable {

    private int progress;
    private int height;
    private int width;
    private Paint loadingPaint;
    private Paint mBgPaint;
    private Paint borderPaint;
    private RectF mRectF;
    private RectF mRectF2;

    public CustomProgressBar() {
        loadingPaint = new Paint();
        mBgPaint = new Paint();
        borderPaint = new Paint();
        mRectF = new RectF();
        mRectF2 = new RectF();
    }

    private boolean isCancel = false;

    @Override
    public void draw(@NonNull Canvas canvas) {

        width = getBounds().width();
        height = getBounds().height();
        // The circle is centred at (radius, radius), where radius is half the shorter side.
        if (width != height) {
            width = Math.min(width, height);
            height = width;
        }
        int radius = width / 2;

        final int mCircleLineStrokeWidth = 10;
        loadingPaint.setAntiAlias(true);
        loadingPaint.setStrokeWidth(mCircleLineStrokeWidth);
        loadingPaint.setStyle(Paint.Style.FILL);

        int mPadding = 5;
        float mCircleLineStrokeWidthF = 0.8f;
        // Rectangle for the progress arc, inset 5.8px at the top and left and 6.5px at the right
        // and bottom.
        mRectF.left = mPadding + mCircleLineStrokeWidthF;
        mRectF.top = mPadding + mCircleLineStrokeWidthF;
        mRectF.right = width - mPadding - 1.5f;
        mRectF.bottom = height - mPadding - 1.5f;

        // Smaller rectangle inset 15px on every side, used only when the level is 0.
        mRectF2.left = mPadding + mCircleLineStrokeWidth;
        mRectF2.top = mPadding + mCircleLineStrokeWidth;
        mRectF2.right = width - mPadding - mCircleLineStrokeWidth;
        mRectF2.bottom = height - mPadding - mCircleLineStrokeWidth;

        mBgPaint.setAntiAlias(true);
        mBgPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(0x5a191919);
        canvas.drawCircle(radius, radius, radius - 0.5f, mBgPaint);


        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(mPadding);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffd0d0d0);
        canvas.drawCircle(radius, radius, radius, borderPaint);


        if (isCancel) {
            loadingPaint.setColor(Color.TRANSPARENT);
            canvas.drawArc(mRectF, -90, 360, false, loadingPaint);
            isCancel = false;
        } else {
            int mMaxProgress = 10000;
            // Example: level 2500 sweeps 360 * 2500 / 10000 = 90 degrees, from the top (-90) round
            // to the right. With useCenter false and a fill style, the region between the arc and
            // its chord is filled.
            if (progress > 0 && progress < mMaxProgress) {
                loadingPaint.setColor(0xffd0d0d0);
                canvas.drawArc(mRectF, -90, 360 * ((float) progress / mMaxProgress), false, loadingPaint);
            } else if (progress == 0) {
                loadingPaint.setColor(Color.TRANSPARENT);
                canvas.drawArc(mRectF2, -90, 360, false, loadingPaint);
            } else if (progress == mMaxProgress) {
            }
        }
    }


    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }


    /**
     * Returning true only for 1 to 9999 signals a visible change. Levels 0 and 10000 still update
     * progress but do not invalidate, so they show on the next redraw triggered elsewhere.
     */
    @Override
    protected boolean onLevelChange(int level) {
        boolean result = false;
        progress = level;
        if (level > 0 && level < 10000) {
            invalidateSelf();
            result = true;
        }
        return result;
    }
}
