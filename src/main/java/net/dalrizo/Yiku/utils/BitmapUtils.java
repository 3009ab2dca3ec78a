package net.dalrizo.Yiku.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/**
 * Bitmaps from a file and from a view that is not on screen.
 */
public class BitmapUtils {

    /**
     * Decodes a local image file; null when it cannot be decoded.
     */
    public static Bitmap openImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Lays the view out at exactly width x height px and draws it into a bitmap of that size.
     */
    public static Bitmap getViewBitmap(View v, int width, int height) {
        // A view that was never attached has zero size and would draw nothing. EXACTLY forces
        // width x height whatever its layout params say.
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        // 4 bytes per pixel, e.g. 1080 x 1920 takes 8,294,400 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
