/*
 * Shows one waybill to the signed-in user, and its commit button moves the waybill to its next
 * status, doing a different thing for each status. The waybill comes from the launching intent and
 * updateWaybill draws it for the user's role. On every resume it is fetched again from the server,
 * along with the driver's last position, which is reverse-geocoded and marked on the map. For
 * carrier roles on a status -1 waybill, two reusable callback objects run chains of e-sign
 * requests: one makes sure the user has an e-sign account, the other builds the contract document
 * and, on commit, runs the signing steps before the waybill is confirmed. Results tagged with the
 * MSG_ codes are handled in updateUI, and the single GeocodeSearch serves both the driver and the
 * device position, its results told apart by the stored query objects.
 */
package com.fenvato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.R;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.L;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.fenvato.vo.WaybillItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_waybill_detail)
public class WaybillDetailActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Tags handed to CommonStringCallback; updateUI switches on them to tell which request a
     * result answers.
     */
    protected static final int MSG_WAYBILL_INFO = 0;
    protected static final int MSG_CONFIRM_WAYBILL = 1;
    protected static final int MSG_GET_SIJI_POS = 2;
    protected static final int MSG_SEND_SIGNCODE = 3;
    public static final int MSG_CONFIRM_GOODS = 4;

    @ViewInject(R.id.map_view)
    private MapView map_view;

    /**
     * Only the driver position is drawn on it: one marker plus a camera move per resolved driver
     * address.
     */
    private AMap aMap; // 地图对象
    private GeocodeSearch geocodeSearch; // 地址解析类
    /**
     * Replaced on each driver-position result and kept so onRegeocodeSearched can match a geocode
     * result to this request by equals.
     */
    private RegeocodeQuery driverLocationQuery;
    /**
     * Set only when a device location fix comes back without address text, so its result can be
     * told apart from the driver lookup.
     */
    private RegeocodeQuery currLocationQuery;

    @ViewInject(R.id.tv_from_city)
    private TextView tv_from_city;
    @ViewInject(R.id.tv_to_city)
    private TextView tv_to_city;
    @ViewInject(R.id.tv_quote_price)
    private TextView tv_quote_price;

    @ViewInject(R.id.waybill_agree)
    private CheckBox waybill_agree;
    @ViewInject(R.id.ll_agree)
    private LinearLayout ll_agreee;
    @ViewInject(R.id.ll_huowuyunshuhetong)
    private LinearLayout ll_huowuyunshuhetong;
    @ViewInject(R.id.ll_commit)
    private LinearLayout ll_commit;
    @ViewInject(R.id.btn_commit)
    private TextView btn_commit;

    @ViewInject(R.id.ll_real_price)
    private LinearLayout ll_real_price;
    @ViewInject(R.id.ll_evaluate)
    private LinearLayout ll_evaluate;

    @ViewInject(R.id.tv_from)
    private TextView tv_from;
    @ViewInject(R.id.tv_to)
    private TextView tv_to;
    @ViewInject(R.id.tv_goods_name)
    private TextView tv_goods_name;
    @ViewInject(R.id.tv_goods_weight)
    private TextView tv_goods_weight;
    @ViewInject(R.id.tv_goods_volume)
    private TextView tv_goods_volume;
    @ViewInject(R.id.tv_loader_info)
    private TextView tv_loader_info;
    @ViewInject(R.id.tv_consignee_info)
    private TextView tv_consignee_info;
    @ViewInject(R.id.tv_driver_info)
    private TextView tv_driver_info;
    @ViewInject(R.id.tv_vehicle_info)
    private TextView tv_vehicle_info;
    @ViewInject(R.id.tv_total_price)
    private TextView tv_total_price;

    @ViewInject(R.id.tv_gload_time)
    private TextView tv_gload_time;
    @ViewInject(R.id.tv_load_time)
    private TextView tv_load_time;
    @ViewInject(R.id.tv_unload_time)
    private TextView tv_unload_time;
    @ViewInject(R.id.tv_real_price)
    private TextView tv_real_price;
    @ViewInject(R.id.tv_cur_pos)
    private TextView tv_cur_pos;

    /**
     * Read from the "waybill" intent extra, refreshed in place by parseItem on each
     * MSG_WAYBILL_INFO, and passed on as an extra to the load, unload, track, evaluate and
     * complaint screens.
     */
    private WaybillItem waybillItem;
    /**
     * Set before the driver reverse-geocode starts, so the marker and the camera later use the
     * same point that was looked up.
     */
    private LatLng driverLocation;
    /**
     * Stays empty until a location result gives an address; for company == 1 waybills, commits at
     * status 0 and 1 are refused while it is blank.
     */
    private String waybillAddress;



    /**
     * Each callback object is one instance reused for a whole chain of requests; its step field
     * says which request the next response answers.
     */
    private ESignCallbackDeal eSignCallbackDeal = new ESignCallbackDeal();
    /**
     * Besides routing responses, it holds docId, flowId and docUrl, which the click handlers read
     * once the chain has filled them.
     */
    private ESignDocCallbackDeal eSignDocCallbackDeal = new ESignDocCallbackDeal();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @ContentView annotation means the base class must have inflated the layout and
        // injected the views before the lines below touch them.
        super.onCreate(savedInstanceState);


        // The map and the position label stay hidden until a MSG_GET_SIJI_POS result carries
        // coordinates.
        tv_cur_pos.setVisibility(View.GONE);
        map_view.setVisibility(View.GONE);
        // MapView needs its onCreate with the saved bundle before getMap returns a usable AMap;
        // the later lifecycle overrides keep forwarding to it.
        map_view.onCreate(savedInstanceState);
        aMap = map_view.getMap();

        geocodeSearch = new GeocodeSearch(this);
        // One listener serves both reverse-geocode requests, so onRegeocodeSearched must tell them
        // apart by query.
        geocodeSearch.setOnGeocodeSearchListener(this);

        if (getIntent().hasExtra("waybill")) {
            waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
        }
        // Runs before the branches below because it sets the commit button text; those branches
        // then put their progress labels over it.
        updateWaybill();

        if (waybillItem.Status == -1 && ((User.ROLE_COM_HOULIER == loginUser.UserRole) || (User.ROLE_IDV_HOULIER == loginUser.UserRole))) {
            // The carrier's e-sign account is made first, so it exists when the contract is signed.
            checkESignAccountId();
            // step is set before the request is sent, so its response lands in the esignCreateDoc
            // branch and goes on to fetch the document URL.
            eSignDocCallbackDeal.step = "esignCreateDoc";
            btn_commit.setText("合同生成中...");

            // These locals are positional arguments of esignCreateDoc; their names are the
            // request's slot names, and several slots get the same carrier name and ID-card
            // number.
            String docBizId= String.valueOf(waybillItem.ID);//合同编号
            String country =TimeUtils.getCurrentTimeInString();//合同国别
            String projectName = "货到付款";//业务类型
            String projectSummary = String.valueOf(waybillItem.GoodsID);//业务编码
            String beginAddress =waybillItem.FromWhere;//运输开始地
            String endAddress =waybillItem.ToWhere;//运输目的地
            String bizSummary =StringUtils.formatMoney(waybillItem.QuotePrice);//车货总价
            String cargoName =waybillItem.GoodsName;//货物名称
            String cargoAmount =waybillItem.GoodsWeight+"千克 / "+waybillItem.GoodsVolume+"方";//货物数量
            String cargoRemark =waybillItem.GoodsDesc;//货物备注
            String vehicleLen =waybillItem.CarrierName;//承运人姓名（法定代表人）
            String vehicleKind =waybillItem.CarrierMobile;//承运人电话
            String vehicleNumber =waybillItem.PlateNumber;//车牌号码,货物承运人
            String transportRemark =waybillItem.carrier_idcard_number;//承运人身份证号码
            String name =waybillItem.CarrierName;//车主姓名
            String idCard =waybillItem.carrier_idcard_number;//车主身份证号码
            String address =waybillItem.carrier_user_address;//车主联系地址
            String name2 =waybillItem.CarrierName;//车货所有人名称
            String idCard2 =waybillItem.carrier_idcard_number;//车货所有人身份证号
            String name3 =waybillItem.CarrierName;//货物责任人姓名
            String idCard3 =waybillItem.carrier_idcard_number;//货物责任人身份证号
            // Until this chain sets docId, a commit at status -1 is refused with a please-wait
            // toast.
            HttpUtils.getIntance().esignCreateDoc(loginUser.Token, docBizId, country, projectName, projectSummary,
                    beginAddress, endAddress, bizSummary, cargoName, cargoAmount, cargoRemark, vehicleLen,
                    vehicleKind, vehicleNumber, transportRemark, name, idCard, address, name2, idCard2, name3, idCard3, eSignDocCallbackDeal);
        }

        // Cleared on every create; only the location callback or the device reverse-geocode fills
        // it.
        waybillAddress = "";
        // A location is fetched only for company == 1 waybills at status 0 or 1 when the user is a
        // carrier or driver; in other cases commit needs no address.
        if (waybillItem.company == 1 &&
                (waybillItem.Status == 0 || waybillItem.Status == 1) &&
                ((User.ROLE_COM_HOULIER == loginUser.UserRole) || (User.ROLE_IDV_HOULIER == loginUser.UserRole) || (User.ROLE_DRIVER == loginUser.UserRole))) {
            btn_commit.setText("定位获取中...");
            // The permission request and the location start are not chained, so on first use the
            // location call can run before permission is granted and fail with an error code.
            AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, this, 0, AndPermissionUtils.CODE_LOCATION);
            Toast.makeText(WaybillDetailActivity.this, "定位获取中...", Toast.LENGTH_SHORT).show();
            loginUser.startLocation(WaybillDetailActivity.this, new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    // On a null or failed fix, waybillAddress stays blank and the button keeps its
                    // progress label, so status 0/1 commits keep being refused.
                    if (amapLocation == null) {
                        Toast.makeText(WaybillDetailActivity.this, "获取定位没有返回结果", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (amapLocation.getErrorCode() != 0) {    //发生错误
                        Toast.makeText(WaybillDetailActivity.this, "请前往设置中打开位置权限", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The location result's own address text is used first; only if it is blank is
                    // a reverse geocode with radius 1000 done, and its result fills waybillAddress
                    // later.
                    waybillAddress = amapLocation.getAddress();
                    if (StringUtils.isBlank(waybillAddress)) {
                        LatLonPoint point = new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude());
                        currLocationQuery = new RegeocodeQuery(point, 1000, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(currLocationQuery);
                    } else {
                        btn_commit.setText(waybillItem.getStatusConfirm());
                    }
                }
            });
        }
    }

    /**
     * Called on create and after every server refresh, so it must be safe to run again; it resets
     * the agreement and contract rows to GONE, and the role helpers then show whichever one
     * applies.
     */
    private void updateWaybill() {
        btn_commit.setText(waybillItem.getStatusConfirm());
        ll_agreee.setVisibility(View.GONE);
        ll_huowuyunshuhetong.setVisibility(View.GONE);
        String totalPrice = "";
        // Consignor roles see ExpectedFreight, while carrier, driver and any other role see
        // SimFreight as the total.
        switch (loginUser.UserRole) {
            case User.ROLE_COM_CONSIGNOR:
                totalPrice = StringUtils.formatMoney(waybillItem.ExpectedFreight);
                initHuoZhu(User.ROLE_COM_CONSIGNOR);
                break;
            case User.ROLE_COM_HOULIER:
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                initChengYunRen(User.ROLE_COM_HOULIER);
                break;
            case User.ROLE_IDV_CONSIGNOR:
                totalPrice = StringUtils.formatMoney(waybillItem.ExpectedFreight);
                initHuoZhu(User.ROLE_IDV_CONSIGNOR);
                break;
            case User.ROLE_IDV_HOULIER:
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                initChengYunRen(User.ROLE_IDV_HOULIER);
                break;
            case User.ROLE_DRIVER:
                // For a driver, statuses 0 to 2 keep the commit row and hide the real price; for
                // example status 3 or -1 hides the commit row instead.
                if (waybillItem.Status <= 2 && waybillItem.Status > -1) {
                    ll_real_price.setVisibility(View.GONE);
                } else {
                    ll_commit.setVisibility(View.GONE);
                }
                ll_evaluate.setVisibility(View.GONE);
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                break;
            default:
                ll_real_price.setVisibility(View.GONE);
                ll_commit.setVisibility(View.GONE);
                ll_evaluate.setVisibility(View.GONE);
                totalPrice = StringUtils.formatMoney(waybillItem.SimFreight);
                break;
        }
        // QuoteWay 1 adds the per-vehicle unit suffix to the quoted price; any other value shows
        // the bare quantity.
        if (waybillItem.QuoteWay == 1){
            tv_quote_price.setText(StringUtils.formatQuantity(waybillItem.QuotePrice)+"（元/车）");
        }else {
            tv_quote_price.setText(StringUtils.formatQuantity(waybillItem.QuotePrice));
        }
        tv_from_city.setText(StringUtils.getCity(waybillItem.FromProvince, waybillItem.FromCity));
        tv_to_city.setText(StringUtils.getCity(waybillItem.ToProvince, waybillItem.ToCity));
        tv_from.setText(waybillItem.FromWhere);
        tv_to.setText(waybillItem.ToWhere);
        tv_goods_name.setText(waybillItem.GoodsName);
        tv_goods_weight.setText(StringUtils.formatQuantity(waybillItem.GoodsWeight));
        tv_goods_volume.setText(StringUtils.formatQuantity(waybillItem.GoodsVolume));
        tv_loader_info.setText(waybillItem.LoaderName + "/" + waybillItem.LoaderMobile);
        tv_consignee_info.setText(waybillItem.ConsigneeName + "/" + waybillItem.ConsigneeMobile);
        tv_driver_info.setText(waybillItem.DriverName + "/" + waybillItem.DriverMobile);
        tv_vehicle_info.setText(waybillItem.PlateNumber);
        tv_total_price.setText(totalPrice);

        // A zero timestamp means the event has not happened and shows the dash placeholder;
        // otherwise the value is multiplied by 1000 before TimeUtils.getTime formats it.
        if (waybillItem.GLoadTime == 0) {
            tv_gload_time.setText("----");
        } else {
            tv_gload_time.setText(TimeUtils.getTime(waybillItem.GLoadTime * 1000));
        }
        if (waybillItem.LoadTime == 0) {
            tv_load_time.setText("----");
        } else {
            tv_load_time.setText(TimeUtils.getTime(waybillItem.LoadTime * 1000));
        }
        if (waybillItem.UnloadTime == 0) {
            tv_unload_time.setText("----");
        } else {
            tv_unload_time.setText(TimeUtils.getTime(waybillItem.UnloadTime * 1000));
        }
        // A zero RealPrice is treated as not set yet rather than as a free trip.
        if (waybillItem.RealPrice == 0) {
            tv_real_price.setText("----");
        } else {
            tv_real_price.setText(StringUtils.formatMoney(waybillItem.RealPrice));
        }
    }

    /**
     * Used for both consignor roles; the commit row is always hidden, so consignors never move the
     * status from this screen, and evaluation shows only at status 4.
     */
    private void initHuoZhu(int role) {
        ll_real_price.setVisibility(View.GONE);
        ll_commit.setVisibility(View.GONE);
        if (waybillItem.Status == 4) {
            ll_evaluate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for both carrier roles: commit stays only for statuses up to 2, a status of -1 or lower
     * shows the agreement checkbox, and any other status shows the signed-contract row.
     */
    private void initChengYunRen(int role) {
        ll_real_price.setVisibility(View.GONE);
        if (waybillItem.Status > 2) {
            ll_commit.setVisibility(View.GONE);
        }
        if (waybillItem.Status <= -1) {
            ll_agreee.setVisibility(View.VISIBLE);
        } else {
            ll_huowuyunshuhetong.setVisibility(View.VISIBLE);
        }
        if (waybillItem.Status == 4) {
            ll_evaluate.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both fetches run on every resume, so coming back from a child screen redraws the waybill and
     * moves the driver marker; results arrive through updateUI.
     */
    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
        HttpUtils.getIntance().getSiJiLoc(waybillItem.DriverID, loginUser.Token, new CommonStringCallback(handler, MSG_GET_SIJI_POS));
        HttpUtils.getIntance().getWaybillInfo(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_INFO));
    }

    @Event(R.id.img_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.ll_kefu)
    private void onKeFuClick(View v) {
        // Position 0 is the single other button; the call needs CALL_PHONE, and if it is missing
        // the handler asks for it and returns, so the user has to tap again once it is granted.
        new AlertView("拨打客服号码", "4000000000", "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
                    if (ActivityCompat.checkSelfPermission(WaybillDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(WaybillDetailActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, WaybillDetailActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    @Event(R.id.ll_zhixun)
    private void onZhiXunClick(View v) {
        // Same confirm-then-call pattern as the service dialog, dialling the waybill's driver
        // mobile.
        new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
                    if (ActivityCompat.checkSelfPermission(WaybillDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(WaybillDetailActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, WaybillDetailActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    @Event(R.id.ll_laffer_call)
    private void onLoaderCallClick(View v) {
        // Dials the loader mobile; a missing CALL_PHONE permission triggers a request, and no call
        // is placed.
        new AlertView("拨打号码", waybillItem.LoaderMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.LoaderMobile));
                    if (ActivityCompat.checkSelfPermission(WaybillDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(WaybillDetailActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, WaybillDetailActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    @Event(R.id.ll_consignee_call)
    private void onConsigneeCallClick(View v) {
        // Dials the consignee mobile, with the same permission check before the call intent
        // starts.
        new AlertView("拨打号码", waybillItem.ConsigneeMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.ConsigneeMobile));
                    if (ActivityCompat.checkSelfPermission(WaybillDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(WaybillDetailActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, WaybillDetailActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    @Event(R.id.ll_driver_call)
    private void onDriverCallClick(View v) {
        // Shows the same driver-mobile dialog as the enquiry row next to it.
        new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[]{"确定"}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                L.i("position" + position);
                if (position == 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
                    if (ActivityCompat.checkSelfPermission(WaybillDetailActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(WaybillDetailActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                        AndPermissionUtils.requestAndPermissions(WaybillDetailActivity.this, WaybillDetailActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
                        return;
                    } else {
                        startActivity(intent);
                    }
                }
            }
        }).show();
    }

    /**
     * docUrl is filled only when esignGetDoc succeeds; until then this tap does nothing.
     */
    @Event(R.id.ll_HuoWuYunShuXieYi)
    private void onHuoWuYunShuXieYiClick(View v) {
        if (!StringUtils.isBlank(eSignDocCallbackDeal.docUrl)) {
            Intent intent = new Intent(WaybillDetailActivity.this, WebViewActivity.class);
            intent.putExtra("viewUrl", eSignDocCallbackDeal.docUrl);
            startActivity(intent);
        }
    }

    @Event(R.id.ll_HuoWuYunShuGuiJi)
    private void onHuoWuYunShuGuiJiClick(View v) {
        Intent intent = new Intent(WaybillDetailActivity.this, WaybillTrackActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        startActivity(intent);
    }

    /**
     * This reuses the contract callback object, so its step now sends the next response of that
     * object to the PDF-view branch, which opens the first document's URL.
     */
    @Event(R.id.ll_HuoWuYunShuHeTong)
    private void onHuoWuYunShuHeTongClick(View v) {
        eSignDocCallbackDeal.step = "esignSignPdfView";
        HttpUtils.getIntance().esignSignPdfView(loginUser.Token, waybillItem.flowId, eSignDocCallbackDeal);
    }


    /**
     * checkLogin is handed the intent to start, so the evaluate screen opens only through its
     * login check.
     */
    @Event(R.id.ll_pingjia)
    private void onPingJiaClick(View v) {
        Intent intent = new Intent(WaybillDetailActivity.this, WaybillEvaluateActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        loginUser.checkLogin(this, intent);
    }

    @Event(R.id.ll_tousu)
    private void onTouSuClick(View v) {
        Intent intent = new Intent(WaybillDetailActivity.this, WaybillComplaintActivity.class);
        intent.putExtra("waybillItem", waybillItem);
        loginUser.checkLogin(this, intent);
    }

    /**
     * It does nothing when the user already holds an account id; otherwise it starts the
     * GetAccountId chain, and a later failure that clears the id makes the next call retry.
     */
    private void checkESignAccountId() {
        if(StringUtils.isBlank(loginUser.esignAccountId)) {
            eSignCallbackDeal.step = "GetAccountId";
            HttpUtils.getIntance().esignGetAccountId(loginUser.Token, loginUser.UserMobile, eSignCallbackDeal);
        }
    }

    /**
     * Runs the account chain: GetAccountId, and only if that reports an error, CreatePerson and
     * then SilentSign. The result ends up in loginUser.esignAccountId, which is cleared when
     * creation or the silent-sign step fails.
     */
    class ESignCallbackDeal implements Callback.CommonCallback<String> {
        public String step = "";

        @Override
        public void onSuccess(String result) {
            switch (step) {
                case "GetAccountId":
                    try {
                        JSONObject jo = new JSONObject(result);
                        // errCode 0 means an account already exists, so the chain stops there with
                        // its id stored; any other code goes on to create a person account.
                        if (jo.getInt("errCode") == 0) {
                            loginUser.esignAccountId = jo.getJSONObject("data").getString("accountId");
                        } else {
                            step = "CreatePerson";
                            HttpUtils.getIntance().esignCreatePerson(loginUser.Token, loginUser.UserMobile, loginUser.UserName, loginUser.IdcardNumber, eSignCallbackDeal);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "CreatePerson":
                    try {
                        JSONObject jo = new JSONObject(result);
                        if (jo.getInt("errCode") == 0) {
                            // The new id is stored before SilentSign is sent, and is taken back if
                            // that step fails.
                            loginUser.esignAccountId = jo.getJSONObject("data").getString("accountId");
                            step = "SilentSign";
                            HttpUtils.getIntance().esignSilentSign(loginUser.Token, loginUser.esignAccountId, eSignCallbackDeal);
                        } else {
                            loginUser.esignAccountId = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case "SilentSign":
                    try {
                        JSONObject jo = new JSONObject(result);
                        // A nonzero code here undoes the id set in CreatePerson, so the account
                        // counts as missing again.
                        if (jo.getInt("errCode") != 0) {
                            loginUser.esignAccountId = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            // Only a transport error during SilentSign clears the id; errors in the first two
            // steps leave it as it was.
            if ("SilentSign".equals(step)) {
                loginUser.esignAccountId = "";
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }


    /**
     * Contract state machine keyed by step. Document branch: esignCreateDoc, then esignGetDoc.
     * Signing branch: esignCreateSignProcess, then esignUserSignTask_P (platform), then
     * esignUserSignTask_C, then esignArchiveProcess, then confirmWaybill. Each step issues the
     * next request and sets step before its response can arrive.
     */
    class ESignDocCallbackDeal implements Callback.CommonCallback<String> {
        /**
         * The steps this object runs through; it starts empty, so a response that comes while it
         * is blank matches no case.
         */
        public String step = "";
        /**
         * Set by esignCreateDoc; the status -1 commit checks it to know whether the contract
         * exists yet.
         */
        private String docId = "";
        /**
         * Set by esignCreateSignProcess and sent to esignArchiveProcess three steps later.
         */
        private String flowId = "";
        public String docUrl = "";
        public String viewUrl = "";


        @Override
        public void onSuccess(String result) {
            try {
                org.xutils.common.util.LogUtil.d("ESIGN=======result==========" + result);
                JSONObject jo = new JSONObject(result);
                // Any reply without errCode, or with a nonzero one, ends the chain here whatever
                // the step, dismissing the dialog and leaving step unchanged, so the failure
                // toasts in the branches below do not run.
                if (!jo.has("errCode") || jo.getInt("errCode") != 0) {
                    {
                        loadingDialog.dismiss();
                        Toast.makeText(WaybillDetailActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The switch has no default, so a step with no case, such as the empty one set
                // after the document is fetched, ignores the response.
                switch (step) {
                    case "esignCreateDoc":
                        if (jo.getInt("errCode") == 0) {
                            docId = jo.getJSONObject("data").getString("docId");
                            step = "esignGetDoc";
                            // Once a docId is in hand, the button drops its progress label and
                            // shows the status action again.
                            btn_commit.setText(waybillItem.getStatusConfirm());
                            HttpUtils.getIntance().esignGetDoc(loginUser.Token, docId,eSignDocCallbackDeal);
                        } else {
                            Toast.makeText(WaybillDetailActivity.this, "电子合同生成失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignGetDoc":
                        if (jo.getInt("errCode") == 0) {
                            docUrl = jo.getJSONObject("data").getString("docUrl");
                            // Clearing step ends the document branch, so a stray later response
                            // falls through the switch.
                            step = "";
                        } else {
                            Toast.makeText(WaybillDetailActivity.this, "电子合同获取失败", Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "esignCreateSignProcess":
                        if (jo.getInt("errCode") == 0) {
                            flowId = jo.getJSONObject("data").getString("flowId");
                            step = "esignUserSignTask_P";
                            // The platform signing task is sent before the carrier's own signing
                            // task; the flowId kept above is used only at the archive step.
                            HttpUtils.getIntance().esignUserSignTaskPlatform(loginUser.Token,waybillItem.ID,waybillItem.company,eSignDocCallbackDeal);
                        }else {
                            Toast.makeText(WaybillDetailActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignUserSignTask_P":
                        if (jo.getInt("errCode") == 0) {
                            step = "esignUserSignTask_C";
                            HttpUtils.getIntance().esignUserSignTask(loginUser.Token,waybillItem.ID,waybillItem.company,eSignDocCallbackDeal);
                        }else {
                            Toast.makeText(WaybillDetailActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignUserSignTask_C":
                        if (jo.getInt("errCode") == 0) {
                            step ="esignArchiveProcess";
                            HttpUtils.getIntance().esignArchiveProcess(loginUser.Token,flowId,eSignDocCallbackDeal);
                        }else {
                            Toast.makeText(WaybillDetailActivity.this, "电子合同签订失败", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "esignArchiveProcess":
                        if (jo.getInt("errCode") == 0) {
                            // The last step leaves step as it is; the confirm result goes to
                            // updateUI under MSG_CONFIRM_WAYBILL, which dismisses the dialog and
                            // closes the screen.
                            HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
                        }
                        break;
                    case "esignSignPdfView":
                        org.xutils.common.util.LogUtil.d("========" + result);
                        if (jo.getInt("errCode") == 0) {
                            // Here data is an array, and only the first document's URL is opened;
                            // a blank URL opens nothing.
                            viewUrl = jo.getJSONArray("data").getJSONObject(0).getString("docUrl");
                            org.xutils.common.util.LogUtil.d("==============" + viewUrl);
                            if (!StringUtils.isBlank(viewUrl)) {
                                Intent intent = new Intent(WaybillDetailActivity.this, WebViewActivity.class);
                                intent.putExtra("viewUrl", viewUrl);
                                startActivity(intent);
                            }
                        }
                        break;
                    case "esignViewFlow":
                        if (jo.getInt("errCode") == 0) {
                            // This branch only stores viewUrl and does not open it.
                            viewUrl = jo.getJSONObject("data").getString("viewUrl");
                            org.xutils.common.util.LogUtil.d("==============" + viewUrl);
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loadingDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            org.xutils.common.util.LogUtil.d("ESIGN=======onError==========" + ex.getMessage());
            loadingDialog.dismiss();
            Toast.makeText(WaybillDetailActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onFinished() {

        }
    }

    /**
     * The action depends on the status: -1 signs or confirms, 0 opens loading, 1 opens unloading,
     * 2 confirms receipt; other statuses do nothing.
     */
    @Event(R.id.btn_commit)
    private void onCommitClick(View v) {
        switch (waybillItem.Status) {
            case -1:
                // The contract must exist before signing; docId becomes non-blank only after
                // esignCreateDoc succeeds.
                if(StringUtils.isBlank(eSignDocCallbackDeal.docId)) {
                    Toast.makeText(WaybillDetailActivity.this, "合同正在生成中，请稍候", Toast.LENGTH_SHORT).show();
                    return ;
                }
                if (!waybill_agree.isChecked()) {
                    Toast.makeText(WaybillDetailActivity.this, "请先同意货物运输协议", Toast.LENGTH_SHORT).show();
                } else {
                    // Clears the view URL from an earlier tap, so a stale URL is not left once the
                    // new chain runs.
                    eSignDocCallbackDeal.viewUrl = "";
                    // Carriers go through the signing chain, and confirmWaybill is sent only at
                    // its last step; other roles confirm straight away.
                    if(User.ROLE_COM_HOULIER == loginUser.UserRole || User.ROLE_IDV_HOULIER == loginUser.UserRole)
                    {
                        eSignDocCallbackDeal.step = "esignCreateSignProcess";
                        HttpUtils.getIntance().esignCreateSignProcess(loginUser.Token,waybillItem.ID,eSignDocCallbackDeal.docId,eSignDocCallbackDeal);
                    }
                    else {
                        HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
                    }
                    loadingDialog.setIntTag(1);
                    loadingDialog.show("提交中...");
                }
                break;
            case 0:
                // For a company waybill with no address yet, for example while the reverse geocode
                // is still pending, the tap only shows a toast and stays here.
                if (waybillItem.company == 1 && StringUtils.isBlank(waybillAddress)) {
                    Toast.makeText(WaybillDetailActivity.this, "定位正在获取中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent loadIntent = new Intent(WaybillDetailActivity.this, LoadGoodsActivity.class);
                loadIntent.putExtra("waybill", waybillItem);
                loadIntent.putExtra("waybill_address", waybillAddress);
                // The address is passed along so the loading screen has it; this screen finishes
                // right after handing off.
                loginUser.checkLogin(WaybillDetailActivity.this, loadIntent);
                finish();
                break;
            case 1:
                if (waybillItem.company == 1 && StringUtils.isBlank(waybillAddress)) {
                    Toast.makeText(WaybillDetailActivity.this, "定位正在获取中，请稍候", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent unloadIntent = new Intent(WaybillDetailActivity.this, UnloadGoodsActivity.class);
                unloadIntent.putExtra("waybill", waybillItem);
                unloadIntent.putExtra("waybill_address", waybillAddress);
                loginUser.checkLogin(WaybillDetailActivity.this, unloadIntent);
                finish();
                break;
            case 2:
                // The empty third argument is sent as is; the result comes back under
                // MSG_CONFIRM_GOODS.
                HttpUtils.getIntance().confirmGoods(loginUser.Token, waybillItem.ID, "", new CommonStringCallback(handler, MSG_CONFIRM_GOODS));
                break;
        }
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        // The base class sees each message first, before the codes of this screen are handled.
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_WAYBILL_INFO:
                // Updates the held waybill in place, so later extras and status checks see the
                // server's current values.
                waybillItem.parseItem(msg.jsonData);
                updateWaybill();
                break;
            case MSG_CONFIRM_WAYBILL:
                // The dialog is shown only on the status -1 path, hence the null guard before
                // dismissing.
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(WaybillDetailActivity.this, "订单已确认", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case MSG_GET_SIJI_POS:
                JSONObject jo = msg.jsonData.optJSONObject("loc_info");
                Log.e("  sss", String.valueOf(jo));
                // Both coordinates must be present; without them, map and label are hidden again,
                // so an old marker is no longer shown.
                if (jo != null && jo.has("longitude") && jo.has("latitude")) {
                    tv_cur_pos.setVisibility(View.VISIBLE);
                    map_view.setVisibility(View.VISIBLE);
                    double lon = jo.optDouble("longitude");
                    double lat = jo.optDouble("latitude");
                    driverLocation = new LatLng(lat, lon);
                    LatLonPoint point = new LatLonPoint(driverLocation.latitude, driverLocation.longitude);
                    // A new query object on each result, with radius 200, so only the latest
                    // driver lookup matches in onRegeocodeSearched.
                    driverLocationQuery = new RegeocodeQuery(point, 200, GeocodeSearch.AMAP);
                    geocodeSearch.getFromLocationAsyn(driverLocationQuery);
                } else {
                    tv_cur_pos.setVisibility(View.GONE);
                    map_view.setVisibility(View.GONE);
                }
                break;
            case MSG_SEND_SIGNCODE:
                break;
            // Receipt confirmed: the dialog is dismissed and the screen closes.
            case MSG_CONFIRM_GOODS:
                loadingDialog.dismiss();
                Toast.makeText(WaybillDetailActivity.this, "确认收货成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * 返回地址解析搜索的结果
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Both the driver and device lookups end here; any non-success code shows the code in a
        // toast, whichever query it was.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Matched by equality with the stored queries; a result matching neither, such as
                // one for an earlier driver query, is dropped.
                if (result.getRegeocodeQuery().equals(driverLocationQuery)) {
                    String address = result.getRegeocodeAddress().getFormatAddress();
                    tv_cur_pos.setText(address);
                    MarkerOptions markerOption = new MarkerOptions().position(driverLocation).title(address).snippet("DefaultMarker");
                    aMap.addMarker(markerOption);
                    // Zoom 15 with zero tilt and bearing centres the map straight down on the
                    // driver.
                    CameraPosition cameraPosition = new CameraPosition(driverLocation, 15, 0, 0);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    aMap.moveCamera(cameraUpdate);
                } else if (result.getRegeocodeQuery().equals(currLocationQuery)) {
                    // The device lookup fills the commit address and gives the button back its
                    // status text in place of the locating label.
                    waybillAddress = result.getRegeocodeAddress().getFormatAddress();
                    btn_commit.setText(waybillItem.getStatusConfirm());
                }
            } else {
                Toast.makeText(WaybillDetailActivity.this, "没有找到地图位置", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(WaybillDetailActivity.this, "errcode: " + rCode, Toast.LENGTH_SHORT).show();
            L.d(String.valueOf(rCode));
        }
    }

    /**
     * 返回地址描述搜索的结果。
     */
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // MapView has to get each host lifecycle call; pausing it here matches the onResume
        // forwarding above.
        map_view.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the map keep its own state in the same bundle that onCreate hands back to
        // map_view.onCreate.
        map_view.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources along with the activity.
        map_view.onDestroy();
    }
}
