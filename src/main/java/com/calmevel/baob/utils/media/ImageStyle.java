/*
 * Computes on-screen sizes in pixels for images from their source dimensions, keeping the aspect
 * ratio. The longer side is fixed at 200dp for IM images or 150dp for reply images. Ratios are
 * clamped to between 0.3 and 3, so very wide or very tall images still get a usable short side.
 * Size is a plain width and height pair.
 */
package com.calmevel.baob.utils.media;

import com.calmevel.baob.utils.DisplayMetricsTools;

/*
 * images style deal
 */
public class ImageStyle {

    public static Size getIMImageSize(double width, double height) {
        int w;
        int h;
        float ratio = (float) width / (float) height;

        // Example: a 900x100 image has ratio 9, clamped to 3, so width is 200dp in pixels and
        // height is a third of that. A square image takes the else branch and comes out 200dp on
        // both sides.
        if (ratio > 1) {
            if (ratio > 3f) {
                ratio = 3f;
            }
            w = DisplayMetricsTools.dp2px(200);
            h = (int) (w / ratio);
        } else {
            if (ratio < 0.3) {
                ratio = 0.3f;
            }
            h = DisplayMetricsTools.dp2px(200);
            w = (int) (h * ratio);
        }
        return new Size(w, h);
    }

    public static Size getReplyImageSize(double width, double height) {
        int w;
        int h;
        float ratio = (float) width / (float) height;
        if (ratio > 1) {
            if (ratio > 3) {
                ratio = 3f;
            }
            w = DisplayMetricsTools.dp2px(150);
            h = (int) (w / ratio);
        } else {
            if (ratio < 0.3) {
                ratio = 0.3f;
            }
            h = DisplayMetricsTools.dp2px(150);
            w = (int) (h * ratio);
        }
        return new Size(w, h);
    }

    public static class Size {

        public int width;
        public int height;

        public Size(int w, int h) {
            width = w;
            height = h;
        }
    }
}
