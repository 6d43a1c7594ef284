/*
 * Collects a vehicle's plate, type, length and document photos, uploads the photos, then registers
 * the vehicle with the server. Each photo slot has one integer with three jobs: it is the picker
 * request code, the upload reply's message code and the imageHashMap key. That is how the picked,
 * compressed, uploaded and submitted values for a slot all meet in one ImagePickItem. Submission
 * runs in two stages: onCommit validates the form and starts one upload per slot, each upload
 * reply reaches updateUI, and doAddVehicle sends the vehicle request only once every required slot
 * has an upload name. The owner statement image can be drawn on the fly from the login user's
 * details.
 */
package com.fenvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.activity_add_vehicle)
public class AddVehicleActivity extends BaseActivity {

    @ViewInject(R.id.ee_che_pai_hao)
    private EnhancedEditText ee_che_pai_hao;
    @ViewInject(R.id.ns_che_xing)
    private NiceSpinner ns_che_xing;
    @ViewInject(R.id.ns_che_chang)
    private NiceSpinner ns_che_chang;
    @ViewInject(R.id.iv_preview_xingcezheng_main)
    private ImageView iv_preview_xingcezheng_main;
    @ViewInject(R.id.iv_preview_xingcezheng_gua)
    private ImageView iv_preview_xingcezheng_gua;
    @ViewInject(R.id.iv_preview_rencheheying)
    private ImageView iv_preview_rencheheying;
    @ViewInject(R.id.iv_preview_yingyunzheng)
    private ImageView iv_preview_yingyunzheng;
    @ViewInject(R.id.iv_preview_shengming)
    private ImageView iv_preview_shengming;

    /**
     * Decides whether an owner statement is included: it shows or hides rl_shengming, and onCommit
     * reads it again to generate or clear the statement.
     */
    @ViewInject(R.id.sb_is_legal)
    private SwitchButton sb_is_legal;
    @ViewInject(R.id.rl_shengming)
    private LinearLayout rl_shengming;
    @ViewInject(R.id.cb_agree_shengming)
    private CheckBox cb_agree_shengming;

    private PhotoViewDialog photoViewDialog;

    /**
     * Photo slots keyed by the PIC_ codes; each item holds its preview view, the compressed local
     * file path (picPath) and the name the server returned for its upload (picUploadName).
     */
    private HashMap<Integer, ImagePickItem> imageHashMap;
    /**
     * Maps a car type's display name to the key the server gave it, so the name picked in
     * ns_che_xing can be sent back as that key.
     */
    private HashMap<String, String> carTypeHashMap;

    /**
     * These message codes share one number space with the PIC_ codes below, because updateUI
     * switches on both groups; all eight values must stay distinct, and here they are 3 to 10 with
     * no repeats.
     */
    public static final int MSG_GET_CAR_TYPE = 4;
    public static final int MSG_GET_CAR_LENGTH = 5;
    public static final int MSG_ADD_VEHICLE = 7;

    /**
     * Each PIC_ code serves as the picker request code, the upload reply's message code and the
     * imageHashMap key for one photo slot.
     */
    public static final int PIC_XING_SHI_ZHENG_MAIN = 6;
    public static final int PIC_XING_SHI_ZHENG_GUA = 8;
    public static final int PIC_REN_CHE_HE_YING = 3;
    public static final int PIC_YING_YUN_ZHENG = 9;
    public static final int PIC_SHENG_MING = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photoViewDialog = new PhotoViewDialog(this);
        // Must come after super.onCreate, because the preview ImageViews wrapped here are only
        // injected there.
        imageHashMap = new HashMap<>();
        imageHashMap.put(PIC_XING_SHI_ZHENG_MAIN,
                new ImagePickItem(iv_preview_xingcezheng_main));
        imageHashMap.put(PIC_XING_SHI_ZHENG_GUA,
                new ImagePickItem(iv_preview_xingcezheng_gua));
        imageHashMap.put(PIC_REN_CHE_HE_YING,
                new ImagePickItem(iv_preview_rencheheying));
        imageHashMap.put(PIC_YING_YUN_ZHENG,
                new ImagePickItem(iv_preview_yingyunzheng));
        imageHashMap.put(PIC_SHENG_MING,
                new ImagePickItem(iv_preview_shengming));

        carTypeHashMap = new HashMap<>();
        // The car type and car length lists are requested together; their replies arrive in
        // updateUI and fill the two spinners.
        HttpUtils.getIntance().getCarType(loginUser.Token,
                new CommonStringCallback(handler, MSG_GET_CAR_TYPE));
        HttpUtils.getIntance().getCarLength(loginUser.Token,
                new CommonStringCallback(handler, MSG_GET_CAR_LENGTH));

        sb_is_legal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only shows or hides the statement section; whether a statement is actually sent
                // is decided again from the switch in onCommit.
                rl_shengming.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });

        photoViewDialog = new PhotoViewDialog(this);
    }

    /**
     * Draws the owner statement onto a 650 by 400 white bitmap and saves it as a JPG in the cache
     * directory under a time-stamped name, then returns that path, so every call leaves a new file
     * behind.
     */
    String createShengMingBitmap(String name, String shen_fen_zheng, String car_no) {

        // Template lines: the runs of full-width spaces in the first two lines are blanks that the
        // underlined name, ID number and plate are drawn over, and the last three lines are label
        // prefixes that the loop fills in.
        String statementLines[] = new String[] {"　　本人（姓名：　　　　　身份证：　　　　　　　　　　　　），在此申明，",
                "车号：　　　　　　　为本人所有。为符合当地运营要求，挂靠在公司。",
                "",
                "特此说明。",
                "",
                "姓　　名：",
                "身份证号：",
                "日　　期："};

        Bitmap bitmap = Bitmap.createBitmap(650, 400, Bitmap.Config.RGB_565);

        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);

        int y=80, x=300;
        paint.setFakeBoldText(true);
        paint.setTextSize(22);
        canvas.drawText("声　　明", x, y, paint);

        paint.setFakeBoldText(false);
        paint.setTextSize(16);

        // The loop adds 30 before each line, so the lines land at y 140, 170, 200, 230, 260, 290,
        // 320 and 350; empty lines still advance y and leave a blank row, and the last row fits
        // inside the 400 pixel height.
        y+=30;
        for(int ix=0; ix<statementLines.length; ix++) {
            y += 30;
            if(statementLines[ix].isEmpty()) continue;
            canvas.drawText(statementLines[ix], 50, y, paint);
            // Fill-ins are chosen by template index: index 0 gets the name at x 170 and the ID
            // number at x 330, index 1 gets the plate at x 100, and indexes 5 to 7 get the name in
            // red, the ID number and today's date after their labels at x 130.
            if(ix==0) {
                paint.setUnderlineText(true);
                canvas.drawText(name, 50+120, y, paint);
                canvas.drawText(shen_fen_zheng, 50+280, y, paint);
                // Underlining is switched off again so the following template lines are drawn
                // plain.
                paint.setUnderlineText(false);
            } else if (ix==1) {
                paint.setUnderlineText(true);
                canvas.drawText(car_no, 50+50, y, paint);
                paint.setUnderlineText(false);
            } else if (ix==5) {
                paint.setColor(Color.RED);
                canvas.drawText(name, 50+80, y, paint);
                paint.setColor(Color.BLACK);
            } else if (ix==6) {
                canvas.drawText(shen_fen_zheng, 50+80, y, paint);
            } else if (ix==7) {
                canvas.drawText(TimeUtils.getCurrentDateInString(), 50+80, y, paint);
            }
        }

        File fileCacheDir = FileUtil.getCacheDir("");
        String saveFile = fileCacheDir.getAbsolutePath()+"/shengming_"+System.currentTimeMillis()+".jpg";
        BitmapUtils.saveAsJPG(bitmap,saveFile);

        return saveFile;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only a result that carries picked items is handled, and only its first image is used;
        // any other result code leaves the slot as it was.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null) {//添加图片返回
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            String imagePath = images.get(0).path;
            LogUtil.d("image path:" + imagePath);

            // The request code is the PIC_ slot key given by the pick handlers, so a code with no
            // slot is ignored.
            if(imageHashMap.get(requestCode)!=null) {
                Luban.with(this)
                        .load(imagePath)                                   // 传入要压缩的图片
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :" + FileUtil.getFileOrDirSize(file));
                                // The slot path is set only after compression succeeds, so a
                                // picked photo counts as filled for onCommit only from then on;
                                // requestCode is final so this callback can use it.
                                imageHashMap.get(requestCode).picPath = file.getAbsolutePath();
                                ImageLoader.getInstance().displayImage("file://"+imageHashMap.get(requestCode).picPath, imageHashMap.get(requestCode).showImage);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure the slot keeps its previous path and preview.
                                Toast.makeText(AddVehicleActivity.this, "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();    //启动压缩
            }
        }
    }

    /**
     * Called after each upload reply; it sends the vehicle request only when every slot that has
     * to be uploaded has a non-blank upload name, so the last reply to arrive is the one that
     * triggers it.
     */
    private void doAddVehicle()
    {

        for(Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            // The statement slot is exempt when it has no path, which is the case when the switch
            // was off at commit; any other slot still lacking an upload name ends the method
            // without sending.
            if(entry.getKey()==PIC_SHENG_MING && StringUtils.isBlank(entry.getValue().picPath)) continue;
            if(!StringUtils.isBlank(entry.getValue().picUploadName)) continue;

            return;
        }

        // carTypeHashMap turns the shown type name back into its server key; the empty strings and
        // "0" are fixed values for parameters this screen has no field for, and a skipped
        // statement sends the empty upload name set in onCommit.
        HttpUtils.getIntance().addVehicle(loginUser.Token,
                ee_che_pai_hao.getText().toString(),
                carTypeHashMap.get(ns_che_xing.getText()),
                ns_che_chang.getText(),
                "",
                "",
                "",
                "0",
                "",
                imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picUploadName,
                imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picUploadName,
                "",
                imageHashMap.get(PIC_YING_YUN_ZHENG).picUploadName,
                "",
                "",
                "",
                imageHashMap.get(PIC_REN_CHE_HE_YING).picUploadName,
                imageHashMap.get(PIC_SHENG_MING).picUploadName,
                new CommonStringCallback(handler, MSG_ADD_VEHICLE));
    }

    /**
     * Receives only replies that BaseActivity has already judged successful, with msg.what set to
     * the code the request was made with.
     */
    @Override
    protected void updateUI(JsonMsg msg)
    {
        super.updateUI(msg);
        switch (msg.what) {
            case MSG_GET_CAR_TYPE:
                try {
                    // car_types maps server keys to display names; the names fill the spinner and
                    // are mapped back to their keys, and then a fixed type name is preselected.
                    JSONObject jsonCarTypes = msg.jsonData.getJSONObject("car_types");
                    ArrayList<String> carTypeNames = new ArrayList<>();
                    Iterator<String> keys = jsonCarTypes.keys();
                    while(keys.hasNext()) {
                        String key=keys.next();
                        String value=jsonCarTypes.getString(key);
                        carTypeNames.add(value);
                        carTypeHashMap.put(value,key);
                    }
                    ns_che_xing.setDataList(carTypeNames);
                    ns_che_xing.setText("牵引车");

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case MSG_GET_CAR_LENGTH:
                try {
                    // car_length is an array of strings shown as they are; the chosen text is sent
                    // without any mapping.
                    JSONArray jsonCarLengths = msg.jsonData.getJSONArray("car_length");
                    ArrayList<String> carLengths = new ArrayList<>();
                    for(int ix=0; ix<jsonCarLengths.length(); ix++) {
                        carLengths.add(jsonCarLengths.getString(ix));
                    }
                    ns_che_chang.setDataList(carLengths);

                } catch (JSONException e) {
                    e.printStackTrace();

                }
                break;

            case MSG_ADD_VEHICLE:
                // Closes the dialog opened in onCommit before leaving the screen.
                loadingDialog.dismiss();
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case PIC_XING_SHI_ZHENG_MAIN:
            case PIC_XING_SHI_ZHENG_GUA:
            case PIC_REN_CHE_HE_YING:
            case PIC_YING_YUN_ZHENG:
            case PIC_SHENG_MING:
                // For an upload reply ret_data is not an object, so BaseActivity passes the whole
                // reply as jsonData and the uploaded file's name is read from it here as the
                // ret_data string.
                imageHashMap.get(msg.what).picUploadName =
                        msg.jsonData.optString("ret_data");
                doAddVehicle();
                break;
        }
    }

    @Event(value = R.id.iv_back)
    public void onBackClick(View view)
    {
        finish();
    }

    /**
     * Checks the fields in order and stops at the first missing one with a toast, then starts the
     * uploads; the vehicle itself is sent later, from doAddVehicle.
     */
    @Event(value = R.id.btn_commit)
    private void onCommit(View view)
    {
        if(StringUtils.isBlank(ee_che_pai_hao.getText().toString())) {
            Toast.makeText(this, "请填写车牌号", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ns_che_xing.getText())) {
            Toast.makeText(this, "请选择车型", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(ns_che_chang.getText())) {
            Toast.makeText(this, "请选择车长", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath)) {
            Toast.makeText(this, "请添加主车行驶证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath)) {
            Toast.makeText(this, "请添加挂车行驶证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath)) {
            Toast.makeText(this, "请添加人车合影照图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(StringUtils.isBlank(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath)) {
            Toast.makeText(this, "请添加道路运输经营许可证图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if(sb_is_legal.isChecked()) {
            if(!cb_agree_shengming.isChecked()) {
                Toast.makeText(this, "请同意车主声明", Toast.LENGTH_SHORT).show();
                return;
            }
            // With the switch on, the statement is always regenerated from the login user's name
            // and ID number and the current plate, replacing any statement picked or previewed
            // before.
            imageHashMap.get(PIC_SHENG_MING).picPath = createShengMingBitmap(loginUser.UserName, loginUser.IdcardNumber,
                    ee_che_pai_hao.getText().toString());

        } else {
            // With the switch off no statement is sent, not even one previewed or picked before.
            imageHashMap.get(PIC_SHENG_MING).picPath = "";
        }

        loadingDialog.show("提交中。。。");
        // Upload names are cleared first so that names from an earlier attempt cannot let
        // doAddVehicle send before this attempt's uploads reply; each upload replies with its slot
        // key as the message code.
        for(Map.Entry<Integer, ImagePickItem> entry : imageHashMap.entrySet()) {
            entry.getValue().picUploadName = "";
            if(entry.getKey()==PIC_SHENG_MING && StringUtils.isBlank(entry.getValue().picPath))
                continue;
            HttpUtils.getIntance().uploadFile(entry.getValue().picPath,
                    new CommonStringCallback(handler, entry.getKey()));
        }

    }

    /**
     * Shows the slot's current local file in the photo dialog; the other photo previews below
     * follow the same pattern.
     */
    @Event(value = R.id.iv_preview_xingcezheng_main)
    private void onPreviewXingCheZhengMainClick(View view)
    {
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_MAIN).picPath);
        photoViewDialog.show(image);
    }

    @Event(value = R.id.iv_preview_xingcezheng_gua)
    private void onPreviewXingCheZhengGuaClick(View view)
    {
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_XING_SHI_ZHENG_GUA).picPath);
        photoViewDialog.show(image);
    }

    @Event(value = R.id.iv_preview_rencheheying)
    private void onPreviewRenCheHeYingClick(View view)
    {
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_REN_CHE_HE_YING).picPath);
        photoViewDialog.show(image);
    }

    @Event(value = R.id.iv_preview_yingyunzheng)
    private void onPreviewYingYunZhengClick(View view)
    {
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_YING_YUN_ZHENG).picPath);
        photoViewDialog.show(image);
    }

    /**
     * Unlike the other previews, this one first regenerates the statement from the current data
     * and stores its path, so previewing replaces a statement image picked earlier.
     */
    @Event(value = {R.id.iv_preview_shengming, R.id.btn_preview_shengming})
    private void onPreviewShengMingClick(View view)
    {
        imageHashMap.get(PIC_SHENG_MING).picPath =
                createShengMingBitmap(loginUser.UserName, loginUser.IdcardNumber,
                        ee_che_pai_hao.getText().toString());
        Drawable image = Drawable.createFromPath(imageHashMap.get(PIC_SHENG_MING).picPath);
        photoViewDialog.show(image);
    }

    /**
     * The request code tells onActivityResult which slot the picked image belongs to; the other
     * pick handlers do the same for their slots.
     */
    @Event(value = R.id.iv_pick_xingcezheng_main)
    private void onPicXingCheZhengMainClick(View view)
    {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_MAIN);
    }

    @Event(value = R.id.iv_pick_xingcezheng_gua)
    private void onPicXingCheZhengGuaClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_XING_SHI_ZHENG_GUA);
    }

    @Event(value = R.id.iv_pick_rencheheying)
    private void onPicRenCheHeYingClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_REN_CHE_HE_YING);
    }

    @Event(value = R.id.iv_pick_yingyunzheng)
    private void onPicYingYunZhengClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_YING_YUN_ZHENG);
    }

    @Event(value = R.id.iv_pick_shengming)
    private void onPicShengMingClick(View view) {
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, PIC_SHENG_MING);
    }



    //demo
    @Event(value = R.id.iv_demo_xingcezheng_main)
    private void onPicXingCheZhengMainDemoClick(View view)
    {
        // The demo handlers show a bundled sample image of each document, not the user's own
        // picture.
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_main));
    }

    @Event(value = R.id.iv_demo_xingcezheng_gua)
    private void onPicXingCheZhengGuaDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.xingcezheng_gua));
    }

    @Event(value = R.id.iv_demo_rencheheying)
    private void onPicRenCheHeYingDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.rencheheying));
    }

    @Event(value = R.id.iv_demo_yingyunzheng)
    private void onPicYingYunZhengDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.yingyunzheng));
    }

    @Event(value = R.id.iv_demo_shengming)
    private void onPicShengmMingDemoClick(View view) {
        photoViewDialog.show(getResources().getDrawable(R.mipmap.shengming));
    }


    
}
