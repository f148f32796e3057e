/*
 * Shows a QR code for sharing a space, passed as the serializable "intent_share_space" extra,
 * together with the space's name and icon. The QR content is the share host URL from
 * NetworkConstants, drawn at the size given by the QR ImageView's layout params. The icon bitmap
 * is read from the image cache. When the save action runs, the icon is merged into the QR image if
 * it was found; otherwise the plain QR image is saved.
 */
package com.calmevel.baob.ui.fragment.me;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.controller.BaseActivity;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.response.model.Space;
import com.calmevel.baob.utils.ImageUtil;
import com.calmevel.baob.utils.QRCodeUtils;
import com.calmevel.baob.views.MyTextView;
import com.calmevel.baob.views.MyToolbar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class QRCodeActivity extends BaseActivity {

    /**
     * Both are fields because the save listener reads them after onCreate has set them. iconBitmap
     * may stay null.
     */
    private Bitmap qrBitmap, iconBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        Space space = (Space) getIntent().getSerializableExtra("intent_share_space");
        MyToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setConfig("title");
        toolbar.setTitle(R.string.qrcode);
        toolbar.setLeftIcon(R.mipmap.icon_back, R.color.black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        toolbar.setRightText(getString(R.string.save), R.color.focus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is saved when the QR bitmap is null.
                if (qrBitmap != null) {
                    if (iconBitmap != null) {
                        ImageUtil.saveBitmap(QRCodeUtils.mergeBitmap(qrBitmap, iconBitmap));
                    } else {
                        ImageUtil.saveBitmap(qrBitmap);
                    }
                }
            }
        });
        MyTextView spaceName = findViewById(R.id.space_name);
        MyTextView spaceName2 = findViewById(R.id.space_name_2);
        SimpleDraweeView spaceIcon = findViewById(R.id.space_icon);
        ImageView qrCode = findViewById(R.id.qrcode);
        // The layout params' width and height are used directly as QR pixel sizes, so the layout
        // must give fixed sizes; MATCH_PARENT and WRAP_CONTENT are negative constants.
        ViewGroup.LayoutParams params = qrCode.getLayoutParams();

        spaceName.setText(space.name);
        spaceName2.setText(space.name);
        spaceIcon.setImageURI(space.icon.url);

        // The code puts only the share host into the QR. No space-specific value is added to it
        // here.
        String url = NetworkConstants.getInstance().getShareHost();
        qrBitmap = QRCodeUtils.createQRImage(url, params.width, params.height);
        // The icon is taken only from the image cache at 80x80. When it is not cached,
        // iconBitmap stays null.
        File file = ImageUtil.getFrescoCache(space.icon.url, 80, 80, 1024);
        if (file != null) {
            iconBitmap = BitmapFactory.decodeFile(file.getPath());
        } else {
            iconBitmap = null;
        }
        // Only the plain QR is displayed. The merge with the icon happens only when saving.
        qrCode.setImageBitmap(qrBitmap);
    }
}
