/*
 * Lists a user's evaluation history and opens the detail of the tapped entry. onCreate takes a
 * serialized PingJiaItem from the intent and hands its ret_data to the nested adapter. It then
 * registers a listener that starts PingjiaAllActivity with the tapped record's id nested in a
 * Bundle, the form that activity reads back. The adapter owns a copy of the records and wires each
 * row's click to whatever listener it holds at click time.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.vo.PingJiaItem;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_pingjia_show_history)
public class PingjiaShowHistoryActivity extends BaseActivity {
    @ViewInject(R.id.history_recyc)
    private RecyclerView history_recyc;
    @ViewInject(R.id.btn_back)
    private RecyclerView btn_back;
    public OnItemClickListener onItemClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra "pingJiadata" must be present and hold a PingJiaItem. Without it the cast
        // yields null and getRet_data throws.
        PingJiaItem pingJiadata = (PingJiaItem) getIntent().getSerializableExtra("pingJiadata");
        List<PingJiaItem.RetDataBean> ret_data = pingJiadata.getRet_data();
        history_recyc.setLayoutManager(new LinearLayoutManager(this));
        // The adapter copies ret_data and ignores a null list, so a null list gives an empty
        // history.
        PingjiaRecycleyAdapter pingjiaRecycleyAdapter = new PingjiaRecycleyAdapter(this, ret_data);
        history_recyc.setAdapter(pingjiaRecycleyAdapter);
        // Registering after setAdapter still works, because each row looks up the listener only
        // when it is clicked.
        pingjiaRecycleyAdapter.setOnItemClickListener(new PingjiaRecycleyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(PingJiaItem.RetDataBean item, int position) {
                Intent intent = new Intent(PingjiaShowHistoryActivity.this, PingjiaAllActivity.class);
                Bundle bundle = new Bundle();
                // Both the outer extra key and the inner int key are "id". PingjiaAllActivity
                // reads getBundleExtra("id") and then getInt("id"), so the two sides must change
                // together.
                bundle.putInt("id", item.getId());
                intent.putExtra("id", bundle);
                startActivity(intent);

            }
        });


    }

    @Event(R.id.btn_back)
    private void onBackClick(View v) {
        finish();

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        public void onItemClick(PingJiaItem.RetDataBean ret_data, int position);
    }

    /**
     * Holds its own copy of the records and a single item-click listener. onCreate implements this
     * nested OnItemClickListener type, not the activity-level one.
     */
    public static class PingjiaRecycleyAdapter extends RecyclerView.Adapter<PingjiaRecycleyAdapter.PingjiaHolder> {
        private Context baseContext;
        private List<PingJiaItem.RetDataBean> ret_data = new ArrayList<>();

        private OnItemClickListener onItemClickListener;

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        public interface OnItemClickListener {
            public void onItemClick(PingJiaItem.RetDataBean ret_data, int position);
        }

        /**
         * The records are copied only when both arguments are non-null. Otherwise getItemCount
         * returns 0, so onCreateViewHolder never inflates with the null context.
         */
        public PingjiaRecycleyAdapter(Context context, List<PingJiaItem.RetDataBean> ret_data) {
            if (ret_data != null && context != null) {
                this.ret_data.clear();
                baseContext = context;
                this.ret_data.addAll(ret_data);
            }
        }

        @Override
        public PingjiaHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(baseContext, R.layout.item_pingjia, null);
            return new PingjiaHolder(v);
        }

        @Override
        public void onBindViewHolder(PingjiaHolder holder, final int position) {
            holder.pingJia_id.setText(position + 1 + "");
            holder.pingjia_person.setText(ret_data.get(position).getUsername() + "");
            holder.pingJia_waybill.setText(ret_data.get(position).getWaybill_id() + "");
            holder.pingjia_time.setText(ret_data.get(position).getEvaluate_time());
            holder.pingjia_all.setText(ret_data.get(position).getEvaluate_content());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, a tap does nothing.
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(ret_data.get(position), position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return ret_data.size();
        }

        public class PingjiaHolder extends RecyclerView.ViewHolder {
            TextView pingJia_id, pingJia_waybill, pingjia_person, pingjia_time, pingjia_all;

            public PingjiaHolder(View itemView) {
                super(itemView);
                pingJia_id = itemView.findViewById(R.id.item_pingjia_id);
                pingJia_waybill = itemView.findViewById(R.id.item_pingjia_waybill);
                pingjia_person = itemView.findViewById(R.id.item_pingjia_person);
                pingjia_all = itemView.findViewById(R.id.item_pingjia_all);
                pingjia_time = itemView.findViewById(R.id.item_pingjia_time);

            }
        }
    }

}
