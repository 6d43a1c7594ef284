/*
 * Holds a user's full profile as sent by the server. Gson fills it from JSON whose keys match the
 * field names, and it is Serializable so it can be passed between components. parseUserInfo reads
 * the user_info member of a response object, and the getters turn the role, driver and
 * certification codes and the bank account number into display text.
 */
package com.fenvato.vo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
    public int id = -1;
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
    public int is_legal = 0;
    public int status = 0;
    public int certification_status = 0;
    public String certification_info = "";
    public String certification_time = "";
    public int role = -1;
    public double score = 0;
    public double oil_fee = 0;
    public double yufuguolufei = 0;
    public double account_banlance = 0;
    public int total_distance = 0;
    public int transaction_count = 0;
    public int total_weight = 0;
    public double haopinglv = 0;
    public String company = "";
    public int company_nature = 0;
    public String company_phone = "";
    public String company_address = "";
    public String unified_credit_code = "";
    public String pic_business_license = "";
    public String pic_commission = "";
    public int is_driver = 0;

    /**
     * Turns the JSONObject back into text and lets Gson map it onto UserInfoResultData. It returns
     * null if the object has no user_info key, and any token is dropped.
     */
    public static UserInfo parseUserInfo(JSONObject result){
        String json = result.toString();
        Gson gson = new Gson();
        UserInfoResultData userInfoResultData = gson.fromJson(json,new TypeToken<UserInfoResultData>(){}.getType());
        return userInfoResultData.user_info;
    }

    /**
     * Unlike User.getUserRoleString, company and individual roles get distinct labels; the default
     * role of -1 falls to the unknown label.
     */
    public String getUserRole() {
        switch (role) {
            case User.ROLE_COM_CONSIGNOR:
                return "企业货主";
            case User.ROLE_COM_HOULIER:
                return "企业承运人";
            case User.ROLE_IDV_CONSIGNOR:
                return "个体货主";
            case User.ROLE_IDV_HOULIER:
                return "个体承运人";
            case User.ROLE_DRIVER:
                return "司机";
            default:
                return "未知";
        }
    }

    public String getIsDriver(){
        if (is_driver == 1)
            return "是";
        else
            return "否";
    }
    public String getIsCertification() {
        if (certification_status == 1)
            return "是";
        else
            return "否";
    }

    /**
     * Keeps the last four characters, so "12345678" gives "5678"; a number of four characters or
     * fewer gives an empty string.
     */
    public String getLast4BankAccountNumber(){
        if (bank_account_number.length() > 4){
            return bank_account_number.substring(bank_account_number.length() - 4);
        }else {
            return "";
        }
    }
    /**
     * Shape of the response object that parseUserInfo reads, with field names matching its JSON
     * keys.
     */
    public class UserInfoResultData {
        public String token;
        public UserInfo user_info;
    }
}
