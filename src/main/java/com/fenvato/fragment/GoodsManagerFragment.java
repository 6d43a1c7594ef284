/*
 * Shows a paged, pull-to-refresh list of goods filtered by a from and a to address. Every fetch
 * goes through HttpUtils.getGoodsList with a CommonStringCallback on the base handler. The reply
 * returns in updateUI tagged as a refresh or a load-more, and the shared goodsList is replaced or
 * appended. GoodsAdapter and its holders read that same list, so notifyDataSetChanged must follow
 * each change. onViewCreated must finish before onResume fires the first fetch, since the fetch
 * reads the address selectors.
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
import android.widget.TextView;

import com.obvato.NiceAddressSelector;
import com.fenvato.R;
import com.fenvato.activity.AddGoodsActivity;
import com.fenvato.activity.AddWaybillActivity;
import com.fenvato.usercontrol.SpacesItemDecoration;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.GoodsItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.User;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_goods_manager)
public class GoodsManagerFragment extends BaseFragment implements OnRefreshLoadMoreListener, AdapterView.OnItemClickListener {

    /**
     * Sent as the page size on every request; both refresh and load-more ask for this many items.
     */
    protected final static int PAGE_SIZE = 10;            // 每次请求条子条数

    // HTTP异步请求的网络消息
    protected static final int MSG_GOODS_LIST_REFRESH = 1;    // 货源列表
    /**
     * The two tags are only told apart in updateUI's switch; both replies are parsed the same way.
     */
    protected static final int MSG_GOODS_LIST_LOAD_MORE = 2;    // 货源列表

    // 货源列表控件
    @ViewInject(R.id.srl_goods)
    private SmartRefreshLayout srl_goods;

    //货源列表
    @ViewInject(R.id.lv_goods)
    private RecyclerView lv_goods;
    private TextView tips_listEmpty;
    /**
     * Single list backing the adapter. Position indices from the adapter and from onItemClick
     * index into it directly.
     */
    private List<GoodsItem> goodsList;
    /**
     * Items from the latest reply only, kept apart so a load-more can append them to goodsList.
     */
    private List<GoodsItem> httpList;
    private GoodsAdapter goodsAdapter;

    @ViewInject(R.id.btn_add_good)
    private TextView btn_add_good;

    @ViewInject(R.id.nas_from)
    private NiceAddressSelector nas_from;
    @ViewInject(R.id.nas_to)
    private NiceAddressSelector nas_to;

    /**
     * Set in onResume from the user's role and reused unchanged by onRefresh and onLoadMore.
     */
    private String searchMobile;
    private int searchStatus;
    /**
     * Index of the last page appended. It is reset to 0 on refresh and advanced only when a
     * load-more brings items.
     */
    private int pageIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d("==============onCreateView================>");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogUtil.d("==============onViewCreated================>");
        // 下拉刷新注册事件
        srl_goods.setOnRefreshLoadMoreListener(this);
        // goodsList must exist before the adapter is attached, because getItemCount reads it.
        goodsList = new ArrayList<GoodsItem>();
        lv_goods.setLayoutManager(new LinearLayoutManager(getContext()));
        goodsAdapter = new GoodsAdapter();

        lv_goods.addItemDecoration(new SpacesItemDecoration(10));
        lv_goods.setAdapter(goodsAdapter);
        // The fragment itself receives row clicks, through the holder's onClick.
        goodsAdapter.setOnItemClickListener(this);

        // Tips
        tips_listEmpty = new TextView(getContext());
        tips_listEmpty.setWidth(lv_goods.getWidth());
        tips_listEmpty.setHeight(lv_goods.getHeight());
        tips_listEmpty.setX(lv_goods.getX());
        tips_listEmpty.setY(lv_goods.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有货源！");

        // Only the from selector is preset, to the user's province and city with no area; the to
        // selector starts unset.
        nas_from.setAddress( loginUser.UserProvince, loginUser.UserCity, "");
        nas_from.addCallBack(new NiceAddressSelector.NiceAddressSpinnerCallBack() {
            @Override
            public void AddressChanged(String Province, String City, String Area) {
                // Any address change re-runs the first-page fetch. The layout argument is unused
                // by onRefresh, so null is passed.
                onRefresh( null );
            }
        });

        nas_to.addCallBack(new NiceAddressSelector.NiceAddressSpinnerCallBack() {
            @Override
            public void AddressChanged(String Province, String City, String Area) {
                onRefresh( null );
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Consignor roles search with their own mobile and get the add button. Other roles search
        // with an empty mobile and the button hidden. Status is 0 in both branches.
        if (User.ROLE_COM_CONSIGNOR == loginUser.UserRole || User.ROLE_IDV_CONSIGNOR == loginUser.UserRole) {
            searchMobile = loginUser.UserMobile;
            searchStatus = 0;
            btn_add_good.setVisibility(View.VISIBLE);
        } else {
            searchMobile = "";
            searchStatus = 0;
            btn_add_good.setVisibility(View.GONE);
        }

        // Runs on every resume, so the list is reloaded from index 0 after returning from the add
        // screen.
        HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, 0, PAGE_SIZE,
                nas_from.getProvince(), nas_from.getCity(), nas_from.getArea(),
                nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(),
                loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));

    }

    @Event(value = R.id.btn_add_good)
    private void onAddGood(View view) {
        Intent intent = new Intent(getActivity(), AddGoodsActivity.class);

        startActivity(intent);
    }

    /**
     * 上拉加载更多事件
     *
     * @param refreshLayout
     */

    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for index pageIndex + 1. After a refresh pageIndex is 0, so the request is for 1.
        // If that reply is empty pageIndex stays 0, and the next pull asks for 1 again.
        HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, pageIndex + 1, PAGE_SIZE,
                nas_from.getProvince(), nas_from.getCity(), nas_from.getArea(),
                nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(),
                loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_LOAD_MORE));
    }

    /**
     * 下拉刷新事件
     *
     * @param refreshLayout
     */
    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Same query as onResume, from index 0, so it replaces the list instead of extending it.
        HttpUtils.getIntance().getGoodsList(searchMobile, searchStatus, 0, PAGE_SIZE,
                nas_from.getProvince(), nas_from.getCity(), nas_from.getArea(),
                nas_to.getProvince(), nas_to.getCity(), nas_to.getArea(),
                loginUser.Token, new CommonStringCallback(handler, MSG_GOODS_LIST_REFRESH));
    }




    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // Parsed before the switch, so both cases see the reply's items in httpList.
        httpList = GoodsItem.parseList(message.jsonData);

        switch (message.what) {
            //刷新货源
            case MSG_GOODS_LIST_REFRESH: {
                for (int i=0; i<httpList.size(); i++) {
                    Log.e("httpList=========", httpList.get(i).goods_name);
                }
                // Clearing before addAll makes a refresh replace all rows; pageIndex goes back to
                // 0 to match.
                goodsList.clear();
                goodsList.addAll(httpList);
                pageIndex = 0;
                srl_goods.finishRefresh();
                break;
            }
            //加载更多货源
            case MSG_GOODS_LIST_LOAD_MORE: {

                goodsList.addAll(httpList);
                // An empty page leaves pageIndex alone. With 10 items on index 1, pageIndex
                // becomes 1 and the next load-more asks for 2.
                if (httpList.size() > 0) pageIndex++;
                srl_goods.finishLoadMore();
                break;
            }

        }

        // Called after either case because goodsList changed in place and the adapter holds no
        // copy.
        goodsAdapter.notifyDataSetChanged();

        // Swaps the refresh layout's content between the tip text and the list each time, so the
        // tip disappears once items arrive.
        if (goodsList.size() == 0 ) {
            srl_goods.setRefreshContent(tips_listEmpty);
        } else {
            srl_goods.setRefreshContent(lv_goods);
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // position comes from the holder's getAdapterPosition, already checked to be non-negative.
        GoodsItem item = goodsList.get(position);
        Intent intent = new Intent(getActivity(), AddGoodsActivity.class);
        intent.putExtra("goodsItem", item);

        // The intent is handed to loginUser.checkLogin instead of being started here.
        loginUser.checkLogin(getActivity(), intent);

    }

    /**
     * Binds goodsList rows to item_goods views. The click listener is stored once and given to
     * each holder at creation.
     */
    private class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.DefineViewHolder> {

        private AdapterView.OnItemClickListener mListener;

        @Override
        public GoodsAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, parent, false);
            return new DefineViewHolder(view, mListener);
        }

        /**
         * Must be set before holders are created, since each holder keeps the listener it got in
         * its constructor.
         */
        public void setOnItemClickListener(AdapterView.OnItemClickListener listener) { mListener = listener; }

        @Override
        public void onBindViewHolder(final GoodsAdapter.DefineViewHolder holder, int position) {
            final GoodsItem item = goodsList.get(position);
            holder.item_name.setText( item.goods_name );
            holder.item_status.setText("剩余" + item.remain_car_num + "车");
            holder.item_type.setText("类型：" + item.goods_type);
            holder.item_weight.setText("重量：" + item.goods_weight + "（吨）");
            holder.item_volume.setText("体积：" + item.goods_volume + "（方）");
            holder.item_price.setText("运费单价：" + item.price + "（元）");
            holder.item_desc.setText("货物描述："  + item.goods_desc );
            holder.item_from.setText("装货地址："  + item.getAddress(1));
            // load_time is multiplied as a long, so a value in the billions times 1000 does not
            // overflow int.
            holder.item_time.setText("装货时间：" +  TimeUtils.getTime(item.load_time * 1000L));
            holder.item_to.setText("目的地址：" + item.getAddress(2));
            holder.item_consignor.setText(item.username);

            // The waybill button is shown only to non-consignor users and only while
            // remain_car_num is above 0. For example, remain_car_num 0 hides it for everyone.
            if( User.ROLE_IDV_CONSIGNOR != loginUser.UserRole && User.ROLE_COM_CONSIGNOR != loginUser.UserRole && item.remain_car_num > 0 ) {
                holder.btn_waybilladd.setVisibility( View.VISIBLE );
                // The listener is set on every bind because holders are recycled and item changes
                // between rows.
                holder.btn_waybilladd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), AddWaybillActivity.class);
                        intent.putExtra( "goods_id", item.id );
                        startActivity(intent);
                    }
                });
            } else {
                // Hiding it explicitly keeps a recycled holder from showing a button left over
                // from a previous row.
                holder.btn_waybilladd.setVisibility( View.GONE );
            }

        }

        @Override
        public int getItemCount() {
            return goodsList.size();
        }

        class DefineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            /**
             * Kept per holder; a null value makes row taps do nothing.
             */
            private final AdapterView.OnItemClickListener mListener;

            public TextView item_name;
            public TextView item_status;
            public TextView item_type;
            public TextView item_weight;
            public TextView item_volume;
            public TextView item_price;
            public TextView item_desc;
            public TextView item_from;
            public TextView item_time;
            public TextView item_to;
            public TextView btn_waybilladd;
            public TextView item_consignor;


            public DefineViewHolder(View itemView, AdapterView.OnItemClickListener mListener) {
                super(itemView);
                this.mListener = mListener;
                // The whole row is clickable, separately from the waybill button, which has its
                // own listener.
                itemView.setOnClickListener(this );

                item_name = itemView.findViewById(R.id.item_goods_name);
                item_status = itemView.findViewById(R.id.item_goods_status);
                item_type = itemView.findViewById(R.id.item_goods_type);
                item_weight = itemView.findViewById(R.id.item_goods_weight);
                item_volume = itemView.findViewById(R.id.item_goods_volume);
                item_price = itemView.findViewById(R.id.item_goods_price);
                item_desc = itemView.findViewById(R.id.item_goods_desc);
                item_from = itemView.findViewById(R.id.item_goods_from);
                item_time = itemView.findViewById(R.id.item_goods_time);
                item_to = itemView.findViewById(R.id.item_goods_to);
                btn_waybilladd = itemView.findViewById(R.id.btn_waybilladd);
                item_consignor = itemView.findViewById(R.id.item_consignor);
            }

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    int position = getAdapterPosition();
                    // getAdapterPosition is negative while the row is being removed or laid out;
                    // such taps are dropped. The parent is passed as null, and the fragment's
                    // onItemClick does not read it.
                    if(position >= 0) {
                        mListener.onItemClick( null, v, position, getItemId() );
                    }
                }
            }
        }
    }
}
