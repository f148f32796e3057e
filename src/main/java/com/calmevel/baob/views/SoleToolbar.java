package com.calmevel.baob.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.calmevel.baob.R;

/**
 * The toolbar of the single screens: title, navigation icon and menu come from the screen, and
 * a thin divider is drawn along its bottom edge until clearBottomSlide() removes it.
 */
public class SoleToolbar extends Toolbar {

    private Paint slidePaint;
    private boolean showBottomSlide = true;

    public SoleToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        slidePaint = new Paint();
        slidePaint.setColor(getResources().getColor(R.color.divider));
        slidePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    /**
     * Removes the bottom divider, for screens whose content continues the toolbar.
     */
    public void clearBottomSlide() {
        showBottomSlide = false;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBottomSlide) {
            float y = getHeight() - slidePaint.getStrokeWidth() / 2;
            canvas.drawLine(0, y, getWidth(), y, slidePaint);
        }
    }
}
