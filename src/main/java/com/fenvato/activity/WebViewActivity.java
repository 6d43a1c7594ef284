package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Shows the page given under the "viewUrl" extra, such as an e-contract document.
 */
@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {
    @ViewInject(R.id.web_view)
    private WebView web_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings go in before loadUrl so the first page already loads with them.
        web_view.getSettings().setJavaScriptEnabled(true);
        // Links open inside this screen rather than in an outside browser.
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(getIntent().getStringExtra("viewUrl"));
    }

    @Event(R.id.back_view)
    private void onBackClick(View view) {
        finish();
    }
}
