/*
 * Lists gas stations near the device in a pull-to-refresh RecyclerView. Each resume or pull starts
 * a one-shot location fix. onLocationChanged stores the coordinates on loginUser and requests
 * stations. The reply reaches updateUI tagged with MSG_OIL_LIST_REFRESH; it refills oilList and
 * switches the refresh content between the list and an empty-state text. A failed fix ends the
 * refresh as failed. Each row offers driving navigation from the stored coordinates, or payment
 * through checkLogin.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.amap.api.navi.AmapPageType;
import com.amap.api.navi.INaviInfoCallback;
import com.amap.api.navi.model.AMapNaviLocation;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GasStation;
import com.fenvato.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_oil_list)
public class AddOilListActivity
        extends BaseActivity
        implements OnRefreshLoadMoreListener, INaviInfoCallback, AMapLocationListener {
    /**
     * Request code given to CommonStringCallback and matched against message.what in updateUI.
     */
    protected static final int MSG_OIL_LIST_REFRESH = 1;
    @ViewInject(R.id.lv_oil)
    private RecyclerView lv_oil;
    @ViewInject(R.id.srl_oil)
    private SmartRefreshLayout srl_oil;
    /**
     * Placeholder text shown in place of the list when the reply holds no stations.
     */
    private TextView tips_listEmpty;
    private GasStationAdapter oilAdapter;
    /**
     * Backing list read by the adapter; it is cleared and refilled in place, so the adapter keeps
     * using the same object.
     */
    private List<GasStation> oilList;
    /**
     * Parsed reply, copied into oilList.
     */
    private List<GasStation> httpList;
    //==================定位相关
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        srl_oil.setOnRefreshLoadMoreListener(this);
        // Load-more is disabled and onLoadMore is empty, so every reply replaces the whole list.
        srl_oil.setEnableLoadMore(false);
        oilList = new ArrayList<>();
        lv_oil.setLayoutManager(new LinearLayoutManager(this));
        oilAdapter = new GasStationAdapter();
        lv_oil.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        lv_oil.setAdapter(oilAdapter);
        tips_listEmpty = new TextView(this);
        tips_listEmpty.setWidth(lv_oil.getWidth());
        tips_listEmpty.setHeight(lv_oil.getHeight());
        tips_listEmpty.setX(lv_oil.getX());
        tips_listEmpty.setY(lv_oil.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您附近没有加油站！");
        // The client is configured here but started only in onResume and onRefresh.
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        //设置定位监听
        mlocationClient.setLocationListener(this);
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置为单次定位
        mLocationOption.setOnceLocation(true);
        //单次定位时等待获取最新数据
        mLocationOption.setOnceLocationLatest(true);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
    }

    @Override
    public void onResume() {
        super.onResume();
        // One fix per resume, so coming back from payment or the map screen reloads the list.
        mlocationClient.startLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the location client when the activity is destroyed.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.iv_map)
    private void onMapViewClick(View v) {
        // The map screen opens through checkLogin.
        loginUser.checkLogin(this, new Intent(this, AddOilActivity.class));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        if (message.what == MSG_OIL_LIST_REFRESH) {
            httpList = GasStation.getGasStationList(message.jsonData);
            // Clears and refills the list in place so the adapter sees the new items after
            // notifyDataSetChanged.
            oilList.clear();
            oilList.addAll(httpList);
            // Ends the pull-to-refresh animation as successful.
            srl_oil.finishRefresh();
            oilAdapter.notifyDataSetChanged();
            // Switches the refresh content: the empty-state text for zero stations, otherwise the
            // list.
            if (oilList.size() == 0) {
                srl_oil.setRefreshContent(tips_listEmpty);
            } else {
                srl_oil.setRefreshContent(lv_oil);
            }
        }
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {

    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // A pull starts a new fix; the indicator stays until updateUI calls finishRefresh, or a
        // failed fix calls finishRefresh(false).
        mlocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        LogUtil.d("onLocationChanged");
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                loginUser.UserLatitude = aMapLocation.getLatitude();
                loginUser.UserLongitude = aMapLocation.getLongitude();
                HttpUtils.getIntance().GetGasStation(loginUser.Token,loginUser.UserLatitude, loginUser.UserLongitude, new CommonStringCallback(handler, MSG_OIL_LIST_REFRESH));
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                LogUtil.e(errText);
                // A failed fix still ends the refresh, marked as failed.
                srl_oil.finishRefresh(false);
            }
        } else {
            // A null location is also treated as a failed refresh.
            srl_oil.finishRefresh(false);
        }
    }

    /**
     * The navigation callbacks do nothing; the activity is only passed as the callback to
     * showRouteActivity.
     */
    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onGetNavigationText(String s) {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onArriveDestination(boolean b) {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onCalculateRouteSuccess(int[] ints) {

    }

    @Override
    public void onCalculateRouteFailure(int i) {

    }

    @Override
    public void onStopSpeaking() {

    }

    @Override
    public void onReCalculateRoute(int i) {

    }

    @Override
    public void onExitPage(int i) {

    }

    @Override
    public void onStrategyChanged(int i) {

    }

    /**
     * No custom view is supplied for the navigation page.
     */
    @Override
    public View getCustomNaviView() {
        return null;
    }

    @Override
    public View getCustomNaviBottomView() {
        return null;
    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onMapTypeChanged(int i) {

    }

    /**
     * Adapter that reads the outer oilList directly, so its count and rows follow that list.
     */
    private class GasStationAdapter
            extends RecyclerView.Adapter<GasStationAdapter.DefineViewHolder> {

        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_oil, parent, false);
            return new DefineViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            // Declared final so the click listeners below can capture this row's station.
            final GasStation item = oilList.get(position);
            holder.tv_name.setText(item.Name);
            holder.tv_oil.setText(item.getOilListString());
            // The distance is formatted by StringUtils.formatDistance.
            holder.tv_distance.setText(StringUtils.formatDistance(item.Distance));
            holder.tv_address.setText(item.Address);
            holder.btn_daohang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The origin is the last fix stored on loginUser, and the destination is this
                    // station's coordinates.
                    AmapNaviParams params = new AmapNaviParams(new Poi("当前位置", new LatLng(loginUser.UserLatitude, loginUser.UserLongitude), ""), null,
                            new Poi("加油站", new LatLng(item.latitude, item.longitude), ""), AmapNaviType.DRIVER, AmapPageType.NAVI);
                    params.setUseInnerVoice(true);
                    AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, AddOilListActivity.this);
                }
            });
            // The payment intent carries the station id and gun number and goes through
            // checkLogin.
            holder.btn_zhifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddOilListActivity.this, ZhiFuActivity.class);
                    intent.putExtra("gasid", item.ID);
                    intent.putExtra("gunnumber", item.gun_number);
                    loginUser.checkLogin(AddOilListActivity.this, intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count matches oilList, which becomes empty when the reply has no stations.
            return oilList.size();
        }

        /**
         * Caches the row views once per inflated item; the two TextViews named btn_ act as
         * buttons.
         */
        class DefineViewHolder
                extends RecyclerView.ViewHolder {
            public TextView tv_name;
            public TextView tv_oil;
            public TextView tv_distance;
            public TextView tv_address;
            public TextView btn_daohang;
            public TextView btn_zhifu;

            public DefineViewHolder(View itemView) {
                super(itemView);
                tv_name = itemView.findViewById(R.id.txt_oilname);
                tv_oil = itemView.findViewById(R.id.tv_oil);
                tv_distance = itemView.findViewById(R.id.tv_distance);
                tv_address = itemView.findViewById(R.id.tv_address);
                btn_daohang = itemView.findViewById(R.id.btn_daohang);
                btn_zhifu = itemView.findViewById(R.id.btn_zhifu);
            }
        }
    }
}
