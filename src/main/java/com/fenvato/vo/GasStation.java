package com.fenvato.vo;

import com.fenvato.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A gas station near the user, with its oil grades and prices. Distance is in metres.
 */
public class GasStation {
    public int ID = -1;
    public String Name = "";
    public String Address = "";
    public double latitude = 0;
    public double longitude = 0;
    public double Distance = 0;
    /**
     * This is a percentage.
     */
    public double ReturnRate = 0;       // 优惠劵返还比例（%）
    public int gun_number = 0;
    private String oilListString = "";

    /**
     * A missing key stops parsing at that field; later fields keep their defaults.
     */
    private void parseItem(JSONObject jsonObject) {
        try {
            ID = jsonObject.getInt("id");
            Name = jsonObject.getString("name");
            Address = jsonObject.getString("address");
            latitude = jsonObject.getDouble("latitude");
            longitude = jsonObject.getDouble("longitude");
            Distance = jsonObject.getDouble("distance");
            ReturnRate = jsonObject.getDouble("return_rate");
            gun_number = jsonObject.getInt("gun_number");
            // The oils are read last. A station without "oils" still has all its other fields.
            JSONArray oils = jsonObject.getJSONArray("oils");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < oils.length(); i++) {
                JSONObject oil = oils.getJSONObject(i);
                // Two spaces separate grades, with none before the first.
                if (sb.length() > 0) {
                    sb.append("  ");
                }
                // formatMoney gives two decimals, e.g. price 6.5 shows as "6.50元".
                sb.append(oil.getString("oil_name")).append("：")
                        .append(StringUtils.formatMoney(oil.getDouble("price"))).append("元");
            }
            // The text is set only after every oil is read. One bad oil entry leaves it as "".
            oilListString = sb.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The oil grades with their prices on one line, e.g. "92#：6.50元  95#：7.10元".
     */
    public String getOilListString() {
        return oilListString;
    }

    /**
     * Stations of a gas station reply ("list"). Never null: an unreadable reply gives an empty list.
     */
    public static List<GasStation> getGasStationList(JSONObject jsonObject) {
        List<GasStation> result = new ArrayList<GasStation>();
        try {
            JSONArray ja = jsonObject.getJSONArray("list");
            for (int i = 0; i < ja.length(); i++) {
                GasStation gasStation = new GasStation();
                gasStation.parseItem(ja.getJSONObject(i));
                // A station with missing keys is still added, with defaults for what could not be
                // read.
                result.add(gasStation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
