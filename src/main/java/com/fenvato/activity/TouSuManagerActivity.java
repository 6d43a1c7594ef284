/*
 * Shows the user's complaints and lets them rate how each one was handled. onCreate requests the
 * complaint list and sets up an empty adapter. The reply arrives in updateUI as MSG_TOUSU_LIST, is
 * parsed into TouSuItem objects and is pushed into the adapter. Tapping one of a row's three
 * rating buttons calls pingjia, which submits the rating and shows the loading dialog. The
 * MSG_TOUSU_MANYI reply dismisses the dialog, shows a toast and requests the list again, so the
 * rows are rebuilt from fresh data.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.TouSuItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_tou_su_manager)
public class TouSuManagerActivity extends BaseActivity {

    /**
     * These are the what codes passed to CommonStringCallback. updateUI switches on them to tell a
     * list reply from a rating reply.
     */
    private static final int MSG_TOUSU_LIST = 0;
    private static final int MSG_TOUSU_MANYI = 1;
    @ViewInject(R.id.rv_item)
    private RecyclerView rv_item;
    private TouSuAdapter touSuAdapter;
    private TouSuItem touSuItem;
    private List<TouSuItem> httpList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The request goes out before the adapter is created, yet updateUI calls
        // touSuAdapter.setData. The adapter must therefore exist before any reply is handled.
        HttpUtils.getIntance().getTouSuList(loginUser.Token, new CommonStringCallback(handler, MSG_TOUSU_LIST));
        rv_item.setLayoutManager(new LinearLayoutManager(this));
        rv_item.addItemDecoration(new SpacesItemDecoration(10));
        touSuAdapter = new TouSuAdapter();
        rv_item.setAdapter(touSuAdapter);
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_TOUSU_LIST:
                httpList = TouSuItem.parseList(msg.jsonData);
                Log.e("MSG_TOUSU_LIST  ", httpList + "");
                Log.e("MSG_TOUSU_Json ", msg.jsonData + "");
                touSuAdapter.setData(this, httpList);
                break;
            case MSG_TOUSU_MANYI:
                // Dismisses the dialog that pingjia showed before sending the rating.
                loadingDialog.dismiss();
                Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show();
                // The refetch routes through MSG_TOUSU_LIST again, so setData replaces every row
                // with the updated complaint states.
                HttpUtils.getIntance().getTouSuList(loginUser.Token, new CommonStringCallback(handler, MSG_TOUSU_LIST));
                break;

        }

    }

    @Event({R.id.btn_add_vehicle})
    private void onConsultClick(View view) {
        loginUser.checkLogin(this, new Intent(this, ConsultActivity.class));

    }

    @Event({R.id.btn_back})
    private void onBackClick(View v) {
        finish();
    }


    public class TouSuAdapter extends RecyclerView.Adapter<TouSuAdapter.TouSuHolder> {
        private List<TouSuItem> touSuList = new ArrayList<>();
        private Context context;

        /**
         * onCreateViewHolder inflates with the context stored here. getItemCount is 0 until
         * setData runs, so no row is created before this context is set.
         */
        public void setData(Context context, List<TouSuItem> touSuList) {
            this.context = context;
            // the list is reloaded after each rating, so replace rather than append
            this.touSuList.clear();
            this.touSuList.addAll(touSuList);
            notifyDataSetChanged();
        }


        @Override
        public TouSuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(context, R.layout.item_tousu, null);
            return new TouSuHolder(v);
        }

        @Override
        public void onBindViewHolder(TouSuHolder holder, int position) {
            // The rating panel is only ever hidden in this method, never made visible again.
            // Keeping holders out of reuse stops a hidden panel from carrying over to a row whose
            // buttons should show.
            holder.setIsRecyclable(false);
            holder.item_tousu_per.setText(touSuList.get(position).BeComplained);
            holder.item_tousu_username.setText(touSuList.get(position).UserName);
            holder.item_tousu_stutas.setText(touSuList.get(position).Complaint_state);
            Log.e("haha   ", touSuList.get(position).Complaint_state + "");
            holder.item_tousu_result.setText(touSuList.get(position).ResultDeal);
            Log.e("hahahha   ", touSuList.get(position).ResultDeal + "---------");

            holder.item_tousu_time.setText(touSuList.get(position).CreateTime);
            holder.item_tousu_type.setText(touSuList.get(position).Type);
            holder.item_tousu_content.setText(touSuList.get(position).ComplaintContent + "");
            // When ResultDeal is the empty string, the rating panel is hidden. Otherwise the panel
            // keeps its inflated visibility.
            if (touSuList.get(position).ResultDeal.equals("")) {
                holder.ll_rating.setVisibility(View.GONE);
            }
            // The three buttons send action 2, 1 and 0 for btn_satisfied, btn_neutral and
            // btn_dissatisfied respectively. Each sends the id of this row's complaint, read at
            // tap time.
            holder.btn_satisfied.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pingjia(2, touSuList.get(position).id);
                }
            });
            holder.btn_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pingjia(1, touSuList.get(position).id);

                }
            });
            holder.btn_dissatisfied.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pingjia(0, touSuList.get(position).id);
                }
            });


        }

        @Override
        public int getItemCount() {
            return touSuList.size();
        }

        public class TouSuHolder extends RecyclerView.ViewHolder {
            private TextView item_tousu_per, item_tousu_username, item_tousu_stutas, item_tousu_result, item_tousu_time,
                    item_tousu_type, item_tousu_content;
            private TextView btn_satisfied, btn_neutral, btn_dissatisfied;
            private LinearLayout ll_rating;

            public TouSuHolder(View itemView) {
                super(itemView);
                item_tousu_per = itemView.findViewById(R.id.item_tousu_per);
                item_tousu_username = itemView.findViewById(R.id.item_tousu_username);
                item_tousu_stutas = itemView.findViewById(R.id.item_tousu_stutas);
                item_tousu_type = itemView.findViewById(R.id.item_tousu_type);
                item_tousu_time = itemView.findViewById(R.id.item_tousu_time);
                item_tousu_content = itemView.findViewById(R.id.item_tousu_content);
                item_tousu_result = itemView.findViewById(R.id.item_tousu_result);

                // The rating buttons and panel are bound to layout ids whose names differ from
                // these fields: btn_putaway, btn_sold_out, btn_update and ll_modifyorder.
                btn_satisfied = itemView.findViewById(R.id.btn_putaway);
                btn_neutral = itemView.findViewById(R.id.btn_sold_out);
                btn_dissatisfied = itemView.findViewById(R.id.btn_update);
                ll_rating = itemView.findViewById(R.id.ll_modifyorder);
            }
        }
    }

    /**
     * Sends one rating for one complaint. The reply comes back as MSG_TOUSU_MANYI, which dismisses
     * the dialog shown here and reloads the list.
     */
    private void pingjia(final int action, String id) {
        HttpUtils.getIntance().submitManyi(loginUser.Token, action, id, new CommonStringCallback(handler, MSG_TOUSU_MANYI));
        loadingDialog.show();

    }

}
