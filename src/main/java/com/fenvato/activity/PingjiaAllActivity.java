/*
 * Shows the full detail of one evaluation. onCreate reads an id from the launching intent and
 * requests that evaluation's detail over HTTP. The reply comes back through updateUI as message 0
 * and is parsed with Gson into a PingJiaAllitem. init then copies its five scores into the rating
 * bars and its name, phone and content into the text views. init relies on the views bound by the
 * @ViewInject fields.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.obvato.SimpleRatingBar;
import com.google.gson.Gson;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.PingJiaAllitem;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pingjia_all)
public class PingjiaAllActivity extends BaseActivity {
    @ViewInject(R.id.all)
    SimpleRatingBar all;//综合评价
    @ViewInject(R.id.effectiveness_all)
    SimpleRatingBar effectiveness_all;//时效
    @ViewInject(R.id.Safety_all)
    SimpleRatingBar Safety_all;//安全
    @ViewInject(R.id.quality_all)
    SimpleRatingBar quality_all;//服务态度
    @ViewInject(R.id.Satisfaction_all)
    SimpleRatingBar Satisfaction_all;//满意度
    @ViewInject(R.id.tv_pingjia_name)
    TextView tv_pingjia_name;
    @ViewInject(R.id.tv_pingjia_phone)
    TextView tv_pingjia_phone;
    @ViewInject(R.id.pingjiaall_content)
    TextView pingjiaall_content;

    private void init(PingJiaAllitem evaluation) {
        int average_score = evaluation.getAverage_score();
        String evaluate_content = evaluation.getEvaluate_content();
        String evaluate_user_bei_name = evaluation.getEvaluate_user_bei_name();
        long evaluate_user_bei_phone = evaluation.getEvaluate_user_bei_phone();
        int complete_score = evaluation.getComplete_score();
        int manner_score = evaluation.getManner_score();
        int satisfaction_score = evaluation.getSatisfaction_score();
        int speed_score = evaluation.getSpeed_score();

        // Each score passes through Double and back to int, so the value set is unchanged: a score
        // of 4 becomes 4.0 and is set as 4.
        all.setRating(new Double(average_score).intValue());
        effectiveness_all.setRating(new Double(speed_score).intValue());
        Safety_all.setRating(new Double(complete_score).intValue());
        quality_all.setRating(new Double(manner_score).intValue());
        Satisfaction_all.setRating(new Double(satisfaction_score).intValue());
        tv_pingjia_name.setText(evaluate_user_bei_name);
        // The phone is a long, so it is turned into text by concatenating an empty string. For
        // example, 12345 shows as "12345".
        tv_pingjia_phone.setText(evaluate_user_bei_phone+"");
        pingjiaall_content.setText(evaluate_content);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id arrives nested: the caller puts a Bundle under the extra key "id" and the int
        // under "id" inside it, as PingjiaShowHistoryActivity does. A launch without that Bundle
        // leaves bundleExtra null, and getInt then throws.
        Bundle bundleExtra = getIntent().getBundleExtra("id");
        int id = bundleExtra.getInt("id");
        // The id is sent as a string. The callback carries what code 0, so the reply is matched by
        // case 0 in updateUI.
        HttpUtils.getIntance().pinJiaDetail(loginUser.Token, id + "", new CommonStringCallback(handler, 0));

    }

    @Event(R.id.btn_back)
    private void onBack(View v) {
        finish();
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case 0:
                Log.e("pingjiaAllData", msg.jsonData.toString());
                Gson gson = new Gson();
                // The whole jsonData is parsed as one item, so the reply's fields must map
                // directly onto PingJiaAllitem's fields.
                PingJiaAllitem evaluation = gson.fromJson(msg.jsonData.toString(), PingJiaAllitem.class);
                init(evaluation);
                break;
        }

    }
}
