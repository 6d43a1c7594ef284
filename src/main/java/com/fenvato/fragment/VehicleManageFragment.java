/*
 * Lists the user's vehicles in a pull-to-refresh list paged ten at a time. Each row shows the
 * plate, the car type with its length, the maximum load and a certification badge. Requests carry
 * the token and one of two message codes, and updateUI reads message.what to either replace
 * vehicleList with page 0 or append the next page. pageIndex marks the last page merged, so
 * load-more always requests the one after it. An empty list swaps the RecyclerView for a centred
 * text view inside the refresh layout.
 */
package com.fenvato.fragment;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvato.R;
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
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_vehicle_manage)
public class VehicleManageFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Must stay different from each other, since updateUI tells refresh from load-more only by
     * message.what.
     */
    protected static final int MSG_VEHICLE_LIST_REFRESH = 1;
    protected static final int MSG_VEHICLE_LIST_LOAD_MORE = 2;
    protected static final int PAGE_SIZE = 10;
    @ViewInject(R.id.srl_vehicle)
    private SmartRefreshLayout srl_vehicle;
    @ViewInject(R.id.lv_vehicle)
    private RecyclerView lv_vehicle;
    private TextView tips_listEmpty;

    private VehicleAdapter vehicleAdapter;
    private List<VehicleItem> vehicleList;

    /**
     * Last page merged: 0 by default and after a refresh, one higher after each load-more that
     * returns vehicles.
     */
    private int pageIndex;

    private List<VehicleItem> httpList;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 every time the fragment resumes.
        HttpUtils.getIntance().getVehicleList(0, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl_vehicle.setOnRefreshLoadMoreListener(this);

        // Created before the adapter, which reads it directly in getItemCount and
        // onBindViewHolder.
        vehicleList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lv_vehicle.setLayoutManager(layoutManager); //添加LayoutManager
        vehicleAdapter = new VehicleAdapter();
        lv_vehicle.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        lv_vehicle.setAdapter(vehicleAdapter);

        //----------------listempty----------------
        tips_listEmpty = new TextView(getContext());
        // The empty-state view is created once here and reused by updateUI whenever the list is
        // empty.
        tips_listEmpty.setWidth(lv_vehicle.getWidth());
        tips_listEmpty.setHeight(lv_vehicle.getHeight());
        tips_listEmpty.setX(lv_vehicle.getX());
        tips_listEmpty.setY(lv_vehicle.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有车辆，请从后台添加！");
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // With pageIndex 0 this requests page 1; if that page has vehicles the next pull asks for
        // page 2, otherwise it asks for page 1 again.
        HttpUtils.getIntance().getVehicleList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        HttpUtils.getIntance().getVehicleList(0, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_VEHICLE_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_VEHICLE_LIST_REFRESH:
                // A refresh replaces the whole list and goes back to page 0 once its reply has
                // come; a load-more appends and advances pageIndex when the page has vehicles.
                httpList = VehicleItem.parseList(message.jsonData);
                vehicleList.clear();
                vehicleList.addAll(httpList);
                pageIndex = 0;
                srl_vehicle.finishRefresh();
                vehicleAdapter.notifyDataSetChanged();
                if (vehicleList.size() == 0)
                    srl_vehicle.setRefreshContent(tips_listEmpty);
                else
                    srl_vehicle.setRefreshContent(lv_vehicle);
                break;
            case MSG_VEHICLE_LIST_LOAD_MORE:
                httpList = VehicleItem.parseList(message.jsonData);
                // Appends without clearing, so rows from earlier pages stay in place and the list
                // grows by the page's size.
                vehicleList.addAll(httpList);
                if (httpList.size() > 0) pageIndex++;
                // Closes the pull-up indicator even when the page came back empty.
                srl_vehicle.finishLoadMore();
                vehicleAdapter.notifyDataSetChanged();
                // Shows the text view when nothing is listed and the RecyclerView otherwise, so a
                // later non-empty reply restores the list.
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
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(VehicleAdapter.DefineViewHolder holder, int position) {
            final VehicleItem item = vehicleList.get(position);
            // A status of 0 hides the badge but keeps its space; any other value shows it.
            holder.iv_authen.setVisibility(item.CertificationStatus == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.tv_plate_number.setText(item.PlateNumber);
            // getCarTypeStr turns CarType into its display label; the length and the capacity
            // below are joined with their metre and kilogram suffixes.
            holder.tv_car_info.setText("车型：" + item.getCarTypeStr(item.CarType) + "/" + item.CarLength + "米");
            holder.tv_max_capacity.setText("最大载重" + item.MaxCapacity + "千克");
        }


        @Override
        public int getItemCount() {
            // Backed by vehicleList, so updateUI must call notifyDataSetChanged after each change
            // to it.
            return vehicleList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_header, iv_authen;
            public TextView tv_car_info, tv_plate_number, tv_max_capacity;

            public DefineViewHolder(View itemView) {
                super(itemView);
                this.iv_header = itemView.findViewById(R.id.iv_header);
                this.iv_authen = itemView.findViewById(R.id.iv_authen);
                this.tv_car_info = itemView.findViewById(R.id.tv_car_info);
                this.tv_plate_number = itemView.findViewById(R.id.tv_plate_number);
                this.tv_max_capacity = itemView.findViewById(R.id.tv_max_capacity);
            }
        }
    }
}
