/*
 * Shows the current space's icon with pinch zoom and replaces it from the camera or album. The
 * menu starts the helper's pick flow, and the camera or album result goes back to the helper for
 * cropping. The crop result is shown, encoded as PNG and uploaded at once by commitAvatar. On
 * success the new space is stored in GlobalController and UpdateSpaceEvent is posted, which
 * ManageSpaceActivity uses to redraw its rows.
 */
package com.calmevel.baob.integration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.CameraAlbumHelper;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.HubUpdateSpaceRequest;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.SDCardUtil;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.UUID;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 空间图标
 */
public class MySpaceAvatarActivity extends BaseActivity {
  private ImageView avatar;
  /**
   * Used across the pick, crop and cache-clearing steps; it is created in onCreate before any menu
   * tap can reach it.
   */
  private CameraAlbumHelper albumHelper;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_avatar);
    albumHelper = new CameraAlbumHelper(this);
    SoleToolbar myToolbar = findViewById(R.id.toolbar_actionbar);
    myToolbar.setTitle(R.string.space_icon);
    myToolbar.setNavigationIcon(R.mipmap.icon_back);
    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    setMenu(myToolbar, R.menu.menu_avatar, new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        albumHelper.getCameraAlbumImage(300, null);
        return false;
      }
    });
    avatar = findViewById(R.id.my_avatar);
    Space space = GlobalController.INSTANCE.getCurrentSpace();
    // The icon is read from Fresco's cached file for its URL at a screen-width square size.
    // Without a current space or icon the view stays empty.
    if (space != null && space.icon != null) {
      File cache = ImageUtil.getFrescoCache(space.icon.url, DisplayMetricsTools.getWidthPixels(), DisplayMetricsTools.getWidthPixels(), 307200);
      avatar.setImageURI(SDCardUtil.getUri(MySpaceAvatarActivity.this, cache));
    }
    // The attacher is created after the image is set; it adds pinch zoom and pan, with the image
    // centered inside the view.
    PhotoViewAttacher attacher = new PhotoViewAttacher(avatar);
    attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
  }


  @Override
  protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results are ignored.
    if (resultCode != Activity.RESULT_CANCELED) {
      // Camera and album results both go to the crop step; the flag is true for a camera result
      // and false for an album one.
      if (requestCode == CameraAlbumHelper.REQUEST_CAMERA) {
        albumHelper.startCrop(data, true);
      } else if (requestCode == CameraAlbumHelper.REQUEST_ALBUM) {
        albumHelper.startCrop(data, false);
      }

      if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
          String path = resultUri.getPath();
          if (!StringUtils.isEmpty(path)) {
            Uri file = Uri.parse("file://" + path);
            if (file != null) {
              // Evicting the URI from every Fresco cache makes the view show the fresh crop rather
              // than an image cached under that URI.
              ImagePipeline imagePipeline = Fresco.getImagePipeline();
              imagePipeline.evictFromMemoryCache(file);
              imagePipeline.evictFromDiskCache(file);
              imagePipeline.evictFromCache(file);
              avatar.setImageURI(file);
              Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
              //将bitmap压缩成PNG，然后转码；
              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // PNG is lossless, so the quality value of 100 has no effect. The bytes go to
              // commitAvatar only when compress reports success.
              boolean compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
              if (compressed) {
                byte[] avatarByte = baos.toByteArray();
                if (avatarByte != null) {
                  commitAvatar(avatarByte);
                }
              }
            }
          }
        }
      } else if (resultCode == UCrop.RESULT_ERROR) {
        // A failed crop shows a toast, and the old icon stays on screen.
        UCrop.getError(data);
        ToastUtil.show(R.string.cut_photo_error);
      }
    }
  }


  /**
   * Uploads the icon straight away, with no separate confirm step. Expects a current space, since
   * its id is read directly. On success the crop cache is cleared, the answered space becomes the
   * current one and UpdateSpaceEvent is posted. The screen stays open in either case.
   */
  private void commitAvatar(byte[] avatarByte) {
    if (avatarByte != null) {
      loadingDialog.showDialog();
      Space space = GlobalController.INSTANCE.getCurrentSpace();
      HubUpdateSpaceRequest request = new HubUpdateSpaceRequest(space);
      request.addParams("id", space.id);
      request.addParams("icon[filename]", UUID.randomUUID().toString() + ".png");
      request.addParams("icon[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
      new RequestLogic.Builder()
          .setTaskId("set_avatar")
          .setRequest(request)
          .setListener(new KoalaTaskListener<SpaceResponse>() {
            @Override
            protected void onResponse(SpaceResponse result) {
              if (result.respCode == 0) {
                loadingDialog.dismissDialog();
                albumHelper.clearCache();
                GlobalController.INSTANCE.setCurrentSpace(result.clone());
                EventBus.getDefault().post(new UpdateSpaceEvent());
              } else {
                loadingDialog.dismissDialog();
                ErrorInfo.showError(result.respError.code);
              }
            }
          })
          .build().execute();
    }
  }


}
