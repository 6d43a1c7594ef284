/*
 * Stand-in for the SenseID interactive (motion) liveness SDK's check screen (a device SDK, not
 * served). The SDK only runs with its licence file SenseID_Liveness_Interactive.lic, and none is
 * shipped or made, so the licence check stays in force: the screen finishes at once with the SDK's
 * licence error as result code (4 when the app has no licence file in its assets, else 8, since
 * this stand-in can verify no licence). It never returns RESULT_OK.
 */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Liveness check screen. Takes the extras apiKey, apiSecretKey, extra_difficulty, extra_voice and
 * extra_sequences; answers with a result code.
 */
public class MotionLivenessActivity extends Activity {

    static final String LICENSE_FILE_NAME = "SenseID_Liveness_Interactive.lic";
    /** The licence file was not found. */
    static final int RESULT_LICENSE_NOT_FOUND = 4;
    /** The licence is not valid for this app and key. */
    static final int RESULT_LICENSE_INVALID = 8;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText("活体检测授权无效");
        setContentView(message);

        setResult(hasLicenseFile() ? RESULT_LICENSE_INVALID : RESULT_LICENSE_NOT_FOUND);
        finish();
    }

    private boolean hasLicenseFile() {
        try {
            InputStream in = getAssets().open(LICENSE_FILE_NAME);
            in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
