package com.sina.crossplt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/** NV21 camera frames for the tests: blank, or with a QR code in the luminance plane. */
public final class QrFrames {
    private QrFrames() {
    }

    public static byte[] blank(int width, int height) {
        // NV21 holds width*height luminance bytes, then half as many chroma bytes. For 640 by 480
        // that is 307200 + 153600 = 460800. Luminance is filled with 255, white; chroma stays 0.
        byte[] frame = new byte[width * height * 3 / 2];
        java.util.Arrays.fill(frame, 0, width * height, (byte) 255);
        return frame;
    }

    /** The code drawn four pixels a module, quiet zone included, at the frame's centre. */
    public static byte[] withQr(String text, int width, int height) throws Exception {
        // Size 0 by 0 asks the writer for its smallest matrix, quiet zone included, one cell a
        // module.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        byte[] frame = blank(width, height);
        int scale = 4;
        // Centred. For example, a 29-cell matrix at scale 4 is 116 pixels, so left = (640 - 116) /
        // 2 = 262.
        int left = (width - qr.getWidth() * scale) / 2;
        int top = (height - qr.getHeight() * scale) / 2;
        for (int y = 0; y < qr.getHeight() * scale; y++) {
            for (int x = 0; x < qr.getWidth() * scale; x++) {
                if (qr.get(x / scale, y / scale)) {
                    // Only dark modules are written, as luminance 0.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
