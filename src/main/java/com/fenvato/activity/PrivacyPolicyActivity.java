/*
 * Displays the privacy policy PDF bundled as an asset in a PDFView, opening at default page 1 with
 * swiping on and the minimap off; the back button simply closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;

import com.fenvato.R;
import com.joanzapata.pdfview.PDFView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_privacy_policy)
public class PrivacyPolicyActivity extends BaseActivity {
    @ViewInject(R.id.pdfview)
    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The asset file name must match the PDF shipped in the app's assets.
        pdfView.fromAsset("隐私政策.pdf")
                .defaultPage(1).showMinimap(false)
                .enableSwipe(true).load();
    }

    @Event(R.id.btn_back)
    private void  OnBackClick(View view) {
        finish();
    }
}
