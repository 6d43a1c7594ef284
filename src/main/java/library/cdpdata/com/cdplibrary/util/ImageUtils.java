package library.cdpdata.com.cdplibrary.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files for upload.
 */
public class ImageUtils {

    /**
     * Writes bmp as a JPEG to a new temporary file (in the app's cache folder on Android) and
     * returns it, or null when it cannot be written.
     */
    public static File getOcrFile(Bitmap bmp) {
        FileOutputStream out = null;
        try {
            // A new unique name on each call; the file is not deleted here.
            File file = File.createTempFile("ocr", ".jpg");
            out = new FileOutputStream(file);
            // JPEG at quality 90.
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path; a failing close is only printed, and the file is
            // still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
