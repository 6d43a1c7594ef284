/*
 * Stand-in for the AMap navigation SDK's route page (the served navi-3dmap clashes with 3dmap and
 * location, and draws with native code): a plain page, views built in code, that shows the start,
 * the end and the straight-line distance between them. It reports onCalculateRouteSuccess (one
 * route, id 0) or, without start or end, onCalculateRouteFailure, and onExitPage(0) when it closes.
 */
package com.amap.api.navi;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * Route page from a start to an end point.
 */
public class AmapRouteActivity extends Activity {

    static final String EXTRA_START = "start";
    static final String EXTRA_END = "end";

    /** Error code reported when start or end is missing. */
    private static final int ERROR_NO_POINTS = 2;

    private INaviInfoCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callback = AmapNaviPage.getCallback();
        boolean complete = getIntent().hasExtra(EXTRA_START + "_lat") && getIntent().hasExtra(EXTRA_END + "_lat");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);
        root.addView(text("驾车路线", 20));
        root.addView(text("起点：" + describe(EXTRA_START), 16));
        root.addView(text("终点：" + describe(EXTRA_END), 16));
        if (complete) {
            float[] meters = new float[1];
            Location.distanceBetween(coordinate(EXTRA_START, "_lat"), coordinate(EXTRA_START, "_lng"),
                    coordinate(EXTRA_END, "_lat"), coordinate(EXTRA_END, "_lng"), meters);
            root.addView(text(String.format(Locale.ROOT, "直线距离：%.1f 公里", meters[0] / 1000), 16));
        } else {
            root.addView(text("缺少起点或终点，无法规划路线", 16));
        }
        Button exit = new Button(this);
        exit.setText("退出");
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(exit);
        setContentView(root);

        if (callback != null) {
            if (complete) {
                callback.onCalculateRouteSuccess(new int[]{0});
            } else {
                callback.onCalculateRouteFailure(ERROR_NO_POINTS);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (callback != null && isFinishing()) {
            callback.onExitPage(0);
        }
    }

    private String describe(String key) {
        if (!getIntent().hasExtra(key + "_lat")) {
            return "未知";
        }
        String name = getIntent().getStringExtra(key + "_name");
        return String.format(Locale.ROOT, "%s (%.6f, %.6f)", name == null ? "" : name,
                coordinate(key, "_lat"), coordinate(key, "_lng"));
    }

    private double coordinate(String key, String suffix) {
        return getIntent().getDoubleExtra(key + suffix, 0);
    }

    private TextView text(String value, int sizeSp) {
        TextView tv = new TextView(this);
        tv.setText(value);
        tv.setTextSize(sizeSp);
        return tv;
    }
}
