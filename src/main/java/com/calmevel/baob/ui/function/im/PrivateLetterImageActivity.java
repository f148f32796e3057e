/*
 * Loads the image into a PhotoView by one of two paths: a local file decoded in one synchronous
 * BitmapFactory call, or a url fetched through Fresco's image pipeline with its callbacks on the
 * UI thread. When neither extra gives an image the view stays empty.
 */
package com.calmevel.baob.ui.function.im;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.utils.ToastUtil;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * A tapped image full screen, to pinch and zoom: the file intent_img_path when it is on the
 * device, else the url intent_original_img_path. A tap closes it.
 */
public class PrivateLetterImageActivity extends BaseActivity {

    private PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_letter_image);
        photoView = findViewById(R.id.private_letter_image_view);
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                finish();
            }
        });
        String path = getIntent().getStringExtra("intent_img_path");
        String originalPath = getIntent().getStringExtra("intent_original_img_path");
        // The local file wins even when a url is given too; it is decoded at full size on the UI
        // thread.
        if (path != null && new File(path).exists()) {
            photoView.setImageBitmap(BitmapFactory.decodeFile(path));
        } else if (originalPath != null) {
            // The decoded image is requested with this activity as the caller context.
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline()
                    .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(originalPath)), this);
            // UiThreadImmediateExecutorService delivers both callbacks on the main thread, so the
            // view can be set directly.
            dataSource.subscribe(new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The pipeline frees its bitmap after this call, so the view gets a copy.
                    if (bitmap != null && !isFinishing()) {
                        // Nothing is shown once the screen has started finishing.
                        photoView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, false));
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                    // A failed fetch only shows a toast; the view stays empty and the screen stays
                    // open.
                    ToastUtil.show(R.string.load_image_fail);
                }
            }, UiThreadImmediateExecutorService.getInstance());
        }
    }
}
