package com.calmevel.baob.controller;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.calmevel.baob.R;
import com.calmevel.baob.utils.SDCardUtil;
import com.yalantis.ucrop.UCrop;

import java.io.File;

/**
 * Takes a photo or picks one from the album for an activity, then crops it square with uCrop.
 * The activity gets the photo under 4113 (camera) or 4114 (album), passes it to startCrop, and
 * gets the crop under UCrop.REQUEST_CROP, written to getCropTempUri().
 */
public class CameraAlbumHelper {

    public static final int REQUEST_CAMERA = 4113;
    public static final int REQUEST_ALBUM = 4114;

    private final Activity activity;
    private final File cameraFile;
    private final File cropFile;
    private int maxSize;
    private UCrop.Options options;

    public CameraAlbumHelper(Activity activity) {
        this.activity = activity;
        File dir = SDCardUtil.getPhotoCache();
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        cameraFile = new File(dir, "camera_temp.jpg");
        cropFile = new File(dir, "crop_temp.jpg");
    }

    /**
     * Asks camera or album. The crop is at most maxSize pixels a side (0: no limit); null options
     * keep uCrop's look.
     */
    public void getCameraAlbumImage(int maxSize, UCrop.Options options) {
        this.maxSize = maxSize;
        this.options = options;
        CharSequence[] items = {activity.getString(R.string.take_photo), activity.getString(R.string.choose_album)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.choose_photo)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, SDCardUtil.getUri(activity, cameraFile));
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            activity.startActivityForResult(intent, REQUEST_CAMERA);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK);
                            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                            activity.startActivityForResult(intent, REQUEST_ALBUM);
                        }
                    }
                })
                .show();
    }

    /**
     * Crops the photo just taken (fromCamera) or the one picked in data; nothing without a photo.
     */
    public void startCrop(Intent data, boolean fromCamera) {
        Uri source = fromCamera ? Uri.fromFile(cameraFile) : (data == null ? null : data.getData());
        if (source == null) {
            return;
        }
        UCrop crop = UCrop.of(source, getCropTempUri()).withAspectRatio(1, 1);
        if (maxSize > 0) {
            crop = crop.withMaxResultSize(maxSize, maxSize);
        }
        if (options != null) {
            crop = crop.withOptions(options);
        }
        crop.start(activity);
    }

    public Uri getCropTempUri() {
        return Uri.fromFile(cropFile);
    }

    /**
     * Deletes the photo and crop files.
     */
    public void clearCache() {
        SDCardUtil.deleteFile(cameraFile);
        SDCardUtil.deleteFile(cropFile);
    }
}
