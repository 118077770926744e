/*
 * Renders text into a QR code Bitmap with ZXing. The content is encoded into a BitMatrix at the
 * requested size, each module is copied into an ARGB pixel array as the foreground or background
 * color, and the array is written into a new Bitmap. createQrCode is the entry point with default
 * options; null means empty content, a negative size or an encoding failure.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public abstract class QrCodeGenerator {
    // 生成二维码图片
    public static Bitmap createQrCode(String content, int QR_WIDTH, int QR_HEIGHT) {
        // Defaults are UTF-8, the highest error-correction level H, a margin of 2 modules, and
        // black on white.
        return createQrCodeWithOptions(content, QR_WIDTH, QR_HEIGHT, "UTF-8", "H", "2", Color.BLACK, Color.WHITE);
    }

    // 生成二维码，带有以下参数：
    // 内容，宽度，高度，字符集，容错率，边框大小，前景，背景
    public static Bitmap createQrCodeWithOptions(String content, int QR_WIDTH, int QR_HEIGHT,
                                        String CHARACTER_SET, String ERROR_CORRECTION, String MARGIN, int FG_COLOR, int BG_COLOR) {
        //判断内容是否为空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        //判断尺寸合法性
        if (QR_WIDTH < 0 || QR_HEIGHT < 0) {
            return null;
        }
        try {
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // Null or empty options are left out of the hints so ZXing uses its own defaults for
            // them.
            if (!TextUtils.isEmpty(CHARACTER_SET))
                hints.put(EncodeHintType.CHARACTER_SET, CHARACTER_SET);

            if (!TextUtils.isEmpty(ERROR_CORRECTION))
                hints.put(EncodeHintType.ERROR_CORRECTION, ERROR_CORRECTION);

            if (!TextUtils.isEmpty(MARGIN))
                hints.put(EncodeHintType.MARGIN, MARGIN);

            //图像数据转换，使用了矩阵转换
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE,
                    QR_WIDTH, QR_HEIGHT, hints);
            // Pixels are row-major, so with width 200 the module at x 3, y 2 lands at index 2 *
            // 200 + 3 = 403.
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            //下面这里按照二维码的算法，逐个生成二维码的图片，
            //两个for循环是图片横列扫描的结果
            for (int y = 0; y < QR_HEIGHT; y++) {
                for (int x = 0; x < QR_WIDTH; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = FG_COLOR;
                    } else {
                        pixels[y * QR_WIDTH + x] = BG_COLOR;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            return bitmap;

        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
