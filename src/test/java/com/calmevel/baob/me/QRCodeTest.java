/*
 * Fetches the space info from the stub server, passes a clone to QRCodeActivity, then decodes the
 * shown QR image with ZXing to check that it holds the share host. The toolbar's save action must
 * then toast success and leave one image in the save directory.
 */
package com.calmevel.baob.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.calmevel.baob.R;
import com.calmevel.baob.network.NetworkConstants;
import com.calmevel.baob.network.koalahttp.RequestLogic;
import com.calmevel.baob.network.request.SpaceInfoRequest;
import com.calmevel.baob.network.response.SpaceResponse;
import com.calmevel.baob.ui.fragment.me.QRCodeActivity;
import com.calmevel.baob.utils.SDCardUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The space QR code: it holds the share address and can be saved.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCodeTest extends MeTestBase {

    @Test
    public void showsTheShareAddressAndSavesIt() throws Exception {
        // Fetched synchronously before the screen starts, and a clone goes into the extra.
        SpaceResponse space = new RequestLogic.Builder().setRequest(new SpaceInfoRequest()).build()
                .executeSync(SpaceResponse.class);
        QRCodeActivity a = start(QRCodeActivity.class, new Intent().putExtra("intent_share_space", space.clone()));
        assertTrue(findText(a.getWindow().getDecorView(), s.spaceName) != null);
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrcode)).getDrawable()).getBitmap();
        // ZXing reads packed ARGB ints row by row, so the pixels are copied with the bitmap's
        // width as the stride; the binarizer turns them to black and white before decoding.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(NetworkConstants.getInstance().getShareHost(), text);

        a.findViewById(R.id.my_toolbar_right_text).performClick();
        waitForToast(a.getString(R.string.save_image_success));
        // Exactly one file in the save directory, so the save wrote a single image.
        assertEquals(1, SDCardUtil.getSaveImageDir().list().length);
    }
}
