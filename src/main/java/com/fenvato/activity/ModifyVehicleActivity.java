/*
 * Lets the user edit a vehicle licence record: three dates plus a main and a back licence picture,
 * sent through a pick, compress, upload, then update sequence. Picking uses request codes 1 and 2.
 * These are also the imageHashMap keys and the handler codes of the upload replies.
 * onActivityResult compresses the chosen image and records its path, and onModifyClick checks the
 * form and uploads both map entries. Each reply in updateUI stores the server name and calls
 * doModifyVehicle, which sends reUpdateCarInfo once both names exist. The update reply dismisses
 * the loading dialog and closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.fenvato.vo.VehicleItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_modify_vehicle)
public class ModifyVehicleActivity extends BaseActivity {
    @ViewInject(R.id.ee_first_register_date)
    private EnhancedEditText ee_first_register_date;
    @ViewInject(R.id.ee_first_issue_date)
    private EnhancedEditText ee_first_issue_date;
    @ViewInject(R.id.ee_driver_license_end)
    private EnhancedEditText ee_driver_license_end;
    /**
     * Bound from the same view id as iv_preview_jiashizheng_pos below, so both fields point at one
     * view. The back picture fields share an id in the same way.
     */
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_xingcezheng_main;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_xingcezheng_fan;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    /**
     * Set only after a successful compression. onModifyClick checks these fields to require both
     * pictures.
     */
    private String loadCardPositivePicPath;

    private String loadCardNegativePicPath;

    private PhotoViewDialog photoViewDialog;

    /**
     * Read from the "VehicleItem" intent extra in onCreate; only its ID is sent with the update.
     */
    private VehicleItem vehicleItem;

    /**
     * MSG_VEHICLE_MODIFY is 3 so it does not clash with the picture keys 1 and 2, which also come back as
     * handler message codes.
     */
    private static final int MSG_VEHICLE_MODIFY = 3;

    /**
     * Keyed by PIC_XING_SHI_ZHENG_MAIN and PIC_XING_SHI_ZHENG_FAN. Each entry holds the compressed
     * local path, the server name from its upload and its display view.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        vehicleItem = (VehicleItem) getIntent().getSerializableExtra("VehicleItem");

        // Both entries are created up front, so doModifyVehicle always waits for two uploads.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));
    }


    /**
     * Handles only image picker results that have a non-null intent and a request code with a map
     * entry. The first selected image is compressed asynchronously, and nothing is recorded if
     * compression fails.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                String picPath = selectedPicList.get(0).path;
                LogUtil.d("image path:" + picPath);

                if (imageHashMap.get(requestCode) != null) {
                    Luban.with(this)
                            .load(picPath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {}

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    // The map entry's path is what onModifyClick uploads, and the
                                    // field set in the switch below is what it checks. Both are
                                    // written in this same callback, so they hold the same path.
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                    switch (requestCode) {
                                        case PIC_XING_SHI_ZHENG_MAIN:
                                            loadCardPositivePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_POSITIVE   ", loadCardPositivePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardPositivePicPath, iv_preview_jiashizheng_pos);
                                            break;
                                        case PIC_XING_SHI_ZHENG_FAN:
                                            loadCardNegativePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_NEGATIVE   ", loadCardNegativePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + loadCardNegativePicPath, iv_preview_jiashizheng_neg);
                                            break;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(ModifyVehicleActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                                }
                            }).launch();
                }
            }
        }
    }

    /**
     * Runs after each upload reply and returns while any entry still has a blank name. If the FAN
     * reply arrives first, MAIN's name is still the "" set in onModifyClick, so this returns. The
     * MAIN reply then finds both names and sends the update once.
     */
    private void doModifyVehicle() {
        // submit only after every picture has been uploaded
        Iterator<Map.Entry<Integer, ImagePickItem>> it = imageHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ImagePickItem> entry = it.next();
            if (StringUtils.isBlank(entry.getValue().picUploadName)) return;
            Log.e("=======picture   ", entry.getValue().picUploadName);
        }
        // Sends the dates in the order register, issue, licence end, then the main and back
        // picture names. The reply returns as MSG_VEHICLE_MODIFY.
        HttpUtils.getIntance().reUpdateCarInfo(vehicleItem.ID,loginUser.Token,
                ee_first_register_date.getText().toString(),
                ee_first_issue_date.getText().toString(),
                ee_driver_license_end.getText().toString(),
                imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName, new CommonStringCallback(handler, MSG_VEHICLE_MODIFY));
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        // message.what is the code passed to CommonStringCallback. Picture keys mark upload
        // replies; MSG_VEHICLE_MODIFY marks the update reply.
        switch (message.what){
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
                // An absent "ret_data" yields "", which keeps doModifyVehicle waiting.
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                doModifyVehicle();
                break;
            case MSG_VEHICLE_MODIFY:
                loadingDialog.dismiss();
                Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }

    @Event(R.id.btn_add_driver)
    private void onModifyClick(View view) {
        // Checks run in order: register date, licence end date, issue date, then each picture. The
        // first blank one shows its toast and stops the submit.
        if (StringUtils.isBlank(ee_first_register_date.getText().toString())) {
            Toast.makeText(this,"请填写行驶证有效起始日期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_driver_license_end.getText().toString())) {
            Toast.makeText(this,"请填写行驶证有效截止日期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_first_issue_date.getText().toString())) {
            Toast.makeText(this,"请填写行驶证发证日期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(loadCardPositivePicPath)) {
            Toast.makeText(this,"请添加行驶证正面照图片",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(loadCardNegativePicPath)) {
            Toast.makeText(this,"请添加行驶证背面照图片",Toast.LENGTH_SHORT).show();
            return;
        }

        // Stays visible until the MSG_VEHICLE_MODIFY reply dismisses it.
        loadingDialog.show("提交中。。。");
        Iterator<Map.Entry<Integer, ImagePickItem>> it = imageHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ImagePickItem> entry = it.next();
            // Cleared before uploading, so a name left from a previous submit cannot let
            // doModifyVehicle send the update before this round's uploads reply.
            entry.getValue().picUploadName = "";
            // Every submit uploads both pictures again. The entry key is passed to the callback so
            // updateUI can match the reply to its entry.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   " , entry.getValue().picPath);
            Log.e("picUploadName   +key" , entry.getKey().toString());
        }
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Opens the compressed main picture from its map entry in the photo dialog.
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath));
    }

    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath));
    }

    @Event(R.id.img_jiashizheng_pos_change)
    private void onPicJiaShiZhengPosClick(View view) {
        // The request code set here is the map key that onActivityResult uses when the result
        // comes back.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(R.id.img_jiashizheng_neg_change)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_FAN);
    }

    @Event(R.id.img_btn_goback)
    public void onBackClick(View view) {
        finish();
    }

}
