/*
 * Shows a form for publishing a new cargo listing, or for editing one passed in as a serializable
 * "goodsItem" extra. onCreate picks the mode: edit mode fills the fields through
 * initHuoYuanXiangQing and shows the modify button, while new mode sets up the spinners with
 * defaults and shows the commit button. Both modes post MSG_LOAD_DATA to mHandler. That starts one
 * worker thread, which parses the province.json asset into three nested lists; the resulting
 * MSG_LOAD_SUCCESS sets isLoaded, and the address picker opens only once isLoaded is set. The two
 * submit handlers check the fields in a fixed order, stop at the first failure with a toast, and
 * then hand the form to HttpUtils. The callback carries a request code, and updateUI switches on
 * that code to toast and close the screen. Spinner callbacks write codes into shared string
 * fields, which the submit handlers read later.
 */
package com.fenvato.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.obvato.NiceSpinner;
import com.google.gson.Gson;
import com.fenvato.R;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.GetJsonDataUtil;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.GoodsItem;
import com.fenvato.vo.JsonBean;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.VehicleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_fa_bu_huo_yuan)
public class FaBuHuoYuanActivity extends BaseActivity {
    /**
     * Request code given to CommonStringCallback by onCommitClick and matched in updateUI; it must
     * stay distinct from COMMIT_HUOYUAN_MODIFY so the two outcomes are told apart.
     */
    private final static int COMMIT_HUOYUAN_INFO = 100;
    /**
     * Request code given to CommonStringCallback by onModifyCommitClick and matched in updateUI.
     */
    private final static int COMMIT_HUOYUAN_MODIFY = 101;

    /**
     * Visible only in new-listing mode; onCreate hides it when a goodsItem extra is present.
     */
    @ViewInject(R.id.fabuhuoyuan_commit)
    private TextView btn_commit;

    /**
     * Visible only in edit mode; its click runs onModifyCommitClick instead of onCommitClick.
     */
    @ViewInject(R.id.fabuhuoyuan_modify)
    private TextView btn_modify;

    /**
     * Number of vehicles needed; it is checked only for being non-empty and is sent as text, never
     * parsed.
     */
    @ViewInject(R.id.fabuhuoyuan_edit_car)
    private EditText goods_car;

    @ViewInject(R.id.fabuhuoyuan_editname)
    private EditText goods_name;

    /**
     * Optional on its own, but when price way 0 is chosen, this field or goods_volume must hold a
     * number.
     */
    @ViewInject(R.id.fabuhuoyuan_editweight)
    private EditText goods_weight;

    /**
     * Loss weight; text that StringUtils.isNumber rejects is submitted as 0.
     */
    @ViewInject(R.id.fabuhuoyuan_editsun_weight)
    private EditText goods_sun_weight;

    /**
     * Paired with goods_weight in the "not both empty" check for price way 0.
     */
    @ViewInject(R.id.fabuhuoyuan_editvolume)
    private EditText goods_volume;

    @ViewInject(R.id.fabuhuoyuan_editprice)
    private EditText goods_price;

    /**
     * Loss price; text that StringUtils.isNumber rejects is submitted as 0.
     */
    @ViewInject(R.id.fabuhuoyuan_editsun_price)
    private EditText goods_sun_price;

    /**
     * Pay way: checked gives g_PayWay 0, and anything else gives 1.
     */
    @ViewInject(R.id.fabuhuoyuan_payway0)
    private RadioButton goods_pay_way0;

    @ViewInject(R.id.fabuhuoyuan_payway1)
    private RadioButton goods_pay_way1;

    /**
     * With goods_pai, selects the transport mode sent as g_TransportWay.
     */
    @ViewInject(R.id.fabuhuoyuan_zhai)
    private RadioButton goods_zhai;

    /**
     * Checked gives g_TransportWay 0, and unchecked gives 1, whatever goods_zhai shows.
     */
    @ViewInject(R.id.fabuhuoyuan_pai)
    private RadioButton goods_pai;

    /**
     * Price way: checked gives g_PriceWay 0, which turns on the weight-or-volume requirement.
     */
    @ViewInject(R.id.fabuhuoyuan_way0)
    private RadioButton goods_price_way0;

    @ViewInject(R.id.fabuhuoyuan_way1)
    private RadioButton goods_price_way1;

    /**
     * Carrier company: checked gives g_Company 0, otherwise 1; edit mode sets it from
     * carrier_company.
     */
    @ViewInject(R.id.fabuhuoyuan_company_nei)
    private RadioButton goods_company_nei;

    @ViewInject(R.id.fabuhuoyuan_company_tian)
    private RadioButton goods_company_tian;

    @ViewInject(R.id.fabuhuoyuan_editremark)
    private EditText goods_remark;

    @ViewInject(R.id.fabuhuoyuan_loader)
    private EditText goods_loader;

    @ViewInject(R.id.fabuhuoyuan_loader_tel)
    private EditText goods_loader_tel;

    @ViewInject(R.id.fabuhuoyuan_receiver)
    private EditText goods_receiver;


    @ViewInject(R.id.fabuhuoyuan_receiver_tel)
    private EditText goods_receiver_tel;

    /**
     * Holds a "yyyy-MM-dd HH:mm:00" string written by getTime; clicking it opens the time picker.
     */
    @ViewInject(R.id.fabuhuoyuan_load_time)
    private TextView goods_load_time;

    /**
     * Free-text detail that goes with the province/city/district chosen in goods_birth_land.
     */
    @ViewInject(R.id.fabuhuoyuan_from)
    private  EditText goods_from;

    /**
     * Free-text detail that goes with the province/city/district chosen in goods_destination.
     */
    @ViewInject(R.id.fabuhuoyuan_to)
    private  EditText goods_to;


    @ViewInject(R.id.fabuhuoyuan_company)
    private TextView goods_compay;

    /**
     * Holds "province,city,district" as one comma-joined string, from the address picker or from
     * the edited item; submit splits it back into three parts.
     */
    @ViewInject(R.id.fabuhuoyuan_birthland)
    private TextView goods_birth_land;

    /**
     * Same comma-joined three-part format as goods_birth_land, for the destination.
     */
    @ViewInject(R.id.fabuhuoyuan_destination)
    private TextView goods_destination;

    /**
     * Rebuilt by initTimePicker on every click of the load-time field, so it never carries over an
     * earlier selection listener.
     */
    TimePickerView pvTime;

    @ViewInject(R.id.fabuhuoyuan_good_type)
    private NiceSpinner ns_good_type;

    @ViewInject(R.id.fabuhuoyuan_chexing)
    private NiceSpinner ns_chexing;

    @ViewInject(R.id.fabuhuoyuan_bussiness_type)
    private NiceSpinner ns_bussiness_type;

    /**
     * Stays null in new-listing mode; in edit mode its id names the listing that goodsModify
     * changes.
     */
    private GoodsItem goodsItem;

    /**
     * Level one of the address picker, the provinces. It is replaced wholesale by
     * initAddressPicker on the worker thread.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    /**
     * Level two: element i is the city-name list of province i in options1Items, so the index
     * order must match options1Items.
     */
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Level three: element [i][c] is the area list of city c in province i; a city with no areas
     * holds one empty string.
     */
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();


    //地址数据是否已加载完成
    private boolean isLoaded = false;
    /**
     * The address-parsing thread; a non-null value means loading has already started, so later
     * MSG_LOAD_DATA posts do nothing.
     */
    private Thread thread;

    /**
     * what-codes for mHandler: start loading, loading finished, parse failed.
     */
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0020;
    private static final int MSG_LOAD_FAILED = 0x0003;


    @ViewInject(R.id.ll_isshow)
    private LinearLayout ll_isshow;

    /**
     * Filled from goods_sun_price at submit time and passed straight into the request.
     */
    private float goods_loss_price;
    /**
     * Filled from goods_sun_weight at submit time and passed straight into the request.
     */
    private float goods_loss_weight;

    boolean huosun_isOpen = true;

    /**
     * Goods-type code set by the ns_good_type callback; it stays empty until a matching label is
     * picked, and onCommitClick sends it.
     */
    String huowuleixing = "";
    /**
     * Business-type code set by the ns_bussiness_type callback; new mode presets it to match the
     * default label.
     */
    String businessType = "";
    /**
     * Vehicle-type id, looked up from chengxingIDList at the index where the picked name sits in
     * chengxingList.
     */
    String chengxing = "";
    /**
     * Index i of this name list pairs with index i of chengxingIDList; the casts fail with
     * ClassCastException when the activity is built if either getter returns another List type.
     */
    ArrayList<String> chengxingList = (ArrayList<String>) new VehicleItem().getCarTypeList();
    ArrayList<String> chengxingIDList = (ArrayList<String>) new VehicleItem().getCarTypeIDList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presence of the extra alone decides the mode; in edit mode every setup step runs
        // inside initHuoYuanXiangQing.
        if (getIntent().hasExtra("goodsItem")) {   //修改已有货源
            this.goodsItem = (GoodsItem) getIntent().getSerializableExtra("goodsItem");
            // Also calls initPage and posts MSG_LOAD_DATA, so this branch does not repeat them.
            initHuoYuanXiangQing(goodsItem);
            btn_modify.setVisibility(View.VISIBLE);
            btn_commit.setVisibility(View.GONE);


        } else {

            // Keeps every input editable; the click handlers read this through isFocusable.
            initPage(true, "发布货源");
            // Starts the background parse of the address data, which the address picker needs.
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);

            btn_modify.setVisibility(View.GONE);
            btn_commit.setVisibility(View.VISIBLE);

            //加载车型信息
            {
                // Anchors the spinner's dropdown to the spinner view itself.
                ns_chexing.setDropDownView(findViewById(R.id.fabuhuoyuan_chexing));
                ns_chexing.setDataList(chengxingList);

                // Linear search by name, then takes the id at the same index. For example, text
                // equal to chengxingList.get(2) sets chengxing to chengxingIDList.get(2); text
                // matching no entry leaves the previous id.
                ns_chexing.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                    @Override
                    public void onTextChanged(String text,View parentView) {
                        for (int i = 0; i <chengxingList.size() ; i++) {
                            if(text.equals(chengxingList.get(i))){
                                chengxing = chengxingIDList.get(i);
                                break;
                            }
                        }

                    }
                });


            }

            {
              ns_good_type.setDropDownView(findViewById(R.id.fabuhuoyuan_good_type));

                // Double-brace initialisation: an anonymous ArrayList subclass whose initializer
                // adds the labels in display order.
                ArrayList<String> list = new ArrayList<String>() {{
                    add("煤炭及制品");
                    add("石油、天然气及制品");
                    add("金属矿石");
                    add("钢铁");
                    add("矿建材料");
                    add("水泥");
                    add("木材");
                    add("非金属矿石");
                    add("化肥及农药");
                    add("盐");
                    add("粮食");
                    add("机械、设备、电器");
                    add("轻工原料及制品");
                    add("鲜活农产品");
                    add("冷藏冷冻货物");
                    add("商品汽车");
                    add("其他");
                }};
                ns_good_type.setDataList(list);

                // Maps the chosen label to its code string through a chain of equality checks;
                // text that matches no branch leaves huowuleixing as it was.
                ns_good_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                    @Override
                    public void onTextChanged(String text,View parentView) {
                        if(text.equals("煤炭及制品")){
                            huowuleixing = "0100";

                        }else if(text.equals("石油、天然气及制品")){
                            huowuleixing = "0200";

                        }else if(text.equals("金属矿石")){
                            huowuleixing = "0300";

                        }else if(text.equals("钢铁")){
                            huowuleixing = "0400";

                        }else if(text.equals("矿建材料")){
                            huowuleixing = "0500";

                        }else if(text.equals("水泥")){
                            huowuleixing = "0600";

                        }else if(text.equals("木材")){
                            huowuleixing = "0700";

                        }else if(text.equals("非金属矿石")){
                            huowuleixing = "0800";

                        }else if(text.equals("化肥及农药")){
                            huowuleixing = "0900";

                        }else if(text.equals("盐")){
                            huowuleixing = "1000";

                        }else if(text.equals("粮食")){
                            huowuleixing = "1100";

                        }else if(text.equals("机械、设备、电器")){
                            huowuleixing = "1200";

                        }else if(text.equals("轻工原料及制品")){
                            huowuleixing = "1300";

                        }else if(text.equals("鲜活农产品")){
                            huowuleixing = "1400";

                        }else if(text.equals("冷藏冷冻货物")){
                            huowuleixing = "1601";

                        }else if(text.equals("轻工医药产品")){
                            huowuleixing = "1602";


                        }else if(text.equals("商品汽车")){
                            huowuleixing = "1701";

                        }else if(text.equals("其他")){
                            huowuleixing = "1700";


                        }

                    }
                });
            }

            {
                ns_bussiness_type.setDropDownView(findViewById(R.id.fabuhuoyuan_bussiness_type));
                // The label and the code are preset together, so a user who never opens this
                // spinner still submits a code that matches the visible text.
                ns_bussiness_type.setSelectedText("干线普货运输");
                businessType = "1002996";

                ArrayList<String> list = new ArrayList<String>() {{
                    add("干线普货运输");
                    add("城市配送");
                    add("农村配送");
                    add("集装箱运输");
                    add("其他");

                }};
                ns_bussiness_type.setDataList(list);

                // Maps the chosen label to a business-type code; text matching no branch keeps the
                // previous code.
                ns_bussiness_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                    @Override
                    public void onTextChanged(String text,View parentView) {
                        if(text.equals("干线普货运输")){
                            businessType = "1002996";

                        }else if(text.equals("城市配送")){
                            businessType = "1003997";

                        }else if(text.equals("农村配送")){
                            businessType = "1003998";

                        }else if(text.equals("集装箱运输")){
                            businessType = "1002998";

                        }else if(text.equals("其他")){
                            businessType = "1003998";

                        }
                    }
                });
            }


        }

    }


    /**
     * Copies the item into the form. Number fields are written with String.valueOf, so 12.5 shows
     * as "12.5". The method then wires the address clicks, builds both spinners, marks the page
     * editable and starts address loading.
     */
    private void initHuoYuanXiangQing(GoodsItem goodsItem) {

        goods_name.setText(goodsItem.goods_name);
        goods_weight.setText(String.valueOf(goodsItem.goods_weight));
        goods_volume.setText(String.valueOf(goodsItem.goods_volume));
        goods_price.setText(String.valueOf(goodsItem.price));
        goods_sun_price.setText(String.valueOf(goodsItem.goods_loss_price));
        goods_sun_weight.setText(String.valueOf(goodsItem.goods_loss_weight));
        goods_car.setText(String.valueOf(goodsItem.need_car_num));
        goods_loader_tel.setText(String.valueOf(goodsItem.loader_mobile));
        goods_receiver_tel.setText(String.valueOf(goodsItem.consignee_mobile));
        // Shows the stored type text as the spinner label; huowuleixing is not set here, so it
        // stays empty until the user picks a type.
        ns_good_type.setText(goodsItem.goods_type);

        ns_bussiness_type.setText(goodsItem.bussiness_type);
        goods_from.setText(goodsItem.from_other);
        goods_to.setText(goodsItem.to_other);
        // Only 0 and 1 are handled; any other value leaves both radios in their layout state.
        if (goodsItem.carrier_company == 0) {
            goods_company_nei.setChecked(true);
            goods_company_tian.setChecked(false);
        } else if (goodsItem.carrier_company == 1) {
            goods_company_nei.setChecked(false);
            goods_company_tian.setChecked(true);
        }

        // Same gating as onFromClick: nothing opens until the address data is loaded.
        goods_birth_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // isFocusable is the editable flag set by initPage, so the picker only opens while
                // the form is editable, and once the address data is loaded.
                if (isLoaded && goods_birth_land.isFocusable())
                    showAddressPickerView(v);
            }
        });
        goods_destination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                if (isLoaded && goods_destination.isFocusable())
                    showAddressPickerView(v);
            }
        });


        {
            // Same list and label-to-code mapping as the new-listing setup in onCreate.
            ns_good_type.setDropDownView(findViewById(R.id.fabuhuoyuan_good_type));

            ArrayList<String> list = new ArrayList<String>() {{
                add("煤炭及制品");
                add("石油、天然气及制品");
                add("金属矿石");
                add("钢铁");
                add("矿建材料");
                add("水泥");
                add("木材");
                add("非金属矿石");
                add("化肥及农药");
                add("盐");
                add("粮食");
                add("机械、设备、电器");
                add("轻工原料及制品");
                add("鲜活农产品");
                add("冷藏冷冻货物");
                add("商品汽车");
                add("其他");
            }};
            ns_good_type.setDataList(list);

            ns_good_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String text,View parentView) {
                    if(text.equals("煤炭及制品")){
                        huowuleixing = "0100";

                    }else if(text.equals("石油、天然气及制品")){
                        huowuleixing = "0200";

                    }else if(text.equals("金属矿石")){
                        huowuleixing = "0300";

                    }else if(text.equals("钢铁")){
                        huowuleixing = "0400";

                    }else if(text.equals("矿建材料")){
                        huowuleixing = "0500";

                    }else if(text.equals("水泥")){
                        huowuleixing = "0600";

                    }else if(text.equals("木材")){
                        huowuleixing = "0700";

                    }else if(text.equals("非金属矿石")){
                        huowuleixing = "0800";

                    }else if(text.equals("化肥及农药")){
                        huowuleixing = "0900";

                    }else if(text.equals("盐")){
                        huowuleixing = "1000";

                    }else if(text.equals("粮食")){
                        huowuleixing = "1100";

                    }else if(text.equals("机械、设备、电器")){
                        huowuleixing = "1200";

                    }else if(text.equals("轻工原料及制品")){
                        huowuleixing = "1300";
                    }else if(text.equals("鲜活农产品")){
                        huowuleixing = "1400";

                    }else if(text.equals("冷藏冷冻货物")){
                        huowuleixing = "1601";

                    }else if(text.equals("轻工医药产品")){
                        huowuleixing = "1602";


                    }else if(text.equals("商品汽车")){
                        huowuleixing = "1701";

                    }else if(text.equals("其他")){
                        huowuleixing = "1700";


                    }
                }
            });
        }

        {
            // Unlike new mode, no default label or code is preset here; the label shown is the one
            // set from bussiness_type above, and businessType stays empty until a pick.
            ns_bussiness_type.setDropDownView(findViewById(R.id.fabuhuoyuan_bussiness_type));

            ArrayList<String> list = new ArrayList<String>() {{
                add("干线普货运输");
                add("城市配送");
                add("农村配送");
                add("集装箱运输");
                add("其他");

            }};
            ns_bussiness_type.setDataList(list);

            ns_bussiness_type.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String text,View parentView) {
                    if(text.equals("干线普货运输")){
                        businessType = "1002996";

                    }else if(text.equals("城市配送")){
                        businessType = "1003997";

                    }else if(text.equals("农村配送")){
                        businessType = "1003998";

                    }else if(text.equals("集装箱运输")){
                        businessType = "1002998";

                    }else if(text.equals("其他")){
                        businessType = "1003998";

                    }
                }
            });
        }


        goods_remark.setText(goodsItem.goods_desc);
        goods_loader.setText(goodsItem.loader);
        goods_receiver.setText(goodsItem.consignee);

        // The load time is shown in whatever text form GoodsItem.getLoadTime returns.
        goods_load_time.setText(goodsItem.getLoadTime());
        // Joined with commas so that split(",", -1) at submit time gives back three parts; a null
        // part concatenates as the text "null".
        goods_birth_land.setText(goodsItem.from_province + "," + goodsItem.from_city + "," + goodsItem.from_district);
        goods_from.setText(goodsItem.from_other);
        goods_destination.setText(goodsItem.to_province + "," + goodsItem.to_city + "," + goodsItem.to_district);
        goods_to.setText(goodsItem.to_other);
        // Runs after the fields are filled; it sets the title and leaves all inputs editable.
        initPage(true, "修改货源");
        // Edit mode needs the address lists too, so that a new origin or destination can be
        // picked.
        mHandler.sendEmptyMessage(MSG_LOAD_DATA);
    }


    /**
     * A Handler built without a Looper uses the constructing thread's looper, which is the main
     * thread for an activity field. Worker-thread posts are therefore handled on the UI thread,
     * where isLoaded is set and toasts are shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_LOAD_DATA:
                    // The null check makes loading happen once, even though both setup paths post
                    // this message.
                    if (thread == null) {
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initAddressPicker();
                            }
                        });
                        thread.start();
                    }
                    break;


                // isLoaded is set only here, on the UI thread; it opens the gate in the address
                // click handlers.
                case MSG_LOAD_SUCCESS:

                    isLoaded = true;
                    break;
                // parseData posts this and returns the list parsed so far; initAddressPicker then
                // goes on and posts MSG_LOAD_SUCCESS, so the toast is followed by isLoaded
                // becoming true.
                case MSG_LOAD_FAILED:
                    Toast.makeText(FaBuHuoYuanActivity.this, "地址文件解析失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Sets the title and the focusable or enabled state of every input. The load-time and address
     * handlers test isFocusable, so this flag also controls whether the pickers open.
     */
    private void initPage(boolean editable, String titleName) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleName);
        goods_name.setFocusable(editable);
        goods_car.setFocusable(editable);
        goods_sun_weight.setFocusable(editable);
        goods_sun_price.setFocusable(editable);
        goods_weight.setFocusable(editable);
        goods_volume.setFocusable(editable);
        goods_price.setFocusable(editable);
        goods_price_way0.setEnabled(editable);
        goods_price_way1.setEnabled(editable);

        goods_pay_way0.setEnabled(editable);
        goods_pay_way1.setEnabled(editable);
        goods_zhai.setEnabled(editable);
        goods_pai.setEnabled(editable);


        goods_remark.setFocusable(editable);
        goods_loader.setFocusable(editable);
        goods_receiver.setFocusable(editable);
        goods_load_time.setFocusable(editable);
        goods_birth_land.setFocusable(editable);
        goods_from.setFocusable(editable);
        goods_destination.setFocusable(editable);
        goods_to.setFocusable(editable);
        // The agreement checkbox changes only in read-only mode, where it is forced to checked and
        // made unfocusable.
        if (!editable) {
            ((CheckBox) findViewById(R.id.fabuhuoyuan_agree)).setChecked(!editable);
            findViewById(R.id.fabuhuoyuan_agree).setFocusable(editable);

        }
    }

    /**
     * The base implementation runs first; a code matching one of the two requests toasts and
     * finishes, and other codes get only the base handling.
     */
    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case COMMIT_HUOYUAN_INFO:
                Toast.makeText(this, "发布成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case COMMIT_HUOYUAN_MODIFY:
                Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Closes the screen without saving anything.
     */
    @Event(value = R.id.title_back)
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Rebuilds the picker each time and shows it only while the field is editable; the keyboard is
     * hidden first so it does not cover the picker.
     */
    @Event(R.id.fabuhuoyuan_load_time)
    private void onLoadTimeClick(View v) {

        hideKeyboard(v);
        initTimePicker();
        if (goods_load_time.isFocusable())
            pvTime.show();
    }


    /**
     * Before the address data is loaded, a click only hides the keyboard.
     */
    @Event(R.id.fabuhuoyuan_birthland)
    private void onFromClick(View v) {
        hideKeyboard(v);
        if (isLoaded && goods_birth_land.isFocusable())
            showAddressPickerView(v);
    }


    /**
     * Same gating as onFromClick, for the destination field.
     */
    @Event(R.id.fabuhuoyuan_destination)
    private void onDestinationClick(View v) {
        hideKeyboard(v);
        if (isLoaded && goods_destination.isFocusable())
            showAddressPickerView(v);
    }


    /**
     * Opens the agreement screen with agreementType 3 and the logged-in user's UserName as
     * "jiafang".
     */
    @Event(R.id.fabuhuoyuan_agreement)
    private void onAgreementClick(View v) {
        Intent intent = new Intent(this, RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 3);
        intent.putExtra("jiafang", loginUser.UserName);
        startActivity(intent);

    }

    /**
     * Check order: agreement, vehicle count, name, price, weight or volume, transport mode,
     * description, loader name and phone, business type, goods type, load time, receiver name and
     * phone, then origin and destination with their details. The first failing check toasts and
     * returns before the loading dialog, so no request is sent.
     */
    @Event(R.id.fabuhuoyuan_commit)
    private void onCommitClick(View v) {
        if (!((CheckBox) findViewById(R.id.fabuhuoyuan_agree)).isChecked()) {
            Toast.makeText(this, "需要您仔细阅读相关协议，并同意", Toast.LENGTH_SHORT).show();
            return;
        }

        if (goods_car.getText().toString().equals("")) {
            Toast.makeText(this, "需要车辆数不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String need_car_num = goods_car.getText().toString();

        if (goods_name.getText().toString().equals("")) {
            Toast.makeText(this, "货物名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Name = goods_name.getText().toString();
        // The isNumber check guards parseFloat on the next line, which would throw
        // NumberFormatException on text it cannot parse.
        if (!StringUtils.isNumber(goods_price.getText().toString())) {
            Toast.makeText(this, "定价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        float g_Price = Float.parseFloat(goods_price.getText().toString());
        // Radio state to int: with goods_price_way0 checked, g_PriceWay is 0; otherwise it is 1.
        int g_PriceWay = !goods_price_way0.isChecked() ? 1 : 0;
        int g_PayWay = !goods_pay_way0.isChecked() ? 1 : 0;
        // Only price way 0 needs a weight or volume; with price way 1 both may be empty and are
        // sent as 0.
        if (g_PriceWay == 0 && !StringUtils.isNumber(goods_weight.getText().toString()) && !StringUtils.isNumber(goods_volume.getText().toString())) {
            Toast.makeText(this, "货物重量和体积不能同时为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        // 0 when goods_company_nei is checked, otherwise 1.
        int g_Company = !goods_company_nei.isChecked() ? 1 : 0;

        // 0 when goods_pai is checked, otherwise 1.
        int g_TransportWay = !goods_pai.isChecked() ? 1 : 0;
        if (g_TransportWay == 0 && goods_zhai.getText().toString().equals("") && goods_pai.getText().toString().equals("")) {
            Toast.makeText(this, "请选择运输模式！", Toast.LENGTH_SHORT).show();
            return;
        }

        // A weight or volume that is no number (empty, or a lone ".") is sent as 0.
        float g_Weight = 0, g_Volume = 0;
        if (StringUtils.isNumber(goods_weight.getText().toString())) {
            g_Weight = Float.parseFloat(goods_weight.getText().toString());
        }
        if (StringUtils.isNumber(goods_volume.getText().toString())) {
            g_Volume = Float.parseFloat(goods_volume.getText().toString());
        }

        if (goods_remark.getText().toString().equals("")) {
            Toast.makeText(this, "货物描述不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Remark = goods_remark.getText().toString();
        if (goods_loader.getText().toString().equals("")) {
            Toast.makeText(this, "装货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Loader = goods_loader.getText().toString();
        if (goods_loader_tel.getText().toString().equals("")) {
            Toast.makeText(this, "装货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        ns_bussiness_type.getText().toString();


        if (ns_bussiness_type.getText().toString().equals("")) {
            Toast.makeText(this, "业务类型代码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_good_type = ns_good_type.getText().toString();


        if (ns_good_type.getText().toString().equals("")) {
            Toast.makeText(this, "货物类型不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }


        String g_LoaderTel = goods_loader_tel.getText().toString();
        if (goods_load_time.getText().toString().equals("")) {
            Toast.makeText(this, "装货时间不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_LoadTime = goods_load_time.getText().toString();
        if (goods_receiver.getText().toString().equals("")) {
            Toast.makeText(this, "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Receiver = goods_receiver.getText().toString();
        if (goods_receiver_tel.getText().toString().equals("")) {
            Toast.makeText(this, "收货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_ReceiverTel = goods_receiver_tel.getText().toString();
        if (goods_birth_land.getText().toString().equals("")) {
            Toast.makeText(this, "发货地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The -1 limit keeps trailing empty parts, so "A,B," gives three elements, "A", "B" and
        // "". Indexes 0 to 2 are read below, so text with fewer than two commas would throw
        // ArrayIndexOutOfBoundsException.
        String g_From[] = goods_birth_land.getText().toString().split(",", -1);
        if (goods_from.getText().toString().equals("")) {
            Toast.makeText(this, "发货地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_FromOther = goods_from.getText().toString();

        if (goods_destination.getText().toString().equals("")) {
            Toast.makeText(this, "目的地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;

        }
        String g_Destination = goods_destination.getText().toString();
        // Split the same way as the origin; the destination text also needs two commas for the
        // g_To[0..2] reads.
        String g_To[] = g_Destination.split(",", -1);
        if (goods_to.getText().toString().equals("")) {
            Toast.makeText(this, "目的地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_ToOther = goods_to.getText().toString();

        // Shown only after every check has passed; this method does not dismiss it.
        loadingDialog.show("提交中...");
        if (!StringUtils.isNumber(goods_sun_price.getText().toString())) {
            // A loss price that is no number is sent as 0.
            goods_loss_price = 0;
        } else {
            goods_loss_price = Float.parseFloat(goods_sun_price.getText().toString());

        }
        if (!StringUtils.isNumber(goods_sun_weight.getText().toString())) {
            // A loss weight that is no number is sent as 0.
            goods_loss_weight = 0;
        } else {
            goods_loss_weight = Float.parseFloat(goods_sun_weight.getText().toString());
        }

        // Sends the listing with the user's ID and token, plus the codes held in huowuleixing and
        // businessType. The outcome comes back through the base handler under COMMIT_HUOYUAN_INFO.
        HttpUtils.getIntance().publishGoodsInfo(loginUser.ID, g_Name, g_Remark, g_From[0], g_From[1], g_From[2], g_FromOther, g_To[0], g_To[1], g_To[2], g_ToOther, g_Company, g_Weight, g_Volume, g_Price, g_PriceWay, g_LoadTime, g_PayWay, g_Receiver, g_ReceiverTel, g_Loader, g_LoaderTel, goods_loss_weight, goods_loss_price, need_car_num, g_TransportWay, loginUser.Token,huowuleixing,businessType,new CommonStringCallback(handler, COMMIT_HUOYUAN_INFO));

        Log.e("=========fabuhuoyuan   ",g_PriceWay+"    "+g_good_type+"     "+g_To[0]+g_To[1]+g_To[2]);
    }

    /**
     * Runs the same field checks as onCommitClick apart from the agreement checkbox; receiver tel
     * is checked after the type checks here, and the loss values are set before the loading
     * dialog.
     */
    @Event(R.id.fabuhuoyuan_modify)
    private void onModifyCommitClick(View v) {
        if (goods_car.getText().toString().equals("")) {
            Toast.makeText(this, "需要车辆数不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String need_car_num = goods_car.getText().toString();

        if (goods_name.getText().toString().equals("")) {
            Toast.makeText(this, "货物名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Name = goods_name.getText().toString();


        if (!StringUtils.isNumber(goods_price.getText().toString())) {
            Toast.makeText(this, "定价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        float g_Price = Float.parseFloat(goods_price.getText().toString());
        int g_PriceWay = !goods_price_way0.isChecked() ? 1 : 0;
        int g_PayWay = !goods_pay_way0.isChecked() ? 1 : 0;
        if (g_PriceWay == 0 && !StringUtils.isNumber(goods_weight.getText().toString()) && !StringUtils.isNumber(goods_volume.getText().toString())) {
            Toast.makeText(this, "货物重量和体积不能同时为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        int g_Company = !goods_company_nei.isChecked() ? 1 : 0;

        int g_TransportWay = !goods_pai.isChecked() ? 1 : 0;
        if (g_TransportWay == 0 && goods_zhai.getText().toString().equals("") && goods_pai.getText().toString().equals("")) {
            Toast.makeText(this, "请选择运输模式！", Toast.LENGTH_SHORT).show();
            return;
        }

        float g_Weight = 0, g_Volume = 0;
        if (StringUtils.isNumber(goods_weight.getText().toString())) {
            g_Weight = Float.parseFloat(goods_weight.getText().toString());
        }
        if (StringUtils.isNumber(goods_volume.getText().toString())) {
            g_Volume = Float.parseFloat(goods_volume.getText().toString());
        }

        if (goods_remark.getText().toString().equals("")) {
            Toast.makeText(this, "货物描述不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Remark = goods_remark.getText().toString();
        if (goods_loader.getText().toString().equals("")) {
            Toast.makeText(this, "装货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Loader = goods_loader.getText().toString();
        if (goods_loader_tel.getText().toString().equals("")) {
            Toast.makeText(this, "装货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_LoaderTel = goods_loader_tel.getText().toString();
        if (goods_load_time.getText().toString().equals("")) {
            Toast.makeText(this, "装货时间不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_LoadTime = goods_load_time.getText().toString();
        if (goods_receiver.getText().toString().equals("")) {
            Toast.makeText(this, "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // This spinner text, not the businessType field, is what goodsModify receives in the
        // business-type position.
        String g_bus_type = ns_bussiness_type.getText().toString();


        if (ns_bussiness_type.getText().toString().equals("")) {
            Toast.makeText(this, "业务类型代码不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        // This spinner text, not the huowuleixing field, is what goodsModify receives in the
        // goods-type position.
        String g_good_type = ns_good_type.getText().toString();


        if (ns_good_type.getText().toString().equals("")) {
            Toast.makeText(this, "货物类型不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }

        String g_Receiver = goods_receiver.getText().toString();
        if (goods_receiver_tel.getText().toString().equals("")) {
            Toast.makeText(this, "收货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_ReceiverTel = goods_receiver_tel.getText().toString();
        if (goods_birth_land.getText().toString().equals("")) {
            Toast.makeText(this, "发货地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_From[] = goods_birth_land.getText().toString().split(",", -1);
        if (goods_from.getText().toString().equals("")) {
            Toast.makeText(this, "发货地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_FromOther = goods_from.getText().toString();
        if (goods_destination.getText().toString().equals("")) {
            Toast.makeText(this, "目的地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_Destination = goods_destination.getText().toString();
        String g_To[] = g_Destination.split(",", -1);
        Log.e("g_to", g_From[0] + "+" + g_From[1] + "+" + g_From[2]);
        Log.e("g_too", g_To[0] + "+" + g_To[1] + "+" + g_To[2]);
        Log.e("g_to111", g_To[0] + "+" + g_To[1] + "+" + g_To[2]);
        if (goods_to.getText().toString().equals("")) {
            Toast.makeText(this, "目的地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        }
        String g_ToOther = goods_to.getText().toString();
        if (!StringUtils.isNumber(goods_sun_price.getText().toString())) {
            goods_loss_price = 0;
        } else {
            goods_loss_price = Float.parseFloat(goods_sun_price.getText().toString());

        }
        if (!StringUtils.isNumber(goods_sun_weight.getText().toString())) {
            goods_loss_weight = 0;
        } else {
            goods_loss_weight = Float.parseFloat(goods_sun_weight.getText().toString());
        }
        loadingDialog.show("提交中...");
        // Names the listing by goodsItem.id and uses the user's token; the result comes back under
        // COMMIT_HUOYUAN_MODIFY.
        HttpUtils.getIntance().goodsModify(goodsItem.id, g_Name, g_Remark, g_From[0], g_From[1], g_From[2], g_FromOther, g_To[0], g_To[1], g_To[2], g_ToOther, g_Company, g_Weight, g_Volume, g_Price, g_PriceWay, g_LoadTime, g_PayWay, g_Receiver, g_ReceiverTel, g_Loader, g_LoaderTel, goods_loss_weight, goods_loss_price, need_car_num, g_TransportWay, loginUser.Token, g_good_type, g_bus_type, new CommonStringCallback(handler, COMMIT_HUOYUAN_MODIFY));

    }


    /**
     * Builds a new three-level picker on each call from the nested lists. The view passed in
     * decides which field gets the comma-joined pick.
     */
    private void showAddressPickerView(View view) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The indexes walk the parallel lists. For example, a pick of (1, 0, 2) yields
                // options1Items.get(1).getPickerViewText() + "," + options2Items.get(1).get(0) +
                // "," + options3Items.get(1).get(0).get(2).
                String tx = options1Items.get(options1).getPickerViewText() + "," +
                        options2Items.get(options1).get(options2) + "," +
                        options3Items.get(options1).get(options2).get(options3);
                Toast.makeText(FaBuHuoYuanActivity.this, tx, Toast.LENGTH_SHORT).show();
                // Routes the result by the clicked view's id; a view with any other id gets only
                // the toast.
                if (view.getId() == R.id.fabuhuoyuan_birthland) {
                    goods_birth_land.setText(tx);
                } else if (view.getId() == R.id.fabuhuoyuan_destination) {
                    goods_destination.setText(tx);
                }
            }
        }).setTitleText("城市选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        // Links the levels, so the cities shown follow the chosen province and the areas follow
        // the chosen city.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Runs on the worker thread started by MSG_LOAD_DATA. It reads the asset, parses it with
     * parseData, and fills the level-two and level-three lists in province order. Only then does
     * it signal completion, so the picker sees finished lists.
     */
    private void initAddressPicker() {
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体
        /**
         * 添加省份数据
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        // One pass per province builds that province's city list and its list of per-city area
        // lists, so level-two and level-three indexes line up with level one.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三极）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表
                //如果无地区数据，建议添加空字符串，防止数组越界
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        || jsonBean.get(i).getCityList().get(c).getArea().size() == 0) {
                    City_AreaList.add("");
                } else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /**
             * 添加城市数据
             */
            options2Items.add(CityList);
            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

        // Posted even when parseData failed or found nothing; the picker then has empty or partial
        // lists.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * The flags follow the builder's year, month, day, hour, minute, second order, so seconds are
     * hidden; the pick is written to the load-time field through getTime.
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                goods_load_time.setText(getTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false}).build();
    }

    /**
     * Reads the text as a JSON array and turns each element into a JsonBean with Gson. Any
     * exception, such as a non-object element making optJSONObject return null, posts
     * MSG_LOAD_FAILED and returns the entries converted before it. For example, a failure at index
     * 3 returns the first three.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(MSG_LOAD_FAILED);
        }
        return detail;
    }

    //获取选择的时间    yyyy-MM-dd HH:mm:00
    private String getTime(Date date) {//可根据需要自行截取数据显示
        Log.d("getTime()", "choice date millis: " + date.getTime());
        // Formats with seconds and then swaps the last two characters for "00", so a time ending
        // in ":27" comes out ending in ":00".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(date);
        return dateStr.substring(0, dateStr.length() - 2) + "00";
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Drops queued load messages so none of them is handled after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 隐藏键盘
     */
    public static void hideKeyboard(View v) {
        // Uses the view's own context and window token; flags 0 means no special hide options, and
        // a missing service is silently skipped.
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }
}
