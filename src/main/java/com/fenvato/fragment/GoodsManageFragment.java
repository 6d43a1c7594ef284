/*
 * Lists the user's goods postings in a pull-to-refresh list paged ten at a time, and opens the
 * publish screen either blank from the add button or with a tapped posting attached. Requests
 * carry the user's mobile and token plus one of two message codes; updateUI parses every reply
 * into goods, then replaces or appends according to message.what. pageIndex marks the last page
 * merged, so load-more asks for the next one. Row taps travel from each view holder through the
 * adapter's listener to this fragment's onItemClick, which looks the posting up in goodsList by
 * position.
 */
package com.fenvato.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.activity.FaBuHuoYuanActivity;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.GoodsItem;
import com.fenvato.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_goods_manage)
public class GoodsManageFragment extends BaseFragment implements OnRefreshLoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Codes carried by the callbacks and read back from message.what in updateUI; they must differ
     * so refresh and load-more are told apart.
     */
    protected static final int MSG_GOODS_LIST_REFRESH = 1;
    protected static final int MSG_GOODS_LIST_LOAD_MORE = 2;
    protected static final int PAGE_SIZE = 10;
    @ViewInject(R.id.srl_goods)
    private SmartRefreshLayout srl_goods;
    @ViewInject(R.id.lv_goods)
    private RecyclerView lv_goods;
    private TextView tips_listEmpty;

    private GoodsAdapter goodsAdapter;
    private List<GoodsItem> goodsList;

    /**
     * Last page merged into goodsList: 0 after a refresh, one higher after each load-more that
     * returns goods.
     */
    private int pageIndex;

    private List<GoodsItem> httpList;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 each time the fragment resumes; the six empty strings are passed the same
        // way in every request here.
        HttpUtils.getIntance().getGoodsList(loginUser.UserMobile, 0, PAGE_SIZE, "", "", "", "", "", "", loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        srl_goods.setOnRefreshLoadMoreListener(this);

        // Created before the adapter, which reads it in getItemCount and onBindViewHolder.
        goodsList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lv_goods.setLayoutManager(layoutManager); //添加LayoutManager
        goodsAdapter = new GoodsAdapter();
        lv_goods.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        lv_goods.setAdapter(goodsAdapter);
        // Has to be set before the first rows are laid out, because each holder copies the
        // listener when it is created and keeps that copy.
        goodsAdapter.setOnItemClickListener(this);

        //----------------listempty----------------
        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setWidth(lv_goods.getWidth());
        tips_listEmpty.setHeight(lv_goods.getHeight());
        tips_listEmpty.setX(lv_goods.getX());
        tips_listEmpty.setY(lv_goods.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有货源！");

        //发布货源
        getView().findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an empty token a toast asks the user to log in and the publish screen is
                // not opened.
                if (loginUser.Token.equals("")) {
                    Toast.makeText(getContext(), "请先登录！", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getActivity(), FaBuHuoYuanActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Requests the page after the last one merged: pageIndex 0 asks for page 1; a page with
        // goods moves pageIndex to 1 so the next pull asks for page 2, while an empty page leaves
        // it at 0 so page 1 is asked for again.
        HttpUtils.getIntance().getGoodsList(loginUser.UserMobile, pageIndex + 1, PAGE_SIZE, "", "", "", "", "", "", loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        HttpUtils.getIntance().getGoodsList(loginUser.UserMobile, 0, PAGE_SIZE, "", "", "", "", "", "", loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // Parsed before the switch, so a reply with any other code is still parsed, leaves
        // goodsList as it was, and is still redrawn below.
        httpList = GoodsItem.parseList(message.jsonData);
        switch (message.what) {
            case MSG_GOODS_LIST_REFRESH:
                goodsList.clear();
                goodsList.addAll(httpList);
                pageIndex = 0;
                srl_goods.finishRefresh();
                break;
            case MSG_GOODS_LIST_LOAD_MORE:
                goodsList.addAll(httpList);
                // Counts the page as loaded only when it brings goods.
                if (httpList.size() > 0) pageIndex++;
                srl_goods.finishLoadMore();
                break;
        }
        // Runs after either branch: redraws the rows, then shows the empty-state text instead of
        // the list when goodsList has no goods.
        goodsAdapter.notifyDataSetChanged();
        if (goodsList.size() == 0)
            srl_goods.setRefreshContent(tips_listEmpty);
        else
            srl_goods.setRefreshContent(lv_goods);
    }


    /**
     * 点击Item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position comes from getAdapterPosition in the holder, so it indexes goodsList as
        // currently shown.
        GoodsItem item = goodsList.get(position);
        Intent intent = new Intent(getActivity(), FaBuHuoYuanActivity.class);
        // The posting goes along as an extra for the publish screen; the intent is handed to
        // loginUser.checkLogin rather than started here.
        intent.putExtra("goodsItem", item);
        loginUser.checkLogin(getActivity(), intent);
    }

    private class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.DefineViewHolder> {

        /**
         * Null until setOnItemClickListener is called; holders created while it is null never
         * report clicks.
         */
        private AdapterView.OnItemClickListener mListener;

        @Override
        public GoodsAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
            // Hands the current listener to the new holder, which keeps it for its whole life.
            return new DefineViewHolder(view, mListener);
        }

        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onBindViewHolder(GoodsAdapter.DefineViewHolder holder, int position) {
            final GoodsItem item = goodsList.get(position);
            holder.item_name.setText(item.goods_name);
            holder.item_status.setText(String.valueOf(item.getStatus()));
            holder.item_type.setText(String.valueOf(item.goods_type));
            holder.item_weight.setText(String.valueOf(item.goods_weight));
            holder.item_volume.setText(String.valueOf(item.goods_volume));
            holder.item_price.setText(String.valueOf(item.price));
            holder.item_desc.setText(String.valueOf(item.goods_desc));
            // The start address is read with argument 1 and the destination with argument 2.
            holder.item_from.setText(item.getAddress(1));
            // Treats load_time as seconds and multiplies by 1000 for the milliseconds Date
            // expects; the 1000L literal keeps the product in long arithmetic, e.g. 1,500,000,000
            // becomes 1,500,000,000,000, far past int's range.
            holder.item_time1.setText(TimeUtils.RelativeDateFormat(new Date(item.load_time * 1000L)));
            holder.item_to.setText(item.getAddress(2));
        }


        @Override
        public int getItemCount() {
            return goodsList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private final AdapterView.OnItemClickListener mListener;
            public TextView item_name, item_status, item_type, item_from, item_to, item_time1, item_weight, item_volume, item_price, item_desc;

            public DefineViewHolder(View itemView, AdapterView.OnItemClickListener listener) {
                super(itemView);
                mListener = listener;
                // The whole row is the click target, handled by this holder's onClick.
                itemView.setOnClickListener(this);

                this.item_name = itemView.findViewById(R.id.item_goods_name);
                this.item_status = itemView.findViewById(R.id.item_goods_status);
                this.item_type = itemView.findViewById(R.id.item_goods_type);
                this.item_weight = itemView.findViewById(R.id.item_goods_weight);
                this.item_volume = itemView.findViewById(R.id.item_goods_volume);
                this.item_price = itemView.findViewById(R.id.item_goods_price);
                this.item_desc = itemView.findViewById(R.id.item_goods_desc);
                this.item_from = itemView.findViewById(R.id.item_goods_from);
                this.item_time1 = itemView.findViewById(R.id.item_goods_time1);
                this.item_to = itemView.findViewById(R.id.item_goods_to);
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row's
                    // position is unknown, such as during a data change, so such clicks are
                    // dropped.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        // There is no AdapterView here, so parent is passed as null; getItemId
                        // yields NO_ID because this adapter has no stable ids.
                        mListener.onItemClick(null, v, position, getItemId());
                    }
                }
            }
        }
    }
}
