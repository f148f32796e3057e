/*
 * Static helpers for avatar taps. One opens the profile screen with the User under INTENT_USER.
 * The other tags a view with image paths and installs the shared image click listener, which reads
 * those tags.
 */
package com.calmevel.baob.utils;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.network.response.model.User;
import com.calmevel.baob.ui.fragment.me.MyProfileActivity;
import com.calmevel.baob.utils.media.ImageClickUtils;

import java.io.File;

public class AvatarClickUtils {
    public static void clickToMyProfile(Context context, User user) {
        Intent intent = new Intent();
        intent.setClass(context, MyProfileActivity.class);
        intent.putExtra(Constants.INTENT_USER, user);
        context.startActivity(intent);
    }

    public static void clickToZoom(View view, String url, int width, int height) {
        // Looks up a cached Fresco file for the URL at the given size, passing 300 * 1024 = 307200
        // as the last argument. When null comes back, only the original URL tag is set, so the
        // listener sees no local path tag from this call.
        File file = ImageUtil.getFrescoCache(url, width, height, 300 * 1024);
        view.setTag(R.id.icc_tag_image_original_path, url);
        if (file != null) {
            view.setTag(R.id.icc_tag_image_path, file.getPath());
        }
        view.setOnClickListener(ImageClickUtils.getInstance());
    }
}
