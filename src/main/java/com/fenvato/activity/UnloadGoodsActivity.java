/*
 * Records the unloading of a waybill. The driver picks a signed-bill photo and an unload photo,
 * enters weight, freight and an optional volume, and commits. Each picked image goes through
 * onActivityResult, where the unload photo of a company 1 waybill is watermarked with the time and
 * the waybill address, then compressed with Luban and shown in its preview. Commit uploads every
 * photo in imageHashMap, each upload reply reaches updateUI under its picture code, and
 * doUnloadGoods submits the unload once every entry holds an upload name. The submit reply closes
 * the screen and, for company 1, stops location reporting for the waybill.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import java.util.Map;

import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 卸货
 */
@ContentView(R.layout.activity_unload_goods)
public class UnloadGoodsActivity extends BaseActivity {
    /**
     * The PIC_ codes are both activity request codes and handler message codes for upload replies,
     * while MSG_UNLOAD_GOODS marks the submit reply; all four go through updateUI, so they must
     * stay distinct (1, 2 and 4 against 3).
     */
    public static final int PIC_UNLOAD_BILL = 1;
    public static final int PIC_UNLOAD_WEIGHT = 2;
    public static final int PIC_UNXH_FJ = 4;
    public static final int MSG_UNLOAD_GOODS = 3;
    @ViewInject(R.id.et_rece_weight)
    private EditText et_rece_weight;
    @ViewInject(R.id.et_final_price)
    private EditText et_final_price;
    @ViewInject(R.id.iv_preview_unload_bill)
    private ImageView iv_preview_unload_bill;
    @ViewInject(R.id.iv_preview_unload_weight)
    private ImageView iv_preview_unload_weight;
    @ViewInject(R.id.iv_preview_unxh_fj)
    private ImageView iv_preview_unxh_fj;
    @ViewInject(R.id.et_rece_volume)
    private EditText et_rece_volume;
    private PhotoViewDialog photoViewDialog;
    /**
     * Keyed by picture code, each entry holds a local path (picPath) and a server name
     * (picUploadName). Only the entries put in onCreate exist, so only those are uploaded and
     * awaited.
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    private WaybillItem waybillItem;
    /**
     * Location text stamped into the watermark; it is required for company 1 waybills.
     */
    private String waybillAddress;
    /**
     * Parsed from the input fields in onCommit and read by doUnloadGoods when it submits.
     */
    private double weight, volume, freight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waybillItem = (WaybillItem) getIntent().getSerializableExtra("waybill");
        if (getIntent().hasExtra("waybill_address"))
            waybillAddress = getIntent().getStringExtra("waybill_address");
        // Company 1 waybills need the address for the unload photo watermark, so without it the
        // screen closes before any view setup.
        if (waybillItem.company == 1 && StringUtils.isBlank(waybillAddress)) {
            Toast.makeText(UnloadGoodsActivity.this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        photoViewDialog = new PhotoViewDialog(this);
        imageHashMap = new HashMap<Integer, ImagePickItem>();
        // Only the bill and unload photo entries are created, so a result for PIC_UNLOAD_WEIGHT
        // finds no entry and is dropped at the null check in onActivityResult.
        imageHashMap.put(PIC_UNLOAD_BILL, new ImagePickItem(iv_preview_unload_bill));
        imageHashMap.put(PIC_UNXH_FJ, new ImagePickItem(iv_preview_unxh_fj));
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // 1004: image picker returned selected items
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {
            //获取选择器返回的数据
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // Only the first selected item is used.
            String path = images.get(0).path;
            LogUtil.d("image path:" + path);
            String targetPath = path;
            // The unload photo of a company 1 waybill is decoded, stamped with the current time
            // and the waybill address, and written to the cache directory as "<time>_water.jpg".
            // That path then replaces the picked one for compression, and a file that cannot be
            // decoded makes the pick be ignored.
            if (waybillItem.company == 1 && requestCode == PIC_UNXH_FJ) {//卸货的才加水印
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null)
                    return;
                if (StringUtils.isBlank(waybillAddress)) {
                    Toast.makeText(UnloadGoodsActivity.this, "定位数据不正确，请重新进入", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                Bitmap targetBitmap = BitmapUtils.drawWaterMarker(bitmap, TimeUtils.getCurrentTimeInString(), waybillAddress);
                targetPath = StorageUtils.getCacheDirectory(this) + File.separator + TimeUtils.getCurrentTimeInString() + "_water.jpg";
                BitmapUtils.saveAsJPG(targetBitmap, targetPath);
                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(new File(targetPath)));
            }
            // Compression runs on the watermarked or the original file. On success the compressed
            // file's path becomes the entry's picPath, which onCommit checks and uploads, and the
            // image is shown in the entry's preview.
            if (imageHashMap.get(requestCode) != null)
                Luban.with(this)
                        .load(targetPath)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage(
                                        "file://" + imageHashMap.get(requestCode).picPath,
                                        imageHashMap.get(requestCode).showImage);
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(UnloadGoodsActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
        }
    }

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case PIC_UNLOAD_BILL:
            case PIC_UNLOAD_WEIGHT:
            case PIC_UNXH_FJ:
                // An upload reply: its what is the picture code given to CommonStringCallback in
                // onCommit, and ret_data is stored as that photo's server name.
                imageHashMap.get(message.what).picUploadName = message.jsonData.optString("ret_data");
                // Runs after each upload reply and submits only once the last reply has come in.
                doUnloadGoods();
                break;
            case MSG_UNLOAD_GOODS:
                loadingDialog.dismiss();
                // Unloaded: the regulator reporting of a company 1 waybill ends.
                if (waybillItem.company == 1) {
                    LocationWorker.getInstance().stop(this, LocationWorker.noteOf(waybillItem));
                }
                Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
                this.finish();
                break;
        }
    }

    private void doUnloadGoods() {
        // A blank name means that upload is still pending. Example: with two entries, the bill
        // reply fills one name and the method returns here; the unload photo reply fills the
        // second and the request is sent once. Because onCommit clears every name before
        // uploading, names from an earlier commit cannot trigger an early submit.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            if (StringUtils.isBlank(entry.getValue().picUploadName))
                return;
        }
        HttpUtils.getIntance().unloadGoods(waybillItem.ID, waybillItem.CarrierID, waybillItem.QuoteWay, waybillItem.QuotePrice, freight,
                imageHashMap.get(PIC_UNLOAD_BILL).picUploadName, imageHashMap.get(PIC_UNLOAD_BILL).picUploadName,
                weight, volume, imageHashMap.get(PIC_UNXH_FJ).picUploadName, loginUser.Token,
                new CommonStringCallback(handler, MSG_UNLOAD_GOODS));
    }

    @Event(R.id.ibtn_back)
    private void onBackClick(View view) {
        this.finish();
    }

    @Event(R.id.iv_preview_unload_bill)
    private void onPreViewUnloadBillClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_UNLOAD_BILL).picPath));
    }

    @Event(R.id.iv_preview_unload_weight)
    private void onPreviewUnloadWeightClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_UNLOAD_WEIGHT).picPath));
    }

    @Event(R.id.iv_preview_unxh_fj)
    private void onPreviewUnloadGoodsClick(View view) {
        photoViewDialog.show(Drawable.createFromPath(imageHashMap.get(PIC_UNXH_FJ).picPath));
    }

    @Event(R.id.tv_add_unload_bill)
    private void onUnloadBillClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_UNLOAD_BILL);
    }

    @Event(R.id.tv_add_unload_weight)
    private void onUnloadWeightClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_UNLOAD_WEIGHT);
    }

    @Event(R.id.tv_add_unload_goods)
    private void onUnloadGoodsClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        intent.putExtra("TAKE", true);
        startActivityForResult(intent, PIC_UNXH_FJ);
    }

    @Event(R.id.btn_commit)
    private void onCommit(View view) {
        // Both photos are required and weight and freight must be numbers; the first failed check
        // shows its toast and nothing is uploaded.
        if (StringUtils.isBlank(imageHashMap.get(PIC_UNLOAD_BILL).picPath)) {
            Toast.makeText(this, "请添加签收单图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(imageHashMap.get(PIC_UNXH_FJ).picPath)) {
            Toast.makeText(this, "请添加卸货图片（带水印）", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isNumber(et_rece_weight.getText().toString())) {
            Toast.makeText(this, "请填写货物重量", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!StringUtils.isNumber(et_final_price.getText().toString())) {
            Toast.makeText(this, "请填写运费总计", Toast.LENGTH_SHORT).show();
            return;
        }
        //上传图片
        loadingDialog.show("提交中。。。");
        // Each reply is tagged with the entry's key so that updateUI can match it to its photo.
        // Clearing picUploadName first makes doUnloadGoods wait for this round's replies.
        for (Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath, new CommonStringCallback(handler, entry.getKey()));
        }
        // These values are parsed after the uploads start but before any reply can reach the
        // handler on this thread, so doUnloadGoods sees them; both were checked to be numbers.
        weight = Double.parseDouble(et_rece_weight.getText().toString());
        // A volume that is no number (blank, or a lone ".") is sent as 0.
        volume = StringUtils.isNumber(et_rece_volume.getText().toString()) ? Double.parseDouble(et_rece_volume.getText().toString()) : 0;
        freight = Double.parseDouble(et_final_price.getText().toString());
    }

}
