/*
 * Checks how WaybillItem reads the backend's waybill JSON. It covers the route texts built from
 * the address parts, the status texts, the wrapped form where the record sits under waybill_info
 * as a string, and the two list parsers. One factory builds a full record, so each test varies
 * only id, status and origin. parseList must keep every entry of a reply's list, while
 * parseTiXianList keeps only the settled one.
 */
package com.fenvato.vo;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoParsingTest {

    /**
     * Every field of a waybill record is filled. withdrawable_amount is 950 only for status 4, so
     * a list that mixes statuses shows which entries the withdrawable filter keeps. create_time is
     * fixed, so the record is the same on every run.
     */
    static JSONObject waybill(int id, int status, String fromProvince, String fromCity) throws Exception {
        return new JSONObject()
                .put("id", id).put("status", status).put("create_time", 1700000000L)
                .put("owner_name", "张三").put("owner_mobile", "13800000001")
                .put("owner_idcard_number", "").put("owner_user_address", "")
                .put("carrier_id", 2).put("carrier_name", "李四").put("carrier_mobile", "13800000002")
                .put("carrier_idcard_number", "").put("carrier_user_address", "")
                .put("driver_id", 3).put("driver_name", "王五").put("driver_mobile", "13800000003")
                .put("loader", "赵六").put("loader_mobile", "13800000004")
                .put("consignee", "钱七").put("consignee_mobile", "13800000005")
                .put("car_plate_number", "冀A12345").put("quote_way", 1).put("quote_price", 500)
                .put("expected_freight", 1000).put("final_freight", 0).put("sim_freight", 950)
                .put("from_province", fromProvince).put("from_city", fromCity).put("from_district", "东城区")
                .put("from_other", "一号院").put("to_province", "河北省").put("to_city", "石家庄市")
                .put("to_district", "").put("to_other", "物流园")
                .put("goods_name", "钢材").put("goods_weight", 20).put("goods_volume", 0)
                .put("load_time", 0).put("unload_time", 0).put("pay_time", 0).put("goods_id", 9)
                .put("goods_desc", "").put("withdrawable_amount", status == 4 ? 950 : 0).put("company", 1);
    }

    @Test
    public void waybillRouteAndStatusTexts() throws Exception {
        WaybillItem item = new WaybillItem();
        // For the origin, the expected FromWhere is province + district + other (北京市 + 东城区 + 一号院)
        // with the city left out. The destination, whose district is empty, gives province + city
        // + other.
        item.parseItem(waybill(7, 1, "北京市", "北京市"));
        // A municipality is not written twice; a province keeps its city.
        assertEquals("北京市东城区一号院", item.FromWhere);
        assertEquals("河北省石家庄市物流园", item.ToWhere);
        // With this data getFrom gives the origin's district and getTo the destination's city,
        // since the destination district is blank.
        assertEquals("东城区", item.getFrom());
        assertEquals("石家庄市", item.getTo());
        // Status 1 must read 配送中, with 确认卸货 as the action offered next.
        assertEquals("配送中", item.getStatusString());
        assertEquals("确认卸货", item.getStatusConfirm());
        assertEquals(1, item.company);
    }

    @Test
    public void wrappedWaybillAndWithdrawableList() throws Exception {
        WaybillItem item = new WaybillItem();
        // The record is nested under waybill_info as a JSON string, not an object. parseItem must
        // unwrap it, so id 8 and status 4 come through.
        item.parseItem(new JSONObject().put("waybill_info", waybill(8, 4, "河北省", "唐山市").toString()));
        assertEquals(8, item.ID);
        assertEquals("已完成", item.getStatusString());

        JSONObject reply = new JSONObject().put("list", new org.json.JSONArray()
                .put(waybill(1, 4, "河北省", "唐山市")).put(waybill(2, 2, "河北省", "唐山市")));
        // Of the two entries, only id 1 (status 4, withdrawable 950) may be in the withdrawable
        // list; id 2 has 0.
        assertEquals(2, WaybillItem.parseList(reply).size());
        List<WaybillItem> withdrawable = WaybillItem.parseTiXianList(reply);
        assertEquals(1, withdrawable.size());
        assertEquals(1, withdrawable.get(0).ID);
    }
}
