/*
 * Shows the logged-in user's drivers in a pull-to-refresh list that loads ten rows per request.
 * Each request goes out through HttpUtils with a CommonStringCallback tagged with one of two
 * message codes. updateUI then gets a JsonMsg whose what field decides whether the parsed page
 * replaces driverList (refresh) or is appended to it (load-more). pageIndex records the last page
 * merged, so load-more always asks for the page after it. An empty list swaps the RecyclerView for
 * a centred text view, and each row can call its driver after a confirm dialog and a permission
 * check.
 */
package com.fenvato.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvato.alertview.AlertView;
import com.obvato.alertview.OnItemClickListener;
import com.fenvato.R;
import com.fenvato.utils.AndPermissionUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.JsonMsg;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.fragment_driver_manage)
public class DriverManageFragment extends BaseFragment implements OnRefreshLoadMoreListener {

    /**
     * Codes the callbacks carry and updateUI matches against message.what; refresh and load-more
     * must stay distinct, since that field is the only thing that tells the two replies apart.
     */
    protected static final int MSG_DRIVER_LIST_REFRESH = 1;
    protected static final int MSG_DRIVER_LIST_LOAD_MORE = 2;
    /**
     * Rows requested per call; it is only sent to the server, and nothing here compares a returned
     * page's size against it.
     */
    protected static final int PAGE_SIZE = 10;
    @ViewInject(R.id.srl_driver)
    private SmartRefreshLayout srl_driver;
    @ViewInject(R.id.lv_driver)
    private RecyclerView lv_driver;
    private TextView tips_listEmpty;

    private DriverAdapter driverAdapter;
    private List<DriverItem> driverList;

    /**
     * Index of the last page merged into driverList: 0 by default and after every refresh, one
     * higher after each load-more that returns rows.
     */
    private int pageIndex;

    /**
     * Most recently parsed page; each updateUI branch overwrites it before reading it.
     */
    private List<DriverItem> httpList;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 0 each time the fragment resumes, so the list is fetched again whenever it
        // comes back into view.
        HttpUtils.getIntance().getDriverList(0, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The fragment itself answers both the pull-down and the pull-up gesture.
        srl_driver.setOnRefreshLoadMoreListener(this);

        // Created before the adapter is attached, because getItemCount and onBindViewHolder read
        // this list directly.
        driverList = new ArrayList<>();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        lv_driver.setLayoutManager(layoutManager); //添加LayoutManager
        driverAdapter = new DriverAdapter();
        lv_driver.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        lv_driver.setAdapter(driverAdapter);

        //----------------listempty----------------
        tips_listEmpty = new TextView(getContext());
        // The empty-state view is built once here and reused; updateUI installs it as the refresh
        // content whenever the list is empty.
        tips_listEmpty.setWidth(lv_driver.getWidth());
        tips_listEmpty.setHeight(lv_driver.getHeight());
        tips_listEmpty.setX(lv_driver.getX());
        tips_listEmpty.setY(lv_driver.getY());
        tips_listEmpty.setGravity(Gravity.CENTER);
        tips_listEmpty.setText("您当前没有司机，请从后台添加！");
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore(RefreshLayout refreshLayout) {
        // Asks for the page after the last one merged. After a refresh pageIndex is 0, so this
        // requests page 1; if that page brings rows pageIndex becomes 1 and the next pull asks for
        // page 2, while an empty page makes the next pull ask for page 1 again.
        HttpUtils.getIntance().getDriverList(pageIndex + 1, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_LOAD_MORE));
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Paging is reset when the reply comes, so a later load-more continues from page 1.
        HttpUtils.getIntance().getDriverList(0, PAGE_SIZE, loginUser.Token, new CommonStringCallback(handler, MSG_DRIVER_LIST_REFRESH));

    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // Any other message code matches no case and leaves the list and indicators untouched.
        switch (message.what) {
            case MSG_DRIVER_LIST_REFRESH:
                // Replaces the whole list with the returned first page, then closes the pull-down
                // indicator before redrawing.
                httpList = DriverItem.parseList(message.jsonData);
                driverList.clear();
                driverList.addAll(httpList);
                pageIndex = 0;
                srl_driver.finishRefresh();
                driverAdapter.notifyDataSetChanged();
                // An empty list shows tips_listEmpty in place of the RecyclerView; the first
                // non-empty reply puts the RecyclerView back.
                if (driverList.size() == 0)
                    srl_driver.setRefreshContent(tips_listEmpty);
                else
                    srl_driver.setRefreshContent(lv_driver);
                break;
            // Appends the next page and only then counts it as loaded; an empty page leaves
            // pageIndex where it is.
            case MSG_DRIVER_LIST_LOAD_MORE:
                httpList = DriverItem.parseList(message.jsonData);
                driverList.addAll(httpList);
                if (httpList.size() > 0) pageIndex++;
                // Closes the pull-up indicator whether or not the page had rows.
                srl_driver.finishLoadMore();
                driverAdapter.notifyDataSetChanged();
                if (driverList.size() == 0)
                    srl_driver.setRefreshContent(tips_listEmpty);
                else
                    srl_driver.setRefreshContent(lv_driver);
                break;
        }
    }

    private class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.DefineViewHolder> {
        @Override
        public DriverAdapter.DefineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_driver, parent, false);
            return new DefineViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DriverAdapter.DefineViewHolder holder, int position) {
            // Captured as final so the click listeners below use this row's driver; they are set
            // again on every bind, so a recycled holder never keeps a previous driver's number.
            final DriverItem item = driverList.get(position);
            // A CertificationStatus of 0 hides the badge with INVISIBLE, which keeps its space so
            // the row layout doesn't shift; any other value shows it.
            holder.iv_authen.setVisibility(item.CertificationStatus == 0 ? View.INVISIBLE : View.VISIBLE);
            holder.tv_name.setText("姓名：" + item.UserName);
            holder.tv_mobile.setText("手机号" + item.Mobile);
            holder.iv_tel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirmation dialog with the number as its message, a cancel label and a
                    // single confirm button.
                    AlertView mAlertView = new AlertView("您确定拨打电话？", item.Mobile, "取消", new String[]{"确定"}, null, getActivity(), AlertView.Style.Alert, new OnItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            // Only position 0, the first and only entry of the button array,
                            // places the call.
                            if (position == 0) {
                                // ACTION_CALL dials immediately instead of opening the dialer,
                                // which is why CALL_PHONE is checked before starting it.
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + item.Mobile);
                                intent.setData(data);
                                // Starting ACTION_CALL without CALL_PHONE throws a
                                // SecurityException, so this shows a toast, requests the
                                // permission and returns; the user must tap the phone icon again
                                // once it is granted.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    Toast.makeText(getActivity(), "请设置拨打电话权限", Toast.LENGTH_SHORT).show();
                                    AndPermissionUtils.requestAndPermissions(getContext(), getActivity(), 0, AndPermissionUtils.CODE_CALL_PHONE);
                                    return;
                                }
                                startActivity(intent);
                            }
                        }
                    });
                    mAlertView.show();
                }
            });
        }


        @Override
        public int getItemCount() {
            // Backed directly by driverList, so every change to that list needs
            // notifyDataSetChanged, as updateUI does.
            return driverList.size();
        }

        /**
         * Looks the row's views up once per holder so binding doesn't search the layout again.
         */
        class DefineViewHolder extends RecyclerView.ViewHolder {
            public ImageView iv_header, iv_authen, iv_tel;
            public TextView tv_name, tv_mobile;

            public DefineViewHolder(View itemView) {
                super(itemView);
                this.iv_header = itemView.findViewById(R.id.iv_header);
                this.iv_authen = itemView.findViewById(R.id.iv_authen);
                this.tv_name = itemView.findViewById(R.id.tv_name);
                this.tv_mobile = itemView.findViewById(R.id.tv_mobile);
                this.iv_tel = itemView.findViewById(R.id.iv_tel);
            }
        }
    }
}
