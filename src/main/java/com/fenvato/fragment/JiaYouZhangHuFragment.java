package com.fenvato.fragment;

import android.widget.TextView;

import com.fenvato.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Fuel account page, the second page of the account screen beside GeRenZhangHuFragment.
 */
@ContentView(R.layout.fragment_jia_you_zhang_hu)
public class JiaYouZhangHuFragment extends BaseFragment {

    @ViewInject(R.id.txt_jiayouzhanghu_current)
    private TextView txt_jiayouzhanghu_current;
}
