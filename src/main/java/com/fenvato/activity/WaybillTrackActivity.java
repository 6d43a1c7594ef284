/*
 * Shows a waybill's recorded route on an AMap map. onCreate reads the WaybillItem from the
 * "waybillItem" intent extra and requests its track list with the login token. The reply comes
 * back through handler into updateUI, tagged GET_WAYBILL_TRACK. From the parsed points, updateUI
 * draws a start marker, a marker at the latest point and a line through all points, then fits the
 * camera to them. The MapView is kept in step with the activity lifecycle through the forwarded
 * callbacks.
 */
package com.fenvato.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.Track;
import com.fenvato.vo.WaybillItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;

@ContentView(R.layout.activity_waybill_track)
public class WaybillTrackActivity extends BaseActivity {
	public static int HISTORY_EVERY_POINT_TIME = 30000;

	public static int ICON_SIZE = 30;

	// 显示地图信息
	private AMap aMap;

	/**
	 * Reference to the current-position marker most recently added by drawPosition; each track
	 * reply adds a new marker and replaces this reference.
	 */
	private Marker marker = null;

	/**
	 * Replaced by each parsed track reply; its first entry marks the start and its last entry
	 * marks the current position.
	 */
	public List<Track> trackItemList = new ArrayList<>();

	/**
	 * Tag passed to CommonStringCallback and matched against message.what in updateUI to recognise
	 * the track reply.
	 */
	private final static int GET_WAYBILL_TRACK = 0;

	private WaybillItem waybillItem;

	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = findViewById(R.id.map_view);
		// The map view must get onCreate with the saved state before getMap is used; the other
		// lifecycle steps are forwarded below.
		mapView.onCreate(savedInstanceState);

		aMap = mapView.getMap();
		// Starting zoom level 10, which stays in effect when the track is empty because zoomBounds
		// is then never called.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10));

		// The waybill's ID is read right after this, so the extra must be present.
		waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybillItem");

		HttpUtils.getIntance().getWaybillTrackList(waybillItem.ID, loginUser.Token,
				new CommonStringCallback(handler, GET_WAYBILL_TRACK));
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		Track item = new Track();
		switch (message.what) {
		case GET_WAYBILL_TRACK:
			trackItemList = item.parseTrack(message.jsonData);
			// With three points, the first gets the start marker and the third gets the current
			// marker, and all three form the line and the camera bounds. With one point, only the
			// current marker is drawn. With none, nothing is drawn.
			if (trackItemList.size() > 0) {
				if (trackItemList.size() > 1)
					drawBeginEnd(trackItemList.get(0).getLatLon());
				drawPosition(trackItemList.get(trackItemList.size() - 1).getLatLon(), "", 0);
				drawPolyline(item.getTrackLatLng(trackItemList));
				zoomBounds(item.getTrackLatLng(trackItemList));
			}
			break;
		}
	}

	@Event(R.id.backImageView)
	private void onBackClick(View view) {
		finish();
	}

	private String getCarTitle() {
		return waybillItem.GoodsName;
	}

	private void drawPosition(LatLng position, String title, double agl) {
		// The same layout serves both the start and current markers; its sections are toggled and
		// the view is then rendered into the marker's bitmap icon.
		View layoutView = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);
		layoutView.findViewById(R.id.track_current_position).setVisibility(View.GONE);
		layoutView.findViewById(R.id.track_begin_end).setVisibility(View.GONE);
		layoutView.findViewById(R.id.track_icon_current).setVisibility(View.VISIBLE);
		MarkerOptions optionCur = new MarkerOptions().position(position).icon(BitmapDescriptorFactory.fromView(layoutView));
		marker = aMap.addMarker(optionCur);
	}

	private void drawBeginEnd(LatLng begin) {
		// Shows the begin/end section with only the begin icon, marking the first track point.
		View layoutView = getLayoutInflater().inflate(R.layout.track_begin_end_currentposition_infowindow, null);
		layoutView.findViewById(R.id.track_current_position).setVisibility(View.GONE);
		layoutView.findViewById(R.id.track_begin_end).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.track_icon_begin).setVisibility(View.VISIBLE);
		layoutView.findViewById(R.id.track_icon_end).setVisibility(View.GONE);
		MarkerOptions option = new MarkerOptions().position(begin).icon(BitmapDescriptorFactory.fromView(layoutView));
		aMap.addMarker(option);
	}

	private void drawPolyline(List<LatLng> pointsInLine) {
		// Opaque line of width 10 in the colour with RGB 0x25, 0xB6, 0xED.
		PolylineOptions polylineOptions = new PolylineOptions().addAll(pointsInLine).width(10)
				.color(Color.argb(255, 0x25, 0xb6, 0xed));
		aMap.addPolyline(polylineOptions);
	}

	/**
	 * 将可视区域移动到指定坐标和缩放级别
	 */
	private void setCenterPoint(LatLng center, int zoom) {
		// Tilt and bearing are both 0, so the camera looks straight down with north up.
		CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(center, zoom, 0, 0));
		aMap.moveCamera(cameraUpdate);
	}

	/**
	 * 根据自定义内容获取缩放bounds 将传入的所有坐标点设置为全图可显示范围
	 */
	private void zoomBounds(List<LatLng> pointsInLine) {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (int i = 0; i < pointsInLine.size(); i++) {
			// Each point is copied into a new LatLng and added, so the bounds grow to cover every
			// point.
			LatLng latLng = new LatLng(pointsInLine.get(i).latitude, pointsInLine.get(i).longitude);
			boundsBuilder.include(latLng);
		}
		// The 200 is padding in pixels between the bounds and the map edges, which keeps markers
		// at the extremes visible after the animation.
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 200));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the map view after the activity's own teardown.
		mapView.onDestroy();
	}
}
