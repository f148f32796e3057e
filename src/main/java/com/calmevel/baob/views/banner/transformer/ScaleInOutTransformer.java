/*
 * Shrinks pages to 1 - |position| as they move from the centre, anchored on the left edge for
 * negative positions and the right edge otherwise; position -0.25 gives 0.75.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class ScaleInOutTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float scale;
        view.setPivotX(position < 0f ? 0f : view.getWidth());
        view.setPivotY(view.getHeight() / 2.0f);

        if (position < 0f) {
            scale = position + 1.0f;
        } else {
            scale = 1.0f - position;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

}
