package com.fenvato.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A driver of the carrier's fleet.
 */
public class DriverItem implements Serializable {
    /**
     * -1 means no id was read.
     */
    public int ID = -1;
    public String UserName = "";
    public String Mobile = "";
    public int CertificationStatus = 0;

    /**
     * A missing key stops parsing at that field; later fields keep their defaults.
     */
    private void parseItem(JSONObject jsonObject) {
        try {
            // Keys are read in this order. A missing or mistyped key throws, and the fields after
            // it keep their defaults.
            ID = jsonObject.getInt("id");
            UserName = jsonObject.getString("username");
            Mobile = jsonObject.getString("mobile");
            CertificationStatus = jsonObject.getInt("certification_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drivers of a driver list reply ("list"). Never null: an unreadable reply gives an empty list.
     */
    public static List<DriverItem> parseList(JSONObject jsonObject) {
        List<DriverItem> result = new ArrayList<DriverItem>();
        try {
            JSONArray ja = jsonObject.getJSONArray("list");
            for (int i = 0; i < ja.length(); i++) {
                DriverItem driverItem = new DriverItem();
                // A driver with missing keys is still added, with the defaults for what could not
                // be read.
                driverItem.parseItem(ja.getJSONObject(i));
                result.add(driverItem);
            }
        } catch (JSONException e) {
            // If reading the list itself fails partway, the drivers already added are kept.
            e.printStackTrace();
        }
        return result;
    }
}
