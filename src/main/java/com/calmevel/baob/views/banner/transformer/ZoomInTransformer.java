/*
 * Scales pages about their centre by 1 + position when position is negative and by |1 - position|
 * otherwise, so position 0.5 gives 0.5; alpha is 0 outside -1..1.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class ZoomInTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        float scale;
        if (position < 0) {
            scale = position + 1f;
        } else {
            scale = Math.abs(1f - position);
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        view.setPivotX(view.getWidth() * 0.5f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setAlpha(position < -1f || position > 1f ? 0f : 1f - (scale - 1f));
    }

}
