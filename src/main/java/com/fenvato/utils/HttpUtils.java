/*
 * Builds the requests the app sends to its backend. Each call method maps its arguments onto named
 * form fields and hands them to post. post resolves the path through getUrl and getBaseUrl and
 * sends one xUtils POST; upload does the same as a multipart request with a local file. Replies go
 * unchanged to the caller's callback, so callers do all parsing. Several overloads adapt other
 * call shapes: they fill in or drop arguments, reorder them, or take the token from the logged-in
 * user through loginToken.
 */
package com.fenvato.utils;

import com.fenvato.R;
import com.fenvato.vo.WaybillItem;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.List;

/**
 * The app's calls to its backend server. Each call is a POST of form fields (multipart for files)
 * to a path under the base URL, with the session token in the field "token"; the reply text goes
 * to the given callback as it is.
 */
public class HttpUtils {
    /** System property that overrides the base URL of res/values/http.xml (http_base_url). */
    public static final String BASE_URL_PROPERTY = "fenvato.base.url";

    /**
     * Created on first use in getIntance. The class keeps no other fields, so one instance can
     * serve every caller.
     */
    private static HttpUtils instance;

    /**
     * synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized HttpUtils getIntance() {
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }

    /**
     * The base URL without a trailing slash: the system property if set, else the resource.
     */
    private static String getBaseUrl() {
        // Read on every request, so setting the property changes the target of the next call
        // without a restart.
        String url = System.getProperty(BASE_URL_PROPERTY);
        // A blank property counts as unset: "  " falls back to the string resource.
        if (url == null || url.trim().length() == 0) {
            url = x.app().getString(R.string.http_base_url);
        }
        url = url.trim();
        // Strips every trailing slash, so joining with a path that starts with one gives a single
        // slash. A base ending in "api//" becomes one ending in "api".
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    /**
     * An absolute URL stays as it is; a path is put under the base URL.
     */
    static String getUrl(String path) {
        // A full URL bypasses both the base URL and the property override.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // Adds the slash a bare path lacks, so "user/info" and "/user/info" both end up as base +
        // "/user/info".
        return getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Posts the fields, given as name, value, name, value ...
     */
    private void post(String path, Callback.CommonCallback<String> callback, Object... fields) {
        RequestParams params = new RequestParams(getUrl(path));
        // Fields come in name and value pairs, and each name slot is cast to String. An odd count
        // makes fields[i + 1] throw ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < fields.length; i += 2) {
            // A null value is sent as an empty field rather than skipped, so the server sees every
            // name. Other values go through String.valueOf, so a float 12.5f goes as "12.5".
            // Booleans are turned into 1 or 0 by the callers before they get here.
            params.addBodyParameter((String) fields[i], fields[i + 1] == null ? "" : String.valueOf(fields[i + 1]));
        }
        x.http().post(params, callback);
    }

    /**
     * Posts the local file as the multipart part "file".
     */
    private void upload(String path, String localPath, Callback.CommonCallback<String> callback) {
        RequestParams params = new RequestParams(getUrl(path));
        // Multipart is what lets the File body parameter go as a file part.
        params.setMultipart(true);
        // The only field is "file". No token is added, so uploads go without the session token.
        params.addBodyParameter("file", new File(localPath));
        x.http().post(params, callback);
    }

    /**
     * The token of the logged-in user, for the older screens' calls that pass none.
     */
    private String loginToken() {
        // Read at call time, so it follows whoever the application's single User object holds at
        // that moment.
        return AppUtils.getApplication().getLoginUser().Token;
    }

    // ---- user, session, platform ----

    public void sendCode(String mobile, Callback.CommonCallback<String> callback) {
        // Only the mobile is sent, with no token.
        post("/user/sendCode", callback, "mobile", mobile);
    }

    /** The third argument is sent as "reg_id" (the callers pass ""). */
    public void loginUser(String mobile, String code, String regId, Callback.CommonCallback<String> callback) {
        // No token field, unlike the calls made after login.
        post("/user/login", callback, "mobile", mobile, "code", code, "reg_id", regId);
    }

    /** Carrier registration: uType 1 company carrier, 0 individual carrier who drives. */
    public void registerChengYunUser(String mobile, String code, int uType, Callback.CommonCallback<String> callback) {
        // u_type goes as the int's decimal text, "1" or "0".
        post("/user/register/carrier", callback, "mobile", mobile, "code", code, "u_type", uType);
    }

    /** Shipper registration (individual shipper). */
    public void registerTuoYunUser(String mobile, String code, Callback.CommonCallback<String> callback) {
        post("/user/register/shipper", callback, "mobile", mobile, "code", code);
    }

    public void getUserInfo(String token, Callback.CommonCallback<String> callback) {
        post("/user/info", callback, "token", token);
    }

    /** The platform's invoicing information. */
    public void getHbInfo(String token, Callback.CommonCallback<String> callback) {
        post("/platform/invoiceInfo", callback, "token", token);
    }

    /** Cancels the account of the token's user and ends its sessions. */
    public void cancelAccount(String token, Callback.CommonCallback<String> callback) {
        // Only the server call. Ending the local session is left to the caller, as
        // CancellationAccountActivity does with logout after the reply.
        post("/user/cancel", callback, "token", token);
    }

    /** Uploads the device's position for the token's user. */
    public void uploadLocation(String token, double latitude, double longitude, Callback.CommonCallback<String> callback) {
        // The doubles go as String.valueOf text, so 30.5 goes as "30.5". LocationService calls
        // this with a null-handler callback and never reads the reply.
        post("/location/upload", callback, "token", token, "latitude", latitude, "longitude", longitude);
    }

    // ---- certification and banks ----

    public void getBankList(String token, Callback.CommonCallback<String> callback) {
        post("/bank/list", callback, "token", token);
    }

    /**
     * Sends the same eleven fields as the full individual carrier call, to the shipper path
     * instead.
     */
    public void authenticateHuoZhuIndividialUser(String userName, String emergencyContact, String emergencyMobile,
            String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic, String idCardNumber,
            String userAddress, String token, String bankName, String bankAccount,
            Callback.CommonCallback<String> callback) {
        post("/user/certify/shipperIndividual", callback, "token", token, "username", userName,
                "emergency_contact", emergencyContact, "emergency_mobile", emergencyMobile,
                "pic_idcard_positive", idCardPositivePic, "pic_idcard_negative", idCardNegativePic,
                "pic_idcard_handheld", idCardHandheldPic, "idcard_number", idCardNumber,
                "user_address", userAddress, "company_bank", bankName, "bank_account_number", bankAccount);
    }

    /** Company shipper, company data only. */
    public void authenticateHuoZhuCompanyUser(String token, String company, int companyNature, String companyPhone,
            String companyAddress, String businessLicensePic, boolean isLegal, String commissionPic, String creditCode,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        // This overload sends no personal fields. isLegal becomes the 1 or 0 that the longer
        // overloads take as an int.
        post("/user/certify/shipperCompany", callback, "token", token, "company", company,
                "company_nature", companyNature, "company_phone", companyPhone, "company_address", companyAddress,
                "pic_business_license", businessLicensePic, "is_legal", isLegal ? 1 : 0,
                "pic_commission", commissionPic, "unified_credit_code", creditCode,
                "company_bank", bankName, "bank_account_number", bankAccount);
    }

    /** Company shipper, personal and company data. */
    public void authenticateHuoZhuCompanyUser(String userName, String emergencyContact, String emergencyMobile,
            String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic, String idCardNumber,
            String userAddress, String token, String company, int companyNature, String companyPhone,
            String companyAddress, String businessLicensePic, int isLegal, String commissionPic, String creditCode,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        // Shares certifyCompany with the carrier company call; only the path differs.
        certifyCompany("/user/certify/shipperCompany", userName, emergencyContact, emergencyMobile,
                idCardPositivePic, idCardNegativePic, idCardHandheldPic, idCardNumber, userAddress, token, company,
                companyNature, companyPhone, companyAddress, businessLicensePic, isLegal, commissionPic, creditCode,
                bankName, bankAccount, callback);
    }

    public void authenticateChengYunRenCompanyUser(String userName, String emergencyContact, String emergencyMobile,
            String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic, String idCardNumber,
            String userAddress, String token, String company, int companyNature, String companyPhone,
            String companyAddress, String businessLicensePic, boolean isLegal, String commissionPic, String creditCode,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        // Turns isLegal into 1 or 0 and defers to the int overload, so both forms post identical
        // fields.
        authenticateChengYunRenCompanyUser(userName, emergencyContact, emergencyMobile, idCardPositivePic,
                idCardNegativePic, idCardHandheldPic, idCardNumber, userAddress, token, company, companyNature,
                companyPhone, companyAddress, businessLicensePic, isLegal ? 1 : 0, commissionPic, creditCode,
                bankName, bankAccount, callback);
    }

    public void authenticateChengYunRenCompanyUser(String userName, String emergencyContact, String emergencyMobile,
            String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic, String idCardNumber,
            String userAddress, String token, String company, int companyNature, String companyPhone,
            String companyAddress, String businessLicensePic, int isLegal, String commissionPic, String creditCode,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        certifyCompany("/user/certify/carrierCompany", userName, emergencyContact, emergencyMobile,
                idCardPositivePic, idCardNegativePic, idCardHandheldPic, idCardNumber, userAddress, token, company,
                companyNature, companyPhone, companyAddress, businessLicensePic, isLegal, commissionPic, creditCode,
                bankName, bankAccount, callback);
    }

    /**
     * The one field list for company certification, in wire order: personal fields, then company
     * fields, then the bank fields. The caller picks the path for shipper or carrier.
     */
    private void certifyCompany(String path, String userName, String emergencyContact, String emergencyMobile,
            String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic, String idCardNumber,
            String userAddress, String token, String company, int companyNature, String companyPhone,
            String companyAddress, String businessLicensePic, int isLegal, String commissionPic, String creditCode,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        post(path, callback, "token", token, "username", userName,
                "emergency_contact", emergencyContact, "emergency_mobile", emergencyMobile,
                "pic_idcard_positive", idCardPositivePic, "pic_idcard_negative", idCardNegativePic,
                "pic_idcard_handheld", idCardHandheldPic, "idcard_number", idCardNumber,
                "user_address", userAddress, "company", company, "company_nature", companyNature,
                "company_phone", companyPhone, "company_address", companyAddress,
                "pic_business_license", businessLicensePic, "is_legal", isLegal,
                "pic_commission", commissionPic, "unified_credit_code", creditCode,
                "company_bank", bankName, "bank_account_number", bankAccount);
    }

    /** Individual carrier without emergency contact. */
    public void authenticateChengYunRenIndividialUser(String userName, String idCardPositivePic,
            String idCardNegativePic, String idCardHandheldPic, String idCardNumber, String userAddress, String token,
            String bankName, String bankAccount, Callback.CommonCallback<String> callback) {
        // Sends empty emergency fields rather than leaving them out, so the request carries the
        // same names as the full overload.
        authenticateChengYunRenIndividialUser(userName, "", "", idCardPositivePic, idCardNegativePic,
                idCardHandheldPic, idCardNumber, userAddress, token, bankName, bankAccount, callback);
    }

    public void authenticateChengYunRenIndividialUser(String userName, String emergencyContact,
            String emergencyMobile, String idCardPositivePic, String idCardNegativePic, String idCardHandheldPic,
            String idCardNumber, String userAddress, String token, String bankName, String bankAccount,
            Callback.CommonCallback<String> callback) {
        // Same field names as the individual shipper call, but posted to the carrier path.
        post("/user/certify/carrierIndividual", callback, "token", token, "username", userName,
                "emergency_contact", emergencyContact, "emergency_mobile", emergencyMobile,
                "pic_idcard_positive", idCardPositivePic, "pic_idcard_negative", idCardNegativePic,
                "pic_idcard_handheld", idCardHandheldPic, "idcard_number", idCardNumber,
                "user_address", userAddress, "company_bank", bankName, "bank_account_number", bankAccount);
    }

    // ---- files and OCR ----

    /** Uploads a picture; ret_data of the reply is the server's name for it. */
    public void uploadFile(String localPath, Callback.CommonCallback<String> callback) {
        // Same multipart shape as ocrUploadFile; only the path differs.
        upload("/file/upload", localPath, callback);
    }

    /** Uploads a picture for recognition; the raw reply's "data" is the image id. */
    public void ocrUploadFile(String localPath, Callback.CommonCallback<String> callback) {
        // The id in this reply is the input of ocrLoadCard and ocrDriverCard, so this upload must
        // finish first.
        upload("/ocr/upload", localPath, callback);
    }

    /** Reads a vehicle licence (raw reply). */
    public void ocrLoadCard(String imageId, Callback.CommonCallback<String> callback) {
        // No token field. The image id is the only thing sent.
        post("/ocr/vehicleLicense", callback, "image_id", imageId);
    }

    /** Reads a driving licence (raw reply). */
    public void ocrDriverCard(String imageId, Callback.CommonCallback<String> callback) {
        post("/ocr/driverLicense", callback, "image_id", imageId);
    }

    // ---- goods ----

    /** Page (from 0) of the goods; a blank mobile or address part matches any. */
    public void getGoodsList(String mobile, int status, int page, int pageSize, String fromProvince, String fromCity,
            String fromArea, String toProvince, String toCity, String toArea, String token,
            Callback.CommonCallback<String> callback) {
        // page and page_size go as decimal text. Pages count from 0, so page 2 with pageSize 20 is
        // the third page.
        post("/goods/list", callback, "token", token, "mobile", mobile, "status", status, "page", page,
                "page_size", pageSize, "from_province", fromProvince, "from_city", fromCity, "from_area", fromArea,
                "to_province", toProvince, "to_city", toCity, "to_area", toArea);
    }

    /** The same in any status. */
    public void getGoodsList(String mobile, int page, int pageSize, String fromProvince, String fromCity,
            String fromArea, String toProvince, String toCity, String toArea, String token,
            Callback.CommonCallback<String> callback) {
        // Leaves the status field out entirely. Omitting it is how this form asks for any status.
        post("/goods/list", callback, "token", token, "mobile", mobile, "page", page,
                "page_size", pageSize, "from_province", fromProvince, "from_city", fromCity, "from_area", fromArea,
                "to_province", toProvince, "to_city", toCity, "to_area", toArea);
    }

    /** Publishes goods without goods and business type. */
    public void publishGoodsInfo(int userId, String goodsName, String goodsDesc, String fromProvince, String fromCity,
            String fromDistrict, String fromOther, String toProvince, String toCity, String toDistrict, String toOther,
            float weight, float volume, float price, int quoteWay, String loadTime, int payType, String consignee,
            String consigneeMobile, String loader, String loaderMobile, float lossWeight, float lossPrice,
            int needCarNum, int transportMode, int carrierCompany, String token,
            Callback.CommonCallback<String> callback) {
        // needCarNum is turned into text to fit the shared field list, and goods and business type
        // go as empty strings. carrierCompany moves ahead of weight here because goodsFields takes
        // it in that position.
        post("/goods/publish", callback, goodsFields(token, "user_id", userId, goodsName, goodsDesc, fromProvince,
                fromCity, fromDistrict, fromOther, toProvince, toCity, toDistrict, toOther, carrierCompany, weight,
                volume, price, quoteWay, loadTime, payType, consignee, consigneeMobile, loader, loaderMobile,
                lossWeight, lossPrice, String.valueOf(needCarNum), transportMode, "", ""));
    }

    /** Publishes goods with the goods type and business type codes. */
    public void publishGoodsInfo(int userId, String goodsName, String goodsDesc, String fromProvince, String fromCity,
            String fromDistrict, String fromOther, String toProvince, String toCity, String toDistrict, String toOther,
            int carrierCompany, float weight, float volume, float price, int quoteWay, String loadTime, int payType,
            String consignee, String consigneeMobile, String loader, String loaderMobile, float lossWeight,
            float lossPrice, String needCarNum, int transportMode, String token, String goodsType,
            String businessType, Callback.CommonCallback<String> callback) {
        // Same fields as the shorter overload, but the parameter order differs: carrierCompany
        // comes before weight and needCarNum is already a String.
        post("/goods/publish", callback, goodsFields(token, "user_id", userId, goodsName, goodsDesc, fromProvince,
                fromCity, fromDistrict, fromOther, toProvince, toCity, toDistrict, toOther, carrierCompany, weight,
                volume, price, quoteWay, loadTime, payType, consignee, consigneeMobile, loader, loaderMobile,
                lossWeight, lossPrice, needCarNum, transportMode, goodsType, businessType));
    }

    /** Changes the goods; goods and business type come as display texts. */
    public void goodsModify(int goodsId, String goodsName, String goodsDesc, String fromProvince, String fromCity,
            String fromDistrict, String fromOther, String toProvince, String toCity, String toDistrict, String toOther,
            int carrierCompany, float weight, float volume, float price, int quoteWay, String loadTime, int payType,
            String consignee, String consigneeMobile, String loader, String loaderMobile, float lossWeight,
            float lossPrice, String needCarNum, int transportMode, String token, String goodsType,
            String businessType, Callback.CommonCallback<String> callback) {
        // Sends goods_id where publishing sends user_id. All other field names match publishing.
        post("/goods/modify", callback, goodsFields(token, "goods_id", goodsId, goodsName, goodsDesc, fromProvince,
                fromCity, fromDistrict, fromOther, toProvince, toCity, toDistrict, toOther, carrierCompany, weight,
                volume, price, quoteWay, loadTime, payType, consignee, consigneeMobile, loader, loaderMobile,
                lossWeight, lossPrice, needCarNum, transportMode, goodsType, businessType));
    }

    /**
     * idName lets publishing and modifying share one list: it names the id field that follows the
     * token.
     */
    private Object[] goodsFields(String token, String idName, int id, String goodsName, String goodsDesc,
            String fromProvince, String fromCity, String fromDistrict, String fromOther, String toProvince,
            String toCity, String toDistrict, String toOther, int carrierCompany, float weight, float volume,
            float price, int quoteWay, String loadTime, int payType, String consignee, String consigneeMobile,
            String loader, String loaderMobile, float lossWeight, float lossPrice, String needCarNum,
            int transportMode, String goodsType, String businessType) {
        // Each name must match what the server reads, so renaming one here changes the request for
        // publish and modify alike.
        return new Object[]{"token", token, idName, id, "goods_name", goodsName, "goods_desc", goodsDesc,
                "from_province", fromProvince, "from_city", fromCity, "from_district", fromDistrict,
                "from_other", fromOther, "to_province", toProvince, "to_city", toCity, "to_district", toDistrict,
                "to_other", toOther, "carrier_company", carrierCompany, "goods_weight", weight,
                "goods_volume", volume, "price", price, "quote_way", quoteWay, "load_time", loadTime,
                "pay_type", payType, "consignee", consignee, "consignee_mobile", consigneeMobile, "loader", loader,
                "loader_mobile", loaderMobile, "goods_loss_weight", lossWeight, "goods_loss_price", lossPrice,
                "need_car_num", needCarNum, "transport_mode", transportMode, "goods_type", goodsType,
                "bussiness_type", businessType};
    }

    // ---- vehicles ----

    public void getCarType(String token, Callback.CommonCallback<String> callback) {
        post("/vehicle/carTypes", callback, "token", token);
    }

    public void getCarLength(String token, Callback.CommonCallback<String> callback) {
        post("/vehicle/carLengths", callback, "token", token);
    }

    /** The carrier's certified vehicles. */
    public void getVehicleList(int page, int pageSize, String token, Callback.CommonCallback<String> callback) {
        // Same paging fields as getFullVehicleList; only the path differs.
        post("/vehicle/list", callback, "token", token, "page", page, "page_size", pageSize);
    }

    /** All the carrier's vehicles. */
    public void getFullVehicleList(int page, int pageSize, String token, Callback.CommonCallback<String> callback) {
        post("/vehicle/listAll", callback, "token", token, "page", page, "page_size", pageSize);
    }

    /**
     * Adds a vehicle by type code and length. The blank slots and the "0" the caller passes are
     * not sent: nothing tells their meaning.
     */
    public void addVehicle(String token, String plateNumber, String carType, String carLength, String blank5,
            String blank6, String blank7, String flag8, String blank9, String picXingShiZhengMain,
            String picXingShiZhengGua, String blank12, String picYingYunZheng, String blank14, String blank15,
            String blank16, String picRenCheHeYing, String picShengMing, Callback.CommonCallback<String> callback) {
        // Sends nine fields. blank5 to blank7, flag8, blank9 and blank12 to blank16 are taken only
        // so callers keep their argument order.
        post("/vehicle/add", callback, "token", token, "plate_number", plateNumber, "car_type", carType,
                "car_length", carLength, "pic_xsz_main", picXingShiZhengMain, "pic_xsz_gua", picXingShiZhengGua,
                "pic_yyz", picYingYunZheng, "pic_rchy", picRenCheHeYing, "pic_shengming", picShengMing);
    }

    /** Adds a vehicle with the licence data; the "0" the caller passes is not sent. */
    public void addVehicle(String token, String plateNumber, String carType, String owner, String vin, String model,
            String engine, String flag8, String useProperty, String issuingAuthority, String registerDate,
            String inspectionRecord, String note, String picXingShiZhengMain, String picXingShiZhengGua,
            String picYingYunZheng, String picRenCheHeYing, String crossWeight, String recordId, String issueDate,
            String roadTransportNo, String loadWeight, String licenceEndDate, String plateColor,
            Callback.CommonCallback<String> callback) {
        // flag8 is the only argument not sent; every other argument maps to one field. The path is
        // the same /vehicle/add as the other two add calls.
        post("/vehicle/add", callback, "token", token, "plate_number", plateNumber, "car_type", carType,
                "owner", owner, "vin", vin, "model", model, "engine_number", engine, "use_property", useProperty,
                "issuing_authority", issuingAuthority, "register_date", registerDate,
                "inspection_record", inspectionRecord, "note", note, "pic_xsz_main", picXingShiZhengMain,
                "pic_xsz_gua", picXingShiZhengGua, "pic_yyz", picYingYunZheng, "pic_rchy", picRenCheHeYing,
                "cross_weight", crossWeight, "record_id", recordId, "issue_date", issueDate,
                "road_transport_no", roadTransportNo, "load_weight", loadWeight,
                "licence_end_date", licenceEndDate, "plate_color", plateColor);
    }

    /** Adds a vehicle by its pictures. */
    public void addVehiclePicture(String token, String plateNumber, String picXingShiZhengMain,
            String picXingShiZhengFan, String picXingShiZhengGua, String picYingYunZheng, String trailerPlate,
            String picRenCheHeYing, Callback.CommonCallback<String> callback) {
        // The only vehicle add that sends pic_xsz_fan and trailer_plate.
        post("/vehicle/add", callback, "token", token, "plate_number", plateNumber,
                "pic_xsz_main", picXingShiZhengMain, "pic_xsz_fan", picXingShiZhengFan,
                "pic_xsz_gua", picXingShiZhengGua, "pic_yyz", picYingYunZheng, "trailer_plate", trailerPlate,
                "pic_rchy", picRenCheHeYing);
    }

    /** Renews a vehicle's licence data; it goes back to review. */
    public void reUpdateCarInfo(int vehicleId, String token, String registerDate, String issueDate,
            String licenceEndDate, String picXingShiZhengMain, String picXingShiZhengFan,
            Callback.CommonCallback<String> callback) {
        // Sends only vehicle_id, the three dates and the two licence pictures.
        post("/vehicle/modify", callback, "token", token, "vehicle_id", vehicleId, "register_date", registerDate,
                "issue_date", issueDate, "licence_end_date", licenceEndDate, "pic_xsz_main", picXingShiZhengMain,
                "pic_xsz_fan", picXingShiZhengFan);
    }

    // ---- drivers ----

    public void getDriverList(int page, int pageSize, String token, Callback.CommonCallback<String> callback) {
        // Same paging shape as the vehicle lists, with page and page_size as decimal text.
        post("/driver/list", callback, "token", token, "page", page, "page_size", pageSize);
    }

    /** Adds a driver by pictures; the blank slots the caller passes are not sent. */
    public void addDriver(String token, String userName, String mobile, String blank4, String blank5,
            String idCardPositivePic, String idCardNegativePic, String blank8, String licencePositivePic,
            String licenceNegativePic, String qualificationPic, String blank12,
            Callback.CommonCallback<String> callback) {
        // Reorders the arguments for addDriverPicture: licence pictures first, then the id card,
        // then the qualification picture. blank4, blank5, blank8 and blank12 are dropped.
        addDriverPicture(token, userName, mobile, licencePositivePic, licenceNegativePic, idCardPositivePic,
                idCardNegativePic, qualificationPic, callback);
    }

    /** Adds a driver with the licence data; the id number the caller passes twice is sent once. */
    public void addDriver(String token, String userName, String idCardNumber, String mobile, String licenceClass,
            String licenceBeginDate, String licenceEndDate, String licenceAuthority, String qualificationNo,
            String licencePositivePic, String licenceNegativePic, String idCardPositivePic, String idCardNegativePic,
            String qualificationPic, String idCardNumberAgain, Callback.CommonCallback<String> callback) {
        // idCardNumberAgain is not sent. idcard_number carries the first copy.
        post("/driver/add", callback, "token", token, "username", userName, "idcard_number", idCardNumber,
                "mobile", mobile, "licence_class", licenceClass, "licence_begin_date", licenceBeginDate,
                "licence_end_date", licenceEndDate, "licence_authority", licenceAuthority,
                "qualification_no", qualificationNo, "pic_licence_pos", licencePositivePic,
                "pic_licence_neg", licenceNegativePic, "pic_idcard_pos", idCardPositivePic,
                "pic_idcard_neg", idCardNegativePic, "pic_qualification", qualificationPic);
    }

    public void addDriverPicture(String token, String userName, String mobile, String licencePositivePic,
            String licenceNegativePic, String idCardPositivePic, String idCardNegativePic, String qualificationPic,
            Callback.CommonCallback<String> callback) {
        // No id number or licence data, only the contact and the pictures.
        post("/driver/add", callback, "token", token, "username", userName, "mobile", mobile,
                "pic_licence_pos", licencePositivePic, "pic_licence_neg", licenceNegativePic,
                "pic_idcard_pos", idCardPositivePic, "pic_idcard_neg", idCardNegativePic,
                "pic_qualification", qualificationPic);
    }

    /** Renews a driver's licence data; the driver goes back to review. */
    public void reUploadDriverInfo(int driverId, String token, String licenceBeginDate, String licenceEndDate,
            String licencePositivePic, String licenceNegativePic, Callback.CommonCallback<String> callback) {
        // Sends only driver_id, the two licence dates and the two licence pictures.
        post("/driver/modify", callback, "token", token, "driver_id", driverId,
                "licence_begin_date", licenceBeginDate, "licence_end_date", licenceEndDate,
                "pic_licence_pos", licencePositivePic, "pic_licence_neg", licenceNegativePic);
    }

    // ---- waybills ----

    /** Takes one car of the goods with the vehicle and driver (a new, unconfirmed waybill). */
    public void addWaybill(String token, int goodsId, int vehicleId, int driverId,
            Callback.CommonCallback<String> callback) {
        // All three ids are ints and go as decimal text.
        post("/waybill/add", callback, "token", token, "goods_id", goodsId, "vehicle_id", vehicleId,
                "driver_id", driverId);
    }

    /** Page (from 0) of the user's waybills; a blank status means any. */
    public void getWaybillList(String status, int page, int pageSize, String token,
            Callback.CommonCallback<String> callback) {
        // status is a String, and unlike getGoodsList it is always sent: a blank or null status
        // goes as an empty field.
        post("/waybill/list", callback, "token", token, "status", status, "page", page, "page_size", pageSize);
    }

    public void waybillCancel(int waybillId, String token, Callback.CommonCallback<String> callback) {
        post("/waybill/cancel", callback, "token", token, "waybill_id", waybillId);
    }

    public void getWaybillInfo(int waybillId, String token, Callback.CommonCallback<String> callback) {
        post("/waybill/info", callback, "token", token, "waybill_id", waybillId);
    }

    /** The last known position of the driver. */
    public void getSiJiLoc(int driverId, String token, Callback.CommonCallback<String> callback) {
        // Takes a driver id, not a waybill id.
        post("/location/driver", callback, "token", token, "driver_id", driverId);
    }

    public void confirmWaybill(int waybillId, String token, Callback.CommonCallback<String> callback) {
        post("/waybill/confirm", callback, "token", token, "waybill_id", waybillId);
    }

    public void loadGoods(int waybillId, int carrierId, int quoteWay, double quotePrice, double expectedFreight,
            String loadBillPic, String loadWeightPic, double weight, double volume, String sitePic, String token,
            Callback.CommonCallback<String> callback) {
        // Same shape as unloadGoods. Here the freight goes as expected_freight, and the pictures
        // and amounts carry load_ names.
        post("/waybill/load", callback, "token", token, "waybill_id", waybillId, "carrier_id", carrierId,
                "quote_way", quoteWay, "quote_price", quotePrice, "expected_freight", expectedFreight,
                "pic_load_bill", loadBillPic, "pic_load_weight", loadWeightPic, "load_weight", weight,
                "load_volume", volume, "pic_load_site", sitePic);
    }

    public void unloadGoods(int waybillId, int carrierId, int quoteWay, double quotePrice, double finalFreight,
            String unloadBillPic, String unloadWeightPic, double weight, double volume, String sitePic, String token,
            Callback.CommonCallback<String> callback) {
        // Sends final_freight instead of expected_freight. Doubles go as String.valueOf text, so
        // 1500.0 goes as "1500.0".
        post("/waybill/unload", callback, "token", token, "waybill_id", waybillId, "carrier_id", carrierId,
                "quote_way", quoteWay, "quote_price", quotePrice, "final_freight", finalFreight,
                "pic_unload_bill", unloadBillPic, "pic_unload_weight", unloadWeightPic, "unload_weight", weight,
                "unload_volume", volume, "pic_unload_site", sitePic);
    }

    /** Confirms the receipt of the goods. */
    public void confirmGoods(String token, int waybillId, String remark, Callback.CommonCallback<String> callback) {
        // A null remark is sent as an empty field by post.
        post("/waybill/receive", callback, "token", token, "waybill_id", waybillId, "remark", remark);
    }

    public void confirmGoods(int waybillId, String remark, String token, Callback.CommonCallback<String> callback) {
        // Overload with the token last. It only reorders the arguments and defers to the first
        // form.
        confirmGoods(token, waybillId, remark, callback);
    }

    /** The driver's positions while the waybill was under way. */
    public void getWaybillTrackList(int waybillId, String token, Callback.CommonCallback<String> callback) {
        post("/waybill/track", callback, "token", token, "waybill_id", waybillId);
    }

    /** Page (from 0) of the carrier's settled waybills that still have an amount to withdraw. */
    public void getWaybillWithDrawList(int page, int pageSize, String token,
            Callback.CommonCallback<String> callback) {
        // Same paging fields as the other lists.
        post("/waybill/withdrawable", callback, "token", token, "page", page, "page_size", pageSize);
    }

    // ---- account ----

    /** Withdraws the amounts of the ticked waybills (selected); the others are not sent. */
    public void tiXianWithWayBill(String token, List<WaybillItem> waybillList,
            Callback.CommonCallback<String> callback) {
        // Builds a comma-separated list of the ticked ids. Items 3, 5 and 8 with only 3 and 8
        // selected give "3,8".
        StringBuilder ids = new StringBuilder();
        for (WaybillItem item : waybillList) {
            if (item.selected) {
                // The separator goes in only once an id is already there, so no comma leads.
                ids.append(ids.length() == 0 ? "" : ",").append(item.ID);
            }
        }
        // With nothing ticked, waybill_ids goes as an empty string and the request is still sent.
        post("/account/withdrawByWaybills", callback, "token", token, "waybill_ids", ids.toString());
    }

    /** Withdraws an amount (yuan) from the balance to the bank. */
    public void tiXian(String token, String amount, String bankName, Callback.CommonCallback<String> callback) {
        // amount is passed through as text, so its format is up to the caller.
        post("/account/withdraw", callback, "token", token, "amount", amount, "bank_name", bankName);
    }

    // ---- oil ----

    /** Gas stations by distance from the position. */
    public void GetGasStation(String token, double latitude, double longitude,
            Callback.CommonCallback<String> callback) {
        // Both coordinates go as String.valueOf text.
        post("/oil/stations", callback, "token", token, "latitude", latitude, "longitude", longitude);
    }

    /** Creates an oil order of the amount in cents. */
    public void CreateOrder(String token, int gasId, int gunNumber, int payType, int moneyInCents,
            Callback.CommonCallback<String> callback) {
        // money is in cents, so 100 yuan goes as 10000.
        post("/oil/order/create", callback, "token", token, "gas_id", gasId, "gun_number", gunNumber,
                "pay_type", payType, "money", moneyInCents);
    }

    /** Pays the oil order with the payment password. */
    public void ZhiFu(String token, int orderId, String password, Callback.CommonCallback<String> callback) {
        post("/oil/order/pay", callback, "token", token, "order_id", orderId, "password", password);
    }

    // ---- complaints ----

    public void touSu(String token, int waybillId, int userId, String content,
            Callback.CommonCallback<String> callback) {
        // The short form sends no phone, be_complained, type or time.
        post("/complaint/add", callback, "token", token, "waybill_id", waybillId, "user_id", userId,
                "content", content);
    }

    public void touSu(String token, int waybillId, int userId, String phone, int beComplained, String type,
            String createTime, String blank, String content, Callback.CommonCallback<String> callback) {
        // blank is not sent. be_complained goes as decimal text, and createTime goes as the caller
        // formatted it.
        post("/complaint/add", callback, "token", token, "waybill_id", waybillId, "user_id", userId,
                "phone", phone, "be_complained", beComplained, "type", type, "create_time", createTime,
                "content", content);
    }

    /** The user's complaints. */
    public void getTouSuList(String token, Callback.CommonCallback<String> callback) {
        post("/complaint/list", callback, "token", token);
    }

    /** The user's satisfaction (0, 1 or 2) with the handling of a complaint. */
    public void submitManyi(String token, int action, String complaintId, Callback.CommonCallback<String> callback) {
        // action goes as "0", "1" or "2". complaint_id is passed through as given.
        post("/complaint/satisfaction", callback, "token", token, "action", action, "complaint_id", complaintId);
    }

    // ---- evaluations ----

    public void pinJiaScore(String token, int waybillId, float score, String content,
            Callback.CommonCallback<String> callback) {
        // score is a float sent as String.valueOf text, so 4.5f goes as "4.5".
        post("/evaluation/add", callback, "token", token, "waybill_id", waybillId, "score", score,
                "content", content);
    }

    /** The evaluations the user received (ret_data an array, avg_score beside it). */
    public void pinJiaAll(String token, String userId, Callback.CommonCallback<String> callback) {
        // user_id is a String here, while the complaint calls take an int user id.
        post("/evaluation/list", callback, "token", token, "user_id", userId);
    }

    /** One evaluation by its id. */
    public void pinJiaDetail(String token, String evaluationId, Callback.CommonCallback<String> callback) {
        post("/evaluation/detail", callback, "token", token, "evaluation_id", evaluationId);
    }

    // ---- e-sign (raw replies: errCode, msg, data) ----

    public void esignGetAccountId(String token, String mobile, Callback.CommonCallback<String> callback) {
        // Several e-sign calls come in pairs: one takes the token, the other fills it in from
        // loginToken().
        post("/esign/account/get", callback, "token", token, "mobile", mobile);
    }

    public void esignGetAccountId(String mobile, Callback.CommonCallback<String> callback) {
        // The token is read when this runs, from whatever the application's user holds at that
        // moment.
        esignGetAccountId(loginToken(), mobile, callback);
    }

    public void esignCreatePerson(String token, String mobile, String name, String idCard,
            Callback.CommonCallback<String> callback) {
        post("/esign/account/createPerson", callback, "token", token, "mobile", mobile, "name", name,
                "idcard", idCard);
    }

    public void esignCreatePerson(String mobile, String name, String idCard, Callback.CommonCallback<String> callback) {
        esignCreatePerson(loginToken(), mobile, name, idCard, callback);
    }

    public void esignSilentSign(String token, String accountId, Callback.CommonCallback<String> callback) {
        // accountId keeps the camel-case name of the e-sign fields, unlike the snake-case names of
        // the rest of this class.
        post("/esign/account/silentSign", callback, "token", token, "accountId", accountId);
    }

    public void esignSilentSign(String accountId, Callback.CommonCallback<String> callback) {
        esignSilentSign(loginToken(), accountId, callback);
    }

    /** Creates (or finds) the waybill's contract from the template fields; docBizId is the waybill id. */
    public void esignCreateDoc(String token, String docBizId, String country, String projectName,
            String projectSummary, String beginAddress, String endAddress, String bizSummary, String cargoName,
            String cargoAmount, String cargoRemark, String vehicleLen, String vehicleKind, String vehicleNumber,
            String transportRemark, String name, String idCard, String address, String name2, String idCard2,
            String name3, String idCard3, Callback.CommonCallback<String> callback) {
        // The template has three parties: name and idCard, name2 and idCard2, name3 and idCard3.
        // Only the first has an address field. Null arguments go as empty fields.
        post("/esign/doc/create", callback, "token", token, "docBizId", docBizId, "country", country,
                "projectName", projectName, "projectSummary", projectSummary, "beginAddress", beginAddress,
                "endAddress", endAddress, "bizSummary", bizSummary, "cargoName", cargoName,
                "cargoAmount", cargoAmount, "cargoRemark", cargoRemark, "vehicleLen", vehicleLen,
                "vehicleKind", vehicleKind, "vehicleNumber", vehicleNumber, "transportRemark", transportRemark,
                "name", name, "idCard", idCard, "address", address, "name2", name2, "idCard2", idCard2,
                "name3", name3, "idCard3", idCard3);
    }

    public void esignGetDoc(String token, String docId, Callback.CommonCallback<String> callback) {
        post("/esign/doc/get", callback, "token", token, "docId", docId);
    }

    public void esignGetDoc(String docId, Callback.CommonCallback<String> callback) {
        esignGetDoc(loginToken(), docId, callback);
    }

    public void esignCreateSignProcess(String token, int waybillId, String docId,
            Callback.CommonCallback<String> callback) {
        // Needs the docId from the document created or fetched before. waybill_id ties the flow to
        // the waybill.
        post("/esign/flow/create", callback, "token", token, "waybill_id", waybillId, "docId", docId);
    }

    /** The platform's signature on the waybill's flow. */
    public void esignUserSignTaskPlatform(String token, int waybillId, int company,
            Callback.CommonCallback<String> callback) {
        // Same fields as the token form of esignUserSignTask; only the path differs.
        post("/esign/flow/platformSign", callback, "token", token, "waybill_id", waybillId, "company", company);
    }

    /** The carrier's signature on the waybill's flow. */
    public void esignUserSignTask(String token, int waybillId, int company, Callback.CommonCallback<String> callback) {
        post("/esign/flow/userSign", callback, "token", token, "waybill_id", waybillId, "company", company);
    }

    /** A signature on the flow: the platform's for a blank account id, else the account's. */
    public void esignUserSignTask(String flowId, String accountId, Callback.CommonCallback<String> callback) {
        // Shares the path with the waybill overload but sends flowId and accountId instead of
        // waybill_id and company, with the token from loginToken().
        post("/esign/flow/userSign", callback, "token", loginToken(), "flowId", flowId, "accountId", accountId);
    }

    public void esignArchiveProcess(String token, String flowId, Callback.CommonCallback<String> callback) {
        // Takes only the flow id, no waybill id.
        post("/esign/flow/archive", callback, "token", token, "flowId", flowId);
    }

    public void esignArchiveProcess(String flowId, Callback.CommonCallback<String> callback) {
        esignArchiveProcess(loginToken(), flowId, callback);
    }

    /** The flow's documents (data an array of docUrl ...). */
    public void esignSignPdfView(String token, String flowId, Callback.CommonCallback<String> callback) {
        // The two esignSignPdfView forms differ only in where the token comes from.
        post("/esign/flow/documents", callback, "token", token, "flowId", flowId);
    }

    public void esignSignPdfView(String flowId, Callback.CommonCallback<String> callback) {
        esignSignPdfView(loginToken(), flowId, callback);
    }
}
