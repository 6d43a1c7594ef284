/*
 * Shows the logged-in user's ratings: an overall average, a count, a per-category breakdown and a
 * list of every rating. onCreate requests the data with handler code MSG_PIN_JIA_AVERAGE. updateUI
 * parses the reply with Gson and either shows the empty-state text or passes the result to init,
 * which fills the views and wires up the history link.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvato.SimpleRatingBar;
import com.google.gson.Gson;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PingJiaItem;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_ping_jia_show)
public class PingJiaShowActivity extends BaseActivity {
    @ViewInject(R.id.ratingBar_all)
    private SimpleRatingBar ratingBar_all;
    @ViewInject(R.id.ratingBar_average)
    private SimpleRatingBar ratingBar_average;
    @ViewInject(R.id.tv_pingjia_numer)
    private TextView tv_pingjia_numer;
    @ViewInject(R.id.tv_pingjia_average)
    private TextView tv_pingjia_average;
    @ViewInject(R.id.tv_all_pingjia)
    private TextView tv_all_pingjia;
    @ViewInject(R.id.effectiveness)
    private SimpleRatingBar effectiveness;
    @ViewInject(R.id.Safety)
    private SimpleRatingBar Safety;
    @ViewInject(R.id.quality)
    private SimpleRatingBar quality;
    @ViewInject(R.id.Satisfaction)
    private SimpleRatingBar Satisfaction;
    @ViewInject(R.id.show_historical)
    private TextView tv_show_historical;
    @ViewInject(R.id.rv_pingjia)
    private RecyclerView rv_pingjia;

    /**
     * Copied from the reply in init. The text shows it at full precision, while the bar shows it
     * truncated.
     */
    private double avg_score;
    /**
     * Handler code used to match the pinJiaAll reply in updateUI.
     */
    private static final int MSG_PIN_JIA_AVERAGE = 0;

    @ViewInject(R.id.show_ll)
    LinearLayout ll;

    @ViewInject(R.id.is_show)
    TextView isShow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HttpUtils.getIntance().pinJiaAll(loginUser.Token, loginUser.ID + "", new CommonStringCallback(handler, MSG_PIN_JIA_AVERAGE));

    }

    private void init(final PingJiaItem pingJiaItem) {

        avg_score = pingJiaItem.getAvg_score();
        Log.e("avg_score", pingJiaItem.getAvg_score() + "");
        // intValue truncates, so an average of 4.7 fills 4 stars while the text beside it shows
        // 4.7.
        ratingBar_average.setRating(new Double(avg_score).intValue());
        tv_pingjia_average.setText(avg_score + "");
        List<PingJiaItem.RetDataBean> ret_data = pingJiaItem.getRet_data();
        // The count is the number of entries in ret_data; for example, 12 entries show as 12次.
        tv_pingjia_numer.setText(ret_data.size() + "次");

        // The breakdown bars show the first entry's scores, not averages. The pairing is as
        // written: Safety shows complete_score and quality shows manner_score.
        PingJiaItem.RetDataBean dataBean = ret_data.get(0);
        ratingBar_all.setRating(new Double(dataBean.getScore()).intValue());
        effectiveness.setRating(new Double(dataBean.getSpeed_score()).intValue());
        Safety.setRating(new Double(dataBean.getComplete_score()).intValue());
        quality.setRating(new Double(dataBean.getManner_score()).intValue());
        Satisfaction.setRating(new Double(dataBean.getSatisfaction_score()).intValue());

        rv_pingjia.setLayoutManager(new LinearLayoutManager(this));
        PingjiaRecycleyAdapter adapter = new PingjiaRecycleyAdapter(this, ret_data);
        rv_pingjia.setAdapter(adapter);
        tv_show_historical.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PingJiaShowActivity.this, PingjiaShowHistoryActivity.class);
                // The whole parsed object, list included, is handed to the history screen under
                // "pingJiadata".
                intent.putExtra("pingJiadata", pingJiaItem);
                Log.e("pingJiaItem", pingJiaItem.getRet_data() + "");
                startActivity(intent);
            }
        });

    }

    @Event(R.id.img_btn_goback)
    private void onBackClick(View view) {
        finish();
    }

    //回调
    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_PIN_JIA_AVERAGE:
                String datas = msg.jsonData.toString();
                Log.e("datas", datas);
                Gson gson = new Gson();
                // Parsing happens before the try block, so only failures while filling the views
                // are caught and printed.
                PingJiaItem pingJiaItem = gson.fromJson(datas, PingJiaItem.class);
                try {
                    // A missing or empty ret_data list shows the isShow text and hides the ll
                    // container. init is not called, so ret_data.get(0) never runs on an empty
                    // list.
                    if (pingJiaItem.getRet_data() == null || pingJiaItem.getRet_data().size() <= 0) {

                        isShow.setVisibility(View.VISIBLE);
                        ll.setVisibility(View.GONE);
                    } else {
                        init(pingJiaItem);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;

        }

    }


}
