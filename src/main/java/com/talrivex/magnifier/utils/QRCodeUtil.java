package com.talrivex.magnifier.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws codes (QR codes for the promotion links) into bitmaps.
 */
public class QRCodeUtil {

    /** Side of the generated image in pixels. */
    private static final int CODE_SIZE = 500;
    /** The logo covers this fraction of the side, little enough for the error correction. */
    private static final float LOGO_PROPORTION = 0.2f;

    /**
     * @param content the text the code carries
     * @param logo    drawn at the centre of the code; null for none
     * @param format  the kind of code, e.g. BarcodeFormat.QR_CODE
     * @return a square black-on-white image of the code
     */
    public static Bitmap createCode(String content, Bitmap logo, BarcodeFormat format) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        // UTF-8 lets Chinese text be encoded; ZXing otherwise assumes ISO-8859-1.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A quiet zone of 1 module instead of ZXing's default 4 lets the code fill more of the
        // image.
        hints.put(EncodeHintType.MARGIN, 1);
        if (format == BarcodeFormat.QR_CODE) {
            // The highest level keeps the code readable under the logo.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        }
        BitMatrix matrix = new MultiFormatWriter().encode(content, format, CODE_SIZE, CODE_SIZE, hints);
        // The size is taken from the matrix rather than CODE_SIZE, because the writer may return a
        // larger matrix than asked.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major order, as setPixels with a stride of width expects.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap code = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        code.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            drawLogo(code, logo);
        }
        return code;
    }

    private static void drawLogo(Bitmap code, Bitmap logo) {
        // 500 x 0.2 gives a 100-pixel logo, placed from 200 to 300 on both axes.
        int logoSide = (int) (Math.min(code.getWidth(), code.getHeight()) * LOGO_PROPORTION);
        int left = (code.getWidth() - logoSide) / 2;
        int top = (code.getHeight() - logoSide) / 2;
        Canvas canvas = new Canvas(code);
        // A null source rectangle scales the whole logo into the square, so a logo that is not
        // square is stretched.
        canvas.drawBitmap(logo, null, new Rect(left, top, left + logoSide, top + logoSide), null);
    }
}
