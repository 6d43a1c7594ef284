/*
 * Shows the user's vehicles in a paged list with pull-to-refresh and load-more. onResume and a
 * pull request page 0, load-more requests pageIndex + 1, and every reply reaches updateUI through
 * the handler, where a refresh replaces vehicleList and a load-more appends to it. After each
 * reply the refresh layout shows either the list or a text tip when vehicleList is empty. The
 * inner adapter reads vehicleList directly, so it has to be notified after every change.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_vehicle_manager)
public class VehicleManagerActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    protected static final int MSG_VEHICLE_LIST_REFRESH = 1;
    protected static final int MSG_VEHICLE_LIST_LOAD_MORE = 2;
    /**
     * Items asked for per request; pages are numbered from 0.
     */
    protected static final int PAGE_SIZE = 10;
    /**
     * vehicleList backs the adapter; httpList holds the items parsed from the latest reply.
     */
    private List<VehicleItem> vehicleList, httpList;
    /**
     * Index of the last page merged into vehicleList; each refresh reply resets it to 0.
     */
    private int pageIndex;
    /**
     * Built in code and swapped in for the list by updateUI when there are no vehicles.
     */
    private TextView tips_listEmpty;

    @ViewInject(R.id.srl_vehicle)
    private SmartRefreshLayout srl_vehicle;

    @ViewInject(R.id.lv_vehicle)
    private RecyclerView lv_vehicle;

    private VehicleAdapter vehicleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srl_vehicle.setOnRefreshLoadMoreListener(this);
        vehicleList = new ArrayList<>();
        lv_vehicle.setLayoutManager(new LinearLayoutManager(this));
        vehicleAdapter = new VehicleAdapter();
        lv_vehicle.addItemDecoration(new SpacesItemDecoration(10));
        lv_vehicle.setAdapter(vehicleAdapter);
        tips_listEmpty = new TextView(this);
        // Takes the list's size and position as they stand during onCreate.
        tips_listEmpty.setWidth(lv_vehicle.getWidth());
        tips_listEmpty.setHeight(lv_vehicle.getHeight());
        tips_listEmpty.setX(lv_vehicle.getX());
        tips_listEmpty.setY(lv_vehicle.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有车辆，请添加！");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 whenever the screen comes back into view, for example on return from
        // AddVehicleActivity, so the list reflects the latest vehicles.
        HttpUtils.getIntance().getFullVehicleList(0, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Example: after a refresh pageIndex is 0, so page 1 is requested. A reply with items
        // moves pageIndex to 1 and the next request asks for page 2; an empty reply keeps it, so
        // the same page is requested again next time.
        HttpUtils.getIntance().getFullVehicleList(pageIndex + 1, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_VEHICLE_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        HttpUtils.getIntance().getFullVehicleList(0, PAGE_SIZE, loginUser.Token,
                new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Event(R.id.btn_add)
    private void onAddVehicleClick(View view) {
        // Only users with CertificationStatus 1 may add a vehicle; for them the intent for
        // AddVehicleActivity is handed to loginUser.checkLogin.
        if (loginUser.CertificationStatus != 1) {
            Toast.makeText(VehicleManagerActivity.this, "无法添加车辆，请您先实名认证", Toast.LENGTH_SHORT).show();
            return;
        }
        loginUser.checkLogin(VehicleManagerActivity.this, new Intent(VehicleManagerActivity.this, AddVehicleActivity.class));
    }

    @Event(R.id.ibtn_back)
    private void onBackClick(View view) {
        this.finish();
    }

    @Override
    protected void updateUI(final JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_VEHICLE_LIST_REFRESH:
                httpList = VehicleItem.parseList(message.jsonData);
                // A refresh replaces the list rather than merging, and pageIndex goes back to 0
                // with it, once the reply has come.
                vehicleList.clear();
                vehicleList.addAll(httpList);
                pageIndex = 0;
                srl_vehicle.finishRefresh();
                vehicleAdapter.notifyDataSetChanged();
                // Swaps the refresh layout's content between the empty tip and the list after each
                // reply.
                if (vehicleList.size() == 0)
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                else
                    srl_vehicle.setRefreshContent(lv_vehicle);
                break;
            case MSG_VEHICLE_LIST_LOAD_MORE:
                httpList = VehicleItem.parseList(message.jsonData);
                vehicleList.addAll(httpList);
                // An empty page leaves pageIndex where it is.
                if (httpList.size() > 0) pageIndex++;
                srl_vehicle.finishLoadMore();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0)
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                else
                    srl_vehicle.setRefreshContent(lv_vehicle);
                break;
        }
    }

    private class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.DefineViewHolder> {

        @Override
        public VehicleAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_vehicle, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VehicleAdapter.DefineViewHolder holder, int position) {
            VehicleItem item = vehicleList.get(position);
            // INVISIBLE hides the badge but keeps its space, so rows line up whether or not the
            // vehicle is certified.
            holder.iv_authen.setVisibility(item.CertificationStatus == 1 ? View.VISIBLE : View.INVISIBLE);
            holder.tv_plate_number.setText(item.PlateNumber);
            // Example: a CarLength of 9.6 gives "车型：<type text>/9.6米".
            holder.tv_car_info.setText("车型：" + item.getCarTypeStr(item.CarType) + "/"
                    + item.CarLength + "米");
            holder.tv_max_capacity.setText("最大载重" + item.MaxCapacity + "千克");
        }

        @Override
        public int getItemCount() {
            // The row count follows vehicleList, which updateUI changes before it calls
            // notifyDataSetChanged.
            return vehicleList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_header;
            public ImageView iv_authen;
            public TextView tv_car_info;
            public TextView tv_plate_number;
            public TextView tv_max_capacity;

            public DefineViewHolder(View itemView) {
                super(itemView);
                iv_header = itemView.findViewById(R.id.iv_header);
                iv_authen = itemView.findViewById(R.id.iv_authen);
                tv_car_info = itemView.findViewById(R.id.tv_car_info);
                tv_plate_number = itemView.findViewById(R.id.tv_plate_number);
                tv_max_capacity = itemView.findViewById(R.id.tv_max_capacity);
            }
        }
    }
}
