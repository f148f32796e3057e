/*
 * Turns pages about a vertical edge at mid-height: position -0.5 pivots on the right edge with
 * rotationY -45, and position 0.5 pivots on the left edge with 45.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
