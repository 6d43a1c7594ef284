/*
 * Records the loading of goods for one waybill. The user picks a delivery-bill photo and an
 * on-site loading photo, enters a weight and optionally a volume, and commits. onActivityResult
 * stamps a company 1 waybill's on-site photo with the time and address, then Luban compresses it
 * into picPath. Commit uploads every picture, each reply stores a server name in the same
 * ImagePickItem, and doLoadGoods sends the load request only once all names are present. Its
 * reply, MSG_LOAD_GOODS, may start location reporting and closes the screen.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.service.LocationWorker;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.BitmapUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TimeUtils;
import com.fenvato.vo.ImagePickItem;
import com.fenvato.vo.JsonMsg;
import com.fenvato.vo.WaybillItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_load_goods)
public class LoadGoodsActivity extends BaseActivity {
    /**
     * The picture codes serve as picker request codes, upload message codes and imageHashMap keys
     * at once, so MSG_LOAD_GOODS must stay distinct from them.
     */
    public final static int PIC_LOAD_BILL = 1;
    public final static int PIC_LOAD_WEIGHT = 2;
    public final static int MSG_LOAD_GOODS = 3;
    public final static int PIC_ZH_FJ = 4;

    @ViewInject(R.id.et_weight)
    private TextView et_weight;
    @ViewInject(R.id.et_volume)
    private TextView et_volume;

    @ViewInject(R.id.iv_preview_load_bill)
    private ImageView iv_preview_load_bill;
    @ViewInject(R.id.iv_preview_load_weight)
    private ImageView iv_preview_load_weight;
    @ViewInject(R.id.iv_preview_zh_fj)
    private ImageView iv_zh_fj;



    private PhotoViewDialog photoViewDialog;

    private WaybillItem waybillItem;

    // 现场装货照片水印定位地址
    private String waybillAddress;

    /**
     * Keyed by picture code, with PIC_LOAD_BILL and PIC_ZH_FJ put in onCreate. onActivityResult,
     * doLoadGoods and onCommit all work from these entries.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /**
     * Set in onCommit from the text fields and read later in doLoadGoods.
     */
    private double weight;
    private double volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads waybillItem, so the waybill extra must be present.
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");

        if (getIntent().hasExtra("waybill_address")) {
            waybillAddress = getIntent().getStringExtra("waybill_address");
        }

        // A company 1 waybill needs the address for the watermark, so without it the screen closes
        // at once. Returning stops onCreate before the dialog and map are built.
        if (waybillItem.company == 1 && StringUtils.isBlank(waybillAddress)) {
            Toast.makeText(this,
                    "定位数据不正确，请重新进入",
                    Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        photoViewDialog = new PhotoViewDialog(this);

        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_LOAD_BILL, new ImagePickItem(iv_preview_load_bill));
        imageHashMap.put(PIC_ZH_FJ, new ImagePickItem(iv_zh_fj));

    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Any other result code leaves the slot unchanged.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first returned image is used.
                String picturePath = images.get(0).path;
                LogUtil.d("image path:" + picturePath);

                String compressImgPath = picturePath;

                // Watermarking applies only to a company 1 waybill's on-site photo; every other
                // pick is compressed from its original path.
                if (waybillItem.company == 1
                        && requestCode == PIC_ZH_FJ) {
                    Bitmap originalImage = android.graphics.BitmapFactory.decodeFile(picturePath);
                    // A file that cannot be decoded is dropped without a message, leaving the slot
                    // unchanged.
                    if (originalImage == null) {
                        return;
                    }
                    if (StringUtils.isBlank(waybillAddress)) {
                        Toast.makeText(this,
                                "定位数据不正确，请重新进入",
                                Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // The current time and waybillAddress are drawn onto the image. The result is
                    // saved in the cache directory as <time>_water.jpg and becomes the file handed
                    // to Luban.
                    Bitmap newImage = BitmapUtils.drawWaterMarker(originalImage,
                            TimeUtils.getCurrentTimeInString(),
                            waybillAddress);
                    compressImgPath = StorageUtils.getCacheDirectory(this) + File.separator + TimeUtils.getCurrentTimeInString() + "_water" + ".jpg";
                    LogUtil.d("cache dir is： " + picturePath + ", " + StorageUtils.getCacheDirectory(this));
                    BitmapUtils.saveAsJPG(newImage, compressImgPath);
                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(new File(compressImgPath)));
                }

                // Results for a code with no map entry are ignored.
                if (null != imageHashMap.get(requestCode)) {
                    Luban.with(this)
                            .load(compressImgPath)
                            .setCompressListener(new OnCompressListener() {

                                @Override
                                public void onStart() {

                                }

                                @Override
                                public void onSuccess(File file) {
                                    LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                    imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                    ImageLoader.getInstance().displayImage("file://" + imageHashMap.get(requestCode).picPath,
                                            imageHashMap.get(requestCode).showImage);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // picPath keeps its earlier value, if any.
                                    Toast.makeText(LoadGoodsActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                                }
                            }).launch();
                }
            }
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);

        switch (message.what) {
            case PIC_LOAD_BILL:
            case PIC_LOAD_WEIGHT:
            case PIC_ZH_FJ:
                // Each upload reply is routed back by its picture code, and its ret_data value
                // becomes the name sent in doLoadGoods.
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                doLoadGoods();
                break;
            case MSG_LOAD_GOODS:
                loadingDialog.dismiss();
                // A company 1 waybill is reported to the regulator from loading until unloading.
                if (waybillItem.company == 1) {
                    LocationWorker.getInstance().start(this, LocationWorker.noteOf(waybillItem));
                }
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Called after every upload reply, it sends only when none of the names is blank. With two
     * entries, the first reply returns here and the second sends the request. onCommit blanks the
     * names first, so names from an earlier commit cannot trigger an early send.
     */
    private void doLoadGoods() {
        for (HashMap.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName)) {
                return;
            }
        }

        HttpUtils.getIntance().loadGoods(waybillItem.ID,
                waybillItem.CarrierID,
                waybillItem.QuoteWay,
                waybillItem.QuotePrice,
                waybillItem.ExpectedFreight,
                imageHashMap.get(PIC_LOAD_BILL).picUploadName,
                imageHashMap.get(PIC_LOAD_BILL).picUploadName,
                weight,
                volume,
                imageHashMap.get(PIC_ZH_FJ).picUploadName,
                loginUser.Token,
                new CommonStringCallback(handler, MSG_LOAD_GOODS));
    }

    @Event(R.id.iv_back)
    private void onBackClick(View view) {
        finish();
    }

    @Event(R.id.iv_preview_load_bill)
    private void onPreviewLoadBillClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_LOAD_BILL).picPath));
    }

    @Event(R.id.iv_preview_load_weight)
    private void onPreviewLoadWeightClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_LOAD_WEIGHT).picPath));
    }

    @Event(R.id.iv_preview_zh_fj)
    private void onPreviewLoadGoodsClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_ZH_FJ).picPath));
    }

    @Event(R.id.ll_load_bill)
    private void onLoadBillClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_LOAD_BILL);
    }

    @Event(R.id.ll_load_weight)
    private void onLoadWeightClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_LOAD_WEIGHT);
    }
    @Event(R.id.ll_zh_fj)
    private void onLoadGoodsClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, PIC_ZH_FJ);
    }



    @Event(R.id.btn_commit)
    private void onCommit(View view) {

        // picPath stays blank until a compressed file exists for that slot.
        if (StringUtils.isBlank(imageHashMap.get(PIC_LOAD_BILL).picPath)) {
            Toast.makeText(this, "请添加发货单图片", Toast.LENGTH_SHORT).show();
            return;
        }

        if (StringUtils.isBlank(imageHashMap.get(PIC_ZH_FJ).picPath)) {
            Toast.makeText(this, "请添加现场装货照片（带水印）", Toast.LENGTH_SHORT).show();
            return;
        }

        // Weight must pass isNumber before parseDouble reads it below; volume has no such check
        // and falls back to 0.
        if (!StringUtils.isNumber(et_weight.getText().toString())) {
            Toast.makeText(this, "请填写货物重量", Toast.LENGTH_SHORT).show();
            return;
        }

        loadingDialog.show("提交中。。。");
        // Each upload is tagged with its map key, so replies reach updateUI as PIC_LOAD_BILL or
        // PIC_ZH_FJ in whatever order they finish.
        for (HashMap.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // Cleared first so doLoadGoods waits for this round's names.
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath,
                    new CommonStringCallback(handler, entry.getKey()));
        }

        // weight and volume are set after the uploads are started. They are read only in
        // doLoadGoods, which runs on a later handler message. A volume that is no number (blank,
        // or a lone ".") is sent as 0.
        weight = Double.parseDouble(et_weight.getText().toString());
        if (!StringUtils.isNumber(et_volume.getText().toString())) {
            volume = 0;
        } else {
            volume = Double.parseDouble(et_volume.getText().toString());
        }
    }
}
