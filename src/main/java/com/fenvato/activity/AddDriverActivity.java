/*
 * Collects a new driver's name, mobile number and five document photos, then submits them in two
 * stages. Each photo slot is keyed by one int, which serves as the picker request code, the key in
 * imageHashMap and the what of the upload reply, so a picked image, its compressed path and its
 * server name all land in the same ImagePickItem. onCommit validates the inputs and uploads every
 * photo. Each upload reply reaches updateUI, which stores the server name and calls doAddDriver;
 * that method posts the driver record only once all five names are set.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 添加司机
 */

@ContentView(R.layout.activity_add_driver)
public class AddDriverActivity extends BaseActivity {

    /**
     * Values 4, 5, 6, 8 and 9 are the photo slots; 7 sits between them and must stay distinct from
     * every slot, because updateUI tells upload replies from the add-driver reply only by this
     * number.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 4;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 5;
    public static final int PIC_QUA_CERTIFICATE = 6;
    public static final int MSG_ADD_DRIVER = 7;
    public static final int PIC_ID_CARD_POS = 8;
    public static final int PIC_ID_CARD_NEG = 9;

    /**
     * Text fields for the driver's name and mobile number; onCommit requires both to be non-blank.
     */
    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;
    @ViewInject(R.id.ee_usermobile)
    private EnhancedEditText ee_usermobile;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;
    @ViewInject(R.id.iv_idcard_pos)
    private ImageView iv_idcard_pos;
    @ViewInject(R.id.iv_idcard_neg)
    private ImageView iv_idcard_neg;

    /**
     * Reused by all five preview handlers to show a slot's picked image at full size.
     */
    private PhotoViewDialog photoViewDialog;
    /**
     * One entry per photo slot, holding the preview ImageView, the local compressed file path
     * (picPath) and the name returned by the upload (picUploadName).
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoViewDialog = new PhotoViewDialog(this);

        // Exactly these five keys exist, so the later loops over entrySet cover every required
        // photo and nothing else.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE, new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_ID_CARD_POS, new ImagePickItem(iv_idcard_pos));
        imageHashMap.put(PIC_ID_CARD_NEG, new ImagePickItem(iv_idcard_neg));
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: 图片选择器返回选中图片
        if(resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            // Only the first returned item is used, so each slot holds a single image.
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            String path = images.get(0).path;
            LogUtil.d("image path:" + path);

            // Request codes that are not slot keys are ignored here.
            if(imageHashMap.get(requestCode) != null) {
                Luban.with(this)
                        .load(path)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // This overwrites picPath with the compressed file, so onCommit
                                // uploads the compressed copy and not the original image.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the slot keeps any earlier picPath, so a first-time
                                // failure leaves it blank and onCommit will ask for that photo
                                // again.
                                Toast.makeText(AddDriverActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
            }
        }
    }

    /**
     * Called after every upload reply. If any slot still has a blank upload name it returns
     * quietly; for example, after three of the five replies, two names are blank and nothing is
     * sent. Only the reply that fills the last name goes on to call addDriver with the user's
     * token, the form text and the five server names, and that reply comes back to updateUI as
     * MSG_ADD_DRIVER.
     */
    private void doAddDriver() {
        // 判断所有照片是否上传完毕
        for(Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if(StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }
        // 司机信息接口上传
        HttpUtils.getIntance()
                .addDriver(loginUser.Token, ee_username.getText().toString(), ee_usermobile.getText().toString(),
                        "", "",
                        imageHashMap.get(PIC_ID_CARD_POS).picUploadName, imageHashMap.get(PIC_ID_CARD_NEG).picUploadName, "",
                        imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName, imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
                        imageHashMap.get(PIC_QUA_CERTIFICATE).picUploadName, "",
                        new CommonStringCallback(handler, MSG_ADD_DRIVER));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // The upload callback was built with the slot key, so message.what tells which slot the
        // returned name belongs to.
        switch (message.what) {
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
            case PIC_QUA_CERTIFICATE:
            case PIC_ID_CARD_POS:
            case PIC_ID_CARD_NEG: {
                // 照片上传成功，下一步
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                LogUtil.d("-------TAG--------" + message.jsonData.toString());
                doAddDriver();
                break;
            }
            case MSG_ADD_DRIVER: {
                // Closes the loading dialog that onCommit opened, then leaves the screen once the
                // driver is added.
                loadingDialog.dismiss();
                Toast.makeText(AddDriverActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            }
        }
    }

    @Event(R.id.iv_back)
    public void onBackClick(View view) {
        finish();
    }

    @Event(R.id.tv_commit)
    private void onCommit(View view) {

        // Checks run in a fixed order. The first blank field or missing photo shows its own toast
        // and stops, so uploads begin only when all seven inputs are present.
        if(StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(this, "请填写司机姓名", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(ee_usermobile.getText().toString())) {
            Toast.makeText(this, "请填写司机手机", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath)) {
            Toast.makeText(this, "请添加驾驶证正面照图片", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath)) {
            Toast.makeText(this, "请添加驾驶证背面照图片", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath)) {
            Toast.makeText(this, "请添加从业资格证图片", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(imageHashMap.get(PIC_ID_CARD_POS).picPath)) {
            Toast.makeText(this, "请添加身份证正面图片", Toast.LENGTH_SHORT). show();
            return;
        }

        if(StringUtils.isBlank(imageHashMap.get(PIC_ID_CARD_NEG).picPath)) {
            Toast.makeText(this, "请添加身份证反面图片", Toast.LENGTH_SHORT). show();
            return;
        }
        // The dialog stays open through all uploads and the add-driver call, and is dismissed only
        // on the MSG_ADD_DRIVER reply.
        loadingDialog.show("提交中。。。");
        // 先上传照片
        for(Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Clearing the names first stops upload names left from an earlier commit from letting
            // doAddDriver post before the new uploads reply.
            entry.getValue().picUploadName = "";
            // All five uploads start at once; their replies may arrive in any order, which is why
            // doAddDriver checks every slot each time.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
        }
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Shows whatever file is currently stored for this slot. The other four preview handlers
        // below do the same for their own slot.
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_preview_qua_certificate)
    private void onPreviewQuaCertificateClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_idcard_pos)
    private void onIdCardPosClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_ID_CARD_POS).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.iv_idcard_neg)
    private void onIdCardNegClick(View view) {
        Drawable drawable = Drawable.createFromPath(imageHashMap.get(PIC_ID_CARD_NEG).picPath);
        photoViewDialog.show(drawable);
    }

    @Event(R.id.tv_pic_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View view) {
        // The slot constant is passed as the request code so onActivityResult can route the picked
        // image to this slot. The other four picker handlers below do the same for their own slot.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }

    @Event(R.id.tv_pic_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }

    @Event(R.id.tv_pic_qua_certificate)
    private void onQuaCertificateClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_QUA_CERTIFICATE);
    }

    @Event(R.id.tv_pic_card_pos)
    private void onCardPosrClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_ID_CARD_POS);
    }

    @Event(R.id.tv_pic_card_neg)
    private void onCardNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_ID_CARD_NEG);
    }

}
