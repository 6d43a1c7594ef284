/*
 * Builds and queries a local SQLite database of provinces, cities and districts, plus a separate
 * list of supported cities grouped by province. onCreate runs when the database file is first
 * opened, creating five tables and filling them from two plist raw resources parsed with
 * PListXMLParser. Each query method opens the readable database, which triggers that creation on
 * first use. The methods return rows ordered by id, either as maps with fixed keys or as plain
 * name lists. They return null instead of throwing when anything fails, and an empty list when
 * nothing matches.
 */
package com.obvato.dto;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obvato.R;
import com.obvato.dto.plistparser.PListXMLHandler;
import com.obvato.dto.plistparser.PListXMLParser;
import com.obvato.dto.plistparser.domain.PArray;
import com.obvato.dto.plistparser.domain.PDict;
import com.obvato.dto.plistparser.domain.PList;
import com.obvato.dto.plistparser.domain.PListObject;
import com.obvato.dto.plistparser.domain.PString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProvinceCityZoneDatabaseHelper extends SQLiteOpenHelper {
    public static final String DB_NAME = "area_list.s3db";
    public static int DATABASE_VERSION = 1;
    /**
     * Kept so onCreate, which runs later than the constructor, can open the raw resources.
     */
    private Context mContext;

    public ProvinceCityZoneDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Ids are assigned by the loops below, not by SQLite; remark holds the marker that getCity
        // uses to pick which level to list.
        String sql = "CREATE TABLE [T_Province] ("
                + "[id] INT NOT NULL,"
                + "[name] varchar(50) NOT NULL,"
                + "[remark] varchar(50),"
                + "CONSTRAINT [sqlite_autoindex_T_Province] PRIMARY KEY ([id]));";
        db.execSQL(sql);
        // pid in T_City holds a T_Province.id and pid in T_Zone holds a T_City.id; no foreign key
        // constraint enforces either link.
        sql = "CREATE TABLE [T_City] ("
                + "[id] INT NOT NULL,"
                + "[name] varchar(50) NOT NULL,"
                + "[pid] INT NOT NULL,"
                + "CONSTRAINT [sqlite_autoindex_T_City] PRIMARY KEY ([id]));";
        db.execSQL(sql);
        sql = "CREATE TABLE [T_Zone] ("
                + "[id] INT NOT NULL,"
                + "[name] varchar(50) NOT NULL,"
                + "[pid] INT NOT NULL,"
                + "CONSTRAINT [sqlite_autoindex_T_Zone] PRIMARY KEY ([id]));";
        db.execSQL(sql);

        // These two tables do not reference the three above and are numbered separately.
        sql = "CREATE TABLE [T_Sup_Pro] ("
                + "[id] INT NOT NULL,"
                + "[name] varchar(50) NOT NULL,"
                + "CONSTRAINT [sqlite_autoindex_T_Sup_Pro] PRIMARY KEY ([id]));";
        db.execSQL(sql);
        sql = "CREATE TABLE [T_Sup_City] ("
                + "[id] INT NOT NULL,"
                + "[name] varchar(50) NOT NULL,"
                + "[pid] INT NOT NULL,"
                + "CONSTRAINT [sqlite_autoindex_T_Sup_City] PRIMARY KEY ([id]));";
        db.execSQL(sql);


        // One parser and handler serve both files, so each file's plist is read from the handler
        // right after its own parse, before the second parse runs.
        PListXMLParser parser = new PListXMLParser();
        PListXMLHandler handler = new PListXMLHandler();
        parser.setHandler(handler);
        Map<String, PListObject> provinceCities = new HashMap<String, PListObject>();
        Map<String, PListObject> supportCities = new HashMap<String, PListObject>();
        try {
            parser.parse(mContext.getResources().openRawResource(R.raw.area_list));
            PList actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
            PDict root = (PDict) actualPList.getRootElement();
            // area_list's root is keyed "0", "1", and so on. Each value is a dict whose one key is
            // a province name, mapping to a dict of numbered single-key city dicts. Each city dict
            // maps the city name to an array of district strings.
            provinceCities = root.getConfigMap();

            parser.parse(mContext.getResources().openRawResource(R.raw.supportcity));
            actualPList = ((PListXMLHandler) parser.getHandler()).getPlist();
            root = (PDict) actualPList.getRootElement();
            supportCities = root.getConfigMap();

        } catch (IllegalStateException e) {
            // A failed parse is only logged; any map not yet filled stays empty, so the loops
            // below insert nothing for it and onCreate still finishes with empty tables.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The counters run across the whole file rather than restarting per parent, so every row
        // gets a unique id. For example, if the first province has two cities with 3 and 4
        // districts, those districts get ids 1–3 and 4–7, and the second province's first city
        // gets id 3.
        int provinceid = 1, cityid = 1, zoneid = 1;

        // Entries are fetched by the string keys "0" to size-1 rather than by iterating the map,
        // so rows follow those numeric keys, which must run without gaps.
        for (int i = 0; i < provinceCities.keySet().size(); i++) {
            PDict provinceRoot = (PDict) provinceCities.get(String.valueOf(i));
            Map<String, PListObject> province = provinceRoot.getConfigMap();

            // Each numbered dict is expected to hold one key, the province name, so its first key
            // is taken as the name.
            String provinceName = province.keySet().iterator().next();
            // Names containing "市" get the remark "直辖市"; all others get an empty remark.
            sql = String.format("insert into T_Province(id,name,remark) values(%d,'%s','%s')", provinceid, provinceName, provinceName.contains("市") ? "直辖市" : "");
            db.execSQL(sql);

            PDict cityRoot = (PDict) province.get(provinceName);
            Map<String, PListObject> cities = cityRoot.getConfigMap();
            for (int j = 0; j < cities.keySet().size(); j++) {
                PDict city = (PDict) cities.get(String.valueOf(j));
                String cityName = city.getConfigMap().keySet().iterator().next();
                sql = String.format("insert into T_City(id,name,pid) values(%d,'%s',%d)", cityid, cityName, provinceid);
                db.execSQL(sql);

                // The district array sits under the city's own name, the single key read just
                // above.
                PArray districts = city.getConfigurationArray(cityName);
                for (int k = 0; k < districts.size(); k++) {
                    PString district = (PString) districts.get(k);
                    sql = String.format("insert into T_Zone(id,name,pid) values(%d,'%s',%d)", zoneid, district.getValue(), cityid);
                    db.execSQL(sql);
                    zoneid++;
                }
                cityid++;
            }
            provinceid++;
        }


        // 支持城市列表
        provinceid = 1;
        // supportcity has the same numbered root, but each province name maps straight to an array
        // of city strings with no district level. Province ids restart at 1 for T_Sup_Pro, while
        // supCityId counts across all provinces.
        int supCityId = 1;
        for (int i = 0; i < supportCities.keySet().size(); i++) {
            PDict provinceRoot = (PDict) supportCities.get(String.valueOf(i));
            Map<String, PListObject> province = provinceRoot.getConfigMap();
            String provinceName = province.keySet().iterator().next();

            sql = String.format("insert into T_Sup_Pro(id,name) values(%d,'%s')", provinceid, provinceName);
            db.execSQL(sql);

            PArray supCityArray = provinceRoot.getConfigurationArray(provinceName);
            for (int j = 0; j < supCityArray.size(); j++) {
                PString supCity = (PString) supCityArray.get(j);
                sql = String.format("insert into T_Sup_City(id,name,pid) values(%d,'%s',%d)", supCityId, supCity.getValue(), provinceid);
                db.execSQL(sql);
                supCityId++;
            }

            provinceid++;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns every province in id order as a map with "address" set to the name and "level" set
     * to "province"; the id and remark columns are queried but not copied.
     */
    public ArrayList<Map<String, Object>> getProvince() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            String table = "t_province";
            String[] cols = {"id", "name", "remark"};
            Cursor cursor = db.query(table, cols, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("address", cursor.getString(1));
                item.put("level", "province");
                list.add(item);
            }
            cursor.close();
        } catch (Exception ex) {
            // Any failure, such as a missing table, yields null rather than a list, so callers
            // must check for null as well as for empty.
            return null;
        }
        return list;
    }

    /**
     * Returns the level below the named province as maps with "address" and level "city". The
     * inner union lists the districts of its cities for a province remarked "直辖市", skipping the
     * city level, and lists the province's cities for any other province. Rows are ordered by the
     * id from whichever table they came from.
     */
    public ArrayList<Map<String, Object>> getCity(String province) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Map<String, Object>> list = new ArrayList<>();
        try {
            String sql = "select pname,id,name from(\n"
                    + "select p.name pname,z.id id,z.name name from t_province p\n"
                    + "inner join t_city c on p.id = c.pid and p.remark='直辖市'\n"
                    + "inner join t_zone z on c.id=z.pid\n"
                    + "union\n"
                    + "select p.name pname,c.id id,c.name name from t_province p\n"
                    + "inner join t_city c on p.id = c.pid and p.remark!='直辖市'\n"
                    + ") AA\n"
                    + "where pname=? order by id";
            // String.valueOf turns a null name into the text "null", so the query still runs and
            // matches no real province.
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province)});
            while (cursor.moveToNext()) {
                Map<String, Object> item = new HashMap<String, Object>();
                item.put("address", cursor.getString(2));
                item.put("level", "city");
                list.add(item);
            }
            cursor.close();
        } catch (Exception ex) {
            return null;
        }
        return list;
    }

    /**
     * Same rows and order as getProvince, but only the name strings.
     */
    public ArrayList<String> getProvinceSelector() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> list = new ArrayList<>();
        try {
            String table = "t_province";
            String[] cols = {"id", "name", "remark"};
            Cursor cursor = db.query(table, cols, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                list.add(cursor.getString(1));
            }
            cursor.close();
        } catch (Exception ex) {
            return null;
        }
        return list;
    }

    /**
     * Same query and rules as getCity, returning only the names from the third column.
     */
    public ArrayList<String> getCitySelector(String province) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<String> list = new ArrayList<>();
        try {
            String sql = "select pname,id,name from(\n"
                    + "select p.name pname,z.id id,z.name name from t_province p\n"
                    + "inner join t_city c on p.id = c.pid and p.remark='直辖市'\n"
                    + "inner join t_zone z on c.id=z.pid\n"
                    + "union\n"
                    + "select p.name pname,c.id id,c.name name from t_province p\n"
                    + "inner join t_city c on p.id = c.pid and p.remark!='直辖市'\n"
                    + ") AA\n"
                    + "where pname=? order by id";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province)});
            while (cursor.moveToNext()) {
                list.add(cursor.getString(2));
            }
            cursor.close();
        } catch (Exception ex) {
            return null;
        }
        return list;
    }

    /**
     * Lists supported-city provinces in id order, which is their order in the supportcity
     * resource, each as a map with the name under "text".
     */
    public ArrayList<Map<String, Object>> getSupProvince() {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            String table = "T_Sup_Pro";
            String[] cols = {"id", "name"};
            Cursor cursor = db.query(table, cols, null, null, null, null, "id");
            while (cursor.moveToNext()) {
                Map<String, Object> dict = new HashMap<String, Object>();
                dict.put("text", cursor.getString(1));
                list.add(dict);
            }
            cursor.close();
        } catch (Exception ex) {
            return null;
        }
        return list;
    }

    /**
     * Joins supported provinces to their cities by pid and keeps the named province, giving city
     * names under "text" in id order, which is their order in the resource array. An unknown name
     * gives an empty list.
     */
    public ArrayList<Map<String, Object>> getSupCity(final String province) {
        SQLiteDatabase db = getReadableDatabase();
        ArrayList<Map<String, Object>> cityList = new ArrayList<Map<String, Object>>();
        try {
            String sql = "select c.id,c.name from T_Sup_Pro p inner join T_Sup_City c on p.id=c.pid where p.name=? order by c.id";
            Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(province)});

            while (cursor.moveToNext()) {
                Map<String, Object> dict = new HashMap<String, Object>();
                dict.put("text", cursor.getString(1));
                cityList.add(dict);
            }

            cursor.close();
        } catch (Exception ex) {
            return null;
        }
        return cityList;
    }
}
