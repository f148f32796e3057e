/*
 * Turns each page about a vertical edge at its top for a cube effect: position 0.5 pivots on the
 * left edge and gives rotationY of -45 degrees.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class CubeInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position > 0 ? 0 : view.getWidth());
        view.setPivotY(0);
        view.setRotationY(-90f * position);
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
