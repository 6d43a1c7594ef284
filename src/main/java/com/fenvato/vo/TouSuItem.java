/*
 * Parses complaint records out of a JSON response into objects with public string fields.
 * parseList walks the ret_data array and fills one TouSuItem per element through parseItem,
 * logging each JSON text on the way.
 */
package com.fenvato.vo;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TouSuItem implements Serializable {


    /**
     * Fields start as empty strings, and CreateTime as a fixed placeholder date, so a field that a
     * parse never reaches is not null.
     */
    public String  Phone= "";
    public String  BeComplained= "";
    public String  UserName= "";
    public String  ComplaintContent= "";
    public String  Role= "";
    public String  Complaint_state= "";
    public String  Type= "";
    public String  id= "";
    public String ResultDeal = "";
    public String CreateTime = "1970-01-01";

    public TouSuItem() {

    }

    public void parseItem(JSONObject json) {
        Log.e("jsonAAA   " , json.toString());
        try {
            // getString throws on the first missing key. Fields set before that key keep their new
            // values, later ones keep their defaults, and the item is still returned to parseList.
            // id is read last, so it stays empty whenever any earlier key is missing.
            UserName = (json.getString("username"));
            Phone =  (json.getString("phone"));
            BeComplained =  (json.getString("be_complained"));
            UserName =  (json.getString("username"));
            ComplaintContent =  (json.getString("complain_content"));
            Role =  (json.getString("role"));
            Complaint_state =  (json.getString("complain_state"));
            Type =  (json.getString("type"));
            CreateTime =  (json.getString("create_time"));
            ResultDeal = json.getString("result_deal");
            id = json.getString("id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static List<TouSuItem> parseList(JSONObject jsonObject) {
        List<TouSuItem> items = new ArrayList<TouSuItem>();
        try {
            // A missing ret_data key or a non-object element makes the method return null rather
            // than a partial or empty list.
            JSONArray jsonArr = jsonObject.getJSONArray("ret_data");
            Log.e(" jsonArr  " , jsonArr.toString());
            for (int i = 0; i < jsonArr.length(); i++) {
                TouSuItem item = new TouSuItem();
                item.parseItem(jsonArr.getJSONObject(i));
                items.add(item);
            }
            return items;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    @Override
    public String toString() {
        // Lists neither id nor ResultDeal.
        return "TouSuItem{" +
                "UserName='" + UserName + '\'' +
                ", Phone='" + Phone + '\'' +
                ", BeComplained='" + BeComplained + '\'' +
                ", ComplaintContent='" + ComplaintContent + '\'' +
                ", Role='" + Role + '\'' +
                ", Complaint_state=" + Complaint_state +
                ", Type='" + Type + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                '}';
    }
}
