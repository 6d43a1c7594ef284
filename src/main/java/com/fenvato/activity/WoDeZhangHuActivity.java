/*
 * Hosts two account pages, personal and fuel, in a ViewPager with two tab labels and a sliding
 * indicator bar. The adapter returns two fragments that are created once with it. A page-change
 * listener moves the indicator during swipes and marks the selected tab label. scrollbarWidth is
 * computed in onCreate from the display width and is shared between the indicator's layout and the
 * scroll offset math.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvato.R;
import com.fenvato.fragment.GeRenZhangHuFragment;
import com.fenvato.fragment.JiaYouZhangHuFragment;
import com.fenvato.utils.AppUtils;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_wo_de_zhang_hu)
public class WoDeZhangHuActivity extends BaseActivity {

    private FragmentPagerAdapter wodezhanghuAdapter;

    @ViewInject(R.id.btn_chongzhi)
    private TextView btn_chongzhi;

    @ViewInject(R.id.lbl_zhanghu_geren)
    private TextView lbl_zhanghu_geren;
    @ViewInject(R.id.lbl_zhanghu_jiayou)
    private TextView lbl_zhanghu_jiayou;

    @ViewInject(R.id.vp_wodezhanghu)
    private ViewPager  vp_wodezhanghu;

    @ViewInject(R.id.v_scrollbar)
    private TextView v_scrollbar;

    private int scrollbarWidth=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The indicator is a quarter of the display width. For example, on a 1080-pixel display it
        // is 270 px wide and dip2px(2) tall.
        scrollbarWidth = (getWindowManager().getDefaultDisplay().getWidth()) / 4;
        v_scrollbar.setLayoutParams(new LinearLayout.LayoutParams(scrollbarWidth, AppUtils.dip2px(2)));

        wodezhanghuAdapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
            // Both fragments are created along with the adapter, so getItem returns the same
            // instances every time. ViewPager only asks for positions below getCount, which is 2,
            // so the null branch is not reached through the pager.
            private  GeRenZhangHuFragment geRenZhangHuFragment =new GeRenZhangHuFragment();
            private  JiaYouZhangHuFragment jiaYouZhangHuFragment =new JiaYouZhangHuFragment();

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public Fragment getItem(int position) {
                LogUtil.i("vp_wodezhanghu.setAdapter.getItem:"+position);
                if(position==0){
                    return  geRenZhangHuFragment;
                }else
                if(position==1){
                    return jiaYouZhangHuFragment;
                }
                else {
                    return null;
                }
            }
        };

        vp_wodezhanghu.setAdapter(wodezhanghuAdapter);

        vp_wodezhanghu.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // offsetX = (position + fraction) × 2 × width + width / 2, so each page step moves
                // the bar by half the display. Example: with width 270, position 0 and fraction
                // 0.5, the result is 0.5 × 540 + 135 = 405. The negative x passed to scrollTo
                // shifts the parent's content, and so the bar, to the right by offsetX.
                int offsetX  = (int) ((position + positionOffset) * scrollbarWidth*2) + scrollbarWidth /2;

                ((View)v_scrollbar.getParent()).scrollTo(-offsetX, v_scrollbar.getScrollY());
            }

            @Override
            public void onPageSelected(int position) {

                // Both labels are cleared first so that only the label for the new position ends
                // up selected.
                lbl_zhanghu_geren.setSelected(false);
                lbl_zhanghu_jiayou.setSelected(false);

                switch (position) {
                    case 0:
                        lbl_zhanghu_geren.setSelected(true);
                        break;
                    case 1:
                        lbl_zhanghu_jiayou.setSelected(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // setCurrentItem only fires onPageSelected when the item changes. The pager starts at 0,
        // so it goes to the last page and back so that the listener marks the first label.
        vp_wodezhanghu.setCurrentItem(vp_wodezhanghu.getAdapter().getCount()-1);
        vp_wodezhanghu.setCurrentItem(0);
    }

    /**
     * 点击返回事件
     */
    @Event(R.id.btn_back)
    private void onBackClick(View v) {
        // When the user is not logged in, back opens the login screen instead of closing this one.
        if(!loginUser.isLogin()){
            Intent it =new Intent(this, LoginActivity.class);
            startActivity(it);
        }else {
            finish();
        }

    }
}
