/*
 * Shows one waybill's transport track on a map. The waybill comes from the intent, and its ID and
 * the login token go into a track request. The reply comes back through the shared handler into
 * updateUI, tagged GET_WAYBILL_TRACK. updateUI parses the points, draws markers and a line, and
 * then fits the camera. The MapView's lifecycle is forwarded from each activity callback, so the
 * map must be created in onCreate before any of them run.
 */
package com.fenvato.activity;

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

/**
 * Shows the transport track of one waybill on the 3D map: a start marker, a marker at the latest
 * point, a polyline through all points, and a camera fitted to them.
 */
@ContentView(R.layout.activity_yun_shu_gui_ji)
public class YunShuGuiJiActivity extends BaseActivity {

	/**
	 * Request code passed to CommonStringCallback and matched against msg.what in updateUI to pick
	 * out the track reply.
	 */
	private static final int GET_WAYBILL_TRACK = 0;
	public static int HISTORY_EVERY_POINT_TIME = 30 * 1000;
	private AMap aMap;
	/**
	 * Holds only the latest-position marker from drawPosition; the start marker added by
	 * drawBeginEnd is not kept.
	 */
	private Marker marker = null;
	public static int ICON_SIZE = 30;
	/**
	 * Replaced with a fresh parsed list on every GET_WAYBILL_TRACK reply.
	 */
	public List<Track> trackItemList = new ArrayList<Track>();
	private WaybillItem waybillItem;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = findViewById(R.id.map_view);
		// MapView needs its lifecycle forwarded, starting here, or the map does not render; the
		// other steps are forwarded below.
		mapView.onCreate(savedInstanceState);
		aMap = mapView.getMap();
		// Temporary zoom until the track arrives; with an empty track it stays, because zoomBounds
		// is never reached.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(10));
		// The caller must put a WaybillItem under "waybillItem"; its ID feeds the request below
		// and its GoodsName feeds getCarTitle.
		waybillItem = (WaybillItem) getIntent().getSerializableExtra(
				"waybillItem");
		// Asynchronous: nothing is drawn here, and the points arrive later in updateUI.
		HttpUtils.getIntance().getWaybillTrackList(waybillItem.ID,
				loginUser.Token, new CommonStringCallback(handler, GET_WAYBILL_TRACK));
		
	}

	@Override
	protected void updateUI(JsonMsg msg) {
		super.updateUI(msg);
		
		// Used only as a helper for parseTrack and getTrackLatLng, not as a track point itself.
		Track trackItem = new Track();
		
		if (msg.what == GET_WAYBILL_TRACK) {
			trackItemList = trackItem.parseTrack(msg.jsonData);
			// An empty reply draws nothing and leaves the camera at zoom 10.
			if (trackItemList.size() > 0) {
				// The start marker needs at least two points; with one point, only the
				// latest-position marker is drawn on it.
				if(trackItemList.size()>1){
					drawBeginEnd(trackItemList.get(0).getLatLon());
				}				
				// The time and angle arguments are not read by drawPosition.
				drawPosition(
						trackItemList.get(trackItemList.size() - 1).getLatLon(),
						"", 0);					
				drawPolyline(trackItem
						.getTrackLatLng(trackItemList));
				// With points A, B and C, the camera animates to the smallest box holding all
				// three plus 200 pixels of padding.
				zoomBounds(trackItem
						.getTrackLatLng(trackItemList));
			}
		}
	}
	
	@Event(value={R.id.iv_back},type=View.OnClickListener.class)
	private void onBackClick(View v)
	{
		this.finish();
	}
	
	private String getCarTitle() {
		return this.waybillItem.GoodsName;
	}

	/**
	 * Inflates the shared marker layout, hides its current-position and begin/end groups and shows
	 * only the current icon; fromView turns that view into the marker bitmap.
	 */
	private void drawPosition(LatLng position, String time, double agl) {

		View positionView = getLayoutInflater().inflate(
				R.layout.track_begin_end_currentposition_infowindow, null);
		positionView.findViewById(R.id.track_current_position).setVisibility(
				View.GONE);
		positionView.findViewById(R.id.track_begin_end)
				.setVisibility(View.GONE);
		positionView.findViewById(R.id.track_icon_current).setVisibility(
				View.VISIBLE);
		MarkerOptions options = new MarkerOptions().position(position).icon(
				BitmapDescriptorFactory.fromView(positionView));
		marker = aMap.addMarker(options);

	}

	/**
	 * Uses the same layout as drawPosition but shows the begin/end group with the begin icon
	 * visible and the end icon hidden.
	 */
	private void drawBeginEnd(LatLng beginEnd) {

		View positionView = getLayoutInflater().inflate(
				R.layout.track_begin_end_currentposition_infowindow, null);
		positionView.findViewById(R.id.track_current_position).setVisibility(
				View.GONE);
		positionView.findViewById(R.id.track_begin_end)
				.setVisibility(View.VISIBLE);
		positionView.findViewById(R.id.track_icon_begin).setVisibility(
				View.VISIBLE);
		positionView.findViewById(R.id.track_icon_end)
				.setVisibility(View.GONE);
		MarkerOptions options = new MarkerOptions().position(beginEnd).icon(
				BitmapDescriptorFactory.fromView(positionView));
		aMap.addMarker(options);
	}

	/**
	 * The line is 10 pixels wide; the colour's alpha byte is FF, so it is fully opaque.
	 */
	private void drawPolyline(List<LatLng> pointsInLine) {
		PolylineOptions polylineOptions = new PolylineOptions().addAll(
				pointsInLine).width(10).color(0xFF25B6ED);
		aMap.addPolyline(polylineOptions);
	}

	/**
	 * Moves at once, with no animation, to the given centre and zoom, with tilt and bearing both
	 * 0.
	 */
	private void setCenterPoint(LatLng center, int zoom) {
		CameraUpdate cameraUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(center, zoom, 0, 0));
		aMap.moveCamera(cameraUpdate);
	}

	/**
	 * Copies each point into a new LatLng, grows the bounds to include it, then animates the
	 * camera to fit the bounds with 200 pixels of padding.
	 */
	private void zoomBounds(List<LatLng> latLngList) {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (int i = 0; i < latLngList.size(); i++) {
			LatLng latLng = new LatLng(latLngList.get(i).latitude,
					latLngList.get(i).longitude);
			builder.include(latLng);
		}
		LatLngBounds latLngBounds = builder.build();
		aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds,
				200));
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
		mapView.onDestroy();
	}
}
