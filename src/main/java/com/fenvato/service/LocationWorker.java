/*
 * Reports a vehicle's position for one shipping note to LocationOpenApi on a timer, with one
 * shared instance returned by getInstance. onWorking stores the context and, when the saved flag
 * is set, rebuilds the note from SPUtils. It also starts a background HandlerThread that calls
 * run() every 5 seconds after a first 20-second wait. start() saves the note and registers it with
 * the library, and stop() clears the flag and the note. run() sends only while a note is held and
 * nextSendTime has passed, and the send callbacks move nextSendTime to the interval the library
 * returns.
 */
package com.fenvato.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.obvato.keepalive.KeepAliveService;
import com.fenvato.utils.SPUtils;
import com.fenvato.vo.WaybillItem;
import com.hdgq.locationlib.LocationOpenApi;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.List;

import org.xutils.common.util.LogUtil;

public class LocationWorker implements KeepAliveService, OnResultListener,
		OnSendResultListener, Runnable {

	/**
	 * Note currently being reported; null means run() sends nothing. start, stop and onWorking
	 * write it, and the network thread reads it.
	 */
	private ShippingNoteInfo shippingNoteInfo;

	private HandlerThread netThread;
	private Handler netHandler;

	/**
	 * Set only by onWorking, which is also the only place the run() loop is first posted, so the
	 * context is in place before any send.
	 */
	private Context context;

	@Override
	public void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list) {
		LogUtil.d("=====失败=====" + errorCode + "======>" + errorMsg);
		if (list != null && !list.isEmpty())
		{
			LogUtil.d("send Interval: " + list.get(0).getInterval());
			nextSendTime = System.currentTimeMillis() + list.get(0).getInterval();
		}
	}

	@Override
	public void onFailure(String errorCode, String errorMsg) {
		LogUtil.d("=====失败=====" + errorCode + "======>" + errorMsg);
	}

    /**
     * Millisecond clock time after which run() may send. It starts at construction time, so the
     * first tick that finds a note sends at once. run() pushes it 100 000 ms ahead, and each
     * callback that carries notes resets it to now plus the first note's interval: an interval of
     * 60000 puts the next send 60 s after the callback.
     */
    private long nextSendTime = System.currentTimeMillis();
    
	@Override
	public void onSuccess(List<ShippingNoteInfo> list) {
		LogUtil.d("=====成功=====");
		if (list != null && !list.isEmpty())
		{
			LogUtil.d("send Interval: " + list.get(0).getInterval());
			nextSendTime = System.currentTimeMillis() + list.get(0).getInterval();
		}
	}
	
	public void start(Context context, ShippingNoteInfo shippingNoteInfo) {
		this.shippingNoteInfo = shippingNoteInfo;
		
		// These keys are what onWorking reads back. Only plate, driver, note number and serial are
		// kept, so a restored note carries no other fields.
		SPUtils.put(context, "waybill_has_data", true);
		SPUtils.put(context, "waybill_VehicleNumber", this.shippingNoteInfo.getVehicleNumber());
		SPUtils.put(context, "waybill_DriverName", this.shippingNoteInfo.getDriverName());
		SPUtils.put(context, "waybill_ShippingNoteNumber", this.shippingNoteInfo.getShippingNoteNumber());
		SPUtils.put(context, "waybill_SerialNumber", this.shippingNoteInfo.getSerialNumber());
		SPUtils.put(context, "waybill_DriverName", this.shippingNoteInfo.getDriverName());
		
		LocationOpenApi.start(context, shippingNoteInfo.getVehicleNumber(), shippingNoteInfo.getDriverName(), "", new ShippingNoteInfo[] { shippingNoteInfo }, this);
	}

	/**
	 * The shipping note the regulator knows a waybill by: its id, serial "0000", plate and driver.
	 */
	public static ShippingNoteInfo noteOf(WaybillItem waybillItem) {
		ShippingNoteInfo note = new ShippingNoteInfo();
		note.setShippingNoteNumber(String.valueOf(waybillItem.ID));
		note.setSerialNumber("0000");
		note.setVehicleNumber(waybillItem.PlateNumber);
		note.setDriverName(waybillItem.DriverName);
		return note;
	}

	public void stop(Context context, ShippingNoteInfo shippingNoteInfo) {
		this.shippingNoteInfo = null;
		
		// With the flag false, onWorking no longer rebuilds a note from the saved keys, even
		// though those keys stay stored.
		SPUtils.put(context, "waybill_has_data", false);		

		LocationOpenApi.stop(context, shippingNoteInfo.getVehicleNumber(), shippingNoteInfo.getDriverName(), "", new ShippingNoteInfo[] { shippingNoteInfo }, this);
	}
	
	@Override
	public void run() {
		LogUtil.d("timerRunnable");
		
		// Does nothing until both a waybill is loaded and the scheduled time has passed. The note is
		// read once, as stop() may clear the field from another thread meanwhile.
		ShippingNoteInfo shippingNoteInfo = this.shippingNoteInfo;
		if (shippingNoteInfo != null && this.nextSendTime < System.currentTimeMillis())
		{
			// Pushed ahead before sending, so if no callback arrives the next send comes 100 s
			// later rather than on every 5 s tick.
			this.nextSendTime += 100 * 1000;
			LogUtil.d("上传定位");
			LocationOpenApi.send(context, shippingNoteInfo.getVehicleNumber(), shippingNoteInfo.getDriverName(), "", new ShippingNoteInfo[] {shippingNoteInfo}, this);
		}
		
		// Reposts itself on the same thread, so ticks are 5000 ms apart plus the time this body
		// takes, and the loop keeps going whether or not a note is held.
		netHandler.postDelayed(this, 5 * 1000);
	}
	
	/**
	 * The instance is created once, when getInstance first loads this holder class.
	 */
	private static class SingletonInstance {
		private static final LocationWorker instance = new LocationWorker();
	}

	public static LocationWorker getInstance() {
		return SingletonInstance.instance;
	}

	@Override
	public void onWorking(Context context) {
		LogUtil.d("onWorking");
		this.context = context;
		boolean hasWaybillData = (Boolean) SPUtils.get(context, "waybill_has_data", false);
		if (hasWaybillData)
		{
			LogUtil.d("has waybill data!!!");
			
			this.shippingNoteInfo = new ShippingNoteInfo();
			this.shippingNoteInfo.setVehicleNumber((String) SPUtils.get(context, "waybill_VehicleNumber", ""));
			this.shippingNoteInfo.setDriverName((String) SPUtils.get(context, "waybill_DriverName", ""));
			this.shippingNoteInfo.setShippingNoteNumber((String) SPUtils.get(context, "waybill_ShippingNoteNumber", ""));
			this.shippingNoteInfo.setSerialNumber((String) SPUtils.get(context, "waybill_SerialNumber", ""));
			this.shippingNoteInfo.setDriverName((String) SPUtils.get(context, "waybill_DriverName", ""));
		}
		
		// The null check keeps repeated onWorking calls from starting a second thread or a second
		// send loop.
		if (netHandler == null)
		{
			netThread = new HandlerThread("netThread");
			netThread.start();
			netHandler = new Handler(netThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			};
			
			netHandler.postDelayed(this, 20 * 1000);	
		}
	}

	@Override
	public void onStop(Context context) {
		LogUtil.d("onStop");		
	}
}
