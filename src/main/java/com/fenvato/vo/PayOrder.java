package com.fenvato.vo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An oil payment order as the server created it. Amounts are in yuan.
 */
public class PayOrder {
    public int ID = -1;
    public double PayMoney = 0;     // 实付金额
    public double CouponUse = 0;    // 优惠劵抵扣

    /**
     * Reads a create-order reply. Returns false, leaving the order cleared, when a key is missing.
     */
    public boolean parsePayOrder(JSONObject jsonData) {
        // Any missing key resets all three fields through clear(), so a half-read order never
        // remains.
        try {
            ID = jsonData.getInt("order_id");
            PayMoney = jsonData.getDouble("pay_money");
            CouponUse = jsonData.getDouble("coupon_use");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            clear();
            return false;
        }
    }

    /**
     * An ID of -1 marks "no order".
     */
    public void clear() {
        ID = -1;
        PayMoney = 0;
        CouponUse = 0;
    }
}
