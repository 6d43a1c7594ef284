/*
 * Shows a map centred on a single location fix, asks the server for gas stations around that fix,
 * and draws a marker for each one. Tapping a station marker fills an info panel, and the panel's
 * buttons open payment or driving navigation for that station. onCreate sets up the map and starts
 * a one-shot location request. onLocationChanged places the position marker, sends the station
 * request and moves the camera. The reply reaches updateUI, which replaces httpList and reuses or
 * adds markers. Each marker's object tag holds its index in httpList, which links later marker
 * taps back to station data.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.fenvato.utils.L;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GasStation;
import com.fenvato.vo.JsonMsg;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_add_oil)
public class AddOilActivity
        extends BaseActivity
        implements
        AMapLocationListener,
        AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        INaviInfoCallback {
    /**
     * Request code given to CommonStringCallback and compared with message.what in updateUI to
     * recognise the station reply.
     */
    protected static final int MSG_GET_GAS_POS = 9;// 搜索加油
    //========定位相关
    //声明AMapLocationClient类对象
    private AMapLocationClient mlocationClient;
    //定义一个UiSettings对象
    private UiSettings mUiSettings;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    private AMap aMap;//地图控制器
    /**
     * Last station marker tapped; its position is the navigation destination in onDaoHangClick.
     */
    private Marker currentMarker;// 当前点击的点
    /**
     * Created on the first successful fix and moved on later fixes, so it is reused rather than
     * duplicated; its position is the navigation origin.
     */
    private Marker locationMarker;// 当前位置
    /**
     * Pool of station markers kept across searches; entry i is tied to httpList element i through
     * its object tag.
     */
    private List<Marker> stationMarkers;
    /**
     * Station list from the latest reply; marker object tags are indexes into it.
     */
    private List<GasStation> httpList;
    /**
     * Station shown in the panel; replaced by an empty GasStation whenever the panel is hidden, so
     * the pay button then sends that empty station's fields.
     */
    private GasStation currentGasStation;
    /**
     * Set when a search starts and cleared in onLocationChanged, so onSearchClick ignores taps
     * while a fix is pending.
     */
    private boolean bLoading;
    //============注解的UI控件
    @ViewInject(R.id.map)
    private MapView mapView;
    @ViewInject(R.id.layout_info)
    private LinearLayout layout_info;
    @ViewInject(R.id.txt_oilname)
    private TextView txt_oilname;
    @ViewInject(R.id.txt_couponrate)
    private TextView txt_couponrate;
    @ViewInject(R.id.txt_oil1)
    private TextView txt_oil1;
    @ViewInject(R.id.txt_address)
    private TextView txt_address;
    /**
     * Shared options carrying the station icon; each new pool marker is added from it and then
     * given its own title and position.
     */
    private MarkerOptions oilOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collections are created before the location request starts, because the callbacks read
        // them.
        stationMarkers = new ArrayList<>();
        httpList = new ArrayList<>();
        currentGasStation = new GasStation();
        bLoading = false;
        layout_info.setVisibility(View.GONE);
        // Map and location setup; any exception here closes the activity, since later callbacks
        // depend on aMap and the client.
        try {
            //获取地图控件引用
            mapView.onCreate(savedInstanceState);
            //初始化地图控制器对象
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            aMap.setOnMapClickListener(this);
            mUiSettings = aMap.getUiSettings();
            // 设置指南针是否显示
            mUiSettings.setCompassEnabled(false);
            // 设置缩放按钮是否显示
            mUiSettings.setZoomControlsEnabled(false);
            // 设置logo的位置
            mUiSettings.setLogoPosition(AMapOptions.LOGO_POSITION_BOTTOM_CENTER);
            // 设置定位按钮是否显示
            mUiSettings.setMyLocationButtonEnabled(false);

            // One-shot, high-accuracy request that waits for a fresh fix, so each startLocation
            // call produces one onLocationChanged callback.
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
            //启动定位
            mlocationClient.startLocation();
        } catch (Exception ex) {
            ex.printStackTrace();
            finish();
        }
        oilOptions = new MarkerOptions();
        oilOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_oil));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where onCreate threw before the location client was
        // created.
        mapView.onDestroy();
        if(null != mlocationClient){
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        L.d("onLocationChanged");
        // Closes the dialog that onSearchClick opened; this also runs for the first fix, which
        // opens no dialog.
        loadingDialog.dismiss();
        if (aMapLocation != null) {
            // An error code of 0 means the fix succeeded; other codes are only logged.
            if (aMapLocation.getErrorCode() == 0) {
                //可在其中解析amapLocation获取相应内容。
                LatLng curPostion = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                L.d("onLocationChanged get data");
                if (locationMarker == null) {
                    locationMarker = aMap.addMarker(new MarkerOptions().title("当前位置").position(curPostion).icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_location)));
                } else {
                    locationMarker.setPosition(curPostion);
                }

                // Asks for stations around the fix; the reply reaches updateUI tagged with
                // MSG_GET_GAS_POS.
                HttpUtils.getIntance().GetGasStation(loginUser.Token, curPostion.latitude,curPostion.longitude, new CommonStringCallback(handler, MSG_GET_GAS_POS));
                // Centres the camera on the fix at zoom level 10.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(curPostion, 10));
            } else {
                //定位失败时，可通过ErrCode（错误码）信息来确定失败的原因，errInfo是错误信息。
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
        // Cleared after success, failure and a null location alike, so a new search can always
        // start.
        bLoading = false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        L.d("onMarkerClick");
        // The position marker has the title "当前位置" and no object tag, so it is filtered out before
        // the cast below; returning true consumes the tap without opening the panel.
        if (marker.getTitle().equals("当前位置")) {
            return true;
        }
        currentMarker = marker;
        // The tag is the list index set in updateUI.
        int index = (int) marker.getObject();
        // When the index lies beyond the list, the panel is hidden and false is returned, which
        // leaves the tap unconsumed.
        if (index > httpList.size()) {
            currentGasStation = new GasStation();
            layout_info.setVisibility(View.GONE);
            return false;
        }
        currentGasStation = httpList.get(index);
        txt_oilname.setText(currentGasStation.Name);
        // The return rate is formatted by StringUtils.formatQuantity, and a percent sign is added.
        txt_couponrate.setText("优惠劵返还比例："+ StringUtils.formatQuantity(currentGasStation.ReturnRate)+"%");
        txt_oil1.setText(currentGasStation.getOilListString());
        txt_address.setText(currentGasStation.Address);
        layout_info.setVisibility(View.VISIBLE);
        // Returning true marks the tap as handled.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        L.d("onMapClick");
        currentGasStation = new GasStation();
        // INVISIBLE hides the panel but keeps its layout space, whereas onCreate uses GONE.
        layout_info.setVisibility(View.INVISIBLE);
    }

    /**
     * Starts a new fix only if the client exists and no fix is pending; the resulting
     * onLocationChanged sends the station request.
     */
    public void onSearchClick(View v) {
        if (mlocationClient != null && !bLoading) {
            loadingDialog.show("搜索中...");
            bLoading = true;
            currentGasStation = new GasStation();
            layout_info.setVisibility(View.INVISIBLE);
            mlocationClient.startLocation();
        }
    }

    /**
     * The navigation callbacks do nothing; the activity only serves as the callback argument to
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

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.group_zhifu)
    private void onZhiFuClick(View v) {
        Intent intent = new Intent(this, ZhiFuActivity.class);
        // The station id and gun number travel as extras; checkLogin receives the intent.
        intent.putExtra("gasid", currentGasStation.ID);
        intent.putExtra("gunnumber", currentGasStation.gun_number);
        loginUser.checkLogin(this, intent);
    }

    @Event(R.id.group_daohang)
    private void onDaoHangClick(View v) {
        // Needs an earlier successful fix for locationMarker and a marker tap for currentMarker;
        // the route runs from the position marker to the tapped station marker.
        AmapNaviParams params = new AmapNaviParams(new Poi("当前位置", locationMarker.getPosition(), ""), null, new Poi("加油站", currentMarker.getPosition(), ""), AmapNaviType.DRIVER, AmapPageType.NAVI);
        params.setUseInnerVoice(true);
        AmapNaviPage.getInstance().showRouteActivity(getApplicationContext(), params, this);
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // The panel is hidden on every reply, because marker indexes may now point at different
        // stations.
        layout_info.setVisibility(View.INVISIBLE);
        if (message.what==MSG_GET_GAS_POS) {
            httpList = GasStation.getGasStationList(message.jsonData);
            // Reuses existing markers. Example: with 5 pooled markers and 3 stations, markers 0 to
            // 2 are updated and 3 to 4 are hidden, and the next loop does not run.
            for (int i = 0; i < stationMarkers.size(); i++) {
                if (i < httpList.size()) {
                    stationMarkers.get(i).setTitle(httpList.get(i).Name);
                    stationMarkers.get(i).setSnippet(httpList.get(i).getOilListString());
                    // This tag is the index that onMarkerClick reads back.
                    stationMarkers.get(i).setObject(i);
                    stationMarkers.get(i).setPosition(new LatLng(httpList.get(i).latitude, httpList.get(i).longitude));
                    stationMarkers.get(i).showInfoWindow();
                    stationMarkers.get(i).setVisible(true);
                } else {
                    stationMarkers.get(i).setVisible(false);
                }
            }
            // Grows the pool for stations beyond its size. Example: with 3 pooled markers and 5
            // stations, markers 3 and 4 are added. Because i equals the pool size, each new marker
            // lands at index i.
            for (int i = stationMarkers.size(); i < httpList.size(); i++) {
                stationMarkers.add(aMap.addMarker(oilOptions));
                stationMarkers.get(i).setTitle(httpList.get(i).Name);
                stationMarkers.get(i).setSnippet(httpList.get(i).getOilListString());
                stationMarkers.get(i).setObject(i);
                stationMarkers.get(i).setPosition(new LatLng(httpList.get(i).latitude, httpList.get(i).longitude));
                L.i("***********httpList**********************************************************:"+httpList.get(i).longitude+"***"+httpList.get(i).latitude);
                stationMarkers.get(i).showInfoWindow();
                stationMarkers.get(i).setVisible(true);
            }
        }
    }
}
