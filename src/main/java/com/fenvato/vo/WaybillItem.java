/*
 * Holds one waybill decoded from a server JSON object, together with helpers that build lists of
 * waybills and turn its state into display text. parseItem fills the public fields from snake_case
 * keys, and parseList and parseTiXianList call it once per element of a "list" array. The status
 * labels, the short origin and destination names and the commit button visibility are all worked
 * out from fields that parseItem has already set. Fields whose keys are missing keep the defaults
 * shown here.
 */
package com.fenvato.vo;

import android.view.View;

import com.fenvato.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WaybillItem implements Serializable {
    public int company =0; // 公司
    public int ID = -1; // 运单ID
    public int Status = -1; // 运单状态
    public long CreateTime = -1; // 运单创建时间
    public String OwnerName = "";   // 货主姓名
    public String OwnerMobile = ""; // 货主电话
    public String owner_idcard_number = ""; // 货主身份证
    public String owner_user_address = ""; // 货主地址

    public int CarrierID = 0;   // 承运人ID
    public String CarrierName = ""; // 承运人名字
    public String CarrierMobile = "";   // 承运人电话
    public String carrier_idcard_number = ""; // 承运人身份证
    public String carrier_user_address = ""; // 承运人地址

    public int DriverID = 0;    // 司机ID
    public String DriverName = "";  // 司机姓名
    public String DriverMobile = "";    // 司机电话

    public String LoaderName = ""; // 装货人姓名
    public String LoaderMobile = ""; // 装货人电话
    public String ConsigneeName = ""; // 收货人姓名
    public String ConsigneeMobile = ""; // 收货人电话

    public String PlateNumber = ""; // 车牌号

    public int QuoteWay = 0; // 报价方式
    public double QuotePrice = 0; //  报价 
    public double RealPrice = 0 ; // 最终运费
    public double SimFreight = 0.0; // 服务器下发的模拟运费
    public double ExpectedFreight = 0;   // 预期运费

    public  String FromWhere = ""; // 完整的起点
    public  String FromProvince = ""; // 起点的省
    public  String FromCity = ""; // 起点的市
    public  String FromDistict = ""; // 起点的县

    public String ToWhere = ""; // 完整的终点
    public  String ToProvince = ""; // 终点的省
    public  String ToCity = ""; // 终点的市
    public  String ToDistict = ""; // 终点的县

    public int GoodsID = 0; // 货物ID
    public String GoodsName = ""; // 货物名字
    public double GoodsWeight = 0; // 货物重量
    public double GoodsVolume = 0 ; // 货物体积 
    public String GoodsDesc = ""; // 货物描述

    public long GLoadTime = 0; // 货物装货时间
    public long LoadTime = 0; // 装货时间
    public long UnloadTime = 0; // 卸货时间
    public long PayTime = 0; // 结算时间

    public int is_end = 0;  // 是否结束
    /**
     * Left null unless the parsed object has a "track" key.
     */
    public List<TrackItem> track; // 跟踪轨迹

    public String flowId = ""; // 运单流程 

    /**
     * parseItem never sets this, so a newly parsed item is always unselected.
     */
    public boolean selected = false; // 运单是否被选中


    /**
     * Read with optDouble, so a missing key gives NaN rather than 0.
     */
    public double withdrawable_amount;

    /**
     * Most keys are read with get*, which throws JSONException when the key is absent or cannot be
     * converted. The catch only logs, so fields assigned before the failing key keep their new
     * values and every later field keeps its default. For example, a missing "goods_name" leaves
     * the goods fields, the times and company unchanged.
     */
    public void parseItem(JSONObject object){
        try {
        	// An object without "id" is treated as a wrapper: the value of "waybill_info" is read
        	// as text and parsed again as the real waybill.
        	if(!object.has("id")) {
                object = new JSONObject(object.getString("waybill_info"));
            }
            ID = object.getInt("id"); 
            Status = object.getInt("status"); 
            CreateTime = object.getLong("create_time"); 
            OwnerName = object.getString("owner_name"); 
            OwnerMobile = object.getString("owner_mobile"); 
            owner_idcard_number = object.getString("owner_idcard_number"); 
            owner_user_address = object.getString("owner_user_address"); 
            
            CarrierID= object.getInt("carrier_id"); 
            CarrierName= object.getString("carrier_name"); 
            CarrierMobile= object.getString("carrier_mobile"); 
            carrier_idcard_number= object.getString("carrier_idcard_number"); 
            carrier_user_address= object.getString("carrier_user_address");
            
            DriverID = object.getInt("driver_id"); 
            DriverName = object.getString("driver_name"); 
            DriverMobile = object.getString("driver_mobile"); 
            
            LoaderName = object.getString("loader"); 
            LoaderMobile = object.getString("loader_mobile"); 
            
            ConsigneeName = object.getString("consignee"); 
            ConsigneeMobile = object.getString("consignee_mobile"); 
            
            PlateNumber = object.getString("car_plate_number"); 

            QuoteWay = object.getInt("quote_way"); 
            QuotePrice = object.getDouble("quote_price");

            ExpectedFreight = object.getDouble("expected_freight");
            RealPrice = object.getDouble("final_freight");
            SimFreight = object.getDouble("sim_freight");
         
            // optString returns "" when the key is missing, so flowId is never null after this
            // line.
            flowId = object.optString("flow_id");
                      
            withdrawable_amount = object.optDouble("withdrawable_amount");
            FromProvince = object.getString("from_province");
            FromCity = object.getString("from_city");
            FromDistict = object.getString("from_district");
						
            // For a province name containing any of these four, FromWhere skips the city. For
            // example, province "上海市", district "浦东新区" and other "1号" give "上海市浦东新区1号". Any other
            // province gives province + city + district + other.
            if (FromProvince.contains("北京")
					|| FromProvince.contains("天津")
					|| FromProvince.contains("上海")
					|| FromProvince.contains("重庆")) {
				FromWhere =FromProvince
						+ object.getString("from_district")
						+ object.getString("from_other");
			} else {
				FromWhere =FromProvince
						+ FromCity
						+ object.getString("from_district")	+ object.getString("from_other");
			}
            ToProvince = object.getString("to_province");
            ToCity = object.getString("to_city");
            ToDistict = object.getString("to_district");
			if (ToProvince.contains("北京")
					|| ToProvince.contains("天津")
					|| ToProvince.contains("上海")
					|| ToProvince.contains("重庆")) {
				ToWhere = ToProvince
						+ object.getString("to_district")
						+ object.getString("to_other");
			} else {
				ToWhere =ToProvince + ToCity + object.getString("to_district")	+ object.getString("to_other");
			}
            GoodsName = object.getString("goods_name"); 
            GoodsWeight = object.getDouble("goods_weight"); 
            GoodsVolume = object.getDouble("goods_volume");

            // Only the goods load time is optional and becomes 0 when missing. The other three
            // times are required and abort parsing if they are absent.
            GLoadTime = object.optLong("g_load_time"); 
            LoadTime = object.getLong("load_time"); 
            UnloadTime = object.getLong("unload_time"); 
            PayTime = object.getLong("pay_time"); 
            GoodsID = object.getInt("goods_id"); 
            GoodsDesc = object.getString("goods_desc"); 
            // When the key is absent, is_end keeps its previous value, which is 0 on a new item.
            if(object.has("is_end")){
                is_end = object.getInt("is_end");
            }
            if(object.has("track")){
                track = (List) object.getJSONArray("track");
            }
            // company is read last, so any earlier missing key leaves it at 0.
            company = object.getInt("company");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when "list" is missing or one of its elements is not an
     * object. Failures inside parseItem are swallowed, so partly filled items are still added. An
     * empty array gives an empty list.
     */
    public static List<WaybillItem> parseList(JSONObject object){
        List<WaybillItem> itemList = new ArrayList<>();
        try {
            JSONArray jArray = object.getJSONArray("list");
            for (int i = 0; i < jArray.length(); i++) {
                WaybillItem item = new WaybillItem();
                item.parseItem(jArray.getJSONObject(i));
                itemList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemList;
    }

    /**
     * Works like parseList but keeps only the waybills that have a positive withdrawable amount.
     * For example, amounts 0 and -5 are dropped. A NaN amount from a missing key is kept, because
     * NaN <= 0 is false.
     */
    public static List<WaybillItem> parseTiXianList(JSONObject object){
        List<WaybillItem> itemList = new ArrayList<>();
        try {
            JSONArray jArray = object.getJSONArray("list");
            for (int i = 0; i < jArray.length(); i++) {
                WaybillItem item = new WaybillItem();
                item.parseItem(jArray.getJSONObject(i));
                if(item.withdrawable_amount <= 0){
                    continue;
                }
                itemList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return itemList;
    }

    /**
     * Status defaults to -1, so an item whose "status" was never parsed shows the first label. Any
     * code not listed here, such as 5, gets the fallback label.
     */
    public String getStatusString(){
        switch (Status){
            case -1:
                return "待确认";
            case 0:
                return "待配送";
            case 1:
                return "配送中";
            case 2:
                return "待收货";
            case 3:
                return "待付款";
            case 4:
                return "已完成";
            case 10:
                return "异常运单";
            default:
                return "未知状态";
        }
    }

    /**
     * Only statuses -1 to 2 have a confirm action. Statuses 3, 4 and 10 fall through to the
     * fallback text.
     */
    public String getStatusConfirm(){
        switch (Status){
            case -1:
                return "确认运单";
            case 0:
                return "确认装货";
            case 1:
                return "确认卸货";
            case 2:
                return "确认收货";
            default:
                return "未知";
        }
    }

    /**
     * Always GONE, whatever the waybill's state.
     */
    public int getCommitVisibility(){
        return View.GONE;
    }

    /**
     * Picks the most specific non-blank origin part: district first, then city, then province. For
     * example, a blank district and a city "A" give "A". If all three are blank, the province is
     * returned as it is.
     */
    public String getFrom(){
        if(!StringUtils.isBlank(FromDistict)){
            return FromDistict;
        }else if(!StringUtils.isBlank(FromCity)){
            return FromCity;
        }else{
            return FromProvince;
        }
    }

    /**
     * Uses the same district, then city, then province order as getFrom, applied to the
     * destination fields.
     */
    public String getTo(){
        if(!StringUtils.isBlank(ToDistict)){
            return ToDistict;
        }else if(!StringUtils.isBlank(ToCity)){
            return ToCity;
        }else{
            return ToProvince;
        }
    }
    
    /**
     * This is an inner, non-static class, so an instance can only be created through an enclosing
     * WaybillItem. Its fields are package-private.
     */
    public class TrackItem{
        int id;
        String mobile;
        Track trackPoint;
    }
}
