/*
 * Pages at positive positions shift left by width × position, and negative ones keep zero
 * translation.
 */
package com.calmevel.baob.views.banner.transformer;

import android.view.View;

public class StackTransformer extends ABaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        view.setTranslationX(position < 0 ? 0f : -view.getWidth() * position);

    }
}
