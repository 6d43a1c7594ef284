package com.fenvato.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saving photos and stamping them with a time and place.
 */
public class BitmapUtils {

    /**
     * Writes the bitmap as a JPEG file at path, creating missing folders. Returns false when the
     * file cannot be written.
     */
    public static boolean saveAsJPG(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        // The result of mkdirs is not checked; if the folder is missing, the FileOutputStream
        // below throws and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality 90 of 100; compress returns false when it cannot encode, and that is what
            // the caller gets.
            boolean done = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            return done;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // The stream is closed on every path, the early returns included.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a copy of the photo with the time and the address written in white over a dark band
     * at its bottom left. The source bitmap is not changed.
     */
    public static Bitmap drawWaterMarker(Bitmap src, String time, String address) {
        // A mutable ARGB_8888 copy, as a Canvas can only draw on a mutable bitmap.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        int width = result.getWidth();
        int height = result.getHeight();

        // Text size follows the photo width so the stamp reads the same on any resolution.
        float textSize = Math.max(12, width / 30f);
        // Width 1080 gives a text size of 36, a margin of 18 and a band of 36 * 2 + 18 * 3 = 126
        // px; below width 360 the size stays 12.
        float margin = textSize / 2;
        float bandHeight = textSize * 2 + margin * 3;

        Paint band = new Paint();
        // Half-transparent black, so the photo still shows under the text.
        band.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, height - bandHeight, width, height, band);

        Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        text.setColor(Color.WHITE);
        text.setTextSize(textSize);
        // Baselines: with width 1080 the time sits at height - 72 and the address at height - 18,
        // one text size and one margin apart.
        canvas.drawText(time, margin, height - bandHeight + margin + textSize, text);
        canvas.drawText(address, margin, height - margin, text);
        return result;
    }
}
