/*
 * Adapts a list of evaluation records to item_pingjia rows. The constructor copies the given list
 * into the adapter's own list. Each bound row shows a one-based sequence number, the user name,
 * the waybill id and the evaluation content. The rows have no click handling.
 */
package com.fenvato.activity;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.vo.PingJiaItem;

import java.util.ArrayList;
import java.util.List;

class PingjiaRecycleyAdapter extends RecyclerView.Adapter<PingjiaRecycleyAdapter.PingjiaHolder>{
    private Context baseContext;
    private List<PingJiaItem.RetDataBean> ret_data = new ArrayList<>();

    /**
     * The list is copied only when both arguments are non-null. Otherwise the adapter keeps an
     * empty list and no context, and getItemCount returns 0, so no row is ever inflated with the
     * null context. Later changes to the caller's list are not seen, because the adapter holds its
     * own copy.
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
        View v = View.inflate(baseContext, R.layout.item_pingjia,null);
        return new PingjiaHolder(v);
    }

    @Override
    public void onBindViewHolder(PingjiaHolder holder, final int position) {
        // Numbering is one-based, so position 0 shows "1" and position 4 shows "5".
        holder.pingJia_id.setText(position+1+"");
        holder.pingjia_person.setText(ret_data.get(position).getUsername()+"");
        holder.pingJia_waybill.setText(ret_data.get(position).getWaybill_id()+"");
        holder.pingjia_all.setText(ret_data.get(position).getEvaluate_content());
    }

    @Override
    public int getItemCount() {
        return ret_data.size();
    }

    public class PingjiaHolder extends RecyclerView.ViewHolder {
        TextView pingJia_id,pingJia_waybill,pingjia_person,pingjia_time,pingjia_all;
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
