/*
 * Holds one vehicle record parsed from server JSON, together with a table of vehicle type codes
 * and their display names for lookup and selection. parseList builds a VehicleItem for each
 * element of the "list" array and fills it through parseItem. Each instance builds its own copy of
 * the type table in the constructor, and the lookup and list methods read from that copy.
 */
package com.fenvato.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleItem implements java.io.Serializable {
    public int ID = -1;
    public String PlateNumber = "";
    public String CarType = "";
    public double CarLength = 0;
    public double MaxCapacity = 0;
    public String EngineNumber = "";
    public String FrameNumber = "";
    public int CertificationStatus = 0;

    public VehicleItem() {
        ID = -1;
        PlateNumber = "";
        CarType = "";
        CarLength = 0;
        MaxCapacity = 0;
        EngineNumber = "";
        FrameNumber = "";
        CertificationStatus = 0;
        // Runs after the field initializer has created carTypeMap, so the table is filled for
        // every new item.
        initCarTypesMap();
    }

    /**
     * Missing or mistyped keys are caught and printed, not thrown. Fields assigned before the
     * failing key keep their new values, and the rest keep their defaults.
     */
    public void parseItem(JSONObject jsonObject) {
        try {
            ID = jsonObject.getInt("id");
            PlateNumber = jsonObject.getString("plate_number");
            CarType = jsonObject.getString("car_type");
            CarLength = jsonObject.getDouble("car_length");
            MaxCapacity = jsonObject.getDouble("max_capacity");
            EngineNumber = jsonObject.getString("engine_number");
            FrameNumber = jsonObject.getString("frame_number");
            CertificationStatus = jsonObject.getInt("certification_status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list for an empty array, but null if "list" is absent, is not an array or
     * holds a non-object element. Items with bad fields are still added, partly filled, because
     * parseItem handles its own errors.
     */
    public static List<VehicleItem> parseList(JSONObject jsonObject) {
        List<VehicleItem> result = new ArrayList<VehicleItem>();
        try {
            JSONArray ja = jsonObject.getJSONArray("list");
            int len = ja.length();
            for (int i = 0; i < len; i++) {
                VehicleItem vehicleItem = new VehicleItem();
                vehicleItem.parseItem(ja.getJSONObject(i));
                result.add(vehicleItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Maps each type code to its display name.
     */
    protected Map carTypeMap = new HashMap();

    public void initCarTypesMap() {
        carTypeMap.put("G01", "普通挂车");
        carTypeMap.put("G02", "厢式挂车");
        carTypeMap.put("G03", "罐式挂车");
        carTypeMap.put("G04", "平板挂车");
        carTypeMap.put("G05", "集装箱挂车");
        carTypeMap.put("G06", "自卸挂车");
        carTypeMap.put("G07", "仓栏式挂车");
        carTypeMap.put("G09", "专业作业挂车");
        carTypeMap.put("H01", "普通货车");
        carTypeMap.put("H02", "厢式货车");
        carTypeMap.put("H03", "封闭货车");
        carTypeMap.put("H04", "罐式货车");
        carTypeMap.put("H05", "平板货车");
        carTypeMap.put("H06", "集装箱车");
        carTypeMap.put("H07", "自卸货车");
        carTypeMap.put("H08", "特殊结构货车");
        carTypeMap.put("H09", "仓栅式货车");
        carTypeMap.put("Q00", "牵引车");
        carTypeMap.put("X91", "车辆运输车");
        carTypeMap.put("X92", "车辆运输车（单排）");
        carTypeMap.put("Z00", "专项作业车");
    }

    /**
     * An unknown code gives the text "null", because String.valueOf turns a missing entry into
     * that word.
     */
    public String getCarTypeStr(String key) {
        return String.valueOf(carTypeMap.get(key));
    }

    /**
     * HashMap order is unspecified, but this method and getCarTypeList walk the same unchanged
     * map, so index i of both lists refers to the same type.
     */
    public List<String> getCarTypeIDList(){
        List<String> list = new ArrayList<String>();
        for (Object key : carTypeMap.keySet()) {
            list.add((String) key);
        }
        return list;
    }

    public List<String> getCarTypeList() {
        List<String> list = new ArrayList<String>();
        for (Object key : carTypeMap.keySet()) {
            list.add(String.valueOf(carTypeMap.get(key)));
        }
        return list;
    }

    /**
     * Returns the map itself, so changes made by callers affect this item's lookups.
     */
    public Map getCarTypeMap() {
        return carTypeMap;
    }
}
