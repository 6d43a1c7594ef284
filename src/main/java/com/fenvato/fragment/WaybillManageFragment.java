/*
 * Shows the user's waybills in a pull-to-refresh list split across five tabs. Each request to
 * HttpUtils carries a message code, and the reply reaches updateUI. There the page is parsed and
 * every waybill is filed into the all-waybills buffer and, by Status, into one of four status
 * buffers. The selected tab's buffer is then copied into waybillList, the only list the adapter
 * and item clicks read. A refresh rebuilds everything from page 0, load-more appends the next
 * page, and a successful cancel triggers a refresh. Tab clicks only re-filter data already loaded
 * and make no request.
 */
package com.fenvato.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.R;
import com.fenvato.activity.WaybillDetailActivity;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**运单管理
 */

@ContentView(R.layout.fragment_waybill_manage)
public class WaybillManageFragment extends BaseFragment implements
		View.OnClickListener, OnRefreshLoadMoreListener,
		AdapterView.OnItemClickListener {


	@ViewInject(R.id.srl_waybill)
	private SmartRefreshLayout srl_waybill;

	@ViewInject(R.id.lv_waybill)
	private RecyclerView lv_waybill;

	@ViewInject(R.id.waybillManage_ll_0)
	private LinearLayout ll0;
	@ViewInject(R.id.waybillManage_title_text0)
	private TextView text0;
	@ViewInject(R.id.waybillManage_title_num0)
	private TextView num0;
	@ViewInject(R.id.waybillManage_title_line0)
	private View line0;

	@ViewInject(R.id.waybillManage_ll_1)
	private LinearLayout ll1;
	@ViewInject(R.id.waybillManage_title_text1)
	private TextView text1;
	@ViewInject(R.id.waybillManage_title_num1)
	private TextView num1;
	@ViewInject(R.id.waybillManage_title_line1)
	private View line1;

	@ViewInject(R.id.waybillManage_ll_2)
	private LinearLayout ll2;
	@ViewInject(R.id.waybillManage_title_text2)
	private TextView text2;
	@ViewInject(R.id.waybillManage_title_num2)
	private TextView num2;
	@ViewInject(R.id.waybillManage_title_line2)
	private View line2;

	@ViewInject(R.id.waybillManage_ll_3)
	private LinearLayout ll3;
	@ViewInject(R.id.waybillManage_title_text3)
	private TextView text3;
	@ViewInject(R.id.waybillManage_title_num3)
	private TextView num3;
	@ViewInject(R.id.waybillManage_title_line3)
	private View line3;

	@ViewInject(R.id.waybillManage_ll_4)
	private LinearLayout ll4;
	@ViewInject(R.id.waybillManage_title_text4)
	private TextView text4;
	@ViewInject(R.id.waybillManage_title_num4)
	private TextView num4;
	@ViewInject(R.id.waybillManage_title_line4)
	private View line4;

	/**
	 * Index 0 to 4 of the highlighted tab. It is -1 until onViewCreated selects tab 0, and onClick
	 * skips its deselect step while it is -1.
	 */
	private int selectedTab = -1;

	private WaybillAdapter waybillAdapter;

	/**
	 * Copy of the current tab's buffer. The adapter binds from it and onItemClick indexes it, so
	 * positions always refer to the tab on screen.
	 */
	private List<WaybillItem> waybillList;

	/**
	 * Per-tab buffers. List 0 holds every loaded waybill, and lists 1 to 4 hold the Status groups
	 * -1/0, 1/2, 3 and 4. A Status outside -1..4 appears only in tab 0.
	 */
	private List<WaybillItem> waybillList0;
	private List<WaybillItem> waybillList1;
	private List<WaybillItem> waybillList2;
	private List<WaybillItem> waybillList3;
	private List<WaybillItem> waybillList4;

	/**
	 * Last page parsed from a reply, replaced on each list message.
	 */
	private List<WaybillItem> httpList;

	/**
	 * Shown in place of the list by updateList when the selected tab has no waybills.
	 */
	private TextView tips_listEmpty;

	/**
	 * Message codes passed to CommonStringCallback. updateUI switches on them as message.what to
	 * tell the replies apart.
	 */
	protected static final int MSG_WAYBILL_LIST_REFRESH = 1;
	protected static final int MSG_WAYBILL_LIST_LOAD_MORE = 2;

	protected static final int MSG_WAYBILL_CANCEL = 3;

	/**
	 * Number of waybills requested per page in every list request.
	 */
	protected static final int PAGE_SIZE = 10;

	/**
	 * Index of the last page merged into the buffers. A refresh resets it to 0, and load-more
	 * requests pageIndex + 1.
	 */
	private int pageIndex;

	@Override
	public void onResume() {
		super.onResume();
		// Fetches page 0 each time the fragment resumes, so returning from the detail screen
		// reloads the list and drops any later pages loaded before.
		HttpUtils.getIntance().getWaybillList("", 0, PAGE_SIZE, loginUser.Token,
				new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		srl_waybill.setOnRefreshLoadMoreListener(this);

		waybillList = new ArrayList<>();

		lv_waybill.setLayoutManager(new LinearLayoutManager(getContext()));
		waybillAdapter = new WaybillAdapter();
		lv_waybill.addItemDecoration(new SpacesItemDecoration(10));
		lv_waybill.setAdapter(waybillAdapter);
		// The listener must be set before the first holders are created, because
		// onCreateViewHolder hands each holder the listener current at that moment. Holders made
		// earlier would keep null and ignore taps.
		waybillAdapter.setOnItemClickListener(this);
		waybillList0 = new ArrayList<>();
		waybillList1 = new ArrayList<>();
		waybillList2 = new ArrayList<>();
		waybillList3 = new ArrayList<>();
		waybillList4 = new ArrayList<>();

		// Only these five containers get this listener, so onClick's id switch covers every view
		// that can call it.
		ll0.setOnClickListener(this);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);

		line0.setVisibility(View.GONE);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);
		line3.setVisibility(View.GONE);
		line4.setVisibility(View.GONE);

		// selectedTab is set together with the highlight so that the first tab click deselects the
		// right header.
		selectedTab = 0;
		setSelectedStatus(true, ll0, text0, num0, line0);

		// The empty-state view copies the list's size and position as they are at this call; later
		// layout changes do not reach it.
		tips_listEmpty = new TextView(getContext());
		tips_listEmpty.setWidth(lv_waybill.getWidth());
		tips_listEmpty.setHeight(lv_waybill.getHeight());
		tips_listEmpty.setX(lv_waybill.getX());
		tips_listEmpty.setY(lv_waybill.getY());
		tips_listEmpty.setGravity(Gravity.CENTER);
		tips_listEmpty.setText("您当前没有符合查询条件的运单！");
	}

	@Override
	public void onLoadMore(RefreshLayout refreshLayout) {
		// Asks for the page after pageIndex. The reply is appended rather than replacing what is
		// shown.
		HttpUtils.getIntance().getWaybillList("", pageIndex + 1 , PAGE_SIZE, loginUser.Token,
				new CommonStringCallback(handler, MSG_WAYBILL_LIST_LOAD_MORE));
	}

	@Override
	public void onRefresh(RefreshLayout refreshLayout) {
		// Same request as onResume, and its reply rebuilds every buffer from scratch.
		HttpUtils.getIntance().getWaybillList("", 0, PAGE_SIZE, loginUser.Token,
				new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
	}

	@Override
	protected void updateUI(JsonMsg message) {
		super.updateUI(message);
		switch (message.what) {
			case MSG_WAYBILL_LIST_REFRESH:
				// A refresh clears all six lists before refiling, so waybills from pages loaded
				// earlier vanish until load-more fetches them again.
				httpList = WaybillItem.parseList(message.jsonData);
				Log.e("WaybillItem    ",message.jsonData.toString());
				waybillList.clear();
				waybillList0.clear();
				waybillList1.clear();
				waybillList2.clear();
				waybillList3.clear();
				waybillList4.clear();
				waybillList0.addAll(httpList);
				for(int i = 0; i < httpList.size(); i++){
					WaybillItem waybillItem = httpList.get(i);
					// sort each waybill into its tab by status
					switch (waybillItem.Status){
						case -1:
							waybillList1.add(waybillItem);
							break;
						case 0:
							waybillList1.add(waybillItem);
							break;
						case 1:
							waybillList2.add(waybillItem);
							break;
						case 2:
							waybillList2.add(waybillItem);
							break;
						case 3:
							waybillList3.add(waybillItem);
							break;
						case 4:
							waybillList4.add(waybillItem);
							break;
					}
				}

				// Page 0 is now the last one merged, so the next load-more asks for page 1.
				pageIndex = 0;
				srl_waybill.finishRefresh();

				// Re-copies the selected tab into waybillList and notifies the adapter; without
				// this the screen keeps showing the old copy.
				updateList(selectedTab);
				break;
			case MSG_WAYBILL_LIST_LOAD_MORE:
				httpList = WaybillItem.parseList(message.jsonData);
				// Load-more appends to the existing buffers without clearing them, using the same
				// Status grouping as a refresh.
				waybillList0.addAll(httpList);
				for(int i = 0; i < httpList.size(); i++){
					WaybillItem waybillItem = httpList.get(i);
					switch (waybillItem.Status){
						case -1:
							waybillList1.add(waybillItem);
							break;
						case 0:
							waybillList1.add(waybillItem);
							break;
						case 1:
							waybillList2.add(waybillItem);
							break;
						case 2:
							waybillList2.add(waybillItem);
							break;
						case 3:
							waybillList3.add(waybillItem);
							break;
						case 4:
							waybillList4.add(waybillItem);
							break;
					}
				}
				// The index moves only after a page with waybills has been added. With PAGE_SIZE 10,
				// after two such loads pageIndex is 2, and the next request asks for page 3.
				if (httpList.size() > 0) pageIndex++;
				srl_waybill.finishLoadMore();

				updateList(selectedTab);
				break;

			case MSG_WAYBILL_CANCEL:
				loadingDialog.dismiss();
				Toast.makeText(getContext(), "运单取消成功", Toast.LENGTH_SHORT).show();
				// After a successful cancel, the buffers are reloaded from page 0 so the waybill's
				// new status and tab are shown.
				onRefresh(null);
				break;
		}
		// Tab counts are rewritten after every message, including cancel. For example, 12 loaded
		// waybills with 3 at Status 0 and none at -1 show (12) on tab 0 and (3) on tab 1.
		num0.setText("(" + waybillList0.size() + ")");
		num1.setText("(" + waybillList1.size() + ")");
		num2.setText("(" + waybillList2.size() + ")");
		num3.setText("(" + waybillList3.size() + ")");
		num4.setText("(" + waybillList4.size() + ")");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is the holder's adapter position, which indexes waybillList directly because
		// the adapter binds from that same list.
		WaybillItem item = waybillList.get(position);
		Intent intent = new Intent(getActivity(), WaybillDetailActivity.class);
		intent.putExtra("waybill", item);
		intent.putExtra("waybill_id", item.ID);
		// The intent carries both the whole item and its ID, and is handed to loginUser.checkLogin
		// rather than started here.
		loginUser.checkLogin(getActivity(), intent);
	}

	private void waybillCancel(final int waybill_id) {
		// Asks for confirmation first. Only dialog position 0 sends the cancel request, showing
		// the loading dialog that updateUI's MSG_WAYBILL_CANCEL branch dismisses.
		new AlertView("您确定取消运单？", null, "取消", new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
			@Override
			public void onItemClick(Object o, int position) {
				if (position == 0) {
					loadingDialog.show("取消中...");
					HttpUtils.getIntance().waybillCancel(waybill_id,loginUser.Token,
							new CommonStringCallback(handler, MSG_WAYBILL_CANCEL));
				}
			}
		}).show();
	}



	@Override
	public void onClick(View v) {
		// Removes the highlight from the previous tab before highlighting the clicked one, so a
		// single header stays selected.
		if(selectedTab != -1){
			switch (selectedTab){
				case 0:
					setSelectedStatus(false, ll0, text0, num0, line0);
					break;
				case 1:
					setSelectedStatus(false, ll1, text1, num1, line1);
					break;
				case 2:
					setSelectedStatus(false, ll2, text2, num2, line2);
					break;
				case 3:
					setSelectedStatus(false, ll3, text3, num3, line3);
					break;
				case 4:
					setSelectedStatus(false, ll4, text4, num4, line4);
					break;
			}
		}
		switch (v.getId()){
			case R.id.waybillManage_ll_0:
				selectedTab = 0;
				setSelectedStatus(true, ll0, text0, num0, line0);
				break;
			case R.id.waybillManage_ll_1:
				selectedTab = 1;
				setSelectedStatus(true, ll1, text1, num1, line1);
				break;
			case R.id.waybillManage_ll_2:
				selectedTab = 2;
				setSelectedStatus(true, ll2, text2, num2, line2);
				break;
			case R.id.waybillManage_ll_3:
				selectedTab = 3;
				setSelectedStatus(true, ll3, text3, num3, line3);
				break;
			case R.id.waybillManage_ll_4:
				selectedTab = 4;
				setSelectedStatus(true, ll4, text4, num4, line4);
				break;
		}
		// Switching tabs only re-filters loaded data; no request is made.
		updateList(selectedTab);
	}

	/**
	 * Replaces waybillList with the chosen tab's buffer and swaps the refresh layout's content
	 * between the list and the empty tip. A tab outside 0..4 leaves waybillList empty and shows
	 * the tip.
	 */
	private void updateList(int tab) {
		waybillList.clear();
		switch (tab){
			case 0:
				waybillList.addAll(waybillList0);
				break;
			case 1:
				waybillList.addAll(waybillList1);
				break;
			case 2:
				waybillList.addAll(waybillList2);
				break;
			case 3:
				waybillList.addAll(waybillList3);
				break;
			case 4:
				waybillList.addAll(waybillList4);
				break;
		}
		waybillAdapter.notifyDataSetChanged();

		if(waybillList.size() == 0) {
			srl_waybill.setRefreshContent(tips_listEmpty);
		} else {
			srl_waybill.setRefreshContent(lv_waybill);
		}
	}

	/**
	 * Selects or deselects one tab header. It sets the selected state on the container, title
	 * and count, and shows or hides the underline.
	 */
	private void setSelectedStatus(boolean selected, View ll, View text, View num, View line) {
		if(selected){
			ll.setSelected(true);
			text.setSelected(true);
			num.setSelected(true);
			line.setVisibility(View.VISIBLE);
		} else {
			ll.setSelected(false);
			text.setSelected(false);
			num.setSelected(false);
			line.setVisibility(View.GONE);
		}

	}





	/**
	 * Reads the outer waybillList directly, so every change to that list must be followed by a
	 * notify call, as updateList does.
	 */
	private class WaybillAdapter extends RecyclerView.Adapter<WaybillAdapter.DefineViewHolder> {

		@Override
		public DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// initialize the item view
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_waybill, parent, false);
			// The holder captures mListener now, so a later setOnItemClickListener call does not
			// reach holders already created.
			return new DefineViewHolder(view, mListener);
		}


		class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

			private final AdapterView.OnItemClickListener mListener;

			public ImageView iv_header;
			public ImageView iv_tel;
			public TextView tv_owner;
			public TextView tv_price;
			public TextView btn_cancel;
			public TextView tv_carrier;
			public TextView tv_driver;
			public TextView tv_status;
			public TextView tv_yundan_time;
			public TextView tv_yundan_title;
			public TextView tv_car_plate;

			public DefineViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {
				super(itemView);
				this.mListener = mListener;
				itemView.setOnClickListener(this);

				iv_header = itemView.findViewById(R.id.iv_header);
				iv_tel = itemView.findViewById(R.id.iv_tel);
				tv_owner = itemView.findViewById(R.id.tv_owner);
				tv_price = itemView.findViewById(R.id.tv_price);
				btn_cancel = itemView.findViewById(R.id.btn_cancel);
				tv_carrier = itemView.findViewById(R.id.tv_carrier);
				tv_driver = itemView.findViewById(R.id.tv_driver);
				tv_status = itemView.findViewById(R.id.tv_status);
				tv_yundan_time = itemView.findViewById(R.id.tv_yundan_time);
				tv_yundan_title = itemView.findViewById(R.id.tv_yundan_title);
				tv_car_plate = itemView.findViewById(R.id.tv_car_plate);
			}

			@Override
			public void onClick(View v) {
				if(mListener != null){
					int position = getAdapterPosition();
					// getAdapterPosition is negative while the item's position is unknown, for
					// example during an update, and such taps are dropped.
					if(position >= 0){
						// parent is passed as null, so the listener must not rely on it; the
						// fragment's onItemClick reads only position.
						mListener.onItemClick(null, v, position, getItemId());
					}
				}
			}
		}
		private AdapterView.OnItemClickListener mListener;
		public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
			mListener = listener;
		}

		@Override
		public void onBindViewHolder(DefineViewHolder holder, int position) {
			final WaybillItem item = waybillList.get(position);
			holder.tv_owner.setText(item.OwnerName + "/" + item.GoodsName);
			holder.tv_price.setText("报 价:" + item.QuotePrice);
			// The cancel button appears only for a negative Status when
			// loginUser.canCancelWaybill() allows it. Because holders are recycled, the listener
			// is set again on each bind, and the else branch hides a button left visible by an
			// earlier item.
			if(item.Status < 0 && loginUser.canCancelWaybill()){
				holder.btn_cancel.setVisibility(View.VISIBLE);
				holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						waybillCancel(item.ID);
					}
				});
			} else {
				holder.btn_cancel.setVisibility(View.GONE);
			}
			holder.tv_carrier.setText("承运人：" + item.CarrierName);
			holder.tv_driver.setText("司    机：" + item.DriverName);
			holder.tv_status.setText(item.getStatusString());
			// CreateTime is in seconds. The 1000L multiplier makes the product a long even if
			// CreateTime is an int, so 3,000,000 seconds becomes 3,000,000,000 milliseconds
			// instead of overflowing.
			holder.tv_yundan_time.setText(TimeUtils.RelativeDateFormat(new Date(item.CreateTime * 1000L)));
			holder.tv_yundan_title.setText("从" + item.getFrom() + "到" + item.getTo());
			holder.tv_car_plate.setText("车牌号：" + item.PlateNumber);
		}

		@Override
		public int getItemCount() {
			// Counts the on-screen copy, not tab 0's buffer, so the list length follows the
			// selected tab.
			return waybillList.size();
		}
	}
}
