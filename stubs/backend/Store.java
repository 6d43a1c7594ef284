/*
 * Stand-in for the app's backend server (not available): the in-memory state that BackendServer
 * keeps. Field names are the keys of the server's JSON replies, so a record goes out as it is;
 * transient fields stay on the server.
 */
package backend;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The records the backend keeps, by id. Read them only while the server is idle (or synchronize
 * on this object): the server's thread changes them under that lock.
 */
public class Store {
    public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    /** Session token to user id. */
    public final Map<String, Integer> sessions = new HashMap<String, Integer>();
    /** The last SMS code sent to each mobile. */
    public final Map<String, SmsCode> smsCodes = new HashMap<String, SmsCode>();
    /** Uploaded files by their server name. */
    public final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    public final Map<Integer, Goods> goods = new LinkedHashMap<Integer, Goods>();
    public final Map<Integer, Waybill> waybills = new LinkedHashMap<Integer, Waybill>();
    public final Map<Integer, Vehicle> vehicles = new LinkedHashMap<Integer, Vehicle>();
    public final Map<Integer, Driver> drivers = new LinkedHashMap<Integer, Driver>();
    public final List<Position> positions = new ArrayList<Position>();
    public final Map<Integer, Evaluation> evaluations = new LinkedHashMap<Integer, Evaluation>();
    public final Map<Integer, Complaint> complaints = new LinkedHashMap<Integer, Complaint>();
    public final Map<Integer, Withdrawal> withdrawals = new LinkedHashMap<Integer, Withdrawal>();
    public final Map<Integer, GasStation> gasStations = new LinkedHashMap<Integer, GasStation>();
    public final Map<Integer, OilOrder> oilOrders = new LinkedHashMap<Integer, OilOrder>();
    /** E-sign accounts, documents and flows by their ids. */
    public final Map<String, EsignAccount> esignAccounts = new LinkedHashMap<String, EsignAccount>();
    public final Map<String, EsignDoc> esignDocs = new LinkedHashMap<String, EsignDoc>();
    public final Map<String, EsignFlow> esignFlows = new LinkedHashMap<String, EsignFlow>();

    private int lastId;

    /** Ids are unique over all kinds of record. */
    int nextId() {
        return ++lastId;
    }

    /** The account (not cancelled) of the mobile, or null. */
    public User userByMobile(String mobile) {
        for (User user : users.values()) {
            if (!user.cancelled && user.mobile.equals(mobile)) {
                return user;
            }
        }
        return null;
    }

    public static class User {
        public int id;
        public String username = "";
        public String mobile = "";
        public String idcard_number = "";
        public String pic_idcard_positive = "";
        public String pic_idcard_negative = "";
        public String pic_idcard_handheld = "";
        public String region = "";
        public String company_bank = "";
        public String bank_account_number = "";
        public String user_address = "";
        public String emergency_contact = "";
        public String emergency_mobile = "";
        public String create_time = "";
        public int is_legal;
        public int status;
        /** -1 never submitted, 0 in review, 1 approved. */
        public int certification_status = -1;
        public String certification_info = "";
        public String certification_time = "";
        /** 1 company shipper, 2 company carrier, 3 individual shipper, 4 individual carrier, 5 driver. */
        public int role;
        /** Average score of the evaluations received. */
        public double score;
        public double oil_fee;
        public double yufuguolufei;
        public double account_banlance;
        public int total_distance;
        public int transaction_count;
        public int total_weight;
        /** Share (%) of the evaluations received with 4 stars or more. */
        public double haopinglv;
        public String company = "";
        public int company_nature;
        public String company_phone = "";
        public String company_address = "";
        public String unified_credit_code = "";
        public String pic_business_license = "";
        public String pic_commission = "";
        public int is_driver;
        public transient double coupon_amount;
        public transient String pay_password = "000000";
        public transient boolean cancelled;

        /** The person's name, else the company's. */
        public String name() {
            return username.length() > 0 ? username : company;
        }
    }

    public static class SmsCode {
        public String code;
        public long expires_at;
        public boolean used;
    }

    public static class StoredFile {
        public String name;
        public String original_name;
        public int owner_user_id;
        public long time;
        public transient byte[] bytes;
    }

    public static class Goods {
        public int id;
        /** 0 open, 2 every car taken. */
        public int status;
        public String goods_name = "";
        public String goods_type = "";
        public String bussiness_type = "";
        public double goods_weight;
        public double goods_volume;
        public double price;
        public double goods_loss_price;
        public double goods_loss_weight;
        public int need_car_num;
        public int remain_car_num;
        /** 1 a price per car, 0 a price per ton (or cubic metre without weight). */
        public int quote_way;
        public int pay_type;
        public int transport_mode;
        public int carrier_company;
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
        public long load_time;
        public long create_time;
        public int owner_user_id;
    }

    public static class Vehicle {
        public int id;
        public String plate_number = "";
        public String car_type = "";
        public double car_length;
        public double max_capacity;
        public String engine_number = "";
        public String frame_number = "";
        /** 0 in review, 1 approved. */
        public int certification_status;
        public int owner_user_id;
        public String owner = "";
        public String model = "";
        public String register_date = "";
        public String issue_date = "";
        public String licence_end_date = "";
        public String inspection_record = "";
        public String note = "";
        public String cross_weight = "";
        public String plate_color = "";
        public String trailer_plate = "";
        public String pic_xsz_main = "";
        public String pic_xsz_fan = "";
        public String pic_xsz_gua = "";
        public String pic_yyz = "";
        public String pic_rchy = "";
        public String pic_shengming = "";
    }

    public static class Driver {
        public int id;
        public String username = "";
        public String mobile = "";
        public String idcard_number = "";
        /** 0 in review, 1 approved. */
        public int certification_status;
        public String licence_class = "";
        public String licence_begin_date = "";
        public String licence_end_date = "";
        public String qualification_no = "";
        public String pic_licence_pos = "";
        public String pic_licence_neg = "";
        public String pic_idcard_neg = "";
        public String pic_qualification = "";
        /** The carrier the driver works for, and the driver's own account. */
        public int owner_user_id;
        public int user_id;
    }

    /**
     * A waybill with the goods, parties, vehicle and driver as they were when the car was taken.
     * It never holds a "track" key: the app cannot read one.
     */
    public static class Waybill {
        public int id;
        /** -2 cancelled, -1 unconfirmed, 0 confirmed, 1 loaded, 2 unloaded, 3 received, 4 settled. */
        public int status;
        public long create_time;
        public String owner_name = "";
        public String owner_mobile = "";
        public String owner_idcard_number = "";
        public String owner_user_address = "";
        public int carrier_id;
        public String carrier_name = "";
        public String carrier_mobile = "";
        public String carrier_idcard_number = "";
        public String carrier_user_address = "";
        public int driver_id;
        public String driver_name = "";
        public String driver_mobile = "";
        public String loader = "";
        public String loader_mobile = "";
        public String consignee = "";
        public String consignee_mobile = "";
        public String car_plate_number = "";
        public int quote_way;
        public double quote_price;
        public double expected_freight;
        public double final_freight;
        public double sim_freight;
        public String flow_id = "";
        public double withdrawable_amount;
        public String from_province = "";
        public String from_city = "";
        public String from_district = "";
        public String from_other = "";
        public String to_province = "";
        public String to_city = "";
        public String to_district = "";
        public String to_other = "";
        public String goods_name = "";
        public double goods_weight;
        public double goods_volume;
        public long g_load_time;
        public long load_time;
        public long unload_time;
        public long pay_time;
        public int goods_id;
        public String goods_desc = "";
        public int is_end;
        public int company;
        public int owner_user_id;
        public int vehicle_id;
        public double load_weight;
        public double load_volume;
        public String pic_load_bill = "";
        public String pic_load_site = "";
        public double unload_weight;
        public double unload_volume;
    }

    /** A position a user's device sent (epoch seconds). */
    public static class Position {
        public int id;
        public int user_id;
        public String mobile = "";
        public double latitude;
        public double longitude;
        public long create_time;
    }

    public static class Evaluation {
        public int id;
        public int waybill_id;
        public int evaluator_user_id;
        public int evaluated_user_id;
        public double score;
        public String content = "";
        public long time;
    }

    public static class Complaint {
        public int id;
        public int user_id;
        public int waybill_id;
        public String phone = "";
        public String be_complained = "";
        public String role = "";
        public String type = "";
        public String content = "";
        /** 待处理, 已处理 (answered), 已评价 (rated by the user). */
        public String complain_state = "待处理";
        public String result_deal = "";
        /** -1 not rated, else the user's 0, 1 or 2. */
        public int satisfaction = -1;
        public String create_time = "";
    }

    public static class Withdrawal {
        public int id;
        public int user_id;
        public double amount;
        public String bank_name = "";
        /** The waybills withdrawn from, comma separated; "" for a plain amount. */
        public String waybill_ids = "";
        public String status = "已提交";
    }

    public static class GasStation {
        public int id;
        public String name = "";
        public String address = "";
        public double latitude;
        public double longitude;
        /** Share (%) of an order's amount returned as coupon. */
        public double return_rate;
        public int gun_number;
        /** Oil name to price (yuan). */
        public Map<String, Double> oils = new LinkedHashMap<String, Double>();
    }

    public static class OilOrder {
        public int id;
        public int user_id;
        public int gas_id;
        public int gun_number;
        public int pay_type;
        public double total_money;
        public double coupon_use;
        public double pay_money;
        /** created, paid */
        public String status = "created";
    }

    public static class EsignAccount {
        public String account_id;
        public int user_id;
        public String mobile = "";
        public String name = "";
        public String idcard = "";
        public boolean silent_auth;
    }

    /** A contract: the template fields as the app submitted them. */
    public static class EsignDoc {
        public String doc_id;
        public int waybill_id;
        public Map<String, String> fields = new LinkedHashMap<String, String>();
    }

    /** Signing of a contract: platform seal, carrier signature, archive (epoch seconds, 0 not yet). */
    public static class EsignFlow {
        public String flow_id;
        public int waybill_id;
        public String doc_id;
        public int platform_company;
        public long platform_signed_at;
        public String user_account_id = "";
        public long user_signed_at;
        public long archived_at;
    }
}
