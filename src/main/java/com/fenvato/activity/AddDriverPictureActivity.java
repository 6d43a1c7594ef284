/*
 * Lets the user enter a driver's name and phone number, attach five document photos, and register
 * the driver with the server. Each photo slot constant is used as the picker's request code. A
 * picked image is compressed with Luban, stored in imageHashMap and shown in that slot's preview
 * view. On commit, the fields are checked and all five compressed files are uploaded at the same
 * time, each callback tagged with its slot key. updateUI records each returned upload name and
 * calls doAddDriver, which sends the driver record only once every slot holds a non-blank name.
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

@ContentView(R.layout.activity_add_driver_picture)

public class AddDriverPictureActivity extends BaseActivity {
    /**
     * These slot constants do three jobs: startActivityForResult request codes, imageHashMap keys
     * and upload callback message codes. They must stay distinct from each other and from
     * MSG_ADD_DRIVER, because updateUI switches on the same message.what.
     */
    public static final int PIC_DRIVER_LIC_POSITIVE = 0x01;//司机驾驶证正页
    public static final int PIC_DRIVER_LIC_NEGATIVE = 0x02;//司机驾驶证背页
    public static final int PIC_QUA_CERTIFICATE = 0x03;//从业资格证
    public static final int PIC_IDCARD_POSITIVE = 0x04;//司机身份证正面
    public static final int PIC_IDCARD_NEGATIVE = 0x05;//司机身份证反面

    /*
    上传司机
     */
    public static final int MSG_ADD_DRIVER = 0x07;


    /**
     * Shows a larger view of a slot's compressed image when its preview is tapped.
     */
    private PhotoViewDialog photoViewDialog;
    @ViewInject(R.id.ee_username)
    private EnhancedEditText ee_username;                                   //司机姓名
    @ViewInject(R.id.ee_usermobile)
    private EnhancedEditText ee_usermobile;                                 //司机电话

    @ViewInject(R.id.iv_preview_jiashizheng_neg)
    private ImageView iv_preview_jiashizheng_neg;
    /**
     * Each per-slot path field is set only in the compression success callback, to the same value
     * as that slot's picPath. onCommit checks these fields.
     */
    private String licenseCardNegativePicPath;//驾驶证背面图片路径

    @ViewInject(R.id.iv_preview_jiashizheng_pos)
    private ImageView iv_preview_jiashizheng_pos;
    private String licenseCardPositivePicPath;//驾驶证正面图片路径

    @ViewInject(R.id.iv_preview_qua_certificate)
    private ImageView iv_preview_qua_certificate;
    private String licenseCardQuaCertificatePicPath;//从业资格证图片路径

    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;
    private String IDCardNegativePicPath;//身份证反面图片路径

    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    private String IDCardPositivePicPath;//身份证正面图片路径


    /**
     * Maps each slot constant to an item holding its preview view, compressed local path (picPath)
     * and server-side name (picUploadName). It has exactly the five entries added in onCreate.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog=new PhotoViewDialog(this);
        imageHashMap = new HashMap<>();
        // Each item captures the view field's value at this point, right after super.onCreate.
        imageHashMap.put(PIC_DRIVER_LIC_POSITIVE, new ImagePickItem(iv_preview_jiashizheng_pos));
        imageHashMap.put(PIC_DRIVER_LIC_NEGATIVE, new ImagePickItem(iv_preview_jiashizheng_neg));
        imageHashMap.put(PIC_QUA_CERTIFICATE, new ImagePickItem(iv_preview_qua_certificate));
        imageHashMap.put(PIC_IDCARD_POSITIVE, new ImagePickItem(iv_preview_idcard_positive));
        imageHashMap.put(PIC_IDCARD_NEGATIVE, new ImagePickItem(iv_preview_idcard_negative));
    }

    /**
     * Only results carrying the picker's item result code are handled. requestCode tells which
     * slot the image belongs to.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used, even if several come back.
                final String path = images.get(0).path;
                LogUtil.d("image path:" + path);
                // Request codes that are not one of the five slots are ignored, so no compression
                // starts for them.
                if (imageHashMap.get(requestCode) != null) {
                    // Compression runs asynchronously, so the slot's path is filled in later, in
                    // onSuccess, not before onActivityResult returns.
                    Luban.with(this)
                        .load(path)
                        .setCompressListener(new OnCompressListener() //设置回调
                        {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // The compressed file, not the picked original, is what gets
                                // previewed and uploaded.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();


                                ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                                // The switch copies the path into the per-slot field that onCommit
                                // validates. Its display call repeats the one above on the same
                                // view.
                                switch (requestCode) {
                                    case PIC_DRIVER_LIC_POSITIVE:
                                        licenseCardPositivePicPath = file.getAbsolutePath();
                                        Log.e("PIC_LIC_POSITIVE   ", licenseCardPositivePicPath);

                                        ImageLoader.getInstance().displayImage("file://" + licenseCardPositivePicPath, iv_preview_jiashizheng_pos);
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
                                // On failure the slot keeps any earlier path. If it had none,
                                // onCommit's check blocks submission.
                                Toast.makeText(AddDriverPictureActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
                }
            }
        }
    }

    /**
     * Runs after every upload response and returns early while any slot still has a blank upload
     * name. The add request therefore goes out on the response that fills the last blank, whatever
     * order they arrive in. Example: responses for slots 3, 1, 5 and 2 each return here, and the
     * one for slot 4 proceeds.
     */
    private void doAddDriver() {
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // The empty strings set in onCommit count as blank, so names left over from an earlier
            // submission cannot trigger the request.
            if(StringUtils.isBlank(entry.getValue().picUploadName)){
                return;
            }
        }
        // Images are passed as licence front, licence back, ID front, ID back, then qualification,
        // which is not the numeric order of the constants.
        HttpUtils.getIntance().addDriverPicture(
            loginUser.Token,
            ee_username.getText().toString(),
            ee_usermobile.getText().toString(),
            imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picUploadName,
            imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picUploadName,
            imageHashMap.get(PIC_IDCARD_POSITIVE).picUploadName,
            imageHashMap.get(PIC_IDCARD_NEGATIVE).picUploadName,
            imageHashMap.get(PIC_QUA_CERTIFICATE).picUploadName,
            new CommonStringCallback(handler, MSG_ADD_DRIVER));
    }

    /**
     * Receives the handler messages posted by CommonStringCallback, where message.what is the code
     * that callback was created with.
     */
    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            // All five slot codes are upload responses and share one path.
            case PIC_DRIVER_LIC_POSITIVE://司机驾驶证正页
            case PIC_DRIVER_LIC_NEGATIVE://司机驾驶证副页
            case PIC_QUA_CERTIFICATE://从业资格证
            case PIC_IDCARD_POSITIVE://司机身份证正面
            case PIC_IDCARD_NEGATIVE://司机身份证反面
                // ret_data becomes the slot's upload name. optString yields "" when the key is
                // absent, which keeps doAddDriver waiting.
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                LogUtil.e("-------TAG--------"+message.jsonData.toString());
                doAddDriver();
                break;
            case MSG_ADD_DRIVER:
                // Closes the dialog opened in onCommit, which stays up through all six requests.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Checks name, phone, then each photo path in turn. The first blank shows its toast and stops,
     * so nothing is uploaded.
     */
    @Event(R.id.tv_commit)
    private void onCommit(View view) {

        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(this, "请填写司机姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(ee_usermobile.getText().toString())) {
            Toast.makeText(this, "请填写司机电话", Toast.LENGTH_SHORT).show();
            return;
        }
        // The photo checks read the mirrored path fields, which are non-blank only after
        // compression succeeded for that slot.
        if (StringUtils.isBlank(licenseCardPositivePicPath)) {
            Toast.makeText(this, "请添加驾驶证正面照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(licenseCardNegativePicPath)) {
            Toast.makeText(this, "请添加驾驶证背面照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(licenseCardQuaCertificatePicPath)) {
            Toast.makeText(this, "请添加从业资格证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(IDCardPositivePicPath)) {
            Toast.makeText(this, "请添加身份证证正面图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(IDCardNegativePicPath)) {
            Toast.makeText(this, "请添加身份证反面图片", Toast.LENGTH_SHORT).show();
            return;
        }
        loadingDialog.show("提交中...");

        // Each slot's old upload name is cleared before its upload starts, so doAddDriver waits
        // for fresh names from this submission. All five uploads run in parallel, each callback
        // tagged with its slot key.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.e("picUploadName   ", entry.getValue().picPath);
            Log.e("picUploadName   +key", entry.getKey().toString());

        }
    }

    /**
     * 驾驶证正面照预览
     */
    @Event(R.id.iv_preview_jiashizheng_pos)
    private void onPreviewJiaShiZhengPosClick(View view) {
        // Decodes the compressed file straight from disk for the dialog. The other preview
        // handlers below do the same for their slots.
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_POSITIVE).picPath));
    }

    /**
     * 驾驶证反面照预览
     */
    @Event(R.id.iv_preview_jiashizheng_neg)
    private void onPreviewJiaShiZhengNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_DRIVER_LIC_NEGATIVE).picPath));
    }

    /**
     * 从业资格证预览
     */
    @Event(R.id.iv_preview_qua_certificate)
    private void onPreviewQuaCertificateClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_QUA_CERTIFICATE).picPath));
    }

    /**
     * 身份证正面照预览
     */
    @Event(R.id.iv_preview_idcard_positive)
    private void onPreviewIdCardPosClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_POSITIVE).picPath));
    }

    /**
     * 身份证反面照预览
     */
    @Event(R.id.iv_preview_idcard_negative)
    private void onPrevieeIdCardNegClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_IDCARD_NEGATIVE).picPath));
    }


    /**
     * 驾驶证正面照
     */
    @Event(R.id.iv_add_jiashizheng_pos)
    private void onPicJiaShiZhengPosClick(View view) {
        // The slot constant is the request code, so onActivityResult can route the result to this
        // slot. The four handlers below follow the same pattern.
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_POSITIVE);
    }

    /**
     * 驾驶证反面照
     */
    @Event(R.id.iv_add_jiashizheng_neg)
    private void onPicJiaShiZhengNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_DRIVER_LIC_NEGATIVE);
    }

    /**
     * 从业资格证图片
     */
    @Event(R.id.iv_add_jieshou_confirm)
    private void onQuaCertificateClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_QUA_CERTIFICATE);
    }

    /**
     * 身份证正面照
     */
    @Event(R.id.iv_add_driver_id_pos)
    private void onIdPoseClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    /**
     * 身份证反面照
     */
    @Event(R.id.iv_add_driver_id_neg)
    private void onIdNegClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }


    @Event(R.id.tv_add_driver_pic_back)
    public void onBackClick(View view) {
        // Leaves without submitting. Any uploads already started are not waited for.
        finish();
    }
}
