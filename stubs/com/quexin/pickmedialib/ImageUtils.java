// Stand-in for the quexin pickmedialib library: merges two bitmaps and saves a bitmap as PNG.
package com.quexin.pickmedialib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {
    /** Draws bottom then top, both scaled to width x height, into a new ARGB bitmap. */
    public static Bitmap mergeBitmap(Bitmap bottom, Bitmap top, int width, int height) {
        Bitmap out = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Rect dst = new Rect(0, 0, out.getWidth(), out.getHeight());
        if (bottom != null) canvas.drawBitmap(bottom, null, dst, paint);
        if (top != null) canvas.drawBitmap(top, null, dst, paint);
        return out;
    }

    /** Saves the bitmap as dir/&lt;random&gt;.png; returns the path, or null on failure. */
    public static String saveBitmap(Context context, Bitmap bitmap, String dir) {
        File folder = new File(dir);
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, FileUtils.getRandomName() + ".png");
        try (FileOutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
