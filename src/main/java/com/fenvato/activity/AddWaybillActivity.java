/*
 * Assigns a goods item, identified by the goods_id extra, to one of the user's drivers and
 * vehicles. Both lists are fetched when the screen opens and shown in spinners by a text label,
 * and each label is mapped back to its ID. Committing checks the chosen labels against those maps,
 * sends the waybill request, and closes the screen once the request succeeds.
 */
package com.fenvato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_waybill)
public class AddWaybillActivity extends BaseActivity {
    /**
     * Message codes that updateUI uses to tell the three replies apart.
     */
    protected static final int MSG_GET_DRIVERS = 1;
    protected static final int MSG_GET_VEHICLES = 2;
    protected static final int MSG_ADD_WAYBILL = 3;

    /**
     * A page size this large makes the first page hold every driver and vehicle, so each list
     * arrives in a single request.
     */
    protected static final int PAGE_SIZE = 100000;


    @ViewInject(R.id.ns_vehicle)
    private NiceSpinner ns_vehicle;

    @ViewInject(R.id.ns_driver)
    private NiceSpinner ns_driver;

    /**
     * Label-to-ID maps filled from the list replies; if a label repeats, the last ID put for it
     * wins.
     */
    HashMap<String, Integer> driverMap;
    HashMap<String, Integer> vehicleMap;

    private int goodsId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        driverMap = new HashMap<>();
        vehicleMap = new HashMap<>();
        // Defaults to 0 when the extra is missing.
        goodsId = getIntent().getIntExtra("goods_id", 0);
        ns_driver.setDropDownView(ns_driver);
        ns_vehicle.setDropDownView(ns_vehicle);
        HttpUtils.getIntance().getDriverList(0, PAGE_SIZE,
                loginUser.Token, new CommonStringCallback(handler, MSG_GET_DRIVERS));
        HttpUtils.getIntance().getVehicleList(0,PAGE_SIZE,
                loginUser.Token, new CommonStringCallback(handler, MSG_GET_VEHICLES));

    }

    @Event(value = R.id.iv_back)
    private void onBackClick(View view)
    {
        finish();
    }

    @Event(value = R.id.btn_waybill_add)
    private void onWaybillAddClick(View view)
    {
        // The spinner text counts as a choice only if it is a label from the fetched list, so
        // placeholder text, or a click before the lists have arrived, is rejected.
        if(!driverMap.containsKey(ns_driver.getText())) {
            Toast.makeText(this, "请选择司机", Toast.LENGTH_SHORT).show();
            return;
        }
        if(!vehicleMap.containsKey(ns_vehicle.getText())) {
            Toast.makeText(this, "请选择车辆", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中...");
        HttpUtils.getIntance().addWaybill(loginUser.Token, goodsId,
                vehicleMap.get(ns_vehicle.getText()), driverMap.get(ns_driver.getText()),
                new CommonStringCallback(handler, MSG_ADD_WAYBILL));
    }

    @Override
    protected void updateUI(JsonMsg msg)
    {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_GET_DRIVERS:
                List<DriverItem> driverArray = DriverItem.parseList(msg.jsonData);
                ArrayList<String> driverList = new ArrayList<>();
                for(int ix=0; ix<driverArray.size(); ix++) {
                    // The driver label is UserName and Mobile joined by a slash, and that same
                    // string is the map key used at commit.
                    driverList.add(driverArray.get(ix).UserName+"/"+driverArray.get(ix).Mobile);
                    driverMap.put(driverArray.get(ix).UserName+"/"+driverArray.get(ix).Mobile, driverArray.get(ix).ID);
                }
                ns_driver.setDataList(driverList);

                break;
            case MSG_GET_VEHICLES:
                List<VehicleItem> vehicleArray = VehicleItem.parseList(msg.jsonData);
                ArrayList<String> vehicleList = new ArrayList<>();
                for(int ix=0; ix<vehicleArray.size(); ix++) {
                    // Vehicles are labelled and keyed by plate number alone.
                    vehicleList.add(vehicleArray.get(ix).PlateNumber);
                    vehicleMap.put(vehicleArray.get(ix).PlateNumber, vehicleArray.get(ix).ID);
                }
                ns_vehicle.setDataList(vehicleList);

                break;

            case MSG_ADD_WAYBILL:
                Toast.makeText(this, "摘单成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }
}
