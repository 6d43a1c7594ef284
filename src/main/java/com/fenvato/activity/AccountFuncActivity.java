/*
 * Runs one screen in three modes chosen by the "function" extra: top-up (1), withdrawal (2) and
 * bank-card view (3); any other value finishes the activity. The UserInfo passed in fills the bank
 * name and card number and, for withdrawal, the balance. Each onResume and pull-to-refresh fetches
 * page 0 of withdrawable waybills, and pull-up fetches the next page; every reply comes back
 * through the handler to updateUI, which rebuilds waybillList, the list the adapter shows and
 * whose selected flags row taps toggle. The next button checks the amount and card, sums the
 * ticked waybills for withdrawal, and opens a confirm dialog whose first button submits
 * waybillList.
 */
package com.fenvato.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.R;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.UserInfo;
import com.fenvato.vo.WaybillItem;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * Description:充值、提现、银行卡设置、包含运单列表
 */
@ContentView(R.layout.activity_account_func)
public class AccountFuncActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    /**
     * These are the what codes that CommonStringCallback carries back into updateUI, so each must
     * be distinct from the others.
     */
    private static final int MSG_TI_XIAN = 0;
    protected static final int MSG_WAYBILL_LIST_REFRESH = 1;
    protected static final int MSG_WAYBILL_LIST_LOAD_MORE = 2;
    /**
     * Page length sent with every waybill request, both refresh and load-more.
     */
    protected static final int PAGE_SIZE = 10;

    private
    @ViewInject(R.id.srl_waybill)
    SmartRefreshLayout srl_waybill;
    private
    @ViewInject(R.id.lv_waybill)
    RecyclerView lv_waybill;

    private
    @ViewInject(R.id.tv_bank)
    TextView tv_bank;
    private
    @ViewInject(R.id.tv_kahao_value)
    TextView tv_kahao;

    private
    @ViewInject(R.id.et_jine_value)
    EnhancedEditText et_jine;
    private
    @ViewInject(R.id.rl_keyongyue)
    LinearLayout rl_tixian_keyongyue;
    private
    @ViewInject(R.id.keyongyue_value)
    TextView tv_keyongyue;

    private
    @ViewInject(R.id.tv_jine)
    TextView tv_jine;

    private WaybillAdapter waybillAdapter;
    private TextView tips_listEmpty; //无可用运单时，刷新时的提示信息
    private List<WaybillItem> waybillList;// 运单列表
    private List<WaybillItem> httpList;
    /**
     * Index of the last page merged into waybillList; updateUI resets it to 0 on refresh and
     * raises it only when a load-more page brings items.
     */
    private int pageIndex;

    private int function = 0; // 1:充值，2：提现，3：我的银行卡
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        function = getIntent().getIntExtra("function", 0);
        userInfo = (UserInfo) getIntent().getSerializableExtra("userInfo");

        // Mode 2 pre-fills the amount with the whole balance and shows it as available; mode 3
        // hides the waybill list, the input row and the next button, leaving only the card
        // details.
        switch (function) {
            case 1:
                ((TextView)findViewById(R.id.tv_function)).setText("充值");
                tv_jine.setText("充值金额");
                rl_tixian_keyongyue.setVisibility(View.GONE);
                break;
            case 2:
                ((TextView)findViewById(R.id.tv_function)).setText("提现");
                tv_jine.setText("提现金额");
                et_jine.setText(String.valueOf(userInfo.account_banlance));
                rl_tixian_keyongyue.setVisibility(View.VISIBLE);
                tv_keyongyue.setText(String.valueOf(userInfo.account_banlance));
                break;
            case 3:
                ((TextView)findViewById(R.id.tv_function)).setText("我的银行卡");
                findViewById(R.id.tv_yinhangka_info).setVisibility(View.GONE);
                srl_waybill.setVisibility(View.GONE);
                findViewById(R.id.ll_input).setVisibility(View.GONE);
                findViewById(R.id.tv_next).setVisibility(View.GONE);
                break;

            default:
                finish();
                break;
        }

        tv_bank.setText(userInfo.company_bank);
        tv_kahao.setText(userInfo.bank_account_number);
        srl_waybill.setOnRefreshLoadMoreListener(this);

        //lv_waybill列表的初始化操作
        waybillList = new ArrayList<>();
        // The adapter reads waybillList directly, so the list must exist before any reply reaches
        // updateUI.
        lv_waybill.setLayoutManager(new LinearLayoutManager(this));
        waybillAdapter = new WaybillAdapter();
        lv_waybill.addItemDecoration(new SpacesItemDecoration(10));
        lv_waybill.setAdapter(waybillAdapter);
        // Placeholder text view that updateUI swaps into srl_waybill whenever waybillList is
        // empty.
        tips_listEmpty = new TextView(this);

        tips_listEmpty.setWidth(lv_waybill.getWidth());
        tips_listEmpty.setHeight(lv_waybill.getHeight());
        tips_listEmpty.setX(lv_waybill.getX());
        tips_listEmpty.setY(lv_waybill.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有可提现的运单！");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads page 0 each time the screen comes back, so the list is fresh after returning;
        // the reply takes the same path as a pull-to-refresh.
        HttpUtils.getIntance().getWaybillWithDrawList(0,PAGE_SIZE,loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after pageIndex. Example: after a refresh pageIndex is 0, so page 1 is
        // requested; if it brings 10 items pageIndex becomes 1 and the next pull asks for page 2,
        // but if page 2 is empty pageIndex stays 1 and page 2 is asked for again.
        HttpUtils.getIntance().getWaybillWithDrawList(pageIndex + 1,PAGE_SIZE,loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {

        HttpUtils.getIntance().getWaybillWithDrawList(0,PAGE_SIZE,loginUser.Token, new CommonStringCallback(handler, MSG_WAYBILL_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case MSG_WAYBILL_LIST_REFRESH:
                // A refresh replaces the whole list, which also drops any ticks the user made on
                // it.
                httpList = WaybillItem.parseTiXianList(message.jsonData);
                waybillList.clear();
                waybillList.addAll(httpList);
                pageIndex = 0;
                srl_waybill.finishRefresh();
                break;

            case MSG_WAYBILL_LIST_LOAD_MORE:
                httpList = WaybillItem.parseTiXianList(message.jsonData);
                waybillList.addAll(httpList);
                if (httpList.size() > 0) pageIndex++;
                srl_waybill.finishLoadMore();
                break;

            case MSG_TI_XIAN:
                Toast.makeText(this, "提现提交成功", Toast.LENGTH_LONG).show();
                finish();
                break;
        }
        // Runs after every message, MSG_TI_XIAN included; the size check then chooses whether the
        // list or the placeholder text fills the refresh layout.
        waybillAdapter.notifyDataSetChanged();
        if (waybillList.size() == 0) {
            srl_waybill.setRefreshContent(tips_listEmpty);
        } else {
            srl_waybill.setRefreshContent(lv_waybill);
        }
    }

    @Event(R.id.iv_back)
    private void onBackClick(View v) {
        finish();
    }

    @Event(R.id.ll_way)
    private void onWayClick(View v) {

    }

    @Event(R.id.tv_all)
    private void onAllClick(View v) {
        // Fills the amount with the whole balance and moves the cursor to its end.
        et_jine.setText(String.valueOf(userInfo.account_banlance));
        et_jine.setSelection(et_jine.getText().length());
    }

    @Event(R.id.tv_next)
    private void onNextClick(View v) {
        String dialog_title = "";
        String dialog_msg = "";
        // The casts rely on these TextViews holding the plain String text set in onCreate.
        String bank = (String) tv_bank.getText();
        String kahao = (String) tv_kahao.getText();
        String jine = String.valueOf(et_jine.getText());

        // Non-numeric or non-positive amounts stop here, before any card check; for example "0" or
        // "abc" only opens the hint dialog.
        if (!StringUtils.isNumber(jine) || Float.valueOf(jine) <= 0) {
            dialog_title = "友情提示";
            dialog_msg = "请正确填写" + tv_jine.getText() + "!";
            this.initInformationPromptDialog(dialog_title, dialog_msg, "确定", null, null, this);
            return;
        }

        // Requiring at least 16 characters also keeps the last-four substring below in range.
        if (kahao.length() < 16) {
            dialog_title = "警告";
            dialog_msg = "您的银行卡不可用！";
            this.initInformationPromptDialog(dialog_title, dialog_msg, "确定", null, null, this);
        } else {
            if (function == 1) {
                dialog_title = "确认充值";
                // Only the last four characters of the card are shown; a 19-digit number shows its
                // digits 16 to 19.
                dialog_msg = "付款账户：" + bank + "（" + kahao.substring(kahao.length() - 4) + "）\n充值金额：" + jine + "元";
                this.initInformationPromptDialog(dialog_title, dialog_msg, "取消", null, new String[]{"确定"}, this);
            } else {

                if (waybillList.isEmpty()) {
                    Toast.makeText(this, "没有可提现的运单", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The withdrawal figure is the sum of withdrawable_amount over ticked waybills,
                // not the typed amount; ticked items of 120.5 and 80 give 200.5.
                double jine_tixian = 0;
                for (WaybillItem item:waybillList) {
                    if(item.selected)
                        jine_tixian+=item.withdrawable_amount;
                }
                if (jine_tixian <= 0) {
                    Toast.makeText(this, "请选择要提现的运单", Toast.LENGTH_SHORT).show();
                    return;
                }

                dialog_title = "确认提现";
                dialog_msg = "提现到账户：" + bank + "（" + kahao.substring(kahao.length() - 4) + "）\n提现金额：" + jine_tixian + "元";
                this.initInformationPromptDialog(dialog_title, dialog_msg, "取消", null, new String[]{"确定"}, this);
            }
        }
    }

    /**
     * Position 0 is assumed to be the first entry in otherMsgs ("确定"). It hands waybillList to
     * tiXianWithWayBill, which sends only the ticked items, and it does this for both
     * top-up and withdrawal.
     */
    public void initInformationPromptDialog(String dialog_title, String dialog_msg, String cancelMsg, String[] destructive, String[] otherMsgs, Context mContext) {
        // The mContext parameter goes unused; the dialog is built on this activity. Only position
        // 0 sends a request here, and its reply arrives in updateUI as MSG_TI_XIAN, which shows a
        // toast and closes the screen.
        new AlertView(dialog_title, dialog_msg, cancelMsg, destructive, otherMsgs, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                if (position == 0) {
                    HttpUtils.getIntance().tiXianWithWayBill(loginUser.Token, waybillList, new CommonStringCallback(handler, MSG_TI_XIAN));
                }
            }
        }).show();
    }

    /**
     * Binds rows by position straight from waybillList and keeps no copy, so each change to that
     * list needs notifyDataSetChanged, as updateUI calls.
     */
    private class WaybillAdapter extends RecyclerView.Adapter<WaybillAdapter.DefineViewHolder> {


        @Override
        public DefineViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_waybill_withdraw, viewGroup, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DefineViewHolder holder, int position) {
            WaybillItem item = waybillList.get(position);

            holder.tv_owner.setText(item.OwnerName + "/" + item.GoodsName);
            holder.tv_price.setText("运  费:" + item.withdrawable_amount);
            // The checkbox is set from item.selected on each bind, so a recycled row never keeps
            // another item's tick.
            holder.cb_tixian.setChecked(item.selected);

            holder.tv_carrier.setText("承运人：" + item.CarrierName);
            holder.tv_driver.setText("司    机：" + item.DriverName);
            // CreateTime is taken as seconds and scaled to milliseconds; the long literal makes
            // the product a long.
            holder.tv_yundan_time.setText(TimeUtils.RelativeDateFormat(new Date(item.CreateTime * 1000L)));
            holder.tv_yundan_title.setText("从" + item.getFrom() + "到" + item.getTo());
            holder.tv_car_plate.setText("车牌号："+item.PlateNumber);
        }

        @Override
        public int getItemCount() {
            return waybillList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public ImageView iv_header;
            public TextView tv_owner;
            public TextView tv_price;
            public CheckBox cb_tixian;
            public TextView tv_carrier;
            public TextView tv_driver;
            public TextView tv_yundan_time;
            public TextView tv_yundan_title;
            public TextView tv_car_plate;

            public DefineViewHolder(View itemView) {
                super(itemView);
                // The whole row is the tap target; onClick flips the model flag first and then
                // mirrors it onto the checkbox.
                itemView.setOnClickListener(this);
                iv_header = itemView.findViewById(R.id.iv_header);
                tv_owner = itemView.findViewById(R.id.tv_owner);
                tv_price = itemView.findViewById(R.id.tv_price);
                cb_tixian = itemView.findViewById(R.id.cb_tixian);
                tv_carrier = itemView.findViewById(R.id.tv_carrier);
                tv_driver = itemView.findViewById(R.id.tv_driver);
                tv_yundan_time = itemView.findViewById(R.id.tv_yundan_time);
                tv_yundan_title = itemView.findViewById(R.id.tv_yundan_title);
                tv_car_plate = itemView.findViewById(R.id.tv_car_plate);
            }

            @Override
            public void onClick(View view) {
                int position = this.getAdapterPosition();
                // getAdapterPosition returns a negative value while the row has no settled
                // position, for example during a pending layout, so such taps are ignored.
                if (position >= 0) {
                    waybillList.get(position).selected = !waybillList.get(position).selected;
                    cb_tixian.setChecked(waybillList.get(position).selected);
                }
            }
        }
    }
}
