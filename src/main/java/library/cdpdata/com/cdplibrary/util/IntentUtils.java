package library.cdpdata.com.cdplibrary.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

import library.cdpdata.com.cdplibrary.CDPDataApi;

/**
 * Bitmaps for the identity checks: picked photos and the liveness result.
 */
public class IntentUtils {

    /** Largest size a photo is decoded at; bigger ones are sampled down by powers of two. */
    private static final int MAX_WIDTH = 480;
    private static final int MAX_HEIGHT = 800;

    /**
     * Decodes the image at uri, sampled down to about 480 x 800.
     *
     * @return the bitmap, or null when the data is no image
     */
    public static Bitmap getBitmapFormUri(Activity ac, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, not the pixels.
        options.inJustDecodeBounds = true;
        InputStream input = ac.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
        int sampleSize = 1;
        // Doubles while half the size still reaches the limit: 2000 x 3000 gives 4, decoding at
        // 500 x 750. Data that is no image leaves the sample size at 1.
        while (options.outWidth / (sampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (sampleSize * 2) >= MAX_HEIGHT) {
            sampleSize *= 2;
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        // Reopened because the first pass used up the stream.
        input = ac.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(input, null, options);
        } finally {
            input.close();
        }
    }

    /**
     * The first frame the liveness check saved (CDPDataApi.RESULT_PATH + "0.jpg"), or null when
     * there is none.
     */
    public static Bitmap getBimmapFromPath() {
        // Null when the file is missing or cannot be decoded.
        return BitmapFactory.decodeFile(CDPDataApi.RESULT_PATH + "0.jpg");
    }
}
