/*
 * Tilts each page about its top centre by -15 degrees per unit of position, so position 1 gives
 * -15 and -0.5 gives 7.5; it first clears any horizontal translation.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class RotateUpTransformer extends ABaseTransformer {

    private static final float ROT_MOD = -15f;

    @Override
    protected void onTransform(View view, float position) {
        final float width = view.getWidth();
        final float rotation = ROT_MOD * position;

        view.setPivotX(width * 0.5f);
        view.setPivotY(0);
        view.setTranslationX(0);
        view.setRotation(rotation);
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }

}
