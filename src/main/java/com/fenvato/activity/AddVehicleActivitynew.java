/*
 * Collects a vehicle's details and document photos, fills some fields by OCR, and submits the
 * vehicle once every needed photo is uploaded. Each photo slot number is used three ways: as the
 * request code when picking an image, as the key into imageHashMap, and as the message code when
 * its upload answers. onActivityResult compresses the picked image and stores its path. For the
 * two licence sides it also starts a chain of OCR messages on dealOcrHandler that fills the text
 * fields. onCommit validates the form and uploads each slot. updateUI records each returned upload
 * name, and doAddVehicle sends the vehicle only after the last required name arrives.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvato.NiceSpinner;
import com.obvato.SwitchButton;
import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.R;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.BitmapUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_add_vehicle_activitynew)
public class AddVehicleActivitynew extends BaseActivity {


    public AddVehicleActivitynew() {
    }

    /**
     * One dialog instance is reused by every preview and sample-image click, so only one enlarged
     * image is shown at a time.
     */
    private PhotoViewDialog photoViewDialog;

    @ViewInject(R.id.ee_car_num)
    private EnhancedEditText ee_che_pai_hao;

    @ViewInject(R.id.ns_car_color)
    private NiceSpinner ns_car_color;
    /**
     * Code string sent as the last form value of addVehicle. onCreate sets it to "2" to match the
     * initial spinner text, and the spinner callback rewrites it on every selection.
     */
    private String plateColor="";
    private String company;
    @ViewInject(R.id.ee_car_type)
    private EnhancedEditText ee_car_type;
    @ViewInject(R.id.ee_car_vin)
    private EnhancedEditText ee_car_vin;
    @ViewInject(R.id.ee_owner)
    private EnhancedEditText ee_owner;
    @ViewInject(R.id.ee_model)
    private EnhancedEditText ee_model;
    @ViewInject(R.id.ee_engine)
    private EnhancedEditText ee_engine;
    @ViewInject(R.id.ee_use_property)
    private EnhancedEditText ee_use_property;
    @ViewInject(R.id.ee_from_department)
    private EnhancedEditText ee_from_department;
    @ViewInject(R.id.ee_first_issue_date)
    private EnhancedEditText ee_first_issue_date;
    @ViewInject(R.id.ee_first_register_date)
    private EnhancedEditText ee_first_register_date;
    @ViewInject(R.id.ee_inspection_record)
    private EnhancedEditText ee_inspection_record;
    @ViewInject(R.id.ee_note)
    private EnhancedEditText ee_note;

    @ViewInject(R.id.rl_gua)
    private LinearLayout rl_gua;
    @ViewInject(R.id.rl_shengming)
    private LinearLayout rl_shengming;
    /**
     * These path fields are written only in onActivityResult's switch. The OCR handler reads
     * loadCardPositivePicPath and loadCardNegativePicPath, so those two must be set before
     * OCR_START or OCR_NEG is sent.
     */
    private String loadCardNYunYingZhengPicPath;
    private String loadCardPositivePic;
    private String loadCardPositivePicPath;
    private String loadCardNegativePic;
    private String loadCardNegativePicPath;
    private String loadCardXingCheZhengGuaPicPath;
    private String loadCardRenCheHeYingPicPath;
    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;
    @ViewInject(R.id.sb_is_legal_gua)
    private SwitchButton sb_is_legal_gua;
    @ViewInject(R.id.cb_agree_shengming)
    private CheckBox cb_agree_shengming;
    @ViewInject(R.id.ee_cross_weight)
    private EnhancedEditText ee_cross_weight;
    @ViewInject(R.id.ee_recordId)
    private EnhancedEditText ee_recordId;
    @ViewInject(R.id.ee_row_number)
    private EnhancedEditText ee_row_number;
    @ViewInject(R.id.ee_load_weight)
    private EnhancedEditText ee_load_weight;
    @ViewInject(R.id.ee_overall_dimension)
    private EnhancedEditText ee_overall_dimension;
    @ViewInject(R.id.ee_lisence_time_end)
    private EnhancedEditText ee_lisence_time_end;
    @ViewInject(R.id.ee_car_num_gua)
    private EnhancedEditText ee_car_num_gua;

    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;

    @ViewInject(R.id.iv_preview_xingcezheng_fan)
    private ImageView iv_preview_xingcezheng_fan;

    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;

    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;

    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;

    @ViewInject(R.id.iv_preview_shengming)
    private ImageView iv_preview_shengming;


    /**
     * Maps a slot constant to its ImagePickItem, which holds the preview view, the local
     * compressed path (picPath) and the server name (picUploadName). The same key travels as
     * request code, upload callback code and updateUI's jsonMsg.what.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /**
     * Slot values must stay distinct from one another and from MSG_ADD_VEHICLE (7), because all of
     * them arrive in the same switch in updateUI.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;
    public static final int PIC_REN_CHE_HE_YING = 3;
    public static final int PIC_YING_YUN_ZHENG = 9;
    /**
     * Shares the value 11 with OCR_START without clashing, because slot codes are only posted to
     * handler and OCR codes are only posted to dealOcrHandler.
     */
    public static final int PIC_XING_SHI_ZHENG_GUA = 11;
    public static final int PIC_SHENG_MING = 10;

    /**
     * Message codes handled only by dealOcrHandler. The front side runs 11, then 12, then 13, and
     * the back side runs 14, then 15, then 16. Each step's request callback posts the next code.
     */
    public static final int OCR_START = 11;
    public static final int OCR_UPLOAD = 12;
    public static final int OCR_RESULT = 13;

    public static final int OCR_NEG = 14;
    public static final int OCR_UPLOAD_NEG = 15;
    public static final int OCR_RESULT_NEG = 16;

    /**
     * Code for the addVehicle response. It reaches updateUI and ends the activity.
     */
    public static final int MSG_ADD_VEHICLE=7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        // The map is filled after injection because each ImagePickItem keeps the ImageView that
        // later displays its compressed image.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));//1
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));//2
        imageHashMap.put(PIC_YING_YUN_ZHENG, new ImagePickItem(iv_preview_yingyunzheng));//9
        imageHashMap.put(PIC_REN_CHE_HE_YING, new ImagePickItem(iv_preview_rencheheying));//3
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA, new ImagePickItem(iv_preview_xingcezheng_gua));//11
        imageHashMap.put(PIC_SHENG_MING, new ImagePickItem(iv_preview_shengming));//10

        // The trailer switch shows or hides rl_gua. onCommit reads the same switch to decide
        // whether a trailer image is required, and doAddVehicle reads it to decide whether the
        // trailer upload name is sent.
        sb_is_legal_gua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rl_gua.setVisibility(View.VISIBLE);
                } else {
                    rl_gua.setVisibility(View.GONE);
                }
            }
        });


        // The default selection text is set directly, so plateColor is set to the matching "2" by
        // hand instead of relying on the callback.
        ns_car_color.setDropDownView(findViewById(R.id.ns_car_color));
        ns_car_color.setSelectedText("黄色");
        this.plateColor = "2";

        // List order only sets what is displayed. The codes come from the text comparison in the
        // callback, so reordering the list does not change them.
        ns_car_color.setDataList(new ArrayList<String>(){{
            add("蓝色");
            add("白色");
            add("黄色");
            add("绿色");
            add("黑色");
            add("其他");
            add("浓黄色");
            add("浓绿色");
            add("黄绿色");
            add("渐变绿");
        }});
        // Maps each label to its code by exact text. For example, picking "浓黄色" sets "91" and
        // picking "蓝色" sets "1". Text not in the chain leaves the previous code in place.
        ns_car_color.addCallBack(new NiceSpinner.NiceSpinnerCallBack() {
            @Override
            public void onTextChanged(String currentSelectedText, View view) {
                if (currentSelectedText.equals("蓝色")) {
                    AddVehicleActivitynew.this.plateColor = "1";
                } else if (currentSelectedText.equals("白色")) {
                    AddVehicleActivitynew.this.plateColor = "4";
                } else if (currentSelectedText.equals("黄色")) {
                    AddVehicleActivitynew.this.plateColor = "2";
                } else if (currentSelectedText.equals("绿色")) {
                    AddVehicleActivitynew.this.plateColor = "5";
                } else if (currentSelectedText.equals("黑色")) {
                    AddVehicleActivitynew.this.plateColor = "3";
                } else if (currentSelectedText.equals("其他")) {
                    AddVehicleActivitynew.this.plateColor = "9";
                } else if (currentSelectedText.equals("浓黄色")) {
                    AddVehicleActivitynew.this.plateColor = "91";
                } else if (currentSelectedText.equals("浓绿色")) {
                    AddVehicleActivitynew.this.plateColor = "92";
                } else if (currentSelectedText.equals("黄绿色")) {
                    AddVehicleActivitynew.this.plateColor = "93";
                } else if (currentSelectedText.equals("渐变绿")) {
                    AddVehicleActivitynew.this.plateColor = "94";
                }
            }
        });
    }

    //生成声明书的图片
    String createShengMingBitmap(String name, String idCardNumber, String car_no, String company) {
        // The full-width spaces in rows 0 and 1 leave gaps where values are drawn on top. The
        // empty row still uses a line of vertical space but draws nothing.
        String[] statementLines = {"　　本人（姓名：　　　　　身份证：　　　　　　　　　　　　），" +
                "在此申明，",
                "车号：　　　　　为本人所有。为符合当地运营要求，挂靠在" +
                        "                                ",
                "特此说明。", "", "姓　　名：", "身份证号：", "日　　期："};

        // 绘制新的图片
        Bitmap bitmap = Bitmap.createBitmap(700, 400,
                Bitmap.Config.RGB_565);

        // 白色背景
        bitmap.eraseColor(Color.WHITE);
        // Everything drawn on this canvas goes straight into the bitmap, which is then saved as
        // the statement image.
        Canvas canvas = new Canvas(bitmap);

        // 创建画笔用于绘制文字
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setFakeBoldText(true);
        paint.setTextSize(22);

        // The title sits on baseline 80 at x 300. The next line adds 30, so the loop starts from
        // 110 before its own step.
        int left = 50;
        int top = 80;
        canvas.drawText("声　　明", 300, top, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(16);
        top+=30;
        // Each pass adds 30 before drawing. Rows 0 to 6 therefore get baselines 140, 170, 200, 230
        // (blank and skipped), 260, 290 and 320, all inside the 400-pixel height.
        for (int i = 0; i < statementLines.length; i++) {
            top += 30;
            if (statementLines[i].isEmpty()) continue;
            canvas.drawText(statementLines[i], left, top, paint);
            // The x offsets after left=50 are tuned to the full-width spaces in statementLines[0] and
            // statementLines[1]. If that wording changes, these numbers must move with it.
            if (i == 0) {
                // Underline is on only while the filled-in values are drawn, then turned off so
                // the next row's fixed text is not underlined.
                paint.setUnderlineText(true);
                canvas.drawText(name, left + 120, top, paint);
                canvas.drawText(idCardNumber, left + 280, top, paint);
                paint.setUnderlineText(false);
            } else if (i == 1) {
                paint.setUnderlineText(true);
                canvas.drawText(car_no, left + 50, top, paint);
                canvas.drawText(company, left + 440, top, paint);
                paint.setUnderlineText(false);
            } else if (i == 4) {
                // The signature name is drawn in red and the colour is reset at once, so the ID
                // and date rows below stay black.
                paint.setColor(Color.RED);
                canvas.drawText(name, left + 80, top, paint);
                paint.setColor(Color.BLACK);
            } else if (i == 5) {
                canvas.drawText(idCardNumber, left + 80, top, paint);
            } else if (i == 6) {
                // The date row shows the date at the moment the image is built, not at submission.
                canvas.drawText(TimeUtils.getCurrentDateInString(), left + 80, top, paint);
            }
        }

        // Each call writes a new file whose name includes the current millisecond time. Repeated
        // previews therefore leave separate files, and the caller keeps only the newest path.
        File dir = FileUtil.getCacheDir("");
        String path = dir.getAbsolutePath() + "/shengming_" + System.currentTimeMillis() + ".jpg";
        BitmapUtils.saveAsJPG(bitmap, path);
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the picker's result code with non-null data is handled, and only the first returned
        // image is used. Cancelled or other results change nothing.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            String path = images.get(0).path;
            LogUtil.d("image path:" + path);
            // A request code with no slot in the map stops here, before any compression starts.
            if (imageHashMap.get(requestCode) == null) {
                return;
            }

                // Compression runs asynchronously and the result arrives in the listener. Until
                // onSuccess runs, the slot keeps its previous picPath.
                Luban.with(this)
                        .load(path)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // picPath now points at the compressed file. This is the path
                                // onCommit checks and uploads, not the original picked image.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);




                                // Stores slot-specific copies of the path. The two licence sides
                                // also start OCR. PIC_SHENG_MING has no case, so a picked
                                // statement image only updates the map entry.
                                switch (requestCode)
                                {
                                    case PIC_YING_YUN_ZHENG:
                                        AddVehicleActivitynew.this.loadCardNYunYingZhengPicPath = file.getAbsolutePath();
                                        Log.d("-----YUN NEG    ",AddVehicleActivitynew.this.loadCardNYunYingZhengPicPath );
                                        ImageLoader.getInstance().displayImage("file://" + AddVehicleActivitynew.this.loadCardNYunYingZhengPicPath, AddVehicleActivitynew.this.iv_preview_yingyunzheng);
                                        break;
                                    case PIC_XING_SHI_ZHENG_MAIN:
                                        AddVehicleActivitynew.this.loadCardPositivePicPath = file.getAbsolutePath();
                                        Log.d(" ----POS    ",AddVehicleActivitynew.this.loadCardPositivePicPath );
                                        ImageLoader.getInstance().displayImage("file://" + AddVehicleActivitynew.this.loadCardPositivePicPath, AddVehicleActivitynew.this.iv_preview_xingcezheng_main);
                                        // Posted after the path field is assigned, because the
                                        // OCR_START branch reads loadCardPositivePicPath.
                                        dealOcrHandler.sendEmptyMessage(OCR_START);
                                        break;
                                    case PIC_XING_SHI_ZHENG_FAN:
                                        AddVehicleActivitynew.this.loadCardNegativePicPath = file.getAbsolutePath();
                                        Log.d("---- NEG    ",AddVehicleActivitynew.this.loadCardNegativePicPath );
                                        ImageLoader.getInstance().displayImage("file://" + AddVehicleActivitynew.this.loadCardNegativePicPath, AddVehicleActivitynew.this.iv_preview_xingcezheng_fan);
                                        // Starts the back-side OCR chain, which reads
                                        // loadCardNegativePicPath set just above.
                                        dealOcrHandler.sendEmptyMessage(OCR_NEG);
                                        break;
                                    case PIC_XING_SHI_ZHENG_GUA:
                                        AddVehicleActivitynew.this.loadCardXingCheZhengGuaPicPath = file.getAbsolutePath();
                                        Log.d("---- GUA    ",AddVehicleActivitynew.this.loadCardXingCheZhengGuaPicPath );
                                        ImageLoader.getInstance().displayImage("file://" + AddVehicleActivitynew.this.loadCardXingCheZhengGuaPicPath, AddVehicleActivitynew.this.iv_preview_xingcezheng_gua);

                                        break;

                                    case PIC_REN_CHE_HE_YING:
                                        AddVehicleActivitynew.this.loadCardRenCheHeYingPicPath = file.getAbsolutePath();
                                        Log.d("-----YUN NEG    ",AddVehicleActivitynew.this.loadCardRenCheHeYingPicPath );
                                        ImageLoader.getInstance().displayImage("file://" + AddVehicleActivitynew.this.loadCardRenCheHeYingPicPath, AddVehicleActivitynew.this.iv_preview_rencheheying);
                                        break;

                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only a toast appears. picPath and the preview keep
                                // whatever they held before.
                                Toast.makeText(AddVehicleActivitynew.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();

        }
    }

    /**
     * This runs once per upload response. It returns quietly until every required slot has an
     * upload name, so only the response that completes the set sends the vehicle. The trailer slot
     * (11) and the statement slot (10) count only when they have an image.
     */
    private void doAddVehicle()
    {
            // The inclusion test must match the one in onCommit's upload loop. A slot counted here
            // but never uploaded would keep this method returning, and a slot uploaded but not
            // counted would let the vehicle be sent before its name arrives.
            for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet())
            {
                // Worked case: trailer switch off and statement never previewed. Slots 1, 2, 3 and
                // 9 count, so the first three responses return here and the fourth falls through.
                // A trailer image picked while the switch is off is still uploaded and waited for.
                if (entry.getKey()!=PIC_XING_SHI_ZHENG_GUA&&entry.getKey()!=PIC_SHENG_MING||!(StringUtils.isBlank(entry.getValue().picPath))) {
                    if (StringUtils.isBlank(entry.getValue().picUploadName))
                    {
                        return;
                    }
                    Log.e("=======picture   ",entry.getValue().picUploadName);
                }
            }
            // The two calls differ only in the trailer-licence position, which gets the trailer
            // upload name when the switch is on and "" otherwise.
            if(this.sb_is_legal_gua.isChecked())
            {

                Log.e("=======picture   ",ee_first_issue_date.getText().toString());
                // Arguments are positional and must follow the parameter order of
                // HttpUtils.addVehicle. The response is posted to handler with MSG_ADD_VEHICLE and
                // lands in updateUI.
                HttpUtils.getIntance().addVehicle(loginUser.Token,
                        ee_che_pai_hao.getText().toString(),
                        ee_car_type.getText().toString(),
                        ee_owner.getText().toString(),
                        ee_car_vin.getText().toString(),
                        ee_model.getText().toString(),
                        ee_engine.getText().toString(),
                        "0",
                        ee_use_property.getText().toString(),
                        ee_from_department.getText().toString(),
                        ee_first_register_date.getText().toString(),
                        ee_inspection_record.getText().toString(),
                        ee_note.getText().toString(),
                        imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                        imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_GUA).picUploadName,
                        imageHashMap.get(AddVehicleActivitynew.PIC_YING_YUN_ZHENG).picUploadName,
                        imageHashMap.get(AddVehicleActivitynew.PIC_REN_CHE_HE_YING).picUploadName,
                        ee_cross_weight.getText().toString(),
                        ee_recordId.getText().toString() ,
                        ee_first_issue_date.getText().toString() ,
                        ee_row_number.getText().toString() ,
                        ee_load_weight.getText().toString() ,
                        ee_lisence_time_end.getText().toString() ,
                        AddVehicleActivitynew.this.plateColor,


                        new CommonStringCallback(handler, MSG_ADD_VEHICLE));
            }
            else if(!this.sb_is_legal_gua.isChecked())
            {

                Log.e("=======picture   ",ee_first_issue_date.getText().toString());
                // The trailer-switch-off form passes an empty string where the trailer upload name
                // would go.
                HttpUtils.getIntance().addVehicle(loginUser.Token,
                        ee_che_pai_hao.getText().toString(),
                        ee_car_type.getText().toString(),
                        ee_owner.getText().toString(),
                        ee_car_vin.getText().toString(),
                        ee_model.getText().toString(),
                        ee_engine.getText().toString(),
                        "0",
                        ee_use_property.getText().toString(),
                        ee_from_department.getText().toString(),
                        ee_first_register_date.getText().toString(),
                        ee_inspection_record.getText().toString(),
                        ee_note.getText().toString(),
                        imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                        "",
                        imageHashMap.get(AddVehicleActivitynew.PIC_YING_YUN_ZHENG).picUploadName,
                        imageHashMap.get(AddVehicleActivitynew.PIC_REN_CHE_HE_YING).picUploadName,
                        ee_cross_weight.getText().toString(),
                        ee_recordId.getText().toString() ,
                        ee_first_issue_date.getText().toString() ,
                        ee_row_number.getText().toString() ,
                        ee_load_weight.getText().toString() ,
                        ee_lisence_time_end.getText().toString() ,
                        AddVehicleActivitynew.this.plateColor,


                        new CommonStringCallback(handler, MSG_ADD_VEHICLE));
            }
    }

    @Override
    protected void updateUI(JsonMsg jsonMsg) {
        // The superclass handles the message first. This switch then covers only the slot upload
        // codes and MSG_ADD_VEHICLE.
        super.updateUI(jsonMsg);
        switch(jsonMsg.what)
        {
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
            case PIC_REN_CHE_HE_YING:
            case PIC_YING_YUN_ZHENG:
            case PIC_XING_SHI_ZHENG_GUA:
            case PIC_SHENG_MING:
                //uploadFile的ret_data就是uploadName
                imageHashMap.get(jsonMsg.what).picUploadName = jsonMsg.jsonData.optString("ret_data");
                // Runs after every upload response. Only the response that fills the last counted
                // slot gets past the check inside.
                doAddVehicle();
                break;
            case MSG_ADD_VEHICLE:
                // Closes the dialog opened in onCommit, confirms with a toast and finishes the
                // activity.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Created in a field initializer with Handler(Callback), so it runs on the looper of the
     * thread that builds the activity. In the upload and result stages, msg.obj carries the
     * response text, which is read through toString.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Shown on every message, including the result stages, which dismiss it a few lines
            // later. Only OCR_RESULT and OCR_RESULT_NEG call dismiss.
            loadingDialog.show("行驶证识别中...");
            switch (msg.what) {

                case OCR_START:
                    // With a blank path no request is made, and the chain ends at this step.
                    if (!StringUtils.isBlank(loadCardPositivePicPath))
                    {
                        // The upload response comes back to this same handler as OCR_UPLOAD.
                        HttpUtils.getIntance().ocrUploadFile(loadCardPositivePicPath, new CommonStringCallback(dealOcrHandler,OCR_UPLOAD));
                        Log.d("OCR_START    P+++  ",loadCardPositivePicPath );

                    }
                    break;
                case OCR_UPLOAD:

                    try {
                        // The "data" string from the upload response is passed to ocrLoadCard.
                        // getString throws when the key is missing, so the catch ends the chain
                        // without posting OCR_RESULT.
                        JSONObject ocrUploadresults = new JSONObject(msg.obj.toString());
                        String ocrData = ocrUploadresults.getString("data");
                        HttpUtils.getIntance().ocrLoadCard(ocrData, new CommonStringCallback(dealOcrHandler,OCR_RESULT));

                       Log.d("OCR_UPLOAD  P======",ocrUploadresults.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    break;

                case OCR_RESULT:
                    loadingDialog.dismiss();
                    try {
                        JSONObject ocrLoadCardResult = new JSONObject(msg.obj.toString());
                        Log.d("OCR_RESULT_POS =====",ocrLoadCardResult.toString());
                        String code= ocrLoadCardResult.getString("code");
                        // Only code "10000" fills fields. Any other code shows the server's
                        // message field, which optString turns into "" if absent.
                        if (code.equals("10000")) {
                            JSONObject ocrLoadCardInfo = ocrLoadCardResult.getJSONObject("data");
                            JSONObject ocrLoadCardInfoPositive = ocrLoadCardInfo.getJSONObject("info_Positive");
                            Log.d("OCRinfo_positive  =====",ocrLoadCardInfoPositive.toString());
                            // Fields are set one by one. If a later key is missing, getString
                            // throws into the catch, the fields already set keep the OCR values
                            // and the rest keep what the user typed.
                            ee_che_pai_hao.setText(ocrLoadCardInfoPositive.getString("carNumber"));
                            ee_car_type.setText(ocrLoadCardInfoPositive.getString("carType"));
                            ee_owner.setText(ocrLoadCardInfoPositive.getString("owner"));
                            ee_model.setText(ocrLoadCardInfoPositive.getString("model"));
                            ee_car_vin.setText(ocrLoadCardInfoPositive.getString("vin"));
                            ee_engine.setText(ocrLoadCardInfoPositive.getString("engine") );
                            ee_use_property.setText(ocrLoadCardInfoPositive.getString("use_Property"));


                            ee_first_register_date.setText(ocrLoadCardInfoPositive.getString("register_date"));
                            ee_first_issue_date.setText(ocrLoadCardInfoPositive.getString("issue_date") );

                        }else
                        {
                            Toast.makeText(AddVehicleActivitynew.this,ocrLoadCardResult.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("OCR_RESULT ERROR======",e.getMessage());
                    }
                    break;
                // The back-side chain mirrors the front one, using codes 14, 15 and 16 and reading
                // the info_negative object instead of info_Positive.
                case OCR_NEG:

                    if (!StringUtils.isBlank(loadCardNegativePicPath)) {
                        HttpUtils.getIntance().ocrUploadFile(loadCardNegativePicPath, new CommonStringCallback(dealOcrHandler, OCR_UPLOAD_NEG));
                        Log.d("OCR_START CAR   N+++  ", loadCardNegativePicPath);
                    }
                    break;

                case OCR_UPLOAD_NEG:

                    try {
                        JSONObject ocrUploadresults = new JSONObject(msg.obj.toString());
                        String ocrData = ocrUploadresults.getString("data");
                        HttpUtils.getIntance().ocrLoadCard(ocrData, new CommonStringCallback(dealOcrHandler,OCR_RESULT_NEG));

                        Log.d("OCR_UPLOAD  N======",ocrUploadresults.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                    break;

                case OCR_RESULT_NEG:
                    loadingDialog.dismiss();
                    try {
                        JSONObject ocrLoadCardResult = new JSONObject(msg.obj.toString());
                        Log.d("OCR_RESULT_NEG  =====",ocrLoadCardResult.toString());
                        String code= ocrLoadCardResult.getString("code");
                        Log.d("code     ",code);
                        if (code.equals("10000")) {
                            JSONObject ocrLoadCardInfo = ocrLoadCardResult.getJSONObject("data");
                            JSONObject ocrLoadCardInfoNegative = ocrLoadCardInfo.getJSONObject("info_negative");
                            Log.d("OCRinfo_negative+++   ",ocrLoadCardInfoNegative.toString());
                            // Overwrites any typed values in these six fields with the back-side
                            // OCR values.
                            ee_recordId.setText(ocrLoadCardInfoNegative.getString("recordId"));
                            ee_cross_weight.setText(ocrLoadCardInfoNegative.getString("cross_weight"));
                            ee_overall_dimension.setText(ocrLoadCardInfoNegative.getString("overall_dimension"));
                            ee_inspection_record.setText(ocrLoadCardInfoNegative.getString("inspection_record"));
                            ee_note.setText(ocrLoadCardInfoNegative.getString("note"));
                            ee_load_weight.setText(ocrLoadCardInfoNegative.getString("load_weight") );

                        }else
                        {
                            Toast.makeText(AddVehicleActivitynew.this,ocrLoadCardResult.optString("message"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                    break;
            }
            // Returning false lets Handler.handleMessage run after this callback. A plain Handler
            // does nothing there.
            return false;
        }
    });

    /**
     * Each picker button passes its slot constant as the request code. onActivityResult gets that
     * code back and routes the image to the matching map entry.
     */
    @Event(R.id.btn_pic_jiashizheng_pos)
    private void onPicXingCheZhengMainClick(View view) {
            Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
            startActivityForResult(intent, AddVehicleActivitynew.PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(R.id.btn_pic_jiashizheng_neg)
    private void onPicXingCheZhengFanClick(View view) {
            Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
            startActivityForResult(intent, AddVehicleActivitynew.PIC_XING_SHI_ZHENG_FAN);
    }

    @Event(R.id.btn_pic_yunyingzheng)
    private void onPicYingYunZhengClick(View view) {
            Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
            startActivityForResult(intent, AddVehicleActivitynew.PIC_YING_YUN_ZHENG);
    }

    @Event(R.id.btn_pic_rencheheying)
    private void onPicRenCheHeYingClick(View view) {
            Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
            startActivityForResult(intent, AddVehicleActivitynew.PIC_REN_CHE_HE_YING);
    }

    @Event(R.id.btn_pic_xingshizheng_gua)
    private void onPicXingCheZhengGuaClick(View view) {
            Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
            startActivityForResult(intent, AddVehicleActivitynew.PIC_XING_SHI_ZHENG_GUA);
    }

    /**
     * A gallery image chosen here replaces the statement path until the statement preview is
     * tapped again, which regenerates the drawn image.
     */
    @Event(R.id.btn_pic_shengming)
    private void onPicShengMingClick(View view) {
        Intent intent = new Intent(AddVehicleActivitynew.this, ImageGridActivity.class);
        startActivityForResult(intent, AddVehicleActivitynew.PIC_SHENG_MING);
    }

    /**
     * Text fields are checked first, in this order, then the images. The first blank one shows a
     * toast and stops the commit, so no upload starts until every check passes.
     */
    @Event(R.id.btn_add_vehicle)
    private void onCommit(View view) {
        if (StringUtils.isBlank(ee_che_pai_hao.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_car_type.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车辆类型", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_car_vin.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写车架号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_owner.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写所有人", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_model.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写品牌型号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_engine.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发动机号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_use_property.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写使用性质", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_from_department.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发证机关", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_first_issue_date.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写发证日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_first_register_date.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写注册日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_cross_weight.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写总质量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_row_number.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写道路运输许可证", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_recordId.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写档案编号", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_inspection_record.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写检验记录", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_note.getText().toString())) {
            Toast.makeText(AddVehicleActivitynew.this, "请填写备注", Toast.LENGTH_SHORT).show();
            return;
        }







        // The two licence sides, the group photo and the transport permit are always required. The
        // trailer image is required only with the switch on, and the statement image is never
        // required.
        if (StringUtils.isBlank(imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_MAIN).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加行驶证主本图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_FAN).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加行驶证副本图片", Toast.LENGTH_SHORT).show();
            return;
        }




        if (StringUtils.isBlank(imageHashMap.get(AddVehicleActivitynew.PIC_REN_CHE_HE_YING).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加人车合影图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(AddVehicleActivitynew.PIC_YING_YUN_ZHENG).picPath)) {
            Toast.makeText(AddVehicleActivitynew.this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (this.sb_is_legal_gua.isChecked()) {
            if (StringUtils.isBlank(imageHashMap.get(AddVehicleActivitynew.PIC_XING_SHI_ZHENG_GUA).picPath)) {
                Toast.makeText(AddVehicleActivitynew.this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // The dialog stays up until MSG_ADD_VEHICLE reaches updateUI.
        loadingDialog.show("提交中");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Clearing the name makes doAddVehicle wait for this round's responses. Without it, a
            // second tap could send names left over from the first commit.
            entry.getValue().picUploadName = "";
            // The trailer and statement slots are skipped when they have no image. Every other slot is
            // uploaded. The key passed to the callback comes back as jsonMsg.what in updateUI.
            if (entry.getKey()!=AddVehicleActivitynew.PIC_XING_SHI_ZHENG_GUA&&entry.getKey()!=AddVehicleActivitynew.PIC_SHENG_MING||!(StringUtils.isBlank(entry.getValue().picPath))) {
                Log.e("uploadFile--car ",entry.getKey().toString());
                Log.e("uploadFile---- ",entry.getValue().toString());
                // The slot key becomes the callback's message code, and the returned upload name
                // is stored under that key in updateUI.
                HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
                Log.d("OCR tupian++   ",(entry.getValue()+ ""));
            }
        }
    }

    @Event(R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View view) {
        // Shows whichever compressed file the slot currently holds.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_xingcezheng_fan)
    private void onPreviewXingCheZhengFanlick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath);
        photoViewDialog.show(drawable);
    }


    @Event(R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath);
        photoViewDialog.show(drawable);
    }

    /**
     * Builds a new statement image on every tap from the current plate text and the owner field,
     * then stores it as the statement slot's picPath. This is what makes the statement count in
     * onCommit and doAddVehicle.
     */
    @Event({R.id.iv_preview_shengming, 2131230850})
    private void onPreviewShengMingClick(View view) {
        String company = this.ee_owner.getText().toString();
        // An owner text of 5 characters or fewer, such as "ABCDE", is replaced by "****" in the
        // company position. A 6-character or longer owner is drawn as typed.
        if(company.isEmpty() || company.length()<=5) {
            // Name and ID number come from the logged-in user, not from the form.
            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName,loginUser.IdcardNumber, this.ee_che_pai_hao.getText().toString(),"****");
        }
        else {

            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName, loginUser.IdcardNumber,this.ee_che_pai_hao.getText().toString(), company);
        }
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_SHENG_MING).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_pic_xingshizheng_main_demo)
    private void onPicXingCheZhengMainDemoClick(View view) {
        // Shows the bundled sample image for this document, not the user's photo.
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_main));
    }

    @Event(R.id.iv_pic_xingshizheng_gua_demo)
    private void onPicXingCheZhengGuaDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_gua));
    }

    @Event(R.id.iv_pic_yingyunzheng_demo)
    private void onPicYingYunZhengDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.yingyunzheng));
    }

    @Event(R.id.iv_pic_shengming_demo)
    private void onPicShengmMingDemoClick(View view) {
    }

    @Event(R.id.btn_back)
    public void onBackClick(View view) {
        // Leaves without submitting. Picked images and any uploads already running are left as
        // they are.
        finish();
    }

}
