/*
 * Creates a banner or edits an existing one. A Banner passed as "intent_banner" switches to edit
 * mode and prefills the fields; without it a new banner is added. Picking a photo starts a 16:9
 * crop, whose result is shown and kept as bytes in avatarByte. The commit menu validates the form
 * and, after a short delay, sends an add or update request. On success the answered banner is
 * posted as AddBannerSuccessEvent and the screen closes.
 */
package com.calmevel.baob.integration;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.CameraAlbumHelper;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.request.HubAddBannerRequest;
import com.calmevel.baob.network.request.HubUpdateBannerRequest;
import com.calmevel.baob.network.response.HubAddBannerResponse;
import com.calmevel.baob.network.response.model.Banner;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.utils.eventbus.EventBus;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.SoleToolbar;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.werb.pickphotoview.PickPhotoView;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class MySpaceAddBannerActivity extends BaseActivity {
  private EditText title, subTitle, bannerUrl;
  private SimpleDraweeView bannerImage;
  /**
   * Bytes of the latest crop; null until a crop succeeds, and an image is sent only once it is
   * set.
   */
  private byte[] avatarByte;
  /**
   * Banner being edited, or null in add mode; it decides which request postBanner builds.
   */
  private Banner banner;
  private Switch adSwitch;
  private MyTextView ad;
  /**
   * Ad flag sent with the request; only the switch listener writes it.
   */
  private boolean isAd;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_space_add_banner);
    banner = (Banner) getIntent().getSerializableExtra("intent_banner");
    String bannerTitle = getIntent().getStringExtra("intent_toolbar_titile");
    SoleToolbar myToolbar = findViewById(R.id.toolbar_actionbar);
    myToolbar.setTitle(bannerTitle);
    myToolbar.setNavigationIcon(R.mipmap.icon_back);
    myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    setMenu(myToolbar, R.menu.menu_commit, new Toolbar.OnMenuItemClickListener() {
      @Override
      public boolean onMenuItemClick(MenuItem item) {
        submit();
        return false;
      }
    });

    RelativeLayout bannerLayout = findViewById(R.id.banner_view);
    ViewGroup.LayoutParams params = bannerLayout.getLayoutParams();
    // Sizes the preview to full screen width at 16:9. A 1080 px wide screen gives 1080 * 9 / 16 =
    // 607 px high after integer division.
    params.width = DisplayMetricsTools.getWidthPixels();
    params.height = params.width * 9 / 16;
    bannerImage = findViewById(R.id.banner_image_item_image);
    bannerUrl = findViewById(R.id.banner_upload_url);
    title = findViewById(R.id.banner_image_item_title);
    subTitle = findViewById(R.id.banner_image_item_subtitle);
    ad = findViewById(R.id.banner_ad);
    adSwitch = findViewById(R.id.open_ad_switch);
    // Toggling also shows or hides the ad label.
    adSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        isAd = isChecked;
        if (isAd) {
          ad.setVisibility(View.VISIBLE);
        } else {
          ad.setVisibility(View.GONE);
        }
      }
    });
    findViewById(R.id.banner_upload).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Allows a single photo; its path comes back in onActivityResult with PICK_PHOTO_DATA.
        new PickPhotoView.Builder(MySpaceAddBannerActivity.this)
            .setPickPhotoSize(1)
            .setShowCamera(true)
            .setSpanCount(4)
            .setLightStatusBar(true)
            .setStatusBarColor("#ffffff")
            .setToolbarColor("#ffffff")
            .setToolbarIconColor("#000000")
            .setShowGif(false)
            .start();
      }
    });
    // The switch listener is already attached, so any change of checked state made here also
    // updates isAd.
    if (banner != null) {
      bannerImage.setImageURI(banner.image.url);
      title.setText(banner.title);
      subTitle.setText(banner.subtitle);
      bannerUrl.setText(banner.jumpable.url);
      if (banner.ad) {
        ad.setVisibility(View.VISIBLE);
        adSwitch.setChecked(true);
      } else {
        ad.setVisibility(View.GONE);
        adSwitch.setChecked(false);
      }
    }
  }


  /**
   * Checks run in order. An image is required only when adding, since an edited banner already has
   * one. Next the jump URL must be non-empty and must pass StringUtils.checkUrl. The first failure
   * shows its toast and stops; otherwise the loading dialog is shown and postBanner runs 500 ms
   * later through a Handler.
   */
  private void submit() {
    if (avatarByte == null && banner == null) {
      ToastUtil.show(R.string.banner_cant_be_null);
    } else if (bannerUrl.getText().length() <= 0) {
      ToastUtil.show(R.string.banner_jump_be_null);
    } else if (!StringUtils.checkUrl(bannerUrl.getText().toString())) {
      ToastUtil.show(R.string.banner_url_invalid);
    } else {
      loadingDialog.showDialog();
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          postBanner();
        }
      }, 500);
    }
  }


  private void postBanner() {
    BaseRequest request;
    // Without a banner a new one is added; otherwise the update request carries the banner id both
    // in its constructor and as a parameter.
    if (banner == null) {
      request = new HubAddBannerRequest();
    } else {
      request = new HubUpdateBannerRequest(banner.id);
      request.addParams("id", banner.id);
    }
    request.addParams("title", title.getText().toString());
    request.addParams("subtitle", subTitle.getText().toString());
    // The ad flag is sent as "1" or "0".
    if (isAd) {
      request.addParams("ad", "1");
    } else {
      request.addParams("ad", "0");
    }
    // The jump target is always sent as a web page with the typed URL.
    request.addParams("jumpable[type]", "WebPage");
    request.addParams("jumpable[url]", bannerUrl.getText().toString());
    // The image is sent only when a new crop was made, as Base64 text with a random .jpg file
    // name. An edit with no new photo sends no image fields.
    if (avatarByte != null) {
      request.addParams("image[file]", Base64.encodeToString(avatarByte, Base64.DEFAULT));
      request.addParams("image[filename]", UUID.randomUUID().toString() + ".jpg");
    }
    request.addParams("banner_type", "home");
    new RequestLogic.Builder()
        .setRequest(request)
        .setTaskId("hub_add_banner")
        .setListener(new KoalaTaskListener<HubAddBannerResponse>() {
          @Override
          protected void onResponse(HubAddBannerResponse result) {
            // Both branches dismiss the loading dialog. On success the answered banner is
            // broadcast and the screen closes; on failure the screen stays open and the error is
            // shown.
            if (result.respCode == 0) {
              loadingDialog.dismissDialog();
              Banner banner = result.cloneBanner();
              EventBus.getDefault().post(new AddBannerSuccessEvent(banner));
              finish();
            } else {
              loadingDialog.dismissDialog();
              ErrorInfo.showError(result.respError.code);
            }
          }
        })
        .build()
        .execute();
  }


  @SuppressWarnings("unchecked")
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Cancelled results are ignored.
    if (resultCode != Activity.RESULT_CANCELED) {
      // 选图返回
      if (requestCode == PickPhotoView.PICK_PHOTO_DATA) {
        // The picker returns a list of paths; with a pick size of 1 only the first entry is used.
        List<String> selectPath = (List<String>) data.getSerializableExtra("intent_img_list_select");
        String path = selectPath.get(0);
        if (!StringUtils.isEmpty(path)) {
          UCrop.Options options = new UCrop.Options();
          options.setToolbarColor(getResources().getColor(R.color.bg));
          // Below API 23 the status bar is colored black instead of the background color.
          if (Build.VERSION.SDK_INT < 23) {
            options.setStatusBarColor(getResources().getColor(R.color.black));
          } else {
            options.setStatusBarColor(getResources().getColor(R.color.bg));
          }
          options.setToolbarWidgetColor(getResources().getColor(R.color.black));
          options.setActiveWidgetColor(getResources().getColor(R.color.focus));
          options.setShowCropGrid(true);
          // Crops to 16:9, matching the preview frame, and caps the output at the screen's pixel
          // size.
          UCrop.of(Uri.fromFile(new File(path)), new CameraAlbumHelper(this).getCropTempUri())
              .withAspectRatio(16, 9)
              .withMaxResultSize(DisplayMetricsTools.getWidthPixels(), DisplayMetricsTools.getHeightPixels())
              .withOptions(options)
              .start(MySpaceAddBannerActivity.this);
        }
      }
      // This is not an else of the pick branch; it handles the crop screen's own result.
      if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
        final Uri resultUri = UCrop.getOutput(data);
        if (resultUri != null) {
          String path = resultUri.getPath();
          if (!StringUtils.isEmpty(path)) {
            Uri file = Uri.parse("file://" + path);
            if (file != null) {
              // Evicting the URI from Fresco's caches makes the view load the new file instead of
              // an image cached under the same URI.
              ImagePipeline imagePipeline = Fresco.getImagePipeline();
              imagePipeline.evictFromMemoryCache(file);
              imagePipeline.evictFromDiskCache(file);
              imagePipeline.evictFromCache(file);
              bannerImage.setImageURI(file);
              // decodeFile reads the cropped file before it is compressed into the bytes that
              // submit checks for.
              avatarByte = ImageUtil.compressImage(BitmapFactory.decodeFile(file.getPath()), 100);
            }
          }
        }
      } else if (resultCode == UCrop.RESULT_ERROR) {
        // A crop error shows a toast and leaves any earlier image in place.
        UCrop.getError(data);
        ToastUtil.show(R.string.cut_photo_error);
      }
    }
  }
}
