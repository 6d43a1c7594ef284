/*
 * Wraps a remote identity-check service and a liveness-detection activity behind one eagerly
 * created singleton. init must run first: it stores the context, builds the three Retrofit
 * services and the preferences, then calls checkUser. checkUser copies the API key, secret and
 * per-product appkeys from the server reply into static fields of Constant. Later calls read those
 * fields, so a call made before that reply sends whatever values Constant held at that moment. The
 * "Group" methods first upload a bitmap, then pass the returned file id to the matching single
 * call on the same listener. Every reply reaches the CallBackListener as the raw body text, and
 * every failure as a message string.
 */
package library.cdpdata.com.cdplibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi;

import java.io.File;

import library.cdpdata.com.cdplibrary.bean.BaseModel;
import library.cdpdata.com.cdplibrary.bean.CheckUserModel;
import library.cdpdata.com.cdplibrary.bean.InterfaceProduct;
import library.cdpdata.com.cdplibrary.call.CallBackListener;
import library.cdpdata.com.cdplibrary.net.ApiUrlService;
import library.cdpdata.com.cdplibrary.net.FileApiUrlService;
import library.cdpdata.com.cdplibrary.net.HomeUrlService;
import library.cdpdata.com.cdplibrary.util.Constant;
import library.cdpdata.com.cdplibrary.util.GsonUtils;
import library.cdpdata.com.cdplibrary.util.ImageUtils;
import library.cdpdata.com.cdplibrary.util.SPUtil;
import library.cdpdata.com.cdplibrary.util.Settings;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CDPDataApi {
    public static final String FILES_PATH = Environment.getExternalStorageDirectory().getPath() + "/sensetime/";
    public static final String RESULT_PATH = FILES_PATH + "interactive_liveness/";
    protected static final String FILE_NAME = "motionLivenessResult";
    protected static final String MODEL_FILE_NAME = "SenseID_Motion_Liveness.model";
    protected static final String LICENSE_FILE_NAME = "SenseID_Liveness_Interactive.lic";
    /**
     * Created when the class loads. The private constructor stops any other instance from being
     * made.
     */
    private static final CDPDataApi ourInstance = new CDPDataApi();

    public static CDPDataApi getInstance() {
        return ourInstance;
    }

    /**
     * These three services are assigned only in init. Every network method calls them directly, so
     * calling one before init throws a NullPointerException.
     */
    private ApiUrlService mApiUrlService;
    private HomeUrlService mHomeUrlService;
    private FileApiUrlService mFileApiService;

    private Context mContext;

    /**
     * Set in init and passed to Settings when the liveness activity is launched.
     */
    private SharedPreferences mSharedPreference;

    private CDPDataApi() {
    }

    /**
     * The services are built before checkUser runs, because checkUser uses mApiUrlService straight
     * away. SPUtil also has to be ready before the setters below or startInteractiveActivity use
     * it.
     */
    public void init(final Context context, String lifeSecrecy, final CallBackListener callBackListener) {
        mContext = context;
        mHomeUrlService = HomeUrlService.getApiService();
        mApiUrlService = ApiUrlService.getApiService();
        mFileApiService = FileApiUrlService.getApiService();
        mSharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
        SPUtil.init(mSharedPreference);
        checkUser(lifeSecrecy, callBackListener);
    }

    public void checkUser(String lifeSecrecy, final CallBackListener callBackListener) {
        mApiUrlService.checkMembership(lifeSecrecy).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Retrofit gives a null body for non-2xx responses. The NullPointerException
                    // that follows is caught below and reported as "服务器异常".
                    String result = new String(response.body().bytes());
                    BaseModel<CheckUserModel> modelBaseModel = GsonUtils.getInstance().fromJson(result, CheckUserModel.class);
                    if (modelBaseModel != null && modelBaseModel.data != null) {
                        // The key and secret are stored before they are checked, so empty values
                        // from the server still overwrite the earlier ones.
                        Constant.APISECRET = modelBaseModel.data.apiSecret;
                        Constant.APIKEY = modelBaseModel.data.apiKey;
                        if (!TextUtils.isEmpty(modelBaseModel.data.apiKey) && !TextUtils.isEmpty(modelBaseModel.data.apiSecret)) {
                            if (modelBaseModel.data.interfaceProductOne != null || modelBaseModel.data.interfaceProductTwo != null) {
                                // The listener is notified before the loops below copy the
                                // appkeys. The keys are therefore only set after onSuccess
                                // returns.
                                callBackListener.onSuccess(result);
                            } else {
                                callBackListener.onFailure("未获取产品信息，请联系服务人员！");
                                return;
                            }
                            if (modelBaseModel.data.interfaceProductOne != null) {
                                // Each product is matched by interfaceId, and a later duplicate id
                                // overwrites an earlier one. KEY1985 comes only from the first
                                // list, while the other two ids are filled separately from each
                                // list.
                                for (InterfaceProduct product : modelBaseModel.data.interfaceProductOne) {
                                    if (product.interfaceId == 1985) {
                                        Constant.KEY1985 = product.appkey;
                                    }
                                    if (product.interfaceId == 1882) {
                                        Constant.KEY1882LINEONE = product.appkey;
                                    }
                                    if (product.interfaceId == 2061) {
                                        Constant.KEY2061LINEONE = product.appkey;
                                    }
                                }
                            }
                            if (modelBaseModel.data.interfaceProductTwo != null) {
                                for (InterfaceProduct product : modelBaseModel.data.interfaceProductTwo) {
                                    if (product.interfaceId == 1882) {
                                        Constant.KEY1882LINETWO = product.appkey;
                                    }
                                    if (product.interfaceId == 2061) {
                                        Constant.KEY2061LINETWO = product.appkey;
                                    }
                                }
                            }
                        }
                    } else {
                        // This branch runs when the reply could not be mapped or has no data
                        // object.
                        callBackListener.onFailure("未获取产品信息，请联系服务人员！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception in reading or parsing the body, including a null body, ends
                    // here.
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(t.getMessage());
            }
        });
    }

    /**
     * Sends KEY1985, which checkUser sets, together with a file id returned by an earlier upload,
     * and passes the raw reply on to the listener.
     */
    public void callCardOcrApi(String fileId, final CallBackListener callBackListener) {
        mApiUrlService.callCardOcrApi(Constant.KEY1985, fileId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    callBackListener.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(failureText(t));
            }
        });
    }

    /**
     * The bitmap is turned into a file and uploaded as the multipart part "data". The "data" field
     * of the reply is taken as the file id, and callCardOcrApi then reports to the same listener.
     * The listener therefore sees only the OCR reply and never the upload reply.
     */
    public void callCardOcrGroupApi(Bitmap bmp, final CallBackListener callBackListener) {
        File ocrFile = ImageUtils.getOcrFile(bmp);
        MultipartBody.Part part = FileApiUrlService.getMultipartBodyPart("data", ocrFile);
        mFileApiService.imageUpload(Constant.KEY1985, part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    BaseModel<String> modelBaseModel = GsonUtils.getInstance().fromJson(result, String.class);
                    // A reply that maps to null throws a NullPointerException here, which the
                    // catch below reports as "服务器异常".
                    callCardOcrApi(modelBaseModel.data, callBackListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(failureText(t));
            }
        });
    }

    /**
     * lineType 1 picks the line-one key and 2 the line-two key. Any other value sends an empty
     * key.
     */
    public void callRealNameAuthApi(String name, String idCard, int lineType, final CallBackListener callBackListener) {
        String key = "";
        if (lineType == 1) {
            key = Constant.KEY1882LINEONE;
        } else if (lineType == 2) {
            key = Constant.KEY1882LINETWO;
        }
        mApiUrlService.callRealNameAuthApi(key, name, idCard).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    callBackListener.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(failureText(t));
            }
        });
    }

    /**
     * Chooses the key from lineType the same way as callRealNameAuthApi, but from the other pair
     * of appkeys.
     */
    public void callImageCompareApi(String name, String idCard, String fileId, int lineType, final CallBackListener callBackListener) {
        String key = "";
        if (lineType == 1) {
            key = Constant.KEY2061LINEONE;
        } else if (lineType == 2) {
            key = Constant.KEY2061LINETWO;
        }
        mApiUrlService.callImageCompareApi(key, name, idCard, fileId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    callBackListener.onSuccess(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(failureText(t));
            }
        });
    }

    /**
     * The upload uses the same line key as the comparison that follows. The returned file id is
     * passed with the name, ID number and lineType into callImageCompareApi.
     */
    public void callImageCompareGroupApi(final String name, final String idCard, Bitmap imageBmp, final int lineType, final CallBackListener callBackListener) {
        File ocrFile = ImageUtils.getOcrFile(imageBmp);
        MultipartBody.Part part = FileApiUrlService.getMultipartBodyPart("data", ocrFile);
        String key = "";
        if (lineType == 1) {
            key = Constant.KEY2061LINEONE;
        } else if (lineType == 2) {
            key = Constant.KEY2061LINETWO;
        }
        mFileApiService.imageUpload(key, part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    String result = new String(response.body().bytes());
                    BaseModel<String> modelBaseModel = GsonUtils.getInstance().fromJson(result, String.class);
                    callImageCompareApi(name, idCard, modelBaseModel.data, lineType, callBackListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    callBackListener.onFailure("服务器异常");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBackListener.onFailure(failureText(t));
            }
        });
    }

    /**
     * The voice flag is read from the "notice" preference and defaults to true. The key and secret
     * come from the last checkUser reply. The activity is started with request code 0, so the
     * caller's onActivityResult receives its result under 0.
     */
    public void startInteractiveActivity(Activity context, Context application) {
        boolean voiceOpen = (Boolean) SPUtil.get("notice", true);
        Intent intent = new Intent(context, MotionLivenessActivity.class);
        intent.putExtra(Constant.APIKEYKEY, Constant.APIKEY);
        intent.putExtra(Constant.APISECRETKEY, Constant.APISECRET);
        intent.putExtra("extra_difficulty", Settings.INSTANCE.getDifficulty(application, mSharedPreference));
        intent.putExtra("extra_voice", voiceOpen);
        intent.putExtra("extra_sequences", Settings.INSTANCE.getSequencesInt(application, mSharedPreference));
        context.startActivityForResult(intent, 0);
    }

    /**
     * Forwards to a static setting of the liveness SDK, so it affects every detection started
     * afterwards, not only one activity.
     */
    public void setDetectTimeOut(long seconds) {
        InteractiveLivenessApi.setDetectTimeout(seconds);
    }

    public void setBrowOcclusion(boolean browOcclusion) {
        InteractiveLivenessApi.setBrowOcclusion(browOcclusion);
    }

    /**
     * Written under "notice", the same key startInteractiveActivity reads, so the change takes
     * effect on the next launch.
     */
    public void setVoiceOpen(boolean boolValue) {
        SPUtil.put("notice", boolValue);
    }

    /**
     * Only stores the value under "comlexity". startInteractiveActivity gets its difficulty
     * through Settings and does not read this key itself.
     */
    public void setDifficulty(String levelType){
        SPUtil.put("comlexity", levelType);
    }

    /**
     * Only stores the value under "detectList". The sequences passed to the activity come through
     * Settings.
     */
    public void setDetectList(String detectList){
        SPUtil.put("detectList", detectList);
    }

    /** The failure's message, or its class name when it carries none. */
    private static String failureText(Throwable t) {
        return t.getMessage() != null ? t.getMessage() : t.toString();
    }
}
