/*
 * Downloads one image from a URL passed in the intent and shows it in a zoomable PhotoView. The
 * download and decode run on ExecuteHelper's background executor. The resulting bitmap, or null on
 * any failure, is then handed back to the UI thread, which either displays it or shows a
 * load-failure toast.
 */
package com.calmevel.baob.ui.fragment.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.koalahttp.ExecuteHelper;
import com.calmevel.baob.utils.ToastUtil;

import java.io.InputStream;
import java.net.URL;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A tapped topic image (intent_img_click, its url) full screen, to pinch and zoom; a tap closes
 * it.
 */
public class TopicLoadImageActivity extends BaseActivity {

    private PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_load_image);
        photoView = findViewById(R.id.topic_load_image);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        final String url = getIntent().getStringExtra("intent_img_click");
        ExecuteHelper.getLogicHelper().executeOnBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // Any failure to open or read the stream is caught here, including a bad or
                // missing url. The catch leaves bitmap null, so the toast path runs.
                try (InputStream in = new URL(url).openStream()) {
                    // decodeStream returns null when the bytes are not a decodable image, which
                    // also leads to the toast.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A final copy is needed because bitmap is assigned twice, and the inner runnable
                // may only capture final or effectively final locals.
                final Bitmap image = bitmap;
                // Views may only be touched on the UI thread, so the result is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            photoView.setImageBitmap(image);
                        } else {
                            ToastUtil.show(R.string.load_image_fail);
                        }
                    }
                });
            }
        });
    }
}
