/*
 * Shows an image block and sizes it. URLs starting with http or file load through Fresco at the
 * size stored on the EditData. Bare paths are decoded here, sampled down, and laid out at content
 * width with the image's aspect ratio, and that size is written back to the EditData. A gif tag
 * appears for URLs ending in gif.
 */
package com.calmevel.baob.views.edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.views.MyTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 类名： ImageViewHolder
 */

public class ImageViewHolder extends EditViewHolder {

    public SimpleDraweeView imageView;
    private MyTextView gif;

    public ImageViewHolder(View itemView) {
        super(itemView);
        type = IMAGE_VIEW;
        imageView = itemView.findViewById(R.id.image);
        gif = itemView.findViewById(R.id.gif_tag);
    }

    public void bindData(EditData data) {
        RelativeLayout.LayoutParams params = null;
        // This is only a prefix check, so "http" also covers https.
        if (data.url.startsWith("http") || data.url.startsWith("file")) {
            params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (params == null) {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            }
            // The size comes from the EditData, which the local branch fills in; if it was never
            // set, both values are 0.
            params.width = data.width;
            params.height = data.height;
            imageView.setImageURI(data.url);
        } else {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // The first pass reads only the dimensions into outWidth and outHeight, without
            // allocating pixels.
            newOpts.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(data.url, newOpts);

            // The sample size is chosen with screen width × screen height passed as the pixel
            // limit.
            newOpts.inSampleSize = ImageUtil.computeSampleSize(newOpts, -1, DisplayMetricsTools.getWidthPixels() *
                    DisplayMetricsTools.getHeightPixels());
            newOpts.inJustDecodeBounds = false;

            try {
                Bitmap bmp = BitmapFactory.decodeFile(data.url, newOpts);

                imageView.setImageBitmap(bmp);
            } catch (OutOfMemoryError outOfMemoryError) {

            }

            float width = newOpts.outWidth;
            float height = newOpts.outHeight;

            params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            // Width is the screen width minus a horizontal margin on each side, and height keeps
            // the image's ratio. For example, a 2000×1000 image laid out 984 px wide gets 984 ×
            // (1000/2000) = 492.
            int w = (int) (itemView.getContext().getResources().getDisplayMetrics().widthPixels -
                    itemView.getContext().getResources().getDimension(R.dimen.horizontal_margin) * 2);
            int h = (int) (w * (height / width));

            if (params == null) {
                params = new RelativeLayout.LayoutParams(w, h);
            } else {
                params.width = w;
                params.height = h;
            }

            // The laid-out size is stored on the block, where the http/file branch reads its size
            // from.
            data.width = w;
            data.height = h;
        }
        imageView.setLayoutParams(params);
        // The match is case-sensitive and checks only the URL's last characters.
        if (data.url.endsWith("gif")) {
            gif.setVisibility(View.VISIBLE);
        } else {
            gif.setVisibility(View.GONE);
        }
    }
}
