package com.brilerel.robot.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.glidebitmappool.GlideBitmapPool;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Bitmaps of the app: the map layers, QR codes and pictures to upload.
 */
public class BitmapUtils {
    /** Map layers are 1500 x 1500 cells (the views draw cell y at 1500 - y). */
    private static final int MAP_SIZE = 1500;
    /** Called once at start; the pool keeps no bitmaps ahead of time, so nothing is made here. */
    public static void putBitmapMemory() {
    }

    /** A clear, mutable map layer of its own for each caller. */
    public static Bitmap getBitmapInstance() {
        return GlideBitmapPool.getBitmap(MAP_SIZE, MAP_SIZE, Bitmap.Config.ARGB_8888);
    }

    /** JPEG bytes of the picture, for upload. */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Black-on-white QR code of the text, width x height pixels; null if the text is too long for one. */
    public static Bitmap createQRImage(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 0);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            MyLog.e("BitmapUtils", "createQRImage " + e);
            return null;
        }
    }
}
