/*
 * A screen for publishing a goods listing, which can also show an existing listing read-only. If
 * the launching intent carries a "goodsItem" extra, the form is filled from that object, the
 * commit area is hidden and the inputs are locked. Otherwise the form stays editable, the
 * vehicle-type spinner is wired up, and mHandler starts a background parse of the
 * province/city/district asset. The address and time pickers write their text into form views.
 * onCommitClick then reads and validates every field, splitting the address texts back into three
 * parts, and calls HttpUtils.publishGoodsInfo; the result comes back to updateUI under
 * COMMIT_HUOYUAN_INFO.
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

@ContentView(R.layout.activity_add_goods)
public class AddGoodsActivity extends BaseActivity {
    @ViewInject(R.id.fabuhuoyuan_chexing)
    private NiceSpinner            ns_chexing;
    @ViewInject(R.id.fabuhuoyuan_company_tian)
    private RadioButton goods_company_tian;
    @ViewInject(R.id.fabuhuoyuan_company_nei)
    private RadioButton goods_company_nei;
    @ViewInject(R.id.fabuhuoyuan_pai)
    private RadioButton goods_pai;
    @ViewInject(R.id.fabuhuoyuan_zhai)
    private RadioButton goods_zhai;
    @ViewInject(R.id.fabuhuoyuan_payway1)
    private RadioButton goods_pay_way1;
    @ViewInject(R.id.fabuhuoyuan_payway0)
    private RadioButton goods_pay_way0;
    @ViewInject(R.id.fabuhuoyuan_way1)
    private RadioButton goods_price_way1;
    @ViewInject(R.id.fabuhuoyuan_way0)
    private RadioButton goods_price_way0;
    @ViewInject(R.id.fabuhuoyuan_receiver)
    private EditText    goods_receiver;
    @ViewInject(R.id.fabuhuoyuan_receiver_tel)
    private EditText    goods_receiver_tel;
    @ViewInject(R.id.fabuhuoyuan_loader)
    private EditText    goods_loader;
    @ViewInject(R.id.fabuhuoyuan_loader_tel)
    private EditText    goods_loader_tel;
    @ViewInject(R.id.fabuhuoyuan_load_time)
    private TextView    goods_load_time;
    @ViewInject(R.id.fabuhuoyuan_birthland)
    private TextView    goods_birth_land;
    @ViewInject(R.id.fabuhuoyuan_from)
    private EditText    goods_from;
    @ViewInject(R.id.fabuhuoyuan_destination)
    private TextView    goods_destination;
    @ViewInject(R.id.fabuhuoyuan_to)
    private EditText    goods_to;
    @ViewInject(R.id.fabuhuoyuan_editprice)
    private EditText    goods_price;
    @ViewInject(R.id.fabuhuoyuan_editvolume)
    private EditText    goods_volume;
    @ViewInject(R.id.fabuhuoyuan_editweight)
    private EditText    goods_weight;
    @ViewInject(R.id.fabuhuoyuan_editsun_price)
    private EditText    goods_sun_price;
    @ViewInject(R.id.fabuhuoyuan_editsun_weight)
    private EditText    goods_sun_weight;
    @ViewInject(R.id.fabuhuoyuan_editremark)
    private EditText    goods_remark;
    @ViewInject(R.id.fabuhuoyuan_edit_car)
    private EditText    goods_car;
    @ViewInject(R.id.fabuhuoyuan_editname)
    private EditText goods_name;
    @ViewInject(R.id.ll_isshow)
    private LinearLayout ll_isshow;

    /**
     * COMMIT_HUOYUAN_INFO is the code handed to CommonStringCallback on commit and matched in
     * updateUI, while the three MSG_ codes are only exchanged between mHandler and the
     * address-parsing thread.
     */
    private static final int    COMMIT_HUOYUAN_INFO = 100;
    private static final int    MSG_LOAD_DATA       = 0x0001;
    private static final int    MSG_LOAD_SUCCESS    = 0x0002;
    private static final int    MSG_LOAD_FAILED     = 0x0003;
    /**
     * Holds the address-parsing worker; the null check in mHandler keeps a repeated MSG_LOAD_DATA
     * from starting a second parse.
     */
    private              Thread thread;
    /**
     * The three option lists share indexes: options2Items.get(p) holds the cities of province p
     * and options3Items.get(p).get(c) the districts of city c. They are filled on the worker
     * thread and read only after isLoaded turns true.
     */
    private ArrayList<JsonBean>             options1Items = new ArrayList<>();//省
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();//市
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();//区
    /**
     * Set to true only by MSG_LOAD_SUCCESS on the main thread. It stays false in detail mode,
     * where no parse is started, so the address pickers never open there.
     */
    private boolean isLoaded = false;
    /**
     * Receives the id matching the spinner text chosen by the user; it stays empty until a match
     * is found.
     */
    private String chengxing = "";
    /**
     * Rebuilt on every load-time click by initTimePicker.
     */
    TimePickerView pvTime;
    /**
     * Parallel lists: the name at index i maps to the id at index i, and the spinner callback
     * relies on that pairing.
     */
    ArrayList<String> chengxingList = (ArrayList<String>) new VehicleItem().getCarTypeList();
    ArrayList<String> chengxingIDList = (ArrayList<String>) new VehicleItem().getCarTypeIDList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presence of the extra picks read-only detail mode; its absence picks publish mode.
        if (getIntent().hasExtra("goodsItem")) {
            GoodsItem goodsItem = (GoodsItem) getIntent().getSerializableExtra("goodsItem");
            initHuoYuanXiangQing(goodsItem);
        } else {
            initPage(true, "发布货源");
            // The address data is loaded only in publish mode, because only that mode lets the
            // pickers open.
            mHandler.sendEmptyMessage(MSG_LOAD_DATA);
            ns_chexing.setDropDownView(findViewById(R.id.fabuhuoyuan_chexing));
            ns_chexing.setDataList(chengxingList);
            ns_chexing.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
                @Override
                public void onTextChanged(String text, View view) {
                    // Linear search where the first equal name wins. If the spinner text appears
                    // at index 2, chengxing becomes chengxingIDList.get(2); with no match,
                    // chengxing keeps its previous value.
                    for (int i = 0; i<chengxingList.size(); i++ ){
                        String carType = chengxingList.get(i);
                        if (text.equals(carType)){
                            chengxing = chengxingIDList.get(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies a stored listing into the form for display. Each 0/1 code checks the same radio that
     * onCommitClick maps back to that code, so the display and submit mappings agree; a code other
     * than 0 or 1 leaves the radios as the layout set them.
     */
    private void initHuoYuanXiangQing(GoodsItem goodsItem) {
        goods_name.setText(goodsItem.goods_name);
        goods_weight.setText(String.valueOf(goodsItem.goods_weight));
        goods_volume.setText(String.valueOf(goodsItem.goods_volume));
        goods_price.setText(String.valueOf(goodsItem.price));
        goods_sun_price.setText(String.valueOf(goodsItem.goods_loss_price));
        goods_sun_weight.setText(String.valueOf(goodsItem.goods_loss_weight));
        goods_car.setText(String.valueOf(goodsItem.need_car_num));
        if (goodsItem.quote_way == 0) {
            goods_price_way0.setChecked(true);
            goods_price_way1.setChecked(false);
        } else if (goodsItem.quote_way == 1) {
            goods_price_way0.setChecked(false);
            goods_price_way1.setChecked(true);
        }
        if (goodsItem.pay_type == 0){
            goods_pay_way0.setChecked(true);
            goods_pay_way1.setChecked(false);
        }else if (goodsItem.pay_type == 1){
            goods_pay_way0.setChecked(false);
            goods_pay_way1.setChecked(true);
        }
        if (goodsItem.pay_type == 0) {
            goods_pay_way0.setChecked(true);
            goods_pay_way1.setChecked(false);
        } else if (goodsItem.pay_type == 1) {
            goods_pay_way0.setChecked(false);
            goods_pay_way1.setChecked(true);
        }
        // transport_mode 0 checks goods_pai and 1 checks goods_zhai, matching g_TransportWay,
        // which is 0 only when goods_pai is checked.
        if (goodsItem.transport_mode == 1) {
            goods_pai.setChecked(false);
            goods_zhai.setChecked(true);
        } else if (goodsItem.transport_mode == 0) {
            goods_pai.setChecked(true);
            goods_zhai.setChecked(false);
        }
        // carrier_company 0 checks goods_company_nei and 1 checks goods_company_tian, matching
        // g_Company in onCommitClick.
        if (goodsItem.carrier_company == 0) {
            goods_company_nei.setChecked(true);
            goods_company_tian.setChecked(false);
        } else if (goodsItem.carrier_company == 1) {
            goods_company_nei.setChecked(false);
            goods_company_tian.setChecked(true);
        }
        goods_remark.setText(goodsItem.goods_desc);
        // Name and mobile are shown together as "name/mobile" and the separate phone fields are
        // hidden, which works because this mode never submits.
        goods_loader.setText(goodsItem.loader + "/" + goodsItem.loader_mobile);
        goods_loader_tel.setVisibility(View.GONE);
        goods_receiver.setText(goodsItem.consignee + "/" + goodsItem.consignee_mobile);
        goods_receiver_tel.setVisibility(View.GONE);
        goods_load_time.setText(goodsItem.getLoadTime());
        // The address parts are joined without commas here, unlike the picker's comma-separated
        // text; that is acceptable only because the commit area is hidden in this mode.
        goods_birth_land.setText(goodsItem.from_province + goodsItem.from_city + goodsItem.from_district);
        goods_from.setText(goodsItem.from_other);
        goods_destination.setText(goodsItem.to_province + goodsItem.to_city + goodsItem.to_district);
        goods_to.setText(goodsItem.to_other);
        // Hides the commit area first, then initPage(false) locks every input and forces the
        // agreement box on.
        findViewById(R.id.ly_commit).setVisibility(View.GONE);
        initPage(false, "货源详情");
    }

    /**
     * editable true makes the form editable, false makes it read-only; when read-only the agreement box
     * is forced checked and locked.
     */
    private void initPage(boolean editable, String title) {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // Focusability doubles as the editable flag: the load-time, origin and destination click
        // handlers check isFocusable before opening a picker, so clearing it here also disables
        // those pickers.
        goods_name.setFocusable(editable);
        goods_car.setFocusable(editable);
        goods_sun_weight.setFocusable(editable);
        goods_sun_price.setFocusable(editable);
        goods_weight.setFocusable(editable);
        goods_volume.setFocusable(editable);
        goods_price.setFocusable(editable);
        // Radio buttons change on click regardless of focus, so they are locked with setEnabled
        // instead.
        goods_price_way0.setEnabled(editable);
        goods_price_way1.setEnabled(editable);
        goods_pay_way0.setEnabled(editable);
        goods_pay_way1.setEnabled(editable);
        goods_zhai.setEnabled(editable);
        goods_pai.setEnabled(editable);
        goods_company_nei.setEnabled(editable);
        goods_company_tian.setEnabled(editable);
        goods_remark.setFocusable(editable);
        goods_loader.setFocusable(editable);
        goods_receiver.setFocusable(editable);
        goods_load_time.setFocusable(editable);
        goods_birth_land.setFocusable(editable);
        goods_from.setFocusable(editable);
        goods_destination.setFocusable(editable);
        goods_to.setFocusable(editable);
        // setChecked(!editable) here is always true, since this block runs only when editable is false.
        if (!editable) {
            ((CheckBox) findViewById(R.id.fabuhuoyuan_agree)).setChecked(!editable);
            findViewById(R.id.fabuhuoyuan_agree).setFocusable(editable);
        }
    }

    /**
     * Reacts to the JsonMsg routed back from the base class. The COMMIT_HUOYUAN_INFO case is the
     * publish request made in onCommitClick; it shows a toast and closes the screen, while other
     * codes are left to the base implementation.
     */
    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case COMMIT_HUOYUAN_INFO:
                Toast.makeText(AddGoodsActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            default:
                break;
        }
    }

    @Event(R.id.title_left)
    private void onBackClick(View view) {
        finish();
    }

    /**
     * A new time picker is built on every click, but it is shown only while the field is
     * focusable, so in detail mode the click just hides the keyboard.
     */
    @Event(R.id.fabuhuoyuan_load_time)
    private void onLoadTimeClick(View view) {
        hideKeyboard(view);
        initTimePicker();
        if (goods_load_time.isFocusable()) {
            pvTime.show();
        }
    }

    /**
     * Both checks must hold: a click before the background parse has finished does nothing and
     * gives no message.
     */
    @Event(R.id.fabuhuoyuan_birthland)
    private void onFromClick(View view) {
        hideKeyboard(view);
        if (isLoaded && goods_birth_land.isFocusable()) {
            showAddressPickerView(view);
        }
    }

    @Event(R.id.fabuhuoyuan_destination)
    private void onDestinationClick(View view) {
        hideKeyboard(view);
        if (isLoaded && goods_destination.isFocusable()) {
            showAddressPickerView(view);
        }
    }

    /**
     * Opens the agreement screen with type 3 and the logged-in user's name as the "jiafang" extra.
     */
    @Event(R.id.fabuhuoyuan_agreement)
    private void onAgreementClick(View view) {
        Intent intent = new Intent(AddGoodsActivity.this, RegisterAgreementActivity.class);
        intent.putExtra("agreementType", 3);
        intent.putExtra("jiafang", loginUser.UserName);
        startActivity(intent);
    }

    /**
     * Checks run in a fixed order, and the first failure shows a toast and returns, so nothing is
     * sent and no loading dialog appears. The dialog is shown only after every check has passed.
     */
    @Event(R.id.fabuhuoyuan_ok)
    private void onCommitClick(View view) {
        if (!((CheckBox) findViewById(R.id.fabuhuoyuan_agree)).isChecked()) {
            Toast.makeText(AddGoodsActivity.this, "需要您仔细阅读相关协议，并同意", Toast.LENGTH_SHORT).show();
            return;
        }

        int need_car_num = 0;
        if (goods_car.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "需要车辆数不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // parseInt throws on out-of-range text (the field takes digits only); the parseFloat
            // calls below run only on text that is a number.
            need_car_num = Integer.parseInt(goods_car.getText().toString());
        }

        String g_Name = "";
        if (goods_name.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "货物名称不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Name = goods_name.getText().toString();
        }

        float g_Price = 0.0f;
        if (!StringUtils.isNumber(goods_price.getText().toString())) {
            Toast.makeText(AddGoodsActivity.this, "定价不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Price = Float.parseFloat(goods_price.getText().toString());
        }

        // Each radio pair maps to 0 when its first button is checked and to 1 otherwise, which
        // also covers the case where neither is checked.
        int g_PayWay = 0;
        if (!goods_pay_way0.isChecked()) {
            g_PayWay = 1;
        }
        int g_PriceWay = 0;
        if (!goods_price_way0.isChecked()) {
            g_PriceWay = 1;
        }
        // Under price way 0, at least one of weight and volume must be numeric; under way 1, both
        // may be blank and are then sent as 0.
        if (goods_price_way0.isChecked()) {
            if (!StringUtils.isNumber(goods_weight.getText().toString()) && !StringUtils.isNumber(goods_volume.getText().toString())) {
                Toast.makeText(AddGoodsActivity.this, "货物重量和体积不能同时为空！", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        int g_Company = 0;
        if (!goods_company_nei.isChecked()) {
            g_Company = 1;
        }
        int g_TransportWay = 0;
        if (!goods_pai.isChecked()) {
            g_TransportWay = 1;
        }
        // A weight or volume that is blank or non-numeric is sent as 0 rather than rejected.
        float g_Weight = 0.0f;
        if (StringUtils.isNumber(goods_weight.getText().toString())) {
            g_Weight = Float.parseFloat(goods_weight.getText().toString());
        }
        float g_Volume = 0.0f;
        if (StringUtils.isNumber(goods_volume.getText().toString())) {
            g_Volume = Float.parseFloat(goods_volume.getText().toString());
        }

        String g_Remark = "";
        if (goods_remark.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "货物描述不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Remark = goods_remark.getText().toString();
        }

        String g_Loader = "";
        if (goods_loader.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "装货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Loader = goods_loader.getText().toString();
        }
        String g_LoaderTel = "";
        if (goods_loader_tel.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "装货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_LoaderTel = goods_loader_tel.getText().toString();
        }
        String g_LoadTime = "";
        if (goods_load_time.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "装货时间不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_LoadTime = goods_load_time.getText().toString();
        }
        String g_Receiver = "";
        if (goods_receiver.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "收货人姓名不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Receiver = goods_receiver.getText().toString();
        }
        String g_ReceiverTel = "";
        if (goods_receiver_tel.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "收货人联系方式不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_ReceiverTel = goods_receiver_tel.getText().toString();
        }
        // g_From is definitely assigned before use because the empty-text branch above it returns.
        String[] g_From;

        String g_FromOther = "";
        if (goods_birth_land.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "发货地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            // The picker writes "province,city,district" joined by commas, so split(",", -1) yields
            // three parts, the district empty for a city without districts; g_From[0..2] below
            // assumes exactly that shape, which only holds when the text came from the address picker.
            g_From = goods_birth_land.getText().toString().split(",", -1);
        }
        if (goods_from.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "发货地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_FromOther = goods_from.getText().toString();
        }
        String g_Destination = "";
        String g_ToOther = "";
        String[] g_To;
        if (goods_destination.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "目的地地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_Destination = goods_destination.getText().toString();
            // The destination text is split the same way as the origin, so g_To[0..2] are
            // province, city and district.
            g_To = g_Destination.split(",", -1);
        }
        if (goods_to.getText().toString().isEmpty()) {
            Toast.makeText(AddGoodsActivity.this, "目的地详细地址不能为空！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            g_ToOther = goods_to.getText().toString();
        }
        loadingDialog.show("提交中...");
        // The loss fields are optional: a blank or non-numeric value becomes 0.
        float goods_loss_price = 0.0f;
        if (StringUtils.isNumber(goods_sun_price.getText().toString())) {
            goods_loss_price = Float.parseFloat(goods_sun_price.getText().toString());
        }
        float goods_loss_weight = 0.0f;
        if (StringUtils.isNumber(goods_sun_weight.getText().toString())) {
            goods_loss_weight = Float.parseFloat(goods_sun_weight.getText().toString());
        }
        // The three address parts of origin and destination go out as separate arguments. The
        // callback posts the response to handler under COMMIT_HUOYUAN_INFO, which lands in
        // updateUI.
        HttpUtils.getIntance().publishGoodsInfo(loginUser.ID, g_Name, g_Remark, g_From[0], g_From[1], g_From[2], g_FromOther,
                g_To[0], g_To[1], g_To[2], g_ToOther, g_Weight, g_Volume, g_Price, g_PriceWay, g_LoadTime, g_PayWay,
                g_Receiver, g_ReceiverTel, g_Loader, g_LoaderTel, goods_loss_weight, goods_loss_price,
                need_car_num, g_TransportWay, g_Company, loginUser.Token,
                new CommonStringCallback(handler, COMMIT_HUOYUAN_INFO));
    }

    /**
     * One picker serves both address fields, and the clicked view's id decides which field
     * receives the text. Choosing indexes (0, 1, 2) produces province 0's name, city 1 of that
     * province and district 2 of that city, joined with commas. The third index is always valid
     * because initAddressPicker gives every city at least one district entry.
     */
    private void showAddressPickerView(final View view) {
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String tx = options1Items.get(options1).getPickerViewText() + "," +
                        options2Items.get(options1).get(options2) + "," +
                        options3Items.get(options1).get(options2).get(options3);
                Toast.makeText(AddGoodsActivity.this, tx, Toast.LENGTH_SHORT).show();
                if (view.getId() == R.id.fabuhuoyuan_birthland) {
                    goods_birth_land.setText(tx);
                } else if (view.getId() == R.id.fabuhuoyuan_destination) {
                    goods_destination.setText(tx);
                }
            }
        })
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();

        // Links the three parallel lists so that the second and third wheels follow the selection
        // of the wheels before them.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }

    /**
     * Built during activity construction, so it handles messages on the main thread; that lets the
     * worker thread hand back results without touching views or isLoaded off the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // 子线程中解析省市区数据
                                initAddressPicker();
                            }
                        });
                        thread.start();
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    isLoaded = true;
                    break;
                // parseData posts this and returns a partial or empty list; initAddressPicker then
                // still posts MSG_LOAD_SUCCESS with whatever was parsed.
                case MSG_LOAD_FAILED:
                    Toast.makeText(AddGoodsActivity.this, "地址文件解析失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread. It reads the province.json asset, converts it to beans, and
     * appends one city list and one district list per province, in province order, so all three
     * lists keep matching indexes.
     */
    private void initAddressPicker() {
        String JsonData = new GetJsonDataUtil().getJson(this, "province.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        // The whole list is replaced, while options2Items and options3Items are appended to, which
        // relies on this method running only once per activity.
        options1Items = jsonBean;
        for (int i = 0; i< jsonBean.size(); i++){//该省的城市列表（第二级）
            ArrayList<String> CityList = new ArrayList<>();
            //该城市的所有地区列表
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();

            for (int c=0; c<jsonBean.get(i).getCityList().size(); c++){
                //添加城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);
                //该城市的所有地区列表
                ArrayList<String> City_AreaList = new ArrayList<>();
                /*添加地区
                  * 如果无地区数据，添加空字符串，防止数组越界*/
                if (jsonBean.get(i).getCityList().get(c).getArea() == null
                        ||jsonBean.get(i).getCityList().get(c).getArea().size() ==0) {
                    City_AreaList.add("");
                }else {
                    City_AreaList.addAll(jsonBean.get(i).getCityList().get(c).getArea());
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }
            /*
            * 添加城市数据
            */
            options2Items.add(CityList);
            /*
            * 添加地区数据
            */
            options3Items.add(Province_AreaList);
        }
        // Posted only after every province has been added, so isLoaded never turns true while the
        // lists are half built.
        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
    }

    /**
     * The boolean array turns on year, month, day, hour and minute and turns off seconds. A
     * selection writes the formatted time into goods_load_time, which onCommitClick later sends as
     * text.
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                goods_load_time.setText(getTime(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .build();
    }

    /**
     * Converts each element of the JSON array to a JsonBean with Gson. Any exception, including a
     * non-object element whose optJSONObject result is null, ends the loop, posts MSG_LOAD_FAILED
     * and returns the beans parsed so far; if the fourth element fails, three beans are returned.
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

    /**
     * Formats with the default time zone and then overwrites the last two characters, so a time
     * ending in ":37" is returned ending in ":00". The picker has no seconds column, so this pins
     * the value to the start of the chosen minute.
     */
    private String getTime(Date date) {//秒数固定为 00
        Log.d("getTime()", "choice date millis: " + date.getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = format.format(date);
        return dateStr.substring(0, dateStr.length() - 2) + "00";
    }

    /**
     * Clears every message still queued on mHandler, so a pending load result or failure toast is
     * not handled after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view; it skips the call if the
     * system returns no input method service.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
