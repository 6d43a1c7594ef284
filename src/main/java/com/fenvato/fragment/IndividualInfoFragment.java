/*
 * Runs an identity-card step: the user picks front and back card photos, each is compressed, and
 * the front photo is read by OCR to fill the name, card number and address fields. deal() checks
 * the form and starts a liveness check. When that returns OK, the captured face bitmap is compared
 * against the entered name and number, and a score of at least 0.8 uploads both compressed photos.
 * Each upload result comes back through updateUI under its request code. Once all three server
 * identifiers are non-blank, the host IdentityAuthActivity moves on. Local file paths (the *Path
 * fields) are set by compression, while server identifiers (the *Pic fields) are set by uploads.
 */
package com.fenvato.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvato.R;
import com.fenvato.activity.IdentityAuthActivity;
import com.fenvato.usercontrol.PhotoViewDialog;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.vo.ImageCompareModel;
import com.fenvato.vo.JsonMsg;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sensetime.liveness.motion.MotionLivenessActivity;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import library.cdpdata.com.cdplibrary.CDPDataApi;
import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.util.Constant;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.IntentUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

@ContentView(R.layout.fragment_individual_info)
public class IndividualInfoFragment extends BaseFragment {
    @ViewInject(R.id.ee_username)
    private TextView ee_username;
    @ViewInject(R.id.ee_idcard_number)
    private TextView ee_idcard_number;
    @ViewInject(R.id.ee_user_address)
    private TextView ee_user_address;
    @ViewInject(R.id.ee_emergency_contact)
    private TextView ee_emergency_contact;
    @ViewInject(R.id.ee_emergency_mobile)
    private TextView ee_emergency_mobile;

    /**
     * Server identifier returned by the front-photo upload, not a local path. It is cleared to ""
     * before each new upload round, so upLoadPic waits for fresh values.
     */
    private String idCardPositivePic;
    private String idCardNegativePic;
    /**
     * Never uploaded on its own; updateUI copies the front identifier into it, so it becomes
     * non-blank only after a front upload has succeeded.
     */
    private String idCardHandheldPic;
    /**
     * Request code for the liveness activity. Its value 8 keeps it apart from the photo codes 1
     * and 2 and the OCR message code 3.
     */
    public static final int REQUEST_REAL_RESULT = 0x8;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts each new view with empty compare inputs; onActivityResult overwrites both from
        // the text fields right before the face comparison.
        realCardNumber = "";
        realUserName = "";
        // Built here because both preview click handlers call show on it, so it must exist before
        // any preview is tapped.
        photoViewDialog = new PhotoViewDialog(getActivity());
    }

    @Event(R.id.iv_preview_idcard_positive)
    private void onPreviewIDCardPositiveClick(View view){
        photoViewDialog.show(Drawable.createFromPath(idCardPositivePicPath));
    }

    @Event(R.id.iv_preview_idcard_negative)
    private void onPreviewIDCardNegativeClick(View view){
        photoViewDialog.show(Drawable.createFromPath(idCardNegativePicPath));
    }

    @Event(R.id.iv_idcard_positive)
    private void onIDCardPositiveClick(View v) {
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        // The request code is kept and read later inside the async compression callback to decide
        // which photo slot the compressed file fills.
        startActivityForResult(intent, PIC_IDCARD_POSITIVE);
    }

    /**
     * Used only as the message code sent to dealOcrHandler, whose callback ignores the code and
     * always runs OCR on the front photo.
     */
    public static final int PIC_IDCARD_OCR = 3;
    public static final int PIC_IDCARD_POSITIVE = 1;
    public static final int PIC_IDCARD_NEGATIVE = 2;

    @Event(R.id.iv_idcard_negative)
    private void onPicIDCardNegativeClick(View v) {
        Intent intent = new Intent(getActivity(), ImageGridActivity.class);
        startActivityForResult(intent, PIC_IDCARD_NEGATIVE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any picker result takes this branch whatever the requestCode; the else branch handles
        // only the liveness result.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                // Only the first selected image is used. The list is read without a size check, so
                // an empty list would fail here.
                String path = images.get(0).path;

                LogUtil.d("image path:"+path);
                // Compression runs asynchronously. The path fields are assigned only in onSuccess,
                // so until it fires, deal() still sees the previous path (or none).
                Luban.with(getContext())
                        .load(path)
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                LogUtil.d("compressed image size is :"+ FileUtil.getFileOrDirSize(file));
                                switch (requestCode){
                                    case PIC_IDCARD_NEGATIVE:
                                        // The back photo only needs a local path and a preview; no
                                        // OCR runs for it.
                                        idCardNegativePicPath = file.getAbsolutePath();
                                        ImageLoader.getInstance().displayImage("file://" + idCardNegativePicPath, iv_preview_idcard_negative);
                                        break;
                                    case PIC_IDCARD_POSITIVE:
                                        idCardPositivePicPath = file.getAbsolutePath();
                                        // OCR is queued on dealOcrHandler only after the
                                        // compressed front file exists, because the handler reads
                                        // idCardPositivePicPath to load its bitmap.
                                        dealOcrHandler.sendEmptyMessage(PIC_IDCARD_OCR);
                                        ImageLoader.getInstance().displayImage("file://" + idCardPositivePicPath, iv_preview_idcard_positive);
                                        break;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(getActivity(), "图片压缩失败", Toast.LENGTH_SHORT).show();
                            }
                        }).launch();
            }
        } else {
            switch (requestCode){
                case REQUEST_REAL_RESULT:
                    if(resultCode == Activity.RESULT_OK){
                        // Name and number are re-read from the fields at this point, so edits made
                        // after OCR are what get compared.
                        realUserName = getUserName();
                        realCardNumber = getIdCardNum();
                        Bitmap bitmap = IntentUtils.getBimmapFromPath();
                        loadingDialog.show("对比中...");
                        CDPDataApi.getInstance().callImageCompareGroupApi(realUserName, realCardNumber, bitmap, 1, new CallBackListener() {
                            @Override
                            public void onSuccess(String result) {
                                BaseModel<ImageCompareModel> compareResult = GsonUtils.getInstance().fromJson(result, ImageCompareModel.class);
                                LogUtil.d("对比结果："+result);
                                if (compareResult.data != null) {
                                    // Pass threshold is inclusive: 0.8 uploads, while 0.79 falls
                                    // through to the similarity toast.
                                    if (compareResult.data.score >= 0.8) {
                                        // Both identifiers are blanked before the two uploads
                                        // start, so upLoadPic cannot advance on values left from
                                        // an earlier round; it proceeds only after both callbacks
                                        // have filled them.
                                        idCardPositivePic = idCardNegativePic = "";
                                        // The loading dialog stays open here; upLoadPic dismisses
                                        // it once both uploads have reported.
                                        HttpUtils.getIntance().uploadFile(idCardPositivePicPath, new CommonStringCallback(handler, PIC_IDCARD_POSITIVE));
                                        HttpUtils.getIntance().uploadFile(idCardNegativePicPath, new CommonStringCallback(handler, PIC_IDCARD_NEGATIVE));
                                    } else {
                                        loadingDialog.dismiss();
                                        // Formats the score with at least one integer digit and
                                        // exactly two decimals, for example 0.756 becomes "0.76"
                                        // and 0.5 becomes "0.50".
                                        DecimalFormat df = new DecimalFormat("######0.00");
                                        Toast.makeText(getActivity(), "匹配相似度：" + df.format(compareResult.data.score), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                    Toast.makeText(getActivity(), compareResult.msg, Toast.LENGTH_SHORT).show();
                                    Log.e("okkkk   ", compareResult.msg);
                                }
                            }

                            @Override
                            public void onFailure(String result) {
                                loadingDialog.dismiss();
                                Log.e("abaaba   ", result);
                            }
                        });
                    }
                    else
                        showErrorMessage(resultCode);
                    break;
            }
        }
    }

    /**
     * Maps a liveness result code to a string resource and toasts it. Codes 8, 17 and 18 share one
     * message. Any code not listed, such as 1, leaves resId at Integer.MIN_VALUE, so the check at
     * the end shows nothing.
     */
    private void showErrorMessage(final int type) {
        int resId = Integer.MIN_VALUE;
        switch (type) {
            // 无权限
            case 2:
                resId = R.string.txt_error_permission;
                break;
            // 摄像头启动失败
            case 3:
                resId = R.string.txt_error_camera;
                break;
            // 超时
            case 9:
                resId = R.string.txt_error_timeout;
                break;
            case 22:
                resId = R.string.invalid_arguments;
                break;
            case 19:
                resId = R.string.txt_error_face_cover_detecting;
                break;
            // 取消
            case 0:
                resId = R.string.txt_error_canceled;
                break;
            case 14:
                resId = R.string.error_server;
                break;
            case 20:
                resId = R.string.txt_error_server_timeout;
                break;
            case 10:
                resId = R.string.txt_error_model;
                break;
            case 11:
                resId = R.string.txt_error_model_not_found;
                break;
            // API Key或API Secret为空
            case 12:
                resId = R.string.error_api_key_secret;
                break;
            // 授权文件过期
            case 6:
                resId = R.string.txt_error_license_expire;
                break;
            // SDK未授权，或API Key或API Secret不正确
            case 8:
            case 17:
            case 18:
                resId = R.string.txt_error_license;
                break;
            // 手机状态非正常状态
            case 5:
                resId = R.string.txt_error_state;
                break;
            // 授权文件保存路径不存在
            case 4:
                resId = R.string.txt_error_license_not_found;
                break;
            case 7:
                resId = R.string.txt_error_license_package_name;
                break;
            case 23:
                resId = R.string.txt_error_action_fail;
                break;
            case 16:
                resId = R.string.txt_error_action_over;
                break;
            default:
                break;
        }
        // Resource ids from R are non-negative, so this passes for every matched code and fails
        // only for the MIN_VALUE default.
        if (resId > -1) {
            Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created in a field initializer, so the handler binds to the looper of the thread that
     * constructs the fragment. The message it receives carries no data; it works only from
     * idCardPositivePicPath.
     */
    private Handler dealOcrHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            loadingDialog.show("身份证识别中...");
            Bitmap bitmap = null;
            try {
                // If decoding fails, the dialog is dismissed and bitmap stays null, so the OCR
                // call below is skipped.
                bitmap = IntentUtils.getBitmapFormUri(getActivity(), Uri.fromFile(new File(idCardPositivePicPath)));
            } catch (IOException e) {
                loadingDialog.dismiss();
                e.printStackTrace();
            }

            if (bitmap != null) {
                CDPDataApi.getInstance().callCardOcrGroupApi(bitmap, new CallBackListener() {
                    @Override
                    public void onSuccess(String result) {
                        // Dismissed before parsing, so the dialog closes even when a missing key
                        // throws JSONException below.
                        loadingDialog.dismiss();
                        LogUtil.d("ocr result is "+result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Only the code "10000" fills the fields. Any other code shows the
                            // response's message, and the fields keep whatever they held.
                            if (jsonObject.getString("code").equals("10000")){
                                jsonObject = jsonObject.getJSONObject("data");
                                ee_username.setText(jsonObject.getString("name"));
                                ee_idcard_number.setText(jsonObject.getString("idcard"));
                                ee_user_address.setText(jsonObject.getString("address"));
                            }else
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result) {
                        loadingDialog.dismiss();
                        Toast.makeText(getActivity(), "ocr failed is "+result, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return false;
        }
    });

    @Override
    protected void updateUI(JsonMsg message) {
        super.updateUI(message);
        switch (message.what) {
            case PIC_IDCARD_POSITIVE:
                // optString returns "" when ret_data is absent, so a failed upload leaves this
                // blank and upLoadPic keeps waiting.
                idCardPositivePic = message.jsonData.optString("ret_data");
                // The front identifier doubles as the handheld one, so both become non-blank
                // together.
                idCardHandheldPic = idCardPositivePic;
                // Called after each of the two uploads. Whichever arrives second finds all three
                // identifiers set and advances, whatever the arrival order.
                upLoadPic();
                break;
            case PIC_IDCARD_NEGATIVE:
                idCardNegativePic = message.jsonData.optString("ret_data");
                upLoadPic();
                break;
        }
    }

    public void upLoadPic() {
        // Returns silently while any identifier is blank, which keeps the loading dialog from the
        // compare step open.
        if (StringUtils.isBlank(idCardPositivePic) || StringUtils.isBlank(idCardNegativePic) || StringUtils.isBlank(idCardHandheldPic)) {
            return;
        }
        // The cast requires the fragment to be hosted by IdentityAuthActivity; doStep(0) is called
        // only after both photos are uploaded.
        loadingDialog.dismiss();
        ((IdentityAuthActivity) getActivity()).doStep(0);
    }

    public String getUserName() {
        return ee_username.getText().toString();
    }

    public String getIdCardNum() {
        return ee_idcard_number.getText().toString();
    }

    public String getUserAddr() {
        return ee_user_address.getText().toString();
    }

    public String getEmerContact() {
        // "无" stands for a blank contact.
        String contact = ee_emergency_contact.getText().toString();
        return StringUtils.isBlank(contact) ? "无" : contact;
    }

    /**
     * Substitutes "无" for a blank value, in the same way as getEmerContact.
     */
    public String getEmerMobile() {
        String mobile = ee_emergency_mobile.getText().toString();
        return StringUtils.isBlank(mobile) ? "无" : mobile;
    }

    /**
     * Returns null before any upload and "" between the clearing in the compare step and the
     * upload callback.
     */
    public String getIdCardPositivePic() {
        return idCardPositivePic;
    }

    public String getIdCardNegativePic() {
        return idCardNegativePic;
    }

    public String getIdCardHandheldPic() {
        return idCardHandheldPic;
    }
    @ViewInject(R.id.iv_preview_idcard_positive)
    private ImageView iv_preview_idcard_positive;
    @ViewInject(R.id.iv_preview_idcard_negative)
    private ImageView iv_preview_idcard_negative;
    private String idCardPositivePicPath;
    private String idCardNegativePicPath;
    private PhotoViewDialog photoViewDialog;
    private String realCardNumber;
    private String realUserName;
    /**
     * Checks each field in order and stops at the first failure with a toast and false. True only
     * means the liveness check was started; the comparison and uploads happen later in
     * onActivityResult.
     */
    public boolean deal() {
        if (StringUtils.isBlank(ee_username.getText().toString())) {
            Toast.makeText(getActivity(), "请填写用户姓名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isBlank(ee_idcard_number.getText().toString())) {
            Toast.makeText(getActivity(), "请填写身份证号码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isBlank(ee_user_address.getText().toString())) {
            Toast.makeText(getActivity(), "请填写地址", Toast.LENGTH_SHORT).show();
            return false;
        }

        // Checks the compressed local paths, not the upload identifiers, because uploading happens
        // only after the liveness check passes.
        if (StringUtils.isBlank(idCardPositivePicPath)) {
            Toast.makeText(getActivity(), "请添加身份证正面照片", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (StringUtils.isBlank(idCardNegativePicPath)) {
            Toast.makeText(getActivity(), "请添加身份证背面照图片", Toast.LENGTH_SHORT).show();
            return false;
        }
        Intent intent = new Intent(getActivity(), MotionLivenessActivity.class);
        LogUtil.d("data key "+ Constant.APIKEYKEY);
        intent.putExtra(Constant.APIKEYKEY, Constant.APIKEY);
        intent.putExtra(Constant.APISECRETKEY, Constant.APISECRET);
        intent.putExtra("extra_difficulty", 2);
        intent.putExtra("extra_voice", true);
        // The difficulty, voice and sequence extras are passed as given; the returned result is
        // handled under REQUEST_REAL_RESULT in onActivityResult.
        intent.putExtra("extra_sequences", new int[]{0});
        startActivityForResult(intent, REQUEST_REAL_RESULT);
        return true;
    }
}
