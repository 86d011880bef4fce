// Part of the camera stand-in (the Robolectric shadows in this package): the picture the stand-in
// camera "sees", a light page with dark lines of text on a dark desk, built pixel by pixel and
// compressed to real JPEG bytes.
package stubs.camera;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class ShotPicture {
    /** Where the page lies, in fractions of the picture: left, top, right, bottom. */
    public static final float[] PAGE = {0.15f, 0.1f, 0.85f, 0.9f};

    public static byte[] jpeg(int width, int height) {
        int[] px = new int[width * height];
        int left = (int) (PAGE[0] * width), top = (int) (PAGE[1] * height);
        int right = (int) (PAGE[2] * width), bottom = (int) (PAGE[3] * height);
        int line = Math.max(2, (bottom - top) / 20);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = 0xff303030;
                if (x >= left && x < right && y >= top && y < bottom) {
                    c = 0xfff0f0f0;
                    // every other band of the inner page holds a line of "text"
                    boolean text = x > left + line && x < right - line && y > top + line
                            && y < bottom - line && ((y - top) / line) % 2 == 1;
                    if (text && ((x - left) / line) % 4 != 3) {
                        c = 0xff202020;
                    }
                }
                px[y * width + x] = c;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(px, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
