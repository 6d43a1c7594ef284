/*
 * Builds a screen with two dropdown selectors, one for vehicle length and one for vehicle type,
 * each filled from a string-array resource. When the user picks an entry, the length callback maps
 * the label to a "min-max" range string and the type callback keeps the label. Each callback
 * stores its result in a field and then calls filteData, so both current choices are available
 * together at that point. The back handler closes the screen.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.obvato.NiceSpinner;
import com.fenvato.R;

import java.util.ArrayList;
import java.util.Collections;

public class CheLiangAddActivity extends AppCompatActivity {
    /**
     * Selected length range as "min-max" text in metres, or "0-0" for no restriction. Example:
     * picking "2.5米 - 3.3米" yields "2.5-3.3". It stays null until the length spinner first reports
     * a change.
     */
    private String chechang;
    /**
     * Selected vehicle type label, or an empty string when "不限" is picked. It stays null until the
     * type spinner first reports a change.
     */
    private String chengxing;

    private NiceSpinner ns_chechang;
    private NiceSpinner ns_chexing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_che_liang_add);

        //初始化车长数据
        ns_chechang = findViewById(R.id.cheliangadd_chechang);
        ns_chechang.setDropDownView(findViewById(R.id.cheliangadd_layout_chechang));
        ArrayList<String> list_chechang = new ArrayList<>();
        Collections.addAll(list_chechang, getResources().getStringArray(R.array.chechang));
        ns_chechang.setDataList(list_chechang);
        ns_chechang.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String text, View view) {
                // Case labels must match the chechang array text exactly. Any label that matches
                // no case falls to default and gets "0-0", the same as "不限".
                switch (text) {
                    case "不限":
                        chechang = "0-0";
                        break;
                    case "2.5米 - 3.3米":
                        chechang = "2.5-3.3";
                        break;
                    case "3.8米 - 4.8米":
                        chechang = "3.8-4.8";
                        break;
                    case "5.2米 - 6.2米":
                        chechang = "5.2-6.2";
                        break;
                    case "6.8米 - 7.6米":
                        chechang = "6.8-7.6";
                        break;
                    case "7.6米 - 9.6米":
                        chechang = "7.6-9.6";
                        break;
                    case "9.6米 - 13.5米":
                        chechang = "9.6-13.5";
                        break;
                    case "13.5米 - 17.5米":
                        chechang = "13.5-17.5";
                        break;
                    case "17.5米 - 19米":
                        chechang = "17.5-19";
                        break;
                    case "19米以上":
                        // The open-ended top entry uses 10000 as its upper bound, so it keeps the
                        // same two-number format as the other ranges.
                        chechang = "19-10000";
                        break;
                    default:
                        chechang = "0-0";
                        break;
                }
                filteData();
            }
        });

        //初始化车型数据
        ns_chexing = findViewById(R.id.cheliangadd_chexing);
        ns_chexing.setDropDownView(findViewById(R.id.cheliangadd_layout_chexing));
        ArrayList<String> list_chexing = new ArrayList<>();
        Collections.addAll(list_chexing, getResources().getStringArray(R.array.chexing));
        ns_chexing.setDataList(list_chexing);
        ns_chexing.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String text, View view) {
                chengxing = text;
                // "不限" is stored as an empty string, so an empty value means no type was chosen.
                if (chengxing.equals("不限")) {
                    chengxing = "";
                }
                filteData();
            }
        });
    }

    private void filteData() {
    }

    /**
     * 点击返回按钮
     */
    public void onBackClick(View v) {
        finish();
    }
}
