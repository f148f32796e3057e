package com.calmevel.baob.views.banner.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Base of the page transformers: resets what an earlier transform may have left on the page,
 * then lets the subclass transform it.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    /**
     * True when the pages keep the pager's own sliding; false holds each page over the centre
     * slot so the transform alone moves it.
     */
    protected boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        final float width = page.getWidth();
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setPivotX(0);
        page.setPivotY(0);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0f : -width * position);
        // Pages more than one slot away are hidden.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
        onTransform(page, position);
    }
}
