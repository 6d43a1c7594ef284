/*
 * Shows one waybill's details and lets the viewer act on it according to the login role and the
 * waybill status. onCreate reads the waybill from the launching intent, starts the e-sign account
 * check, and sets up the map and reverse geocoder before updateWaybill fills the views by role.
 * onResume asks for the driver's location; the MSG_ code given to each CommonStringCallback comes
 * back as message.what in updateUI. For a location reply, updateUI starts a reverse geocode, and
 * onRegeocodeSearched then places a marker. Two inner callback classes chain e-sign requests,
 * using a shared step string that selects how each reply is parsed.
 */
package com.fenvato.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obvato.LoadingDialog;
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
import com.fenvato.vo.WaybillItem;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

// 詳情
@ContentView(R.layout.activity_yun_dan_xiang_qing)
public class YunDanXiangQingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Read from the "waybill" extra in onCreate; updateWaybill, onResume and every click handler
	 * dereference it, so the launching intent must carry that extra.
	 */
	private WaybillItem waybillItem;
	@ViewInject(R.id.tv_from_city) private TextView tv_from_city;
	@ViewInject(R.id.tv_to_city) private TextView tv_to_city;
	@ViewInject(R.id.tv_from) private TextView tv_from;
	@ViewInject(R.id.tv_to) private TextView tv_to;
	@ViewInject(R.id.tv_goods_name) private TextView tv_goods_name;
	@ViewInject(R.id.tv_goods_weight) private TextView tv_goods_weight;
	@ViewInject(R.id.tv_goods_volume) private TextView tv_goods_volume;
	@ViewInject(R.id.tv_loader_info) private TextView tv_loader_info;
	@ViewInject(R.id.tv_consignee_info) private TextView tv_consignee_info;
	@ViewInject(R.id.tv_driver_info) private TextView tv_driver_info;
	@ViewInject(R.id.tv_vehicle_info) private TextView tv_vehicle_info;
	@ViewInject(R.id.tv_total_price) private TextView tv_total_price;
	@ViewInject(R.id.tv_quote_price) private TextView tv_quote_price;
	@ViewInject(R.id.tv_gload_time) private TextView tv_gload_time;
	@ViewInject(R.id.tv_load_time) private TextView tv_load_time;
	@ViewInject(R.id.tv_unload_time) private TextView tv_unload_time;
	@ViewInject(R.id.tv_real_price) private TextView tv_real_price;
	@ViewInject(R.id.btn_commit) private TextView btn_commit;
	@ViewInject(R.id.tv_cur_pos) private TextView tv_cur_pos;
	@ViewInject(R.id.scrollView) private ScrollView scrollView;
	@ViewInject(R.id.ll_agree) private LinearLayout ll_agreee;
	@ViewInject(R.id.yundan_agree) private CheckBox yundan_agree;

	/**
	 * Request codes carried back as message.what; updateUI switches on them, so they must stay
	 * distinct: the derived ones give MSG_SEND_SIGNCODE = 3 and MSG_CONFIRM_GOODS = 4.
	 */
	protected static final int MSG_UPDATE_PAGE = 0;
	protected static final int MSG_CONFIRM_WAYBILL = 1;
	protected static final int MSG_GET_SIJI_POS = 2;
	protected static final int MSG_SEND_SIGNCODE = MSG_GET_SIJI_POS + 1;
	public static final int MSG_CONFIRM_GOODS = MSG_SEND_SIGNCODE + 1;

	private AMap aMap;
	private MapView mapView;
	private GeocodeSearch geocodeSearch;
	/**
	 * Set in updateUI just before the reverse geocode is requested, and read in
	 * onRegeocodeSearched to place the marker and camera at the same point.
	 */
	private LatLng sijiLocation;	//司机的位置

	/**
	 * Single long-lived instances: each reply handler passes the same object as the callback for
	 * the next request, so the step field carries the chain's position between replies.
	 */
	private ESignCallbackDeal eSignCallbackDeal = new ESignCallbackDeal();
	private ESignDocCallbackDeal eSignDocCallbackDeal = new ESignDocCallbackDeal();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before any view is filled; it only fires a request when the logged-in user has no
		// e-sign account id yet.
		checkESignAccountId();

		mapView = findViewById(R.id.map_view);// 地图控件
		// MapView needs its lifecycle forwarded: onCreate here, the other steps in their callbacks.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// The listener is registered before any query can be issued from updateUI, so every
		// reverse-geocode result reaches onRegeocodeSearched.
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		loadingDialog = new LoadingDialog(this);
		if (getIntent().hasExtra("waybill")) {
			waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
		}
		updateWaybill();
	}



	/**
	 * 根据角色更新显示
	 */
	private void updateWaybill() {
		String price = "";
		// Statuses 3 and 4 (received, rated) have no further action, so the button is hidden;
		// otherwise its label comes from the waybill. The role branches below may make it visible
		// again for statuses up to 2.
		if (waybillItem.Status > 2) {
			btn_commit.setVisibility(View.GONE);
		} else {
			btn_commit.setText(waybillItem.getStatusConfirm());
		}
		// The agreement checkbox row is hidden for every role.
		ll_agreee.setVisibility(View.GONE);
		// Picks which freight figure is shown: shipper roles see ExpectedFreight, carrier, driver
		// and not-logged-in roles see SimFreight; a role matching no case leaves price empty, so
		// the total shows blank.
		switch (loginUser.UserRole) {
		case HUOZU_COMPANMY:			//货主企业
			price = StringUtils.formatMoney(waybillItem.ExpectedFreight);
			initHuoZhu(HUOZU_COMPANMY);
			break;
		case HUOZU_INDIVIDIAL:			//货主个人
			price = StringUtils.formatMoney(waybillItem.ExpectedFreight);
			initHuoZhu(HUOZU_INDIVIDIAL);
			break;
		case CHENGYUNREN_COMPANMY:		//承运人企业
			price = StringUtils.formatMoney(waybillItem.SimFreight);
			initChengYunRen(CHENGYUNREN_COMPANMY);
			break;
		case CHENGYUNREN_INDIVIDIAL:		//承运人个人
			price = StringUtils.formatMoney(waybillItem.SimFreight);
			initChengYunRen(CHENGYUNREN_INDIVIDIAL);
			break;
		case SIJI:
			// A driver gets the button for statuses 0, 1 and 2 only; for -1 (awaiting carrier
			// confirmation) the real-price row and button keep their earlier state.
			if (waybillItem.Status <= 2 && waybillItem.Status > -1) {
				findViewById(R.id.ll_real_price).setVisibility(View.GONE);
				btn_commit.setVisibility(View.VISIBLE);
			}
			findViewById(R.id.ll_huowuyunshuxieyi).setVisibility(View.GONE);
			findViewById(R.id.ll_pingjia).setVisibility(View.GONE);
			price = StringUtils.formatMoney(waybillItem.SimFreight);
			break;
		case UNKNOWN:			// 没有登录
			findViewById(R.id.ll_real_price).setVisibility(View.GONE);
			findViewById(R.id.ll_huowuyunshuxieyi).setVisibility(View.GONE);
			findViewById(R.id.ll_pingjia).setVisibility(View.GONE);
			price = StringUtils.formatMoney(waybillItem.SimFreight);
			break;
		default:
			break;
		}
		// QuoteWay 1 means a per-vehicle quote, so the unit suffix is appended; any other value
		// shows the bare quantity.
		if (waybillItem.QuoteWay == 1) {
			tv_quote_price.setText(StringUtils.formatQuantity(waybillItem.QuotePrice) + "（元/车）");
		} else {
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
		tv_total_price.setText(price);
		// Times are stored in seconds and converted to milliseconds for formatting; 0 means the
		// event has not happened yet and shows "----".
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
		// A zero real price is treated as not yet settled and shown as "----".
		if (waybillItem.RealPrice == 0) {
			tv_real_price.setText("----");
		} else {
			tv_real_price.setText(StringUtils.formatMoney(waybillItem.RealPrice));
		}
	}

	/** 货主状态下显示, UserRoleType 1-货主企业 3-货主个人 */
	private void initHuoZhu(int UserRoleType) {

		// Shipper roles hide both the real-price row and the transport-agreement link; the button
		// keeps whatever updateWaybill set.
		findViewById(R.id.ll_real_price).setVisibility(View.GONE);
		findViewById(R.id.ll_huowuyunshuxieyi).setVisibility(View.GONE);
	}

	/** 承运人状态下显示, UserRoleType 2-承运人企业 4-承运人个人 */
	private void initChengYunRen(int UserRoleType) {
		// Unlike the driver case, carriers also see the button at status -1, which is the only way
		// onCommitClick's confirmWaybill branch is reached from this role.
		findViewById(R.id.ll_real_price).setVisibility(View.GONE);
		// 待接单，待装货，已装货，已卸货（未收货）可修改
		if (waybillItem.Status <= 2) {
			btn_commit.setVisibility(View.VISIBLE);
		}
		int status = waybillItem.Status;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Refetched on every resume, so returning to the page refreshes the driver's address and
		// marker; the reply arrives in updateUI as MSG_GET_SIJI_POS.
		HttpUtils.getIntance().getSiJiLoc(waybillItem.DriverID,loginUser.Token, new CommonStringCallback(handler, MSG_GET_SIJI_POS));
	}

	@Event(R.id.iv_back)
	private void onBackClick(View view) {
		finish();
	}

	@Event(R.id.ll_zhixun)
	private void onZhiXunClick(View view) {
		// Position 0 is the single confirm button. Without CALL_PHONE the call is not placed: the
		// user is told, permission is requested, and they must tap again afterwards.
		new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[] { "确定" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						L.i("position" + position);
						if (position == 0) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
							if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
								AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
							} else {
								startActivity(intent);
							}
						}
					}
				}).show();
	}

	@Event(R.id.ll_loader_call)
	private void onLoaderCallClick(View view) {
		// Same confirm-then-call flow as above, dialling the loader's number.
		new AlertView("拨打号码", waybillItem.LoaderMobile, "取消", null, new String[] { "确定" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						L.i("position" + position);
						if (position == 0) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.LoaderMobile));
							if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
								AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
							} else {
								startActivity(intent);
							}
						}
					}
				}).show();
	}

	@Event(R.id.ll_consignee_call)
	private void onConsigneeCallClick(View view) {
		// Same confirm-then-call flow, dialling the consignee's number.
		new AlertView("拨打号码", waybillItem.ConsigneeMobile, "取消", null, new String[] { "确定" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						L.i("position" + position);
						if (position == 0) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.ConsigneeMobile));
							if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
								AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
							} else {
								startActivity(intent);
							}
						}
					}
				}).show();
	}

	@Event(R.id.ll_deiver_call)
	private void onDriverCallClick(View view) {
		// Same flow and number as the consult row: both dial the driver.
		new AlertView("拨打号码", waybillItem.DriverMobile, "取消", null, new String[] { "确定" }, this, AlertView.Style.Alert,
				new OnItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						L.i("position" + position);
						if (position == 0) {
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + waybillItem.DriverMobile));
							if (ActivityCompat.checkSelfPermission(YunDanXiangQingActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								Toast.makeText(YunDanXiangQingActivity.this, "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
								AndPermissionUtils.requestAndPermissions(YunDanXiangQingActivity.this, YunDanXiangQingActivity.this, 0, AndPermissionUtils.CODE_CALL_PHONE);
							} else {
								startActivity(intent);
							}
						}
					}
				}).show();
	}

	/**点击查看货物运输协议*/
	@Event(R.id.ll_huowuyunshuxieyi)
	private void onHuoWuYunShuXieYiClick(View view) {
		// docUrl is filled only after the doc callback reaches its esignGetDoc step; until then
		// the tap does nothing.
		if (!StringUtils.isBlank(eSignDocCallbackDeal.docUrl)) {
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("viewUrl", eSignDocCallbackDeal.docUrl);
			startActivity(intent);
		}
	}
	@Event(R.id.ll_huowuyunshuguiji)
	private void onHuoWuYunShuGuiJiClick(View view) {
		Intent intent = new Intent(YunDanXiangQingActivity.this, YunShuGuiJiActivity.class);
		// Note the extra key here is "waybillItem", not the "waybill" key this activity itself
		// reads.
		intent.putExtra("waybillItem", waybillItem);
		startActivity(intent);
	}
	@Event(R.id.ll_pingjia)
	private void onPingJiaClick(View view) {
		Intent intent = new Intent(this, YunDanPingJiaActivity.class);
		intent.putExtra("waybillItem", waybillItem);
		startActivity(intent);
	}

	/**
	 * 检查是否有电子签的账号
	 */
	private void checkESignAccountId() {
		// The step must be set before the request, because the callback decides how to parse the
		// reply from it.
		if (StringUtils.isEmpty(loginUser.esignAccountId)) {
			eSignCallbackDeal.step = "GetAccountId";
			HttpUtils.getIntance().esignGetAccountId(loginUser.UserMobile, eSignCallbackDeal);
		}
	}

	@Event(R.id.btn_commit)
	private void onCommitClick(View view) {
		// Dispatch by current status: -1 confirms the waybill on the server, 0 and 1 open the load
		// or unload screen, 2 confirms receipt, 3 and any other value do nothing.
		switch (waybillItem.Status) {	//状态(-1-已生成,等待承运人确认 0-待装货 1-已装货,已发车 2-已卸货,已到货 3-已收货 4-已评价)
		case -1:
			HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
			// Tags the dialog with the same code as the pending request, matching the dismiss in
			// updateUI's MSG_CONFIRM_WAYBILL branch.
			loadingDialog.setIntTag(MSG_CONFIRM_WAYBILL);
			loadingDialog.show("提交中...");
			break;
		case 0:		//跳转到装货页
			Intent intentLoad = new Intent(YunDanXiangQingActivity.this, LoadGoodsActivity.class);
			intentLoad.putExtra("waybill", waybillItem);
			// The intent goes through loginUser.checkLogin rather than startActivity, and this
			// screen finishes in either case, so it is rebuilt with fresh data when reopened.
			loginUser.checkLogin(this, intentLoad);
			finish();
			break;
		case 1:		//跳转到卸货页
			Intent intent = new Intent(YunDanXiangQingActivity.this, UnloadGoodsActivity.class);
			intent.putExtra("waybill", waybillItem);
			loginUser.checkLogin(this, intent);
			finish();
			break;
		case 2:		//确认收货
			// The reply comes back as MSG_CONFIRM_GOODS, where updateUI shows success and closes
			// this screen.
			HttpUtils.getIntance().confirmGoods(waybillItem.ID, "", loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_GOODS));
			break;
		case 3:		//已收货
			break;
		}
	}

	/**
	 * 接口处理完成后的操作
	 */
	@Override
	protected void updateUI(JsonMsg message) {
		// The base handling runs first for every reply; only the codes below get page-specific
		// handling.
		super.updateUI(message);
		switch (message.what) {
		case MSG_CONFIRM_WAYBILL:
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			Toast.makeText(YunDanXiangQingActivity.this, "订单已确认", Toast.LENGTH_SHORT).show();
			finish();
			break;
		case MSG_GET_SIJI_POS:
			// optJSONObject yields null when the key is missing; both coordinates must be present
			// or the map and address row are hidden.
			JSONObject locInfo = message.jsonData.optJSONObject("loc_info");
			if (locInfo != null && locInfo.has("longitude") && locInfo.has("latitude")) {
				tv_cur_pos.setVisibility(View.VISIBLE);
				findViewById(R.id.map_view).setVisibility(View.VISIBLE);
				double longitude = locInfo.optDouble("longitude");
				double latitude = locInfo.optDouble("latitude");
				// LatLng takes latitude first, the reverse of the order the values are read in.
				sijiLocation = new LatLng(latitude, longitude);
				LatLonPoint latLonPoint = new LatLonPoint(sijiLocation.latitude, sijiLocation.longitude);
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示坐标点，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
				// Asynchronous; the answer arrives in onRegeocodeSearched, which reads
				// sijiLocation set just above.
				geocodeSearch.getFromLocationAsyn(query);
			} else {
				tv_cur_pos.setVisibility(View.GONE);
				findViewById(R.id.map_view).setVisibility(View.GONE);
			}
			break;
		case MSG_CONFIRM_GOODS:
			// Shows success and closes the screen, so the now-received waybill is not left open
			// for another action.
			loadingDialog.dismiss();
			Toast.makeText(this, "确认收货成功", Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Chains the e-sign account calls through one instance: step names the call whose reply is
	 * expected, and each reply sets it to the next step before issuing that call. Only the first
	 * reply is parsed per request, so reusing this object for two calls at once would mix their
	 * steps.
	 */
	class ESignCallbackDeal implements Callback.CommonCallback<String> {
		/**
		 * Names the request whose reply is expected next: "GetAccountId", "CreatePerson" or
		 * "SilentSign"; an empty or other value makes onSuccess ignore the reply.
		 */
		public String step = "";
		/**
		 * 接口成功调用
		 *
		 * @param result
		 */
		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject;
				switch (step) {
				// Success stores the existing account id and ends the chain; any nonzero errCode
				// means no account, so a person account is created from the user's mobile, name
				// and ID card number.
				case "GetAccountId":
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("errCode") == 0) {
						loginUser.esignAccountId = jsonObject.getJSONObject("data").getString("accountId");
					} else {
						step = "CreatePerson";
						HttpUtils.getIntance().esignCreatePerson(loginUser.UserMobile, loginUser.UserName, loginUser.IdcardNumber,
								eSignCallbackDeal);
					}
					break;
				// Success stores the new id and immediately requests silent signing for it;
				// failure leaves the id empty so checkESignAccountId tries again on the next open.
				case "CreatePerson":
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("errCode") == 0) {
						loginUser.esignAccountId = jsonObject.getJSONObject("data").getString("accountId");
						step = "SilentSign";
						HttpUtils.getIntance().esignSilentSign(loginUser.esignAccountId, eSignCallbackDeal);
					} else {
						loginUser.esignAccountId = "";
					}
					break;
				// A nonzero errCode undoes the id stored by CreatePerson, so the whole chain runs
				// again the next time this screen opens.
				case "SilentSign":
					jsonObject = new JSONObject(result);
					if (jsonObject.getInt("errCode") != 0) {
						loginUser.esignAccountId = "";
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 接口错误,网络不给力，或者代码异常导致
		 *
		 * @param ex
		 * @param isOnCallback
		 */
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// As for a failed reply: a silent-sign that never answered clears the id saved by
			// CreatePerson, so the next open retries.
			if ("SilentSign".equals(step))
				loginUser.esignAccountId = "";
		}

		/**
		 * Cancellation changes nothing; step keeps its value.
		 */
		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}

		/**
		 * 接口的最后一步,再成功和错误后面都会调用
		 */
		@Override
		public void onFinished() {
		}
	}

	/**
	 * Holds the document and signing flow state across chained calls; step selects how the next
	 * reply is read. Order when starting from esignCreateSignProcess: user sign task with empty
	 * account, then with the login account, then archive, then PDF view, then confirmWaybill.
	 * esignCreateDoc instead leads to esignGetDoc, which fills docUrl for the agreement link.
	 */
	class ESignDocCallbackDeal implements Callback.CommonCallback<String> {
		/**
		 * Step names consumed here: esignCreateDoc, esignGetDoc, esignCreateSignProcess, the two
		 * user sign tasks, esignArchiveProcess, esignViewFlow and esignSignPdfView.
		 */
		public String step = "";

		/**
		 * Set from the create-document reply and used only to fetch that document's link.
		 */
		private String docId = "";
		/**
		 * Set from the create-sign-process reply and reused by both sign tasks, the archive call
		 * and the PDF-view call.
		 */
		private String flowId = "";
		/**
		 * Read by the agreement row's click handler; stays empty until esignGetDoc succeeds.
		 */
		public String docUrl = "";
		public String viewUrl = "";

		@Override
		public void onSuccess(String result) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Any nonzero errCode stops the chain at the current step with a failure toast, so
				// the errCode == 0 checks inside each case below see 0 and proceed.
				if (jsonObject.getInt("errCode") != 0) {
					loadingDialog.dismiss();
					Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
					return;
				}
				LogUtil.d("ESIGN=======result==========" + result);
				switch (step) {
				case "esignCreateDoc":
					if (jsonObject.getInt("errCode") == 0) {
						docId = jsonObject.getJSONObject("data").getString("docId");
						step = "esignGetDoc";
						HttpUtils.getIntance().esignGetDoc(docId, eSignDocCallbackDeal);
					}
					break;
				case "esignGetDoc":
					if (jsonObject.getInt("errCode") == 0) {
						docUrl = jsonObject.getJSONObject("data").getString("docUrl");
						step = "";
					}
					break;
				case "esignCreateSignProcess":
					if (jsonObject.getInt("errCode") == 0) {
						flowId = jsonObject.getJSONObject("data").getString("flowId");
						// The first sign task goes out with an empty account id; only its success
						// triggers the second task with the user's own account id.
						step = "esignUserSignTask_P";
						HttpUtils.getIntance().esignUserSignTask(flowId, "", eSignDocCallbackDeal);
					}
					break;
				case "esignUserSignTask_P":
					if (jsonObject.getInt("errCode") == 0) {
						step = "esignUserSignTask_C";
						HttpUtils.getIntance().esignUserSignTask(flowId, loginUser.esignAccountId, eSignDocCallbackDeal);
					}
					break;
				case "esignUserSignTask_C":
					if (jsonObject.getInt("errCode") == 0) {
						step = "esignArchiveProcess";
						HttpUtils.getIntance().esignArchiveProcess(flowId, eSignDocCallbackDeal);
					}
					break;
				case "esignArchiveProcess":
					if (jsonObject.getInt("errCode") == 0) {
						step = "esignSignPdfView";
						HttpUtils.getIntance().esignSignPdfView(flowId, eSignDocCallbackDeal);
					}
					break;
				// Takes the view link from a single object under data, then confirms the waybill
				// the same way as the PDF-view step.
				case "esignViewFlow":
					if (jsonObject.getInt("errCode") == 0) {
						viewUrl = jsonObject.getJSONObject("data").getString("viewUrl");
						LogUtil.d("==============" + viewUrl);
						HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
					}
					break;
				case "esignSignPdfView":
					LogUtil.d("========" + result);
					if (jsonObject.getInt("errCode") == 0) {		//getJSONArray
						// Here data is an array; the link comes from its first element, and
						// getJSONArray or getJSONObject(0) throws into the catch below if it is
						// absent or empty.
						viewUrl = jsonObject.getJSONArray("data").getJSONObject(0).getString("docUrl");
						LogUtil.d("==============" + viewUrl);
						// Signing is complete, so the waybill is confirmed; the reply reaches
						// updateUI as MSG_CONFIRM_WAYBILL, which dismisses the dialog and closes
						// the screen.
						HttpUtils.getIntance().confirmWaybill(waybillItem.ID, loginUser.Token, new CommonStringCallback(handler, MSG_CONFIRM_WAYBILL));
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				// A parse failure is reported to the user exactly like a nonzero errCode.
				e.printStackTrace();
				loadingDialog.dismiss();
				Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 接口错误,网络不给力，或者代码异常导致
		 *
		 * @param ex
		 * @param isOnCallback
		 */
		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			// Network or callback errors end the chain at the current step; step is not reset.
			LogUtil.d("ESIGN=======onError==========" + ex.getMessage());
			loadingDialog.dismiss();
			Toast.makeText(YunDanXiangQingActivity.this, "合同签订失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {
		}

		@Override
		public void onFinished() {
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only a success code is handled; any other code is just logged, leaving the address text
		// and map unchanged.
		if (rCode == AMapException.CODE_AMAP_SUCCESS) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				String addressName = result.getRegeocodeAddress().getFormatAddress();
				tv_cur_pos.setText(addressName);
				// 在司机的位置添加一个标记
				MarkerOptions markerOptions = new MarkerOptions().position(sijiLocation).title(addressName).snippet("DefaultMarker");
				aMap.addMarker(markerOptions);
				// 移动地图至司机的位置
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(sijiLocation, 15, 0, 0));
				aMap.moveCamera(cameraUpdate);
			} else {
				Toast.makeText(YunDanXiangQingActivity.this, "没有找到地图位置", Toast.LENGTH_SHORT).show();
			}
		} else {
			L.d(String.valueOf(rCode));
		}
	}

	/**
	 * Required by the listener interface; only reverse geocoding is requested here.
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Map state is saved into the same bundle that onCreate passes to mapView.onCreate when
		// the activity is recreated.
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
