package com.fenvato.vo;

import com.fenvato.utils.TimeUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A goods listing (货源). Field names are the server's keys, so Gson maps a listing directly.
 * load_time is in epoch seconds.
 */
public class GoodsItem implements Serializable {
    /**
     * Gson uses the implicit no-arg constructor, so these initial values stay for keys the reply
     * omits.
     */
    public int id = 0;
    public int status = 0;              // 0 发布中, 1 已关闭, 2 已摘完
    public String username = "";        // 货主姓名
    public String goods_name = "";
    public String goods_type = "";
    public String bussiness_type = "";
    public double goods_weight = 0;
    public double goods_volume = 0;
    public double price = 0;
    public double goods_loss_price = 0;
    public double goods_loss_weight = 0;
    public int need_car_num = 0;
    public int remain_car_num = 0;
    public int quote_way = 0;
    public int pay_type = 0;
    public int transport_mode = 0;
    public int carrier_company = 0;
    public String goods_desc = "";
    public String loader = "";
    public String loader_mobile = "";
    public String consignee = "";
    public String consignee_mobile = "";
    public String from_province = "";
    public String from_city = "";
    public String from_district = "";
    public String from_other = "";
    public String to_province = "";
    public String to_city = "";
    public String to_district = "";
    public String to_other = "";
    public long load_time = 0;

    /**
     * Listings of a goods list reply ("list"). Never null: an unreadable reply gives an empty list,
     * an unreadable listing is left out.
     */
    public static List<GoodsItem> parseList(JSONObject jsonData) {
        List<GoodsItem> result = new ArrayList<GoodsItem>();
        // A null reply, or a "list" that is missing or not an array, gives the empty list.
        JSONArray list = jsonData == null ? null : jsonData.optJSONArray("list");
        if (list == null) {
            return result;
        }
        Gson gson = new Gson();
        for (int i = 0; i < list.length(); i++) {
            try {
                // Gson reads text, not org.json objects, hence toString(). A listing with a
                // mistyped value throws and is skipped; the rest are kept.
                result.add(gson.fromJson(list.getJSONObject(i).toString(), GoodsItem.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 1 the loading address, otherwise the destination: province, city, district and detail.
     */
    public String getAddress(int which) {
        if (which == 1) {
            // The parts are joined with no separator, e.g. "广东省" + "深圳市" + "南山区" + the detail.
            return from_province + from_city + from_district + from_other;
        }
        return to_province + to_city + to_district + to_other;
    }

    /**
     * The load time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getLoadTime() {
        // Seconds become milliseconds, e.g. 60 becomes 60000.
        return TimeUtils.getTime(load_time * 1000L);
    }

    /**
     * The text for status, using the codes noted on the field. An unknown code gives "未知状态".
     */
    public String getStatus() {
        switch (status) {
            case 0:
                return "发布中";
            case 1:
                return "已关闭";
            case 2:
                return "已摘完";
            default:
                return "未知状态";
        }
    }
}
