/*
 * Shows the user's avatar full-screen and lets them replace it. onCreate takes the avatar URL from
 * the "intent_avatar" extra and shows the image only if ImageUtil.getFrescoCache returns a cached
 * file. That image is scaled to fit the screen, and the view gets pinch zoom through
 * PhotoViewAttacher. The menu item starts a camera or album pick through CameraAlbumHelper.
 * onActivityResult passes that pick to the helper's crop step and, once the UCrop result arrives,
 * shows the cropped file and uploads it with commitAvatar. The same albumHelper instance is used
 * from the pick through the crop to clearing its cache after a successful upload.
 */
package com.calmevel.baob.ui.fragment.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.controller.CameraAlbumHelper;
import com.calmevel.baob.controller.GlobalController;
import com.calmevel.baob.network.koalahttp.KoalaTaskListener;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.AvatarRequest;
import com.calmevel.baob.network.request.BaseRequest;
import com.calmevel.baob.network.response.AvatarResponse;
import com.calmevel.baob.network.response.SessionResponse;
import com.calmevel.baob.utils.DisplayMetricsTools;
import com.calmevel.baob.utils.ErrorInfo;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.PreferencesStore;
import com.calmevel.baob.utils.StringUtils;
import com.calmevel.baob.utils.ToastUtil;
import com.calmevel.baob.views.SoleToolbar;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MyProfileAvatarActivity extends BaseActivity {

    /**
     * The full-screen image view; it is also the view that PhotoViewAttacher controls in onCreate.
     */
    private ImageView avatar;
    /**
     * Kept as a field because onActivityResult and the upload callback in commitAvatar reuse the
     * same helper that started the pick.
     */
    private CameraAlbumHelper albumHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_avatar);
        String avatarUrl = getIntent().getStringExtra("intent_avatar");
        albumHelper = new CameraAlbumHelper(this);
        SoleToolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle(R.string.make_avatar);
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
                // Opens the camera or album through the helper; its result comes back in
                // onActivityResult under REQUEST_CAMERA or REQUEST_ALBUM.
                albumHelper.getCameraAlbumImage(300,null);
                return false;
            }
        });
        avatar = findViewById(R.id.my_avatar);
        // The image comes only from the cache lookup, with nothing downloaded here. When no file
        // is returned, nothing is decoded and the view keeps its layout content.
        File cache = ImageUtil.getFrescoCache(avatarUrl, DisplayMetricsTools.getWidthPixels(), DisplayMetricsTools.getWidthPixels(), 300 * 1024);
        if (cache != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(cache.getPath());
            Matrix matrix = new Matrix();
            float scaleWidth = (float) DisplayMetricsTools.getWidthPixels() / bitmap.getWidth();
            float scaleHeight = (float) DisplayMetricsTools.getHeightPixels() / bitmap.getHeight();
            // Taking the smaller ratio fits the whole bitmap on screen and keeps its aspect ratio.
            // For example, a 540x540 bitmap on a 1080x1920 screen gives 2.0 and about 3.56, so it
            // is scaled by 2.0 to 1080x1080.
            float originalScale = Math.min(scaleWidth, scaleHeight);
            matrix.setScale(originalScale, originalScale);
            // createBitmap with the matrix returns a new bitmap of the scaled size. The false
            // filter flag turns off bilinear filtering while scaling.
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, false);
            avatar.setImageBitmap(scaled);
        }
        // The attacher is set up whether or not a cached image was found. CENTER_INSIDE keeps the
        // whole image inside the view before the user zooms.
        PhotoViewAttacher attacher=new PhotoViewAttacher(avatar);
        attacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled result, whether from the camera, the album or the crop screen, is ignored,
        // so backing out leaves the shown avatar unchanged.
        if (resultCode != RESULT_CANCELED) {
            // REQUEST_CAMERA: camera capture, REQUEST_ALBUM: album pick
            if (requestCode == CameraAlbumHelper.REQUEST_CAMERA) {
                albumHelper.startCrop(data, true);
            } else if (requestCode == CameraAlbumHelper.REQUEST_ALBUM) {
                albumHelper.startCrop(data, false);
            }

            // Only a successful crop result goes on to display and upload. A crop error takes the
            // RESULT_ERROR branch below instead.
            if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
                final Uri imageUri = UCrop.getOutput(data);
                if (imageUri != null) {
                    String path = imageUri.getPath();
                    if (!StringUtils.isEmpty(path)) {
                        // The path is wrapped as a file Uri and then read back with getPath, so
                        // the decode below uses the cropped file's path.
                        Uri uri = Uri.parse("file://"+path);
                        if (uri != null) {
                            Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath());
                            Matrix matrix = new Matrix();
                            // This uses the same fit-to-screen scaling as onCreate, so the new
                            // avatar shows at the same size as the old one.
                            float scaleWidth = (float) DisplayMetricsTools.getWidthPixels() / bitmap.getWidth();
                            float scaleHeight = (float) DisplayMetricsTools.getHeightPixels() / bitmap.getHeight();
                            float originalScale = Math.min(scaleWidth, scaleHeight);
                            matrix.setScale(originalScale, originalScale);
                            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),matrix, false);
                            avatar.setImageBitmap(scaled);
                            // The original cropped bitmap is compressed, not the scaled copy, at
                            // quality 100. If compression returns null, no upload is made.
                            byte[] avatarByte = ImageUtil.compressImage(bitmap, 100);
                            if (avatarByte != null) {
                                commitAvatar(avatarByte);
                            }
                        }
                    }
                }
            } else if (resultCode == UCrop.RESULT_ERROR) {
                // The error object is read but not used further. The user sees only the generic
                // crop-failure toast.
                UCrop.getError(data);
                ToastUtil.show(R.string.cut_photo_error);
            }
        }
    }

    private void commitAvatar(byte[] avatarByte) {
        loadingDialog.showDialog();
        AvatarRequest request = new AvatarRequest();
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), avatarByte);
        request.addExtra(new BaseRequest.Request("avatar", "avatar.jpg", fileBody));
        new RequestLogic.Builder().setTaskId("set_avatar").setRequest(request)
                .setListener(new KoalaTaskListener<AvatarResponse>() {
                    @Override
                    protected void onResponse(AvatarResponse result) {
                        if (result.respCode == 0) {
                            loadingDialog.dismissDialog();
                            SessionResponse userInfo = PreferencesStore.getInstance().getUserInfo();
                            // The whole AvatarResponse becomes the avatar of the stored user info,
                            // which is then handed to GlobalController so other screens can read
                            // the new avatar.
                            userInfo.avatar = result;
                            GlobalController.INSTANCE.setUserInfo(userInfo);
                            albumHelper.clearCache();
                        } else {
                            loadingDialog.dismissDialog();
                            ErrorInfo.showError(result.respError.code);
                        }
                    }
                }).build().execute();
    }
}
