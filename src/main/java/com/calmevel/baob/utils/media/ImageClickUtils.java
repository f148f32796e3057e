/*
 * Click listener, shared through one lazily created instance, that opens a tapped image in
 * PrivateLetterImageActivity. Each click reads the image path and original path from the view's
 * tags and puts both into the intent as extras. It starts the activity with a shared-element
 * transition that pairs the tapped view with the name "picture". If that start throws, it logs the
 * error and starts the same intent without the animation.
 */
package com.calmevel.baob.utils.media;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.ui.function.im.PrivateLetterImageActivity;

public class ImageClickUtils implements View.OnClickListener {

    private static ImageClickUtils sInstance;

    public static ImageClickUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ImageClickUtils();
        }
        return sInstance;
    }

    @Override
    public void onClick(View v) {
      String path = (String) v.getTag(R.id.icc_tag_image_path);
      String originalPath = (String) v.getTag(R.id.icc_tag_image_original_path);
      final Intent intent = new Intent();
      intent.setClass(v.getContext(), PrivateLetterImageActivity.class);
      intent.putExtra("intent_img_path", path);
      intent.putExtra("intent_original_img_path", originalPath);
      // The cast requires the view to live in an Activity context.
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) v.getContext(), v, "picture");
      try {
        ActivityCompat.startActivity(v.getContext(), intent, options.toBundle());
      } catch (Exception e) {
        e.printStackTrace();
        v.getContext().startActivity(intent);
      }
    }
}
