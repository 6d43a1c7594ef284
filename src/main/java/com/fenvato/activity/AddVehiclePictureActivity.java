/*
 * Collects vehicle document photos, compresses them, uploads them one at a time and then registers
 * the vehicle with the names the server returns. Each picker button opens the image grid with a
 * picture code as request code. onActivityResult compresses the chosen file and stores its path in
 * imageHashMap, the state every step shares. onCommit checks the plate number and required
 * pictures, then uploads each picked file with a callback tagged by its picture code. updateUI
 * records each returned name and calls doAddVehicle, which sends the vehicle request only once
 * every expected upload has replied; that final reply closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obvato.SwitchButton;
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
 * 添加车辆图片activity
 */
@ContentView(R.layout.activity_add_vehicle_picture)
public class AddVehiclePictureActivity extends BaseActivity {


    /**
     * Message code for the vehicle request's reply. It must differ from the picture codes 1, 2, 3,
     * 9 and 11, because updateUI uses this same what value to tell upload replies apart from the
     * final reply.
     */
    public static final int MSG_ADD_VEHICLE = 7;
    /**
     * Each picture code serves as the picker request code, the key in imageHashMap and the message
     * code of that picture's upload reply, so one value links all three steps.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 1;
    public static final int PIC_XING_SHI_ZHENG_FAN = 2;
    public static final int PIC_REN_CHE_HE_YING = 3;
    public static final int PIC_XING_SHI_ZHENG_GUA = 11;
    public static final int PIC_YING_YUN_ZHENG = 9;

    @ViewInject(R.id.ee_car_num)
    private EnhancedEditText ee_che_pai_hao;

    /**
     * Trailer plate number; it is sent only while the trailer switch is on.
     */
    @ViewInject(R.id.ee_car_num_gua)
    private EnhancedEditText ee_car_num_gua;

    /**
     * Section holding the trailer fields, shown only while the trailer switch is on.
     */
    @ViewInject(R.id.rl_gua)
    private LinearLayout rl_gua;

    @ViewInject(R.id.sb_is_legal_gua)
    private SwitchButton sb_is_legal_gua;

    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;

    @ViewInject(R.id.iv_preview_xingcezheng_fan)
    private ImageView iv_preview_xingcezheng_fan;

    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;

    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;

    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;

    private String loadCardPositivePic;

    private String loadCardNegativePic;

    /**
     * Absolute path of each compressed file, written in onActivityResult next to the matching
     * imageHashMap entry.
     */
    private String loadCardNYunYingZhengPicPath;
    private String loadCardPositivePicPath;
    private String loadCardNegativePicPath;
    private String loadCardXingCheZhengGuaPicPath;
    private String loadCardRenCheHeYingPicPath;

    private PhotoViewDialog photoViewDialog;

    /**
     * Keyed by picture code. Each item holds the preview view, the compressed file path (picPath)
     * and the server name returned by its upload (picUploadName).
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);

        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN, new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_FAN, new ImagePickItem(iv_preview_xingcezheng_fan));
        imageHashMap.put(PIC_YING_YUN_ZHENG, new ImagePickItem(iv_preview_yingyunzheng));
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA, new ImagePickItem(iv_preview_xingcezheng_gua));
        imageHashMap.put(PIC_REN_CHE_HE_YING, new ImagePickItem(iv_preview_rencheheying));

        // Hiding the trailer section does not clear a trailer picture that was already picked.
        sb_is_legal_gua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rl_gua.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
    }

    /**
     * Only results with RESULT_CODE_ITEMS are handled. Any other result code, such as a cancelled
     * picker, leaves the stored pictures unchanged.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used.
                String imgPath = images.get(0).path;
                LogUtil.d("image path:" + imgPath);

                // Request codes that are not picture codes are ignored, so no other result writes
                // into the map.
                if (imageHashMap.get(requestCode) == null) return;

                // Compression runs asynchronously. requestCode is final so the listener can find
                // the same entry when it finishes. On failure only a toast appears, and the entry
                // keeps its previous path, if it had one.
                Luban.with(this).load(imgPath).setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                        // Overwriting picPath replaces an earlier choice for the same slot.
                        // picUploadName is not touched here; onCommit clears it before uploading.
                        imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                        ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                        // Also records the path in the per-picture field and displays it again in
                        // the same preview view as above.
                        switch (requestCode) {
                            case PIC_XING_SHI_ZHENG_MAIN:
                                loadCardPositivePicPath = file.getAbsolutePath();
                                Log.d(" ----POS    ", loadCardPositivePicPath);
                                ImageLoader.getInstance().displayImage("file://" + loadCardPositivePicPath, iv_preview_xingcezheng_main);
                                break;
                            case PIC_XING_SHI_ZHENG_FAN:
                                loadCardNegativePicPath = file.getAbsolutePath();
                                Log.d("---- NEG    ", loadCardNegativePicPath);
                                ImageLoader.getInstance().displayImage("file://" + loadCardNegativePicPath, iv_preview_xingcezheng_fan);
                                break;
                            case PIC_REN_CHE_HE_YING:
                                loadCardRenCheHeYingPicPath = file.getAbsolutePath();
                                Log.d("-----YUN NEG    ", loadCardRenCheHeYingPicPath);
                                ImageLoader.getInstance().displayImage("file://" + loadCardRenCheHeYingPicPath, iv_preview_rencheheying);
                                break;

                            case PIC_YING_YUN_ZHENG:
                                loadCardNYunYingZhengPicPath = file.getAbsolutePath();
                                Log.d("-----YUN NEG    ", loadCardNYunYingZhengPicPath);
                                ImageLoader.getInstance().displayImage("file://" + loadCardNYunYingZhengPicPath, iv_preview_yingyunzheng);
                                break;
                            case PIC_XING_SHI_ZHENG_GUA:
                                loadCardXingCheZhengGuaPicPath = file.getAbsolutePath();
                                Log.d("---- GUA    ", loadCardXingCheZhengGuaPicPath);
                                ImageLoader.getInstance().displayImage("file://" + loadCardXingCheZhengGuaPicPath, iv_preview_xingcezheng_gua);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(AddVehiclePictureActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                    }
                }).launch();
            }
        }
    }

    /**
     * Called once per upload reply; it sends the vehicle request only when every expected picture
     * has an upload name. Example: with the trailer picture picked, five uploads run. The first
     * four replies return early here, and the fifth sends the request.
     */
    private void doAddVehicle() {
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {

            // The trailer picture is optional. When no file was picked, it was never uploaded, so
            // it is not waited for.
            if(entry.getKey() == PIC_XING_SHI_ZHENG_GUA && StringUtils.isBlank(entry.getValue().picPath)) continue;

            // An empty name means that upload has not replied yet, so returning here leaves the
            // request to a later reply.
            if (StringUtils.isBlank(entry.getValue().picUploadName))
                return;
            Log.e("=======picture   ", entry.getValue().picUploadName);
        }

        // With the trailer switch on, the trailer upload name and trailer plate number are sent.
        // Otherwise both go as empty strings, even if a trailer picture was picked and uploaded.
        if(sb_is_legal_gua.isChecked()) {
            HttpUtils.getIntance().addVehiclePicture(loginUser.Token,
                    ee_che_pai_hao.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName,imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picUploadName,
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    ee_car_num_gua.getText().toString(),
                    imageHashMap.get(PIC_REN_CHE_HE_YING).picUploadName,
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE));
        }else if(!sb_is_legal_gua.isChecked()) {

            HttpUtils.getIntance().addVehiclePicture(loginUser.Token,
                    ee_che_pai_hao.getText().toString(),
                    imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                    imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picUploadName,
                    "",
                    imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                    "",
                    imageHashMap.get(PIC_REN_CHE_HE_YING).picUploadName,
                    new CommonStringCallback(handler, MSG_ADD_VEHICLE));
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        // Each upload reply carries its picture code as what, set by the callback built in
        // onCommit. The name comes from the ret_data field. If that field is absent, optString
        // gives an empty string, which doAddVehicle treats as still pending.
        switch (message.what) {
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_FAN:
            case PIC_REN_CHE_HE_YING:
            case PIC_YING_YUN_ZHENG:
            case PIC_XING_SHI_ZHENG_GUA:
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                Log.e("updateUIaa: ",message.jsonData.optString("ret_data") );
                doAddVehicle();
                break;
            // The final reply closes the loading dialog opened in onCommit and leaves the screen.
            case MSG_ADD_VEHICLE:
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }

    }

    /**
     * Each picker button opens the image grid with its picture code as request code, which
     * onActivityResult uses to find the slot to fill.
     */
    @Event(R.id.iv_pic_from_cca_pos)
    private void onPicXingCheZhengMainClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);
    }


    @Event(R.id.iv_pic_from_cca_neg)
    private void onPicXingCheZhengFanClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_FAN);
    }


    @Event(R.id.iv_pic_from_yingyunzheng)
    private void onPicYingYunZhengClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YING_YUN_ZHENG);
    }

    @Event(R.id.iv_pic_from_rencheheying)
    private void onPicRenCheHeYingClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_REN_CHE_HE_YING);
    }

    @Event(R.id.iv_pic_from_xingcezhengguan)
    private void onPicXingCheZhengGuaClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_GUA);
    }

    @Event(R.id.btn_commit)
    private void onCommit(View view) {

        // Checks run in the order of the on-screen fields, and the first missing item stops the
        // commit with its own message.
        if (StringUtils.isBlank(ee_che_pai_hao.getText().toString())) {
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath)) {
            Toast.makeText(this, "请添加行驶证主本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath)) {
            Toast.makeText(this, "请添加行驶证副本图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath)) {
            Toast.makeText(this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath)) {
            Toast.makeText(this, "请添加人车合影图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // The trailer picture is required only while the trailer switch is on.
        if(sb_is_legal_gua.isChecked() && StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath)){
            Toast.makeText(this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog stays open until the MSG_ADD_VEHICLE reply dismisses it.
        loadingDialog.show("提交中...");
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Each name is cleared before its upload starts, so a name left from an earlier commit
            // is not taken as a reply to this one. This runs even for a trailer entry that is then
            // skipped.
            entry.getValue().picUploadName = "";

            // Matches the skip in doAddVehicle: an unpicked trailer picture is neither uploaded
            // nor awaited. A picked one is uploaded whether or not the switch is on.
            if(entry.getKey() == PIC_XING_SHI_ZHENG_GUA && StringUtils.isBlank(entry.getValue().picPath)) continue;

            Log.e("uploadFile--car ", entry.getKey().toString());
            Log.e("uploadFile---- ", entry.getValue().toString());
            // The callback is tagged with the picture key, so its reply reaches updateUI under
            // that code.
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
            Log.d("OCR tupian++   ", entry.getValue().toString());
        }

    }

    /**
     * Preview clicks open the stored compressed file for that slot in the photo dialog.
     */
    @Event(R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View view) {
        String photoPath = imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath;
        photoViewDialog.show(Drawable.createFromPath(photoPath));
    }

    @Event(R.id.iv_preview_xingcezheng_fan)
    private void onPreviewXingCheZhengFanlick(View view) {
        String photoPath = imageHashMap.get(PIC_XING_SHI_ZHENG_FAN).picPath;
        photoViewDialog.show(Drawable.createFromPath(photoPath));
    }

    @Event(R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View view) {
        String photoPath = imageHashMap.get(PIC_YING_YUN_ZHENG).picPath;
        photoViewDialog.show(Drawable.createFromPath(photoPath));
    }

    @Event(R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View view) {
        String photoPath = imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath;
        photoViewDialog.show(Drawable.createFromPath(photoPath));
    }

    @Event(R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View view) {
        String photoPath = imageHashMap.get(PIC_REN_CHE_HE_YING).picPath;
        photoViewDialog.show(Drawable.createFromPath(photoPath));
    }

    /**
     * Demo clicks show bundled sample images of the expected document.
     */
    @Event(R.id.iv_demo_xingcezheng_main)
    private void onPicXingCheZhengMainDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_main));
    }

    @Event(R.id.iv_demo_xingchezhengguan)
    private void onPicXingCheZhengGuaDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_gua));
    }

    @Event(R.id.iv_demo_yingzhezheng)
    private void onPicYingYunZhengDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.yingyunzheng));
    }

    @Event(R.id.ib_back)
    public void onBackClick(View view) {
        finish();
    }
}
