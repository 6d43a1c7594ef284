/*
 * Holds the signed-in account's state in public fields and keeps it in step with three stores:
 * server JSON read by parseUser or parseUserInfo, the preferences written by keepLogin and read
 * back by getKeepLogin, and the push alias set by setJPush. refreshInfo fetches the profile with
 * Token, then either reparses and saves it or logs out on status 901. checkLogin and interceptor
 * hold a pending Intent while the user goes through LoginActivity. The role and certification
 * getters turn the stored codes into labels, visibility values and permission flags. startLocation
 * fills the position fields from a single AMap fix.
 */
package com.fenvato.vo;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenvato.activity.LoginActivity;
import com.fenvato.utils.AppUtils;
import com.fenvato.utils.CommonStringCallback;
import com.fenvato.utils.HttpUtils;
import com.fenvato.utils.SPUtils;
import com.fenvato.utils.StringUtils;
import com.fenvato.utils.TagAliasOperatorHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

public class User {
    /**
     * Starts at 0, but logout sets it to -1 rather than back to this default.
     */
    public int ID = 0;
    public String UserName = "";
    public String UserMobile = "";
    public String CreateTime = "1970-01-01";
    /**
     * Holds one of the ROLE_ codes below, or UserRoleEnum.UNKNOWN (0) when no one is signed in;
     * every role switch in this class reads it.
     */
    public int UserRole = 0;
    public int is_driver = 0;
    /**
     * 1 means certified; getCertification_statusString treats 0 as in progress and any other value
     * as not certified, and needLocation returns false unless this is 1.
     */
    public int CertificationStatus = 0;
    /**
     * Together with UserMobile this decides isLogin; refreshInfo sends it to the server, and
     * keepLogin stores it under user_token.
     */
    public String Token = "";
    public String IdcardNumber = "";
    public String esignAccountId = "";
    /**
     * Set once, when the object is created.
     */
    public long TimeStamp = System.currentTimeMillis();
    /**
     * These position fields keep their defaults until the default listener of startLocation
     * receives a fix with error code 0.
     */
    public double UserLongitude = 0;
    public double UserLatitude = 0;
    public String UserProvince = "";
    public String UserCity = "";
    public String UserArea = "";
    public String UserAddress = "";
    public String ZhiFuMiMa = "000000";
    public boolean InitCDP = false;

    public String Mobile;
    public int IsActive;
    public String MinfeeFirst;
    public double LoanAmount;
    public double CouponAmount;
    public double Points;
    public String LimitReward;
    public String RewardReg;
    public String RewardPayonline;
    /**
     * Role codes as read from the "role" field of the user JSON.
     */
    public static final int ROLE_COM_CONSIGNOR = 1;
    public static final int ROLE_COM_HOULIER = 2;
    public static final int ROLE_IDV_CONSIGNOR = 3;
    public static final int ROLE_IDV_HOULIER = 4;

    public static final int ROLE_DRIVER = 5;

    /**
     * The role codes under the names the older screens use; BaseActivity implements it, so they
     * can be used there unqualified.
     */
    public interface UserRoleEnum {
        int UNKNOWN = 0; // 没有登录
        int HUOZU_COMPANMY = ROLE_COM_CONSIGNOR;
        int CHENGYUNREN_COMPANMY = ROLE_COM_HOULIER;
        int HUOZU_INDIVIDIAL = ROLE_IDV_CONSIGNOR;
        int CHENGYUNREN_INDIVIDIAL = ROLE_IDV_HOULIER;
        int SIJI = ROLE_DRIVER;
    }

    /**
     * Outcome of parseUser and parseUserInfo.
     */
    public static class Result {
        public boolean IsSuccess = false;
        public String Description = "";
    }

    public User() {
    }

    /**
     * Expects the login response shape: an optional "token" beside a required "user_info" object.
     * Token is read first, then the local reference moves to the nested object, so the remaining
     * keys come from user_info. Fields are assigned one by one, so a JSONException partway through
     * leaves the earlier fields already overwritten, and the Result then carries the exception
     * message. A missing idcard_number does not fail, since optString gives an empty string.
     */
    public Result parseUser(JSONObject oJsonResult) {
        Result oRsult = new Result();
        try {
            if (oJsonResult.has("token")) {
                Token = oJsonResult.getString("token");
            }
            oJsonResult = oJsonResult.getJSONObject("user_info");
            ID = oJsonResult.getInt("id");
            UserName = oJsonResult.getString("username");
            UserMobile = oJsonResult.getString("mobile");
            Log.e("loginMobile    ", UserMobile);
            CreateTime = oJsonResult.getString("create_time");
            UserRole = oJsonResult.getInt("role");
            is_driver = oJsonResult.getInt("is_driver");
            CertificationStatus = oJsonResult.getInt("certification_status");
            IdcardNumber = oJsonResult.optString("idcard_number");
            oRsult.IsSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
            oRsult.IsSuccess = false;
            oRsult.Description = e.getMessage();
        }

        return oRsult;
    }

    /**
     * Uses the same field mapping as parseUser, but for a bare user_info object with no token, so
     * Token is left unchanged. A null argument returns a Result with IsSuccess false and an empty
     * Description, without touching any field.
     */
    public Result parseUserInfo(JSONObject oJsonResult) {
        Result oRsult = new Result();
        if (oJsonResult == null) return oRsult;
        try {
            ID = oJsonResult.getInt("id");
            UserName = oJsonResult.getString("username");
            UserMobile = oJsonResult.getString("mobile");
            CreateTime = oJsonResult.getString("create_time");
            UserRole = oJsonResult.getInt("role");
            is_driver = oJsonResult.getInt("is_driver");
            CertificationStatus = oJsonResult.getInt("certification_status");
            IdcardNumber = oJsonResult.optString("idcard_number");
            oRsult.IsSuccess = true;
        } catch (JSONException e) {
            e.printStackTrace();
            oRsult.IsSuccess = false;
            oRsult.Description = e.getMessage();
        }

        return oRsult;
    }

    /**
     * Both Token and UserMobile must be non-blank; after logout both are empty, so this returns
     * false.
     */
    public boolean isLogin() {
        return !StringUtils.isBlank(Token) && !StringUtils.isBlank(UserMobile);
    }

    /**
     * Pending navigation kept between checkLogin and interceptor; it holds the caller's Context
     * until interceptor runs.
     */
    public Intent InterIntent;
    public Context InterContext;

    /**
     * If the user is signed in, the intent starts at once; otherwise LoginActivity opens and the
     * intent stays stored, so a later interceptor call can start it.
     */
    public void checkLogin(Context context, Intent intent) {
        InterIntent = intent;
        InterContext = context;

        if (isLogin()) {
            interceptor();
        } else {
            Intent goLogin = new Intent(context, LoginActivity.class);
            context.startActivity(goLogin);
        }
    }

    /**
     * Starts the stored intent at most once: both fields are cleared after the launch, and nothing
     * happens when either is null, as after an earlier call.
     */
    public void interceptor() {
        if (InterContext != null && InterIntent != null) {
            InterContext.startActivity(InterIntent);
            InterContext = null;
            InterIntent = null;
        }
    }

    /**
     * Restores the session from the preference keys that keepLogin writes, so the keys here and
     * there must match. Missing values default to empty or 0, so a fresh install reads as logged
     * out with role UNKNOWN. Only the five saved fields come back; ID, name and the rest wait for
     * refreshInfo.
     */
    public void getKeepLogin(Context context) {
        Token = (String) SPUtils.get(context, "user_token", "");
        UserMobile = (String) SPUtils.get(context, "user_mobile", "");
        UserRole = (int) SPUtils.get(context, "user_role", 0);
        is_driver = (int) SPUtils.get(context, "is_driver", 0);
        CertificationStatus = (int) SPUtils.get(context, "certification_status", 0);

        if (isLogin()) {
            //刷新用户信息
            refreshInfo();
        }
    }

    public void refreshInfo() {
        // The reply is handled in the callback. ret_status 1 reparses ret_data.user_info and saves
        // it with keepLogin, and 901 logs the user out. Any other status, and any parse error,
        // leaves the state unchanged.
        HttpUtils.getIntance().getUserInfo(Token, new CommonStringCallback(null, 0) {
            @Override
            public void onSuccess(String response) {
                try {
                    LogUtil.d("==user info=====" + response);
                    JSONObject jobj = new JSONObject(response);
                    int ret_status = jobj.getInt("ret_status");
                    if (ret_status == 1) {
                        JSONObject jdata = jobj.getJSONObject("ret_data");
                        JSONObject juser = jdata.getJSONObject("user_info");
                        parseUserInfo(juser);
                        keepLogin();
                    } else if (ret_status == 901) {
                        logout();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the push alias to the mobile number, or removes it when the number is blank, as after
     * logout.
     */
    public void setJPush() {
        LogUtil.d("============>" + UserMobile);
        TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
        if (StringUtils.isBlank(UserMobile)) {
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_DELETE;
        } else {
            tagAliasBean.action = TagAliasOperatorHelper.ACTION_SET;
        }
        tagAliasBean.isAliasAction = true;
        tagAliasBean.alias = UserMobile;
        // The shared sequence number is raised before each request, so every call gets a new one.
        TagAliasOperatorHelper.sequence++;
        TagAliasOperatorHelper.getInstance().handleAction(AppUtils.getApplication(), TagAliasOperatorHelper.sequence, tagAliasBean);
    }

    /**
     * Writes the same five keys that getKeepLogin reads, then updates the push alias to match
     * UserMobile.
     */
    public void keepLogin() {
        SPUtils.put(AppUtils.getContext(), "user_token", Token);
        SPUtils.put(AppUtils.getContext(), "user_mobile", UserMobile);
        SPUtils.put(AppUtils.getContext(), "user_role", UserRole);
        SPUtils.put(AppUtils.getContext(), "is_driver", is_driver);
        SPUtils.put(AppUtils.getContext(), "certification_status", CertificationStatus);

        setJPush();
    }

    /**
     * Clearing the fields and then calling keepLogin saves an empty token, so the next
     * getKeepLogin reads as logged out. The push alias is also deleted, because UserMobile is now
     * blank.
     */
    public void logout() {
        //注销清空用户数据，但钱包密码暂时保留
        ID = -1;
        Token = "";
        UserName = "";
        UserMobile = "";
        esignAccountId = "";
        UserRole = UserRoleEnum.UNKNOWN;
        is_driver = 0;
        CertificationStatus = 0;
        keepLogin();
    }

    /**
     * Company and individual roles map to the same label; UNKNOWN or any other code gives an empty
     * string.
     */
    public String getUserRoleString() {
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR:
                return "货主端";
            case ROLE_COM_HOULIER:
                return "承运人端";
            case ROLE_IDV_CONSIGNOR:
                return "货主端";
            case ROLE_IDV_HOULIER:
                return "承运人端";
            case ROLE_DRIVER:
                return "司机端";
            default:
                return "";
        }
    }

    public String getCertification_statusString() {
        switch (CertificationStatus) {
            case 1:
                return "已认证";
            case 0:
                return "认证中";
            default:
                return "未认证";
        }
    }

    //货源发布权限
    public int getGoodsVisibility() {
        // The result is meant for View.setVisibility: the four shipper and carrier roles get
        // VISIBLE, while drivers and UNKNOWN get GONE.
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR: // 企业货主
            case ROLE_COM_HOULIER: // 企业承运人
            case ROLE_IDV_CONSIGNOR: // 个体货主
            case ROLE_IDV_HOULIER: // 个体承运人
                return View.VISIBLE;
            default:
                return View.GONE;
        }
    }

    //是否需要运送定位
    public boolean needLocation(){
        // Uncertified accounts never need location, whatever the role.
        if (CertificationStatus != 1) {
            return false;
        }
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR: // 企业货主
            case ROLE_IDV_CONSIGNOR: // 个体货主
                return false;
            case ROLE_COM_HOULIER: // 企业承运人
            case ROLE_IDV_HOULIER: // 个体承运人
                // Carriers need location only when is_driver is 1; for example, role 2 with
                // is_driver 0 and certification 1 returns false.
                if (is_driver == 1) //如果兼任司机则需要定位
                    return true;
                else
                    return false;
            case ROLE_DRIVER: // 司机
                return true;
            // Certified drivers and any role code not listed here return true.
            default:
                return true;
        }
    }

    //是否能取消运单
    public boolean canCancelWaybill(){
        // Only the four shipper and carrier roles may cancel; drivers and UNKNOWN may not.
        switch (UserRole) {
            case ROLE_COM_CONSIGNOR: // 企业货主
            case ROLE_COM_HOULIER: // 企业承运人
            case ROLE_IDV_CONSIGNOR: // 个体货主
            case ROLE_IDV_HOULIER: // 个体承运人
                return true;
            case ROLE_DRIVER: // 司机
            default:
                return false;
        }
    }

    //定位功能
    private AMapLocationClient mLocationClient = null;
    /**
     * One client and one listener are kept per User and reused by every startLocation call.
     */
    private AMapLocationListener mapLocationListener = null;

    /**
     * The default listener copies coordinates and address parts into the position fields when the
     * error code is 0; errors and null fixes only log, so the earlier values stay.
     */
    public void startLocation(Context context) {
        //获取地址
        startLocation(context, new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation != null) {
                    if (aMapLocation.getErrorCode() == 0) {
                        UserLongitude = aMapLocation.getLongitude();//获取经度
                        UserLatitude = aMapLocation.getLatitude();//获取纬度
                        UserProvince = aMapLocation.getProvince();//获取省
                        UserCity = aMapLocation.getCity();//获取市
                        UserArea = aMapLocation.getDistrict();//获取区
                        UserAddress = aMapLocation.getAddress();
                        LogUtil.d("===========onLocationChanged===========" + UserProvince + "," + UserCity + "," + UserArea + "++" + UserAddress);

                    } else {
                        LogUtil.d("amapLocation has exception errorCode:" + aMapLocation.getErrorCode());
                    }
                } else {
                    LogUtil.d("amapLocation is null!");
                }
            }
        });
    }

    public void startLocation(Context context, AMapLocationListener listener) {
        //初始化定位
        if (mLocationClient == null) {
            // Created only once, with the application context, so the client does not keep the
            // caller's activity.
            mLocationClient = new AMapLocationClient(context.getApplicationContext());
        }
        if (null != mLocationClient) {
            // Stops any request still running before the options are replaced.
            mLocationClient.stopLocation();
        }
        //声明AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = null;
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

        //获取一次定位结果
        mLocationOption.setOnceLocation(true);

        //设置是否返回地址信息
        mLocationOption.setNeedAddress(true);
        // 设置定位请求超时时间
        mLocationOption.setHttpTimeOut(20000);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //设置定位回调监听
        mLocationClient.unRegisterLocationListener(mapLocationListener);
        // The listener from an earlier call was unregistered just above, so only this one receives
        // results.
        mapLocationListener = listener;
        mLocationClient.setLocationListener(mapLocationListener);
        //启动定位
        mLocationClient.startLocation();
    }
}
