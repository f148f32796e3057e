package com.calmevel.baob.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code bitmaps (ZXing) and puts a logo in their middle.
 */
public class QRCodeUtils {

    /**
     * A black on white QR code of content, width x height pixels, or null when it cannot be
     * encoded. The high error correction leaves room for a logo in the middle.
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        if (StringUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * A copy of qr with logo drawn in its centre at a fifth of its width.
     */
    public static Bitmap mergeBitmap(Bitmap qr, Bitmap logo) {
        Bitmap bitmap = qr.copy(Bitmap.Config.ARGB_8888, true);
        int size = qr.getWidth() / 5;
        int left = (qr.getWidth() - size) / 2;
        int top = (qr.getHeight() - size) / 2;
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        return bitmap;
    }
}
