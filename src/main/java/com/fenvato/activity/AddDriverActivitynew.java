/*
 * Collects a new driver's details and five photos, then submits them to the server. Each photo
 * slot is keyed by one request code, which is shared by the picker launch, onActivityResult, the
 * imageHashMap entry and that slot's upload reply. A picked image is compressed, stored and
 * previewed. For the driver licence front, the compressed file also starts a recognition chain in
 * dealOcrHandler that uploads the image, asks for recognition and fills form fields from the
 * result. On commit, fields and paths are checked and every slot is uploaded; updateUI records
 * each returned name and calls doAddDriver, which sends the request once all five names are
 * present, and the reply closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obvato.enhancededittext.EnhancedEditText;
import com.fenvato.R;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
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

/**
 * The layout is named by the ContentView annotation, widgets are bound to fields through
 * ViewInject, and buttons call the private methods marked with Event.
 */
@ContentView(R.layout.activity_add_driver_activitynew)
public class AddDriverActivitynew extends BaseActivity {

    /**
     * Request codes for the five photo slots, values 1 to 5. Each one is also the slot's
     * imageHashMap key and the what of its upload reply in updateUI, so they must stay distinct
     * from each other and from MSG_ADD_DRIVER.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 0x1;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 0x2;
    public static final int PIC_QUA_CERTIFICATE = 0x3;
    public static final int PIC_IDCARD_POSITIVE = 0x4;
    public static final int PIC_IDCARD_NEGATIVE = 0x5;

    /**
     * Message codes for dealOcrHandler's chain: OCR_START leads to OCR_UPLOAD, which leads to
     * OCR_RESULT, and each step is posted by the previous step's callback.
     */
    public static final int OCR_START = 0x0B;
    public static final int OCR_UPLOAD = 0x0C;
    public static final int OCR_RESULT = 0x0D;
    public static final int OCR_START_C = 0x0E;
    public static final int OCR_UPLOAD_C = 0x0F;
    public static final int OCR_RESULT_C = 0x10;

    /**
     * The what of the add-driver reply in updateUI; 7 lies outside the slot codes 1 to 5, so the
     * switch there can tell the two kinds of reply apart.
     */
    public static final int MSG_ADD_DRIVER = 0x07;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;
    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;
    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;
    @ViewInject(R.id.ee_mobile)
    private EnhancedEditText ee_usermobile;
    @ViewInject(R.id.ee_car_type)
    private EnhancedEditText ee_car_type;
    @ViewInject(R.id.ee_from_department)
    private EnhancedEditText ee_from_department;
    @ViewInject(R.id.ee_begin_date)
    private EnhancedEditText ee_begin_date;
    @ViewInject(R.id.ee_end_date)
    private EnhancedEditText ee_end_date;
    @ViewInject(R.id.ee_road_trans_license_num)
    private EnhancedEditText ee_road_trans_license_num;
    @ViewInject(R.id.ee_driver_license_authority)
    private EnhancedEditText ee_driver_license_authority;
    @ViewInject(R.id.ee_driver_license_num)
    private EnhancedEditText ee_driver_license_num;
    @ViewInject(R.id.ee_road_work_certificate_num)
    private EnhancedEditText ee_road_work_certificate_num;
    @ViewInject(R.id.ee_idcard_number)
    private EnhancedEditText ee_idcard_number;
    @ViewInject(R.id.ee_address)
    private EnhancedEditText ee_address;
    /**
     * Reused by all five preview buttons to show a slot's current compressed file.
     */
    private PhotoViewDialog photoViewDialog;
    private String licenseCardPositivePic;
    private String licenseCardNegativePic;
    private String licenseCardQuaCertificatePic;
    /**
     * Compressed file paths per slot, set in onSuccess. onCommit checks these fields, not the map,
     * to decide whether every photo was picked, and the OCR chain reads
     * licenseCardPositivePicPath.
     */
    private String IDCardPositivePicPath;
    private String IDCardNegativePicPath;
    private String licenseCardPositivePicPath;
    private String licenseCardNegativePicPath;
    private String licenseCardQuaCertificatePicPath;
    /**
     * Per-slot state keyed by request code: the preview view, the compressed picPath uploaded on
     * commit, and the picUploadName returned by the server. The five entries are created in
     * onCreate, and each get(...).field call assumes its key is present.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /**
     * Runs recognition for the driver licence front. Each request gets a CommonStringCallback
     * tagged with the next code, so the reply comes back into this method as the next case.
     * Returning false hands the message on to Handler.handleMessage, which does nothing because
     * this Handler is not subclassed.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingDialog.show("驾驶证识别中...");
            switch (message.what) {
                case OCR_START:
                    // With no front image path nothing is sent, and the chain stops at this step.
                    if (!StringUtils.isBlank(licenseCardPositivePicPath)) {
                        HttpUtils.getIntance().ocrUploadFile(licenseCardPositivePicPath, new CommonStringCallback(dealOcrHandler, OCR_UPLOAD));
                        Log.d("OCR_START", licenseCardPositivePicPath);
                    }
                    break;
                case OCR_UPLOAD:
                    try {
                        // The upload reply's data value is passed to ocrDriverCard; for a reply of
                        // {"data":"x"} the call is ocrDriverCard("x", ...). A reply without data
                        // throws JSONException, which is only printed, so the chain stops and no
                        // result step follows.
                        JSONObject resultData = new JSONObject(message.obj.toString());
                        Log.d("JJJJ   ", message.obj.toString());
                        HttpUtils.getIntance().ocrDriverCard(resultData.getString("data"), new CommonStringCallback(dealOcrHandler, OCR_RESULT));
                        Log.d("OCR_UPLOAD    ", resultData.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case OCR_RESULT:
                    loadingDialog.dismiss();
                    try {
                        JSONObject resultData = new JSONObject(message.obj.toString());
                        Log.d("OCR_RESULT   ", resultData.toString());
                        // Only code "10000" counts as success, and the values come from
                        // data.info_Positive. Fields are set one by one, so a missing key throws
                        // part way: if type is absent, name is filled but car type, address, dates
                        // and ID number stay unchanged.
                        if (resultData.getString("code").equals("10000")) {
                            resultData = resultData.getJSONObject("data");
                            resultData = resultData.getJSONObject("info_Positive");
                            Log.e("xxxx", resultData.toString());
                            ee_username.setText(resultData.getString("name"));
                            ee_car_type.setText(resultData.getString("type"));
                            ee_address.setText(resultData.getString("address"));
                            ee_begin_date.setText(resultData.getString("begin_date"));
                            ee_end_date.setText(resultData.getString("end_date"));
                            ee_idcard_number.setText(resultData.getString("idcard"));
                        } else {
                            // optString gives an empty string when the reply has no message, so
                            // the toast may be blank.
                            Toast.makeText(AddDriverActivitynew.this, resultData.optString("message"), Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("OCR_RESULTError   ", e.getMessage());
                    }

                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE, new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_IDCARD_POSITIVE, new ImagePickItem(iv_preview_idcard_positive));
        imageHashMap.put(PIC_IDCARD_NEGATIVE, new ImagePickItem(iv_preview_idcard_negative));

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            String imagePath = images.get(0).path;
            LogUtil.d("image path:" + imagePath);

            if (imageHashMap.get(requestCode) != null) {
                // Compresses the picked image before storing it. Both the stored path and the
                // preview refer to the compressed file, not the original. A compression error is
                // shown, and leaves the slot's previous path unchanged.
                Luban.with(this)
                        .load(imagePath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // The map path is what onCommit uploads, while the matching field
                                // set in the switch is what onCommit validates; both come from the
                                // same compressed file.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                // Only the licence front starts recognition; every other slot just
                                // records and shows its path.
                                switch (requestCode) {
                                    case PIC_DRIVER_LIC_POSITIVE:
                                        licenseCardPositivePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_POSITIVE   ", licenseCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardPositivePicPath, iv_preview_jiashizheng_pos);
                                        // Queues the first recognition step on dealOcrHandler
                                        // instead of uploading directly from this callback.
                                        dealOcrHandler.sendEmptyMessage(OCR_START);
                                        break;
                                    case PIC_DRIVER_LIC_NEGATIVE:
                                        licenseCardNegativePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_NEGATIVE   ", licenseCardNegativePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardNegativePicPath, iv_preview_jiashizheng_neg);
                                        break;
                                    case PIC_QUA_CERTIFICATE:
                                        licenseCardQuaCertificatePicPath = file.getAbsolutePath();
                                        Log.e("PIC_QUA_CERTIFICATE   ", licenseCardQuaCertificatePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + licenseCardQuaCertificatePicPath, iv_preview_qua_certificate);
                                        break;
                                    case PIC_IDCARD_POSITIVE:
                                        IDCardPositivePicPath = file.getAbsolutePath();
                                        Log.e("PIC_IDCARD_POSITIVE   ", IDCardPositivePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + IDCardPositivePicPath, iv_preview_idcard_positive);
                                        break;
                                    case PIC_IDCARD_NEGATIVE:
                                        IDCardNegativePicPath = file.getAbsolutePath();
                                        Log.e("PIC_IDCARD_NEGATIVE   ", IDCardNegativePicPath);
                                        ImageLoader.getInstance().displayImage("file://" + IDCardNegativePicPath, iv_preview_idcard_negative);
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(AddDriverActivitynew.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();

            }
        }
    }

    /**
     * Runs after each upload reply, so one commit calls it five times. If replies arrive for slots
     * 3, 1, 5, 2 and 4 in that order, the first four calls return early and the fifth sends the
     * request. A reply with blank ret_data leaves its slot blank, and then the request is not
     * sent.
     */
    private void doAddDriver() {
        // submit only once every picture has been uploaded
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }

        // The five upload names are passed in the order licence front, licence back, ID card
        // front, ID card back, certificate; keep this in step with the addDriver parameter order
        // when editing.
        HttpUtils.getIntance().addDriver(loginUser.Token, ee_username.getText().toString(),
                ee_idcard_number.getText().toString(), ee_usermobile.getText().toString(),
                ee_car_type.getText().toString(), ee_begin_date.getText().toString(),
                ee_end_date.getText().toString(), ee_from_department.getText().toString(),
                ee_road_work_certificate_num.getText().toString(), imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName,
                imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
                imageHashMap.get(PIC_IDCARD_POSITIVE).picUploadName,
                imageHashMap.get(PIC_IDCARD_NEGATIVE).picUploadName,
                imageHashMap.get(PIC_QUA_CERTIFICATE).picUploadName,
                ee_idcard_number.getText().toString()
                ,
                new CommonStringCallback(handler, MSG_ADD_DRIVER));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        switch (message.what) {
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
            case PIC_QUA_CERTIFICATE:
            case PIC_IDCARD_POSITIVE:
            case PIC_IDCARD_NEGATIVE:
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------" + message.jsonData.toString());

                doAddDriver();
                break;

            // Dismisses the loading dialog shown in onCommit and closes the screen.
            case MSG_ADD_DRIVER:
                loadingDialog.dismiss();
                Toast.makeText(AddDriverActivitynew.this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    @Event(R.id.btn_add_driver_commit)
    private void onCommit(View view) {
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写司机姓名", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_car_type.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写准驾车型", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_usermobile.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写司电话", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_from_department.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写驾驶证签发机关", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_begin_date.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写驾驶证有效起始日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_end_date.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写驾驶证有效截止日期", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_road_work_certificate_num.getText().toString())) {
            Toast.makeText(AddDriverActivitynew.this, "请填写从业资格证号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardPositivePicPath)) {
            Toast.makeText(AddDriverActivitynew.this, "请添加驾驶证正面照图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardNegativePicPath)) {
            Toast.makeText(AddDriverActivitynew.this, "请添加驾驶证背面照图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardQuaCertificatePicPath)) {
            Toast.makeText(AddDriverActivitynew.this, "请添加从业资格证图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(IDCardPositivePicPath)) {
            Toast.makeText(AddDriverActivitynew.this, "请添加身份证证正面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(IDCardNegativePicPath)) {
            Toast.makeText(AddDriverActivitynew.this, "请添加身份证反面图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays up until the MSG_ADD_DRIVER reply reaches updateUI.
        loadingDialog.show("提交中。。。");

        // Each upload name is cleared before its upload starts, so a name left from an earlier
        // commit cannot pass doAddDriver's check. Each upload is tagged with its slot key so the
        // reply updates the right entry.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey().toString());
        }
    }

    @Event(R.id.btn_preview_jiaolizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath));
    }

    @Event(R.id.btn_preview_jiaolizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath));
    }

    @Event(R.id.btn_preview_qua_certificate)
    private void onPreviewQuaCertificateClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath));
    }

    @Event(R.id.btn_preview_idcard_pos)
    private void onPreviewIdCardPosClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_POSITIVE).picPath));
    }

    @Event(R.id.btn_preview_idcard_neg)
    private void onPrevieeIdCardNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_NEGATIVE).picPath));
    }

    /**
     * The request code passed here comes back to onActivityResult and selects which map slot
     * receives the image.
     */
    @Event(R.id.btn_pic_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }

    @Event(R.id.btn_pic_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }

    @Event(R.id.btn_pic_shezhun_neg)
    private void onQuaCertificateClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_QUA_CERTIFICATE);
    }

    @Event(R.id.btn_pic_shenfenzheng_pos)
    private void onIdPoseClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    @Event(R.id.btn_pic_shenfenzheng_neg)
    private void onIdNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }

    /**
     * Only finishes the screen and starts no request.
     */
    @Event(R.id.layout_back)
    public void onBackClick(View view) {
        finish();
    }
}
