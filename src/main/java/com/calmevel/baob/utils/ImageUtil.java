package com.calmevel.baob.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.calmevel.baob.MainApplication;
import com.calmevel.baob.R;
import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Longest side of a share thumbnail, in pixels.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Returns Fresco's disk-cache file of the image at url, or null when it is not cached. Fresco
     * keys its disk cache by the url alone, so width, height and size do not change the result.
     */
    public static File getFrescoCache(String url, int width, int height, int size) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        CacheKey key = DefaultCacheKeyFactory.getInstance()
                .getEncodedCacheKey(ImageRequest.fromUri(Uri.parse(url)), null);
        BinaryResource resource = ImagePipelineFactory.getInstance().getMainFileCache().getResource(key);
        if (resource == null) {
            resource = ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(key);
        }
        return resource instanceof FileBinaryResource ? ((FileBinaryResource) resource).getFile() : null;
    }

    /**
     * JPEG bytes of the bitmap, the quality lowered step by step until they fit in maxKb kilobytes
     * (or the quality reaches 10). Null for a null bitmap.
     */
    public static byte[] compressImage(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() / 1024 > maxKb && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * Saves the bitmap as a JPEG in SDCardUtil.getSaveImageDir() and tells the user.
     */
    public static void saveBitmap(Bitmap bitmap) {
        File file = new File(SDCardUtil.getSaveImageDir(), System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.show(R.string.save_image_fail);
            return;
        }
        MediaScannerConnection.scanFile(MainApplication.getApp(), new String[]{file.getPath()}, null, null);
        ToastUtil.show(R.string.save_image_success);
    }

    /**
     * Decodes the image at path scaled down to a share thumbnail (longest side THUMB_SIZE), or
     * null when it cannot be decoded.
     */
    public static Bitmap reSizeBitmap(String path) {
        Bitmap bitmap = loadBitmap(path, THUMB_SIZE, THUMB_SIZE);
        if (bitmap == null) {
            return null;
        }
        float scale = (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }

    /**
     * Power-of-two sample size (multiple of 8 above 8) for decoding an image whose bounds are in
     * options: its smaller side stays at least minSideLength and it holds at most maxNumOfPixels
     * pixels. -1 leaves either limit out.
     */
    public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        int initialSize;
        if (upperBound < lowerBound || minSideLength == -1) {
            initialSize = lowerBound;
        } else {
            initialSize = upperBound;
        }
        if (initialSize > 8) {
            return (initialSize + 7) / 8 * 8;
        }
        int sampleSize = 1;
        while (sampleSize < initialSize) {
            sampleSize <<= 1;
        }
        return sampleSize;
    }

    /**
     * Decodes the image at path sampled down to about width x height pixels, or null when it
     * cannot be decoded.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = computeSampleSize(options, -1, width * height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
