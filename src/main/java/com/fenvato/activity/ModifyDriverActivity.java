/*
 * Lets the user edit a driver's licence record: two validity dates plus a front and a back licence
 * picture, which are then sent to the server. Each picture button opens the image grid with its
 * own request code. onActivityResult compresses the first picked image and stores the compressed
 * path in imageHashMap and in a path field. Submitting checks the form and uploads every map
 * entry. Each upload reply in updateUI records the server file name and calls doModifyDriver,
 * which sends the update only once every name is present. The update reply closes the screen.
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
import com.fenvato.vo.DriverItem;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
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

@ContentView(R.layout.activity_modify_driver)
public class ModifyDriverActivity extends BaseActivity {
    @ViewInject(R.id.ee_begin_date)
    private EnhancedEditText ee_begin_date;
    @ViewInject(R.id.ee_end_date)
    private EnhancedEditText ee_end_date;
    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;

    /**
     * Read from the "driverItem" intent extra in onCreate; only its ID is sent with the update.
     */
    private DriverItem driverItem;
    private PhotoViewDialog photoViewDialog;
    /**
     * Keyed by the picture request codes 2 and 3. Each entry holds the local compressed path
     * (picPath), the server name from its upload (picUploadName) and the view it is shown in. The
     * same keys come back as the handler message codes of the upload replies.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    /**
     * Blank until compression succeeds for that side; onModifyClick will not submit while either
     * one is blank.
     */
    private String licenseCardPositivePicPath;
    private String licenseCardNegativePicPath;
    /**
     * Kept apart from the picture codes 2 and 3 because all three arrive through the same handler,
     * and updateUI tells them apart by value.
     */
    protected static final int MSG_DRIVER_MODIFY = 1;
    public static final int PIC_DRIVER_LIC_POSITIVE = 2;
    public static final int PIC_DRIVER_LIC_NEGATIVE = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        photoViewDialog = new PhotoViewDialog(this);

        // Both entries exist from the start, before any picture is picked, so doModifyDriver
        // always finds both keys and waits for both uploads.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        driverItem = (DriverItem) getIntent().getSerializableExtra("driverItem");
    }

    /**
     * Handles only results carrying ImagePicker's result code. A null intent, or a request code
     * with no map entry, is ignored. requestCode is final so the listener can find the right entry
     * when compression finishes later.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used.
                String picPath = selectedPicList.get(0).path;
                LogUtil.d("image path:" + picPath);

                if (imageHashMap.get(requestCode) != null) {
                    // Compression runs asynchronously. The map entry and the licence path field
                    // are set only in onSuccess. If compression fails, both keep their previous
                    // values and onModifyClick still treats the side as missing.
                    Luban.with(this)
                            .load(picPath)
                            .setCompressListener(new OnCompressListener() {
                                @Override
                                public void onStart() {}

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    // The map entry's path is what onModifyClick uploads and what
                                    // the preview click opens.
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);

                                    switch (requestCode) {
                                        case PIC_DRIVER_LIC_POSITIVE:
                                            // This path field is what onModifyClick checks to decide
                                            // whether this side has a picture.
                                            licenseCardPositivePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_POSITIVE   ", licenseCardPositivePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + licenseCardPositivePicPath, iv_preview_jiashizheng_pos);
                                            break;
                                        case PIC_DRIVER_LIC_NEGATIVE:
                                            licenseCardNegativePicPath = file.getAbsolutePath();
                                            Log.e("PIC_LIC_NEGATIVE   ", licenseCardNegativePicPath);
                                            ImageLoader.getInstance().displayImage("file://" + licenseCardNegativePicPath, iv_preview_jiashizheng_neg);
                                            break;
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Toast.makeText(ModifyDriverActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                                }
                            }).launch();
                }
            }
        }
    }

    /**
     * Runs after each upload reply. Say the back reply arrives first: the front name is still the
     * "" set in onModifyClick, so this returns. When the front reply arrives, both names are set
     * and the update goes out, so it is sent once per submit whichever reply comes first.
     */
    private void doModifyDriver() {
        // submit only after every picture has been uploaded
        Iterator<Map.Entry<Integer, ImagePickItem>> it = imageHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ImagePickItem> entry = it.next();
            if (StringUtils.isBlank(entry.getValue().picUploadName)) return;
        }
        Log.e("reUploadDriverInfo", driverItem.ID + "");
        // The callback code MSG_DRIVER_MODIFY routes the reply to the matching case in updateUI.
        HttpUtils.getIntance().reUploadDriverInfo(
                driverItem.ID,
                loginUser.Token,
                ee_begin_date.getText().toString(),
                ee_end_date.getText().toString(),
                imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName,
                imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
                new CommonStringCallback(handler, MSG_DRIVER_MODIFY));
    }

    @Event(R.id.img_btn_goback)
    public void onBackClick(View view) {
        finish();
    }

    //确认修改
    @Event(R.id.btn_add_driver)
    private void onModifyClick(View view) {
        // Checks run in order: start date, end date, front picture, back picture. The first blank
        // one shows its toast and stops, and nothing is uploaded until all four pass.
        if (StringUtils.isBlank(ee_begin_date.getText().toString())) {
            Toast.makeText(this,"请填写驾驶证有效起始日期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(ee_end_date.getText().toString())) {
            Toast.makeText(this,"请填写驾驶证有效截止日期",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardPositivePicPath)) {
            Toast.makeText(this,"请添加驾驶证正面照图片",Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(licenseCardNegativePicPath)) {
            Toast.makeText(this,"请添加驾驶证背面照图片",Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is dismissed only in updateUI's MSG_DRIVER_MODIFY branch.
        loadingDialog.show("提交中。。。");
        Iterator<Map.Entry<Integer, ImagePickItem>> it = imageHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, ImagePickItem> entry = it.next();
            // Clearing the name first makes doModifyDriver wait for fresh uploads. Otherwise a name
            // left from an earlier round could trigger submission with a stale file.
            entry.getValue().picUploadName = "";
            // Each callback carries the entry key, so the reply reaches updateUI as
            // PIC_DRIVER_LIC_POSITIVE or PIC_DRIVER_LIC_NEGATIVE. Every submit uploads both
            // pictures again, even ones uploaded on an earlier attempt.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   " , entry.getValue().picPath);
            Log.e("picUploadName   +key" , entry.getKey().toString());
        }
    }

    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Opens the latest compressed front picture from its map entry in the photo dialog.
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath));
    }

    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath));
    }

    @Event(R.id.img_jiashizheng_pos_change)
    private void onPicJiaShiZhengPosClick(View view) {
        // The request code chosen here becomes the imageHashMap key that onActivityResult looks
        // up.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }

    @Event(R.id.img_jiashizheng_neg_change)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }

    @Override
    protected void updateUI(JsonMsg msg) {
        super.updateUI(msg);
        // msg.what is the code given to CommonStringCallback: 2 or 3 for an upload reply, 1 for
        // the update reply.
        switch (msg.what){
            case PIC_DRIVER_LIC_POSITIVE:
            case PIC_DRIVER_LIC_NEGATIVE:
                // "ret_data" holds the server's name for the uploaded file. optString gives ""
                // when it is absent, and doModifyDriver then treats that upload as not finished.
                imageHashMap.get(msg.what).picUploadName = msg.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------" + msg.jsonData.toString());
                doModifyDriver();
                break;
            case MSG_DRIVER_MODIFY:
                // Reached only after doModifyDriver sent the update, so this ends the submit that
                // onModifyClick began.
                loadingDialog.dismiss();
                Toast.makeText(this,"修改成功",Toast.LENGTH_SHORT).show();
                this.finish();
        }
    }

}
