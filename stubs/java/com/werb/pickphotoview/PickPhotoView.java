// Stand-in for PickPhotoView (com.werb.pickphotoview, not served here): the builder the app uses
// to pick photos. start() opens PickPhotoActivity, which lets the user pick images with the
// system picker and returns their file paths to the caller's onActivityResult under request
// code PICK_PHOTO_DATA (21793), as an ArrayList<String> in the extra "intent_img_list_select".
// The look settings (camera tile, columns, colours) are kept but unused: the system picker has
// its own screen.
package com.werb.pickphotoview;

import android.app.Activity;
import android.content.Intent;

/**
 * Photo picker.
 */
public class PickPhotoView {

    /** Request code of the picker's result. */
    public static final int PICK_PHOTO_DATA = 21793;
    /** Result extra: ArrayList<String> of the picked files' paths. */
    public static final String INTENT_IMG_LIST_SELECT = "intent_img_list_select";

    /**
     * Settings of one pick, started from an activity.
     */
    public static class Builder {

        private final Activity activity;
        private int pickPhotoSize = 1;
        private boolean showCamera;
        private int spanCount;
        private boolean lightStatusBar;
        private String statusBarColor;
        private String toolbarColor;
        private String toolbarIconColor;
        private boolean showGif = true;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        /** Most photos the user may pick. */
        public Builder setPickPhotoSize(int size) {
            this.pickPhotoSize = size;
            return this;
        }

        public Builder setShowCamera(boolean showCamera) {
            this.showCamera = showCamera;
            return this;
        }

        public Builder setSpanCount(int spanCount) {
            this.spanCount = spanCount;
            return this;
        }

        public Builder setLightStatusBar(boolean lightStatusBar) {
            this.lightStatusBar = lightStatusBar;
            return this;
        }

        public Builder setStatusBarColor(String color) {
            this.statusBarColor = color;
            return this;
        }

        public Builder setToolbarColor(String color) {
            this.toolbarColor = color;
            return this;
        }

        public Builder setToolbarIconColor(String color) {
            this.toolbarIconColor = color;
            return this;
        }

        /** Whether GIF images are offered. */
        public Builder setShowGif(boolean showGif) {
            this.showGif = showGif;
            return this;
        }

        /** Opens the picker for result PICK_PHOTO_DATA. */
        public void start() {
            Intent intent = new Intent(activity, PickPhotoActivity.class);
            intent.putExtra(PickPhotoActivity.EXTRA_SIZE, pickPhotoSize);
            intent.putExtra(PickPhotoActivity.EXTRA_SHOW_GIF, showGif);
            activity.startActivityForResult(intent, PICK_PHOTO_DATA);
        }
    }
}
