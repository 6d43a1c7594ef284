/*
 * Stand-in for the app's backend server (not available): an HTTP server on 127.0.0.1 (the JDK's
 * com.sun.net.httpserver) with in-memory state (Store). It answers every call that
 * com.fenvato.utils.HttpUtils makes, the update check's GET /appk and the contract pages
 * (GET /esign/view/{docId}). Calls are POSTs of form fields
 * (multipart for files) with the session token in "token". Replies are {ret_status, ret_msg, ret_data}
 * (1 success, 901 session gone, 0 refused with a Chinese message); the e-sign calls answer
 * {errCode, msg, errShow, data} and the OCR calls {code, message, data}. The moves that no app call
 * makes (approving, settling, answering a complaint, adding a gas station) are this class's own
 * methods, for tests and the start command.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Store.Complaint;
import backend.Store.Driver;
import backend.Store.EsignAccount;
import backend.Store.EsignDoc;
import backend.Store.EsignFlow;
import backend.Store.Evaluation;
import backend.Store.GasStation;
import backend.Store.Goods;
import backend.Store.OilOrder;
import backend.Store.Position;
import backend.Store.StoredFile;
import backend.Store.User;
import backend.Store.Vehicle;
import backend.Store.Waybill;
import backend.Store.Withdrawal;

/**
 * The backend: start it, point the app's base URL (system property fenvato.base.url) at baseUrl(),
 * stop it when done.
 */
public class BackendServer extends LocalServer {
    /** The version /appk reports: the app's own versionName, so the update check finds no new app. */
    public static final String CLIENT_VERSION = "1.0";

    private static final int OK = 1;
    private static final int REFUSED = 0;
    private static final int SESSION_GONE = 901;
    private static final long SMS_LIFETIME_MS = 5 * 60 * 1000;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String[] ROLE_NAMES = {"", "企业货主", "企业承运人", "个体货主", "个体承运人", "司机"};
    private static final String[][] CAR_TYPES = {{"G01", "普通挂车"}, {"G02", "厢式挂车"}, {"G03", "罐式挂车"},
            {"G04", "平板挂车"}, {"G05", "集装箱挂车"}, {"G06", "自卸挂车"}, {"G07", "仓栏式挂车"},
            {"G09", "专业作业挂车"}, {"H01", "普通货车"}, {"H02", "厢式货车"}, {"H03", "封闭货车"},
            {"H04", "罐式货车"}, {"H05", "平板货车"}, {"H06", "集装箱车"}, {"H07", "自卸货车"},
            {"H08", "特殊结构货车"}, {"H09", "仓栅式货车"}, {"Q00", "牵引车"}, {"X91", "车辆运输车"},
            {"X92", "车辆运输车（单排）"}, {"Z00", "专项作业车"}};
    private static final String[] CAR_LENGTHS = {"4.2", "5.2", "6.8", "7.6", "9.6", "13", "17.5"};
    private static final String[] BANKS = {"城市商业银行", "农村商业银行", "农村信用合作社", "村镇银行", "民营银行"};
    /** Goods type and business type codes the publishing screen sends, with their display texts. */
    private static final String[][] TYPE_CODES = {{"0100", "煤炭及制品"}, {"0200", "石油、天然气及制品"},
            {"0300", "金属矿石"}, {"0400", "钢铁"}, {"0500", "矿建材料"}, {"0600", "水泥"}, {"0700", "木材"},
            {"0800", "非金属矿石"}, {"0900", "化肥及农药"}, {"1000", "盐"}, {"1100", "粮食"},
            {"1200", "机械、设备、电器"}, {"1300", "轻工原料及制品"}, {"1400", "鲜活农产品"},
            {"1601", "冷藏冷冻货物"}, {"1602", "轻工医药产品"}, {"1701", "商品汽车"}, {"1700", "其他"},
            {"1002996", "干线普货运输"}, {"1003997", "城市配送"}, {"1003998", "农村配送"}, {"1002998", "集装箱运输"}};
    /** The contract's template fields as the app fills them, with what each holds. */
    private static final String[][] CONTRACT_FIELDS = {{"docBizId", "合同编号"}, {"country", "签订时间"},
            {"projectName", "业务类型"}, {"projectSummary", "业务编码"}, {"beginAddress", "运输开始地"},
            {"endAddress", "运输目的地"}, {"bizSummary", "车货总价"}, {"cargoName", "货物名称"},
            {"cargoAmount", "货物数量"}, {"cargoRemark", "货物备注"}, {"vehicleLen", "承运人姓名（法定代表人）"},
            {"vehicleKind", "承运人电话"}, {"vehicleNumber", "车牌号码"}, {"transportRemark", "承运人身份证号码"},
            {"name", "车主姓名"}, {"idCard", "车主身份证号码"}, {"address", "车主联系地址"},
            {"name2", "车货所有人名称"}, {"idCard2", "车货所有人身份证号"}, {"name3", "货物责任人姓名"},
            {"idCard3", "货物责任人身份证号"}};

    private final Store store = new Store();
    private final SecureRandom random = new SecureRandom();

    /** Starts it on 127.0.0.1 and the port (0: any free port); prints "backend at URL". */
    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend at " + backend.baseUrl());
    }

    // ---- the stand-in's own calls ----

    /** Starts it on 127.0.0.1 and the port (0: any free port). */
    public BackendServer start(int port) throws IOException {
        listen(port);
        return this;
    }

    /** The state; synchronize on it while the server may be answering. */
    public Store store() {
        return store;
    }

    /** The last SMS code sent to the mobile, or null. */
    public String lastSmsCode(String mobile) {
        synchronized (store) {
            Store.SmsCode code = store.smsCodes.get(mobile);
            return code == null ? null : code.code;
        }
    }

    /** A new account with the role (1..5), not yet certified. */
    public User createUser(String mobile, int role) {
        synchronized (store) {
            return newUser(mobile, role);
        }
    }

    /** A session for the user, as a login gives; returns the token. */
    public String openSession(int userId) {
        synchronized (store) {
            return newSession(store.users.get(userId));
        }
    }

    /** Ends the session: its token then answers 901. */
    public void endSession(String token) {
        synchronized (store) {
            store.sessions.remove(token);
        }
    }

    /** Approves the user's certification (and the user's own driver record, if any). */
    public void approveCertification(int userId) {
        synchronized (store) {
            store.users.get(userId).certification_status = 1;
            for (Driver driver : store.drivers.values()) {
                if (driver.user_id == userId) {
                    driver.certification_status = 1;
                }
            }
        }
    }

    public void approveVehicle(int vehicleId) {
        synchronized (store) {
            store.vehicles.get(vehicleId).certification_status = 1;
        }
    }

    /** Approves the driver, and the driver's account when it is a driver's (role 5). */
    public void approveDriver(int driverId) {
        synchronized (store) {
            Driver driver = store.drivers.get(driverId);
            driver.certification_status = 1;
            User account = store.users.get(driver.user_id);
            if (account.role == 5) {
                account.certification_status = 1;
            }
        }
    }

    /**
     * Settles a received waybill (3 to 4): the carrier is credited the final freight (the simulated
     * one when none was given), which becomes withdrawable.
     */
    public void settleWaybill(int waybillId) {
        synchronized (store) {
            Waybill waybill = store.waybills.get(waybillId);
            if (waybill.status != 3) {
                throw new IllegalStateException("waybill " + waybillId + " is " + statusName(waybill.status));
            }
            double amount = waybill.final_freight > 0 ? waybill.final_freight : waybill.sim_freight;
            waybill.status = 4;
            waybill.is_end = 1;
            waybill.pay_time = now();
            waybill.withdrawable_amount = amount;
            User carrier = store.users.get(waybill.carrier_id);
            carrier.account_banlance = money(carrier.account_banlance + amount);
            carrier.transaction_count++;
            carrier.total_weight += (int) Math.round(waybill.goods_weight);
        }
    }

    /** The platform's answer to a complaint. */
    public void answerComplaint(int complaintId, String result) {
        synchronized (store) {
            Complaint complaint = store.complaints.get(complaintId);
            complaint.result_deal = result;
            complaint.complain_state = "已处理";
        }
    }

    public GasStation addGasStation(String name, String address, double latitude, double longitude,
            double returnRate, int gunNumber, Map<String, Double> oilPrices) {
        synchronized (store) {
            GasStation station = new GasStation();
            station.id = store.nextId();
            station.name = name;
            station.address = address;
            station.latitude = latitude;
            station.longitude = longitude;
            station.return_rate = returnRate;
            station.gun_number = gunNumber;
            station.oils.putAll(oilPrices);
            store.gasStations.put(station.id, station);
            return station;
        }
    }

    // ---- HTTP ----

    /** A refused call: 901 (session gone) or a refusal, with the message for the user. */
    private static class Refused extends Exception {
        final int status;

        Refused(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static Refused refuse(String message) {
        return new Refused(REFUSED, message);
    }

    /** One request: path, query and form fields, uploaded files. */
    /** A reply sent whole, not inside the envelope. */
    private static class Whole {
        final Object body;

        Whole(Object body) {
            this.body = body;
        }
    }

    @Override
    protected void serve(HttpExchange exchange) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            Request request = read(exchange);
            synchronized (store) {
                boolean get = "GET".equals(request.method);
                if (get && request.path.startsWith("/esign/view/")) {
                    EsignDoc doc = store.esignDocs.get(request.path.substring("/esign/view/".length()));
                    code = doc == null ? 404 : 200;
                    type = "text/html; charset=utf-8";
                    body = (doc == null ? "not found" : contractPage(doc)).getBytes(StandardCharsets.UTF_8);
                } else {
                    Object reply = answer(request);
                    code = reply == null ? 404 : 200;
                    body = (reply == null ? "{}" : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            type = "text/plain";
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        send(exchange, code, type, body);
    }

    /** The reply in the form of the path's family; null for an unknown path. */
    private Object answer(Request request) {
        boolean esign = request.path.startsWith("/esign/");
        boolean ocr = request.path.startsWith("/ocr/");
        try {
            Object data = route(request);
            if (data == null) {
                return null;
            } else if (data instanceof Whole) {
                return ((Whole) data).body;
            } else if (esign) {
                return map("errCode", 0, "msg", "成功", "errShow", true, "data", data);
            } else if (ocr) {
                return map("code", "10000", "message", "成功", "data", data);
            }
            return map("ret_status", OK, "ret_msg", "成功", "ret_data", data);
        } catch (Refused e) {
            if (esign) {
                return map("errCode", e.status == REFUSED ? 1 : e.status, "msg", e.getMessage(), "errShow", true);
            } else if (ocr) {
                return map("code", e.status == REFUSED ? "10001" : String.valueOf(e.status), "message", e.getMessage());
            }
            return map("ret_status", e.status, "ret_msg", e.getMessage());
        }
    }

    /** The router: path to handler. */
    private Object route(Request r) throws Refused {
        switch (r.path) {
            case "/appk": return map("client_info", map("version", CLIENT_VERSION));
            // user, session, platform
            case "/user/sendCode": return sendCode(r);
            case "/user/login": return login(r);
            case "/user/register/carrier": return register(r, carrierRole(r));
            case "/user/register/shipper": return register(r, 3);
            case "/user/info": return map("user_info", user(r));
            case "/user/cancel": return cancelAccount(r);
            case "/platform/invoiceInfo": user(r); return map("invoice_info", invoiceInfo());
            case "/location/upload": return uploadLocation(r);
            case "/location/driver": return driverLocation(r);
            // certification
            case "/bank/list": return bankList(r);
            case "/user/certify/shipperCompany":
            case "/user/certify/carrierCompany":
            case "/user/certify/shipperIndividual":
            case "/user/certify/carrierIndividual": return certify(r);
            // files, OCR
            case "/file/upload": return storeFile(r).name;
            case "/ocr/upload": return storeFile(r).name;
            case "/ocr/vehicleLicense": return recognize(r);
            case "/ocr/driverLicense": return recognize(r);
            // goods
            case "/goods/list": return goodsList(r);
            case "/goods/publish": return publishGoods(r);
            case "/goods/modify": return modifyGoods(r);
            // vehicles, drivers
            case "/vehicle/carTypes": user(r); return map("car_types", carTypes());
            case "/vehicle/carLengths": user(r); return map("car_length", Arrays.asList(CAR_LENGTHS));
            case "/vehicle/list": return vehicleList(r, true);
            case "/vehicle/listAll": return vehicleList(r, false);
            case "/vehicle/add": return addVehicle(r);
            case "/vehicle/modify": return modifyVehicle(r);
            case "/driver/list": return driverList(r);
            case "/driver/add": return addDriver(r);
            case "/driver/modify": return modifyDriver(r);
            // waybills
            case "/waybill/add": return addWaybill(r);
            case "/waybill/list": return waybillList(r);
            case "/waybill/info": return map("waybill_info", waybillOf(r, user(r)));
            case "/waybill/cancel": return cancelWaybill(r);
            case "/waybill/confirm": return confirmWaybill(r);
            case "/waybill/load": return loadGoods(r);
            case "/waybill/unload": return unloadGoods(r);
            case "/waybill/receive": return receiveGoods(r);
            case "/waybill/track": return track(r);
            case "/waybill/withdrawable": return withdrawableList(r);
            // account, oil
            case "/account/withdrawByWaybills": return withdrawByWaybills(r);
            case "/account/withdraw": return withdraw(r);
            case "/oil/stations": return gasStations(r);
            case "/oil/order/create": return createOilOrder(r);
            case "/oil/order/pay": return payOilOrder(r);
            // complaints, evaluations
            case "/complaint/add": return addComplaint(r);
            case "/complaint/list": return complaintList(r);
            case "/complaint/satisfaction": return rateComplaint(r);
            case "/evaluation/add": return addEvaluation(r);
            case "/evaluation/list": return evaluationList(r);
            case "/evaluation/detail": return evaluationDetail(r);
            // e-sign
            case "/esign/account/get": return esignAccount(r);
            case "/esign/account/createPerson": return esignCreatePerson(r);
            case "/esign/account/silentSign": return esignSilentSign(r);
            case "/esign/doc/create": return esignCreateDoc(r);
            case "/esign/doc/get": return esignGetDoc(r);
            case "/esign/flow/create": return esignCreateFlow(r);
            case "/esign/flow/platformSign": return esignPlatformSign(r);
            case "/esign/flow/userSign": return esignUserSign(r);
            case "/esign/flow/archive": return esignArchive(r);
            case "/esign/flow/documents": return esignDocuments(r);
            default: return null;
        }
    }

    // ---- user, session, platform ----

    private Object sendCode(Request r) throws Refused {
        String mobile = mobile(r, "mobile");
        Store.SmsCode code = new Store.SmsCode();
        code.code = String.format("%06d", random.nextInt(1000000));
        code.expires_at = System.currentTimeMillis() + SMS_LIFETIME_MS;
        store.smsCodes.put(mobile, code);
        return map();
    }

    /** Uses up the mobile's code, or refuses a wrong, used or expired one. */
    private void checkCode(String mobile, String code) throws Refused {
        Store.SmsCode sent = store.smsCodes.get(mobile);
        if (sent == null || sent.used || sent.expires_at < System.currentTimeMillis() || !sent.code.equals(code)) {
            throw refuse("验证码错误或已过期");
        }
        sent.used = true;
    }

    private Object login(Request r) throws Refused {
        String mobile = mobile(r, "mobile");
        User user = store.userByMobile(mobile);
        if (user == null) {
            throw refuse("该手机号未注册，请先注册");
        }
        checkCode(mobile, text(r, "code"));
        return map("token", newSession(user), "user_info", user);
    }

    private int carrierRole(Request r) throws Refused {
        int type = integer(r, "u_type");
        if (type != 0 && type != 1) {
            throw refuse("请选择承运人类型");
        }
        return type == 1 ? 2 : 4;
    }

    private Object register(Request r, int role) throws Refused {
        String mobile = mobile(r, "mobile");
        if (store.userByMobile(mobile) != null) {
            throw refuse("该手机号已注册，请直接登录");
        }
        checkCode(mobile, text(r, "code"));
        User user = newUser(mobile, role);
        return map("token", newSession(user), "user_info", user);
    }

    /** A new account; an individual carrier drives, so gets a driver record of its own. */
    private User newUser(String mobile, int role) {
        if (role < 1 || role > 5) {
            throw new IllegalArgumentException("role " + role);
        }
        User user = new User();
        user.id = store.nextId();
        user.mobile = mobile;
        user.role = role;
        user.is_driver = role == 4 || role == 5 ? 1 : 0;
        user.create_time = timeText(now());
        store.users.put(user.id, user);
        if (role == 4) {
            newDriver(user, user);
        }
        return user;
    }

    private Driver newDriver(User owner, User driverUser) {
        Driver driver = new Driver();
        driver.id = store.nextId();
        driver.owner_user_id = owner.id;
        driver.user_id = driverUser.id;
        driver.mobile = driverUser.mobile;
        driver.username = driverUser.username;
        driver.idcard_number = driverUser.idcard_number;
        store.drivers.put(driver.id, driver);
        return driver;
    }

    private String newSession(User user) {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = hex(bytes);
        store.sessions.put(token, user.id);
        return token;
    }

    /** The token's user, or 901. */
    private User user(Request r) throws Refused {
        Integer id = store.sessions.get(text(r, "token"));
        User user = id == null ? null : store.users.get(id);
        if (user == null || user.cancelled) {
            throw new Refused(SESSION_GONE, "登录已失效，请重新登录");
        }
        return user;
    }

    /** Cancels the account: it cannot log in any more and the mobile may register again. */
    private Object cancelAccount(Request r) throws Refused {
        User user = user(r);
        user.cancelled = true;
        store.sessions.values().removeAll(Collections.singleton(user.id));
        return map();
    }

    private Map<String, Object> invoiceInfo() {
        return map("company_name", "货运物流平台运营方", "company_address", "平台运营地址",
                "company_phone", "4000000000", "company_bank", "城市商业银行",
                "credit_code", "91000000000000000X", "bank_account_num", "6200000000000000000",
                "bank_union_num", "000000000000");
    }

    private Object uploadLocation(Request r) throws Refused {
        User user = user(r);
        Position position = new Position();
        position.id = store.nextId();
        position.user_id = user.id;
        position.mobile = user.mobile;
        position.latitude = number(r, "latitude");
        position.longitude = number(r, "longitude");
        position.create_time = now();
        store.positions.add(position);
        return map();
    }

    /** The last position of the driver's account; no loc_info when none is known. */
    private Object driverLocation(Request r) throws Refused {
        user(r);
        Driver driver = store.drivers.get(integer(r, "driver_id"));
        Position last = null;
        for (Position position : store.positions) {
            if (driver != null && position.user_id == driver.user_id) {
                last = position;
            }
        }
        return last == null ? map() : map("loc_info", map("longitude", last.longitude, "latitude", last.latitude));
    }

    // ---- certification ----

    private Object bankList(Request r) throws Refused {
        user(r);
        List<Object> banks = new ArrayList<Object>();
        for (int i = 0; i < BANKS.length; i++) {
            banks.add(map("id", i + 1, "bank_name", BANKS[i]));
        }
        return banks;
    }

    /** Keeps the submitted data and puts the account in review. */
    private Object certify(Request r) throws Refused {
        User user = user(r);
        copy(r, user, "username", "emergency_contact", "emergency_mobile", "pic_idcard_positive",
                "pic_idcard_negative", "pic_idcard_handheld", "idcard_number", "user_address", "company",
                "company_nature", "company_phone", "company_address", "pic_business_license", "is_legal",
                "pic_commission", "unified_credit_code", "company_bank", "bank_account_number");
        user.certification_status = 0;
        user.certification_info = "";
        user.certification_time = timeText(now());
        for (Driver driver : store.drivers.values()) {
            if (driver.user_id == user.id) {
                driver.username = user.username;
                driver.idcard_number = user.idcard_number;
            }
        }
        return map();
    }

    // ---- files, OCR ----

    /** Keeps the part "file" under a new name; the token is optional. */
    private StoredFile storeFile(Request r) throws Refused {
        StoredFile file = r.files.get("file");
        if (file == null) {
            throw refuse("请选择要上传的文件");
        }
        Integer owner = store.sessions.get(text(r, "token"));
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        Matcher extension = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(file.original_name);
        file.name = hex(bytes) + (extension.find() ? extension.group().toLowerCase() : "");
        file.owner_user_id = owner == null ? 0 : owner;
        file.time = now();
        store.files.put(file.name, file);
        return file;
    }

    /** Reading a licence needs text recognition, which this server has not: it can only refuse. */
    private Object recognize(Request r) throws Refused {
        if (!store.files.containsKey(text(r, "image_id"))) {
            throw refuse("图片不存在，请重新上传");
        }
        throw new Refused(10002, "未能识别证件信息，请手动填写");
    }

    // ---- goods ----

    private Object goodsList(Request r) throws Refused {
        user(r);
        String mobile = text(r, "mobile");
        User owner = mobile.length() == 0 ? null : store.userByMobile(mobile);
        boolean anyStatus = text(r, "status").length() == 0;
        int status = anyStatus ? 0 : integer(r, "status");
        List<Object> found = new ArrayList<Object>();
        for (Goods goods : newestFirst(store.goods.values())) {
            if ((mobile.length() == 0 || owner != null && goods.owner_user_id == owner.id)
                    && (anyStatus || goods.status == status)
                    && matches(r, "from_province", goods.from_province) && matches(r, "from_city", goods.from_city)
                    && matches(r, "from_area", goods.from_district) && matches(r, "to_province", goods.to_province)
                    && matches(r, "to_city", goods.to_city) && matches(r, "to_area", goods.to_district)) {
                JsonObject item = GSON.toJsonTree(goods).getAsJsonObject();
                item.addProperty("username", store.users.get(goods.owner_user_id).name());
                found.add(item);
            }
        }
        return page(r, found);
    }

    /** A blank filter matches anything; a name matches with or without its suffix (河北 / 河北省). */
    private static boolean matches(Request r, String name, String value) {
        String filter = text(r, name);
        return filter.length() == 0 || value.length() > 0 && (value.contains(filter) || filter.contains(value));
    }

    private Object publishGoods(Request r) throws Refused {
        User user = user(r);
        if (user.role != 1 && user.role != 3) {
            throw refuse("只有货主可以发布货源");
        }
        Goods goods = new Goods();
        fillGoods(r, goods, 0);
        goods.id = store.nextId();
        goods.owner_user_id = user.id;
        goods.create_time = now();
        store.goods.put(goods.id, goods);
        return map("goods_id", goods.id);
    }

    private Object modifyGoods(Request r) throws Refused {
        User user = user(r);
        Goods goods = store.goods.get(integer(r, "goods_id"));
        if (goods == null || goods.owner_user_id != user.id) {
            throw refuse("货源不存在");
        }
        fillGoods(r, goods, goods.need_car_num - goods.remain_car_num);
        return map();
    }

    /** Takes the goods fields; taken is the number of cars already taken. */
    private void fillGoods(Request r, Goods goods, int taken) throws Refused {
        if (text(r, "goods_name").length() == 0) {
            throw refuse("请填写货物名称");
        }
        int need = integer(r, "need_car_num");
        if (need < 1 || need < taken) {
            throw refuse(need < 1 ? "所需车辆数必须大于0" : "所需车辆数不能少于已摘单的车辆数");
        }
        long loadTime = parseTime(text(r, "load_time"));
        copy(r, goods, "goods_name", "goods_desc", "from_province", "from_city", "from_district", "from_other",
                "to_province", "to_city", "to_district", "to_other", "carrier_company", "goods_weight",
                "goods_volume", "price", "quote_way", "pay_type", "consignee", "consignee_mobile", "loader",
                "loader_mobile", "goods_loss_weight", "goods_loss_price", "transport_mode");
        goods.goods_type = typeText(text(r, "goods_type"));
        goods.bussiness_type = typeText(text(r, "bussiness_type"));
        goods.load_time = loadTime;
        goods.need_car_num = need;
        goods.remain_car_num = need - taken;
        goods.status = goods.remain_car_num > 0 ? 0 : 2;
    }

    /** The display text of a goods or business type code; a text stays as it is. */
    private static String typeText(String codeOrText) {
        for (String[] type : TYPE_CODES) {
            if (type[0].equals(codeOrText)) {
                return type[1];
            }
        }
        return codeOrText;
    }

    // ---- vehicles, drivers ----

    private static Map<String, Object> carTypes() {
        Map<String, Object> types = new LinkedHashMap<String, Object>();
        for (String[] type : CAR_TYPES) {
            types.put(type[0], type[1]);
        }
        return types;
    }

    private Object vehicleList(Request r, boolean approvedOnly) throws Refused {
        User user = user(r);
        List<Object> found = new ArrayList<Object>();
        for (Vehicle vehicle : store.vehicles.values()) {
            if (vehicle.owner_user_id == user.id && (!approvedOnly || vehicle.certification_status == 1)) {
                found.add(vehicle);
            }
        }
        return page(r, found);
    }

    private Object addVehicle(Request r) throws Refused {
        User user = carrier(r);
        String plate = text(r, "plate_number");
        if (plate.length() == 0) {
            throw refuse("请填写车牌号");
        }
        for (Vehicle other : store.vehicles.values()) {
            if (other.owner_user_id == user.id && other.plate_number.equalsIgnoreCase(plate)) {
                throw refuse("该车辆已添加");
            }
        }
        Vehicle vehicle = new Vehicle();
        copy(r, vehicle, "plate_number", "owner", "model", "engine_number", "register_date", "issue_date",
                "licence_end_date", "inspection_record", "note", "cross_weight", "plate_color", "trailer_plate",
                "pic_xsz_main", "pic_xsz_fan", "pic_xsz_gua", "pic_yyz", "pic_rchy", "pic_shengming");
        String type = text(r, "car_type");
        for (String[] known : CAR_TYPES) {
            if (known[1].equals(type)) {
                type = known[0];
            }
        }
        vehicle.car_type = type;
        vehicle.car_length = leadingNumber(text(r, "car_length"));
        vehicle.max_capacity = leadingNumber(text(r, "load_weight"));
        vehicle.frame_number = text(r, "vin");
        vehicle.id = store.nextId();
        vehicle.owner_user_id = user.id;
        store.vehicles.put(vehicle.id, vehicle);
        return map("vehicle_id", vehicle.id);
    }

    /** New licence data; the vehicle goes back to review. */
    private Object modifyVehicle(Request r) throws Refused {
        User user = user(r);
        Vehicle vehicle = store.vehicles.get(integer(r, "vehicle_id"));
        if (vehicle == null || vehicle.owner_user_id != user.id) {
            throw refuse("车辆不存在");
        }
        copy(r, vehicle, "register_date", "issue_date", "licence_end_date", "pic_xsz_main", "pic_xsz_fan");
        vehicle.certification_status = 0;
        return map();
    }

    private Object driverList(Request r) throws Refused {
        User user = user(r);
        List<Object> found = new ArrayList<Object>();
        for (Driver driver : store.drivers.values()) {
            if (driver.owner_user_id == user.id) {
                found.add(driver);
            }
        }
        return page(r, found);
    }

    /** A driver of the carrier; the mobile gets a driver account (role 5) to log in with. */
    private Object addDriver(Request r) throws Refused {
        User user = carrier(r);
        String mobile = mobile(r, "mobile");
        if (text(r, "username").length() == 0) {
            throw refuse("请填写司机姓名");
        }
        for (Driver other : store.drivers.values()) {
            if (other.owner_user_id == user.id && other.mobile.equals(mobile)) {
                throw refuse("该司机已添加");
            }
        }
        User account = store.userByMobile(mobile);
        if (account != null && account.role != 5) {
            throw refuse("该手机号已注册为其他类型的用户");
        }
        if (account == null) {
            account = newUser(mobile, 5);
            account.username = text(r, "username");
            account.idcard_number = text(r, "idcard_number");
            account.certification_status = 0;
        }
        Driver driver = newDriver(user, account);
        copy(r, driver, "username", "idcard_number", "licence_class", "licence_begin_date", "licence_end_date",
                "qualification_no", "pic_licence_pos", "pic_licence_neg", "pic_idcard_neg", "pic_qualification");
        return map("driver_id", driver.id);
    }

    /** New licence data; the driver goes back to review. */
    private Object modifyDriver(Request r) throws Refused {
        User user = user(r);
        Driver driver = store.drivers.get(integer(r, "driver_id"));
        if (driver == null || driver.owner_user_id != user.id) {
            throw refuse("司机不存在");
        }
        copy(r, driver, "licence_begin_date", "licence_end_date", "pic_licence_pos", "pic_licence_neg");
        driver.certification_status = 0;
        return map();
    }

    /** The token's user, who must be a carrier. */
    private User carrier(Request r) throws Refused {
        User user = user(r);
        if (user.role != 2 && user.role != 4) {
            throw refuse("只有承运人可以进行此操作");
        }
        return user;
    }

    // ---- waybills ----

    /** The carrier takes one car of the goods with an approved vehicle and a driver of its own. */
    private Object addWaybill(Request r) throws Refused {
        User carrier = carrier(r);
        Goods goods = store.goods.get(integer(r, "goods_id"));
        Vehicle vehicle = store.vehicles.get(integer(r, "vehicle_id"));
        Driver driver = store.drivers.get(integer(r, "driver_id"));
        if (goods == null) {
            throw refuse("货源不存在");
        }
        if (goods.remain_car_num <= 0) {
            throw refuse("该货源已无剩余车辆");
        }
        if (driver == null || driver.owner_user_id != carrier.id) {
            throw refuse("请选择司机");
        }
        User owner = store.users.get(goods.owner_user_id);
        Waybill w = new Waybill();
        w.id = store.nextId();
        w.status = -1;
        w.create_time = now();
        w.owner_user_id = owner.id;
        w.owner_name = owner.name();
        w.owner_mobile = owner.mobile;
        w.owner_idcard_number = owner.idcard_number;
        w.owner_user_address = owner.user_address;
        w.carrier_id = carrier.id;
        w.carrier_name = carrier.name();
        w.carrier_mobile = carrier.mobile;
        w.carrier_idcard_number = carrier.idcard_number;
        w.carrier_user_address = carrier.user_address;
        w.driver_id = driver.id;
        w.driver_name = driver.username;
        w.driver_mobile = driver.mobile;
        w.vehicle_id = vehicle.id;
        w.car_plate_number = vehicle.plate_number;
        w.loader = goods.loader;
        w.loader_mobile = goods.loader_mobile;
        w.consignee = goods.consignee;
        w.consignee_mobile = goods.consignee_mobile;
        w.quote_way = goods.quote_way;
        w.quote_price = goods.price;
        w.expected_freight = money(goods.quote_way == 1 ? goods.price
                : goods.price * (goods.goods_weight > 0 ? goods.goods_weight : goods.goods_volume));
        w.sim_freight = w.expected_freight;
        w.from_province = goods.from_province;
        w.from_city = goods.from_city;
        w.from_district = goods.from_district;
        w.from_other = goods.from_other;
        w.to_province = goods.to_province;
        w.to_city = goods.to_city;
        w.to_district = goods.to_district;
        w.to_other = goods.to_other;
        w.goods_id = goods.id;
        w.goods_name = goods.goods_name;
        w.goods_weight = goods.goods_weight;
        w.goods_volume = goods.goods_volume;
        w.goods_desc = goods.goods_desc;
        w.g_load_time = goods.load_time;
        w.company = goods.carrier_company;
        store.waybills.put(w.id, w);
        goods.remain_car_num--;
        goods.status = goods.remain_car_num > 0 ? 0 : 2;
        return map("waybill_id", w.id);
    }

    /** The waybills the user is a party to (owner, carrier or driver), newest first, not cancelled. */
    private Object waybillList(Request r) throws Refused {
        User user = user(r);
        boolean anyStatus = text(r, "status").length() == 0;
        int status = anyStatus ? 0 : integer(r, "status");
        List<Object> found = new ArrayList<Object>();
        for (Waybill waybill : newestFirst(store.waybills.values())) {
            if (waybill.status != -2 && isParty(waybill, user) && (anyStatus || waybill.status == status)) {
                found.add(waybill);
            }
        }
        return page(r, found);
    }

    private boolean isParty(Waybill waybill, User user) {
        return waybill.owner_user_id == user.id || waybill.carrier_id == user.id || isDriver(waybill, user);
    }

    private boolean isDriver(Waybill waybill, User user) {
        Driver driver = store.drivers.get(waybill.driver_id);
        return driver != null && driver.user_id == user.id;
    }

    /** The request's waybill, which the user must be a party to. */
    private Waybill waybillOf(Request r, User user) throws Refused {
        Waybill waybill = store.waybills.get(integer(r, "waybill_id"));
        if (waybill == null || !isParty(waybill, user)) {
            throw refuse("运单不存在");
        }
        return waybill;
    }

    /** Refuses the move unless the waybill is in the status. */
    private static void expectStatus(Waybill waybill, int status) throws Refused {
        if (waybill.status != status) {
            throw refuse("运单当前为“" + statusName(waybill.status) + "”状态，不能进行此操作");
        }
    }

    private static String statusName(int status) {
        String[] names = {"已取消", "待确认", "待配送", "配送中", "待收货", "待付款", "已完成"};
        return status >= -2 && status <= 4 ? names[status + 2] : "异常";
    }

    /** Only an unconfirmed waybill, by the owner or the carrier; the car goes back to the goods. */
    private Object cancelWaybill(Request r) throws Refused {
        User user = user(r);
        Waybill waybill = waybillOf(r, user);
        expectStatus(waybill, -1);
        waybill.status = -2;
        waybill.is_end = 1;
        Goods goods = store.goods.get(waybill.goods_id);
        goods.remain_car_num++;
        goods.status = 0;
        return map();
    }

    /** -1 to 0, once the contract is signed and archived. */
    private Object confirmWaybill(Request r) throws Refused {
        User user = user(r);
        Waybill waybill = waybillOf(r, user);
        expectStatus(waybill, -1);
        EsignFlow flow = store.esignFlows.get(waybill.flow_id);
        if (flow == null || flow.archived_at == 0) {
            throw refuse("请先签订货物运输协议");
        }
        waybill.status = 0;
        return map();
    }

    /** The carrier or its driver, on the spot. */
    private Waybill onTheSpot(Request r, int status) throws Refused {
        User user = user(r);
        Waybill waybill = waybillOf(r, user);
        if (waybill.carrier_id != user.id && !isDriver(waybill, user)) {
            throw refuse("只有承运人或司机可以进行此操作");
        }
        expectStatus(waybill, status);
        return waybill;
    }

    /** 0 to 1: the loaded quantities and pictures. */
    private Object loadGoods(Request r) throws Refused {
        Waybill waybill = onTheSpot(r, 0);
        double weight = number(r, "load_weight");
        double volume = number(r, "load_volume");
        copy(r, waybill, "pic_load_bill", "pic_load_site");
        waybill.load_weight = weight;
        waybill.load_volume = volume;
        waybill.load_time = now();
        waybill.status = 1;
        return map();
    }

    /** 1 to 2: the unloaded quantities and the final freight. */
    private Object unloadGoods(Request r) throws Refused {
        Waybill waybill = onTheSpot(r, 1);
        double freight = number(r, "final_freight");
        double weight = number(r, "unload_weight");
        double volume = number(r, "unload_volume");
        waybill.unload_weight = weight;
        waybill.unload_volume = volume;
        waybill.final_freight = money(freight);
        waybill.unload_time = now();
        waybill.status = 2;
        return map();
    }

    /** 2 to 3, by any party. */
    private Object receiveGoods(Request r) throws Refused {
        Waybill waybill = waybillOf(r, user(r));
        expectStatus(waybill, 2);
        waybill.status = 3;
        return map();
    }

    /** The driver's positions from loading to unloading (or now), oldest first. */
    private Object track(Request r) throws Refused {
        Waybill waybill = waybillOf(r, user(r));
        Driver driver = store.drivers.get(waybill.driver_id);
        long end = waybill.unload_time > 0 ? waybill.unload_time : now();
        List<Object> points = new ArrayList<Object>();
        for (Position position : store.positions) {
            if (waybill.load_time > 0 && position.user_id == driver.user_id
                    && position.create_time >= waybill.load_time && position.create_time <= end) {
                points.add(position);
            }
        }
        return map("list", points);
    }

    private Object withdrawableList(Request r) throws Refused {
        User user = user(r);
        List<Object> found = new ArrayList<Object>();
        for (Waybill waybill : newestFirst(store.waybills.values())) {
            if (waybill.carrier_id == user.id && waybill.withdrawable_amount > 0) {
                found.add(waybill);
            }
        }
        return page(r, found);
    }

    // ---- account ----

    /** Withdraws the withdrawable amounts of the carrier's waybills to its bank account. */
    private Object withdrawByWaybills(Request r) throws Refused {
        User user = user(r);
        List<Waybill> chosen = new ArrayList<Waybill>();
        double amount = 0;
        for (String id : text(r, "waybill_ids").split(",")) {
            if (id.trim().length() == 0) {
                continue;
            }
            Waybill waybill = id.trim().matches("\\d+") ? store.waybills.get(Integer.parseInt(id.trim())) : null;
            if (waybill == null || waybill.carrier_id != user.id || waybill.withdrawable_amount <= 0
                    || chosen.contains(waybill)) {
                throw refuse("运单" + id.trim() + "不可提现");
            }
            chosen.add(waybill);
            amount += waybill.withdrawable_amount;
        }
        if (chosen.isEmpty()) {
            throw refuse("请选择要提现的运单");
        }
        StringBuilder ids = new StringBuilder();
        for (Waybill waybill : chosen) {
            ids.append(ids.length() == 0 ? "" : ",").append(waybill.id);
            waybill.withdrawable_amount = 0;
        }
        Withdrawal withdrawal = newWithdrawal(user, money(amount), user.company_bank);
        withdrawal.waybill_ids = ids.toString();
        return map();
    }

    private Object withdraw(Request r) throws Refused {
        User user = user(r);
        double amount = money(number(r, "amount"));
        if (amount <= 0) {
            throw refuse("请输入正确的金额");
        }
        if (amount > user.account_banlance) {
            throw refuse("余额不足");
        }
        newWithdrawal(user, amount, text(r, "bank_name"));
        return map();
    }

    private Withdrawal newWithdrawal(User user, double amount, String bank) {
        Withdrawal withdrawal = new Withdrawal();
        withdrawal.id = store.nextId();
        withdrawal.user_id = user.id;
        withdrawal.amount = amount;
        withdrawal.bank_name = bank;
        user.account_banlance = money(Math.max(0, user.account_banlance - amount));
        store.withdrawals.put(withdrawal.id, withdrawal);
        return withdrawal;
    }

    // ---- oil ----

    /** Every station, nearest first, with its distance in metres. */
    private Object gasStations(Request r) throws Refused {
        user(r);
        final double latitude = number(r, "latitude");
        final double longitude = number(r, "longitude");
        List<GasStation> stations = new ArrayList<GasStation>(store.gasStations.values());
        Collections.sort(stations, new Comparator<GasStation>() {
            @Override
            public int compare(GasStation a, GasStation b) {
                return Double.compare(distance(latitude, longitude, a), distance(latitude, longitude, b));
            }
        });
        List<Object> list = new ArrayList<Object>();
        for (GasStation station : stations) {
            List<Object> oils = new ArrayList<Object>();
            for (Map.Entry<String, Double> oil : station.oils.entrySet()) {
                oils.add(map("oil_name", oil.getKey(), "price", oil.getValue()));
            }
            list.add(map("id", station.id, "name", station.name, "address", station.address,
                    "latitude", station.latitude, "longitude", station.longitude,
                    "distance", Math.round(distance(latitude, longitude, station)),
                    "return_rate", station.return_rate, "gun_number", station.gun_number, "oils", oils));
        }
        return map("list", list);
    }

    /** Metres between the point and the station (haversine). */
    private static double distance(double latitude, double longitude, GasStation station) {
        double dLat = Math.toRadians(station.latitude - latitude);
        double dLon = Math.toRadians(station.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(station.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** An order of the amount (cents); the user's coupon pays what it can. */
    private Object createOilOrder(Request r) throws Refused {
        User user = user(r);
        GasStation station = store.gasStations.get(integer(r, "gas_id"));
        if (station == null) {
            throw refuse("加油站不存在");
        }
        int gun = integer(r, "gun_number");
        int cents = integer(r, "money");
        if (cents <= 0) {
            throw refuse("请输入正确的金额");
        }
        OilOrder order = new OilOrder();
        order.id = store.nextId();
        order.user_id = user.id;
        order.gas_id = station.id;
        order.gun_number = gun;
        order.pay_type = integer(r, "pay_type");
        order.total_money = cents / 100.0;
        order.coupon_use = money(Math.min(user.coupon_amount, order.total_money));
        order.pay_money = money(order.total_money - order.coupon_use);
        store.oilOrders.put(order.id, order);
        return map("order_id", order.id, "total_money", order.total_money, "coupon_use", order.coupon_use,
                "pay_money", order.pay_money);
    }

    /** Pays from the account balance with the payment password; the station returns a coupon. */
    private Object payOilOrder(Request r) throws Refused {
        User user = user(r);
        OilOrder order = store.oilOrders.get(integer(r, "order_id"));
        if (order == null || order.user_id != user.id) {
            throw refuse("订单不存在");
        }
        if (!"created".equals(order.status)) {
            throw refuse("订单已支付");
        }
        if (!user.pay_password.equals(text(r, "password"))) {
            throw refuse("支付密码错误");
        }
        if (order.pay_money > user.account_banlance) {
            throw refuse("账户余额不足");
        }
        user.account_banlance = money(user.account_banlance - order.pay_money);
        user.coupon_amount = money(user.coupon_amount - order.coupon_use
                + order.total_money * store.gasStations.get(order.gas_id).return_rate / 100);
        order.status = "paid";
        return map();
    }

    // ---- complaints ----

    private Object addComplaint(Request r) throws Refused {
        User user = user(r);
        if (text(r, "content").length() == 0) {
            throw refuse("请填写内容");
        }
        Complaint complaint = new Complaint();
        complaint.waybill_id = integer(r, "waybill_id", 0);
        if (complaint.waybill_id != 0) {
            Waybill waybill = waybillOf(r, user);
            complaint.be_complained = waybill.owner_user_id == user.id ? waybill.carrier_name : waybill.owner_name;
        } else if (!"0".equals(text(r, "be_complained"))) {
            complaint.be_complained = text(r, "be_complained");
        }
        complaint.id = store.nextId();
        complaint.user_id = user.id;
        complaint.phone = text(r, "phone").length() > 0 ? text(r, "phone") : user.mobile;
        complaint.role = ROLE_NAMES[user.role];
        complaint.type = text(r, "type").length() > 0 ? text(r, "type") : "投诉";
        complaint.content = text(r, "content");
        complaint.create_time = text(r, "create_time").length() > 0 ? text(r, "create_time") : timeText(now());
        store.complaints.put(complaint.id, complaint);
        return map();
    }

    /** The user's complaints, every value a string. */
    private Object complaintList(Request r) throws Refused {
        User user = user(r);
        List<Object> list = new ArrayList<Object>();
        for (Complaint c : newestFirst(store.complaints.values())) {
            if (c.user_id == user.id) {
                list.add(map("id", String.valueOf(c.id), "username", user.name(), "phone", c.phone,
                        "be_complained", c.be_complained, "complain_content", c.content, "role", c.role,
                        "complain_state", c.complain_state, "type", c.type, "create_time", c.create_time,
                        "result_deal", c.result_deal));
            }
        }
        return list;
    }

    /** The user's satisfaction (0, 1, 2) with an answered complaint. */
    private Object rateComplaint(Request r) throws Refused {
        User user = user(r);
        Complaint complaint = store.complaints.get(integer(r, "complaint_id"));
        if (complaint == null || complaint.user_id != user.id) {
            throw refuse("投诉不存在");
        }
        int action = integer(r, "action");
        if (action < 0 || action > 2) {
            throw refuse("参数错误：action");
        }
        complaint.satisfaction = action;
        complaint.complain_state = "已评价";
        return map();
    }

    // ---- evaluations ----

    /** The owner rates the carrier or the carrier the owner, once, after settlement. */
    private Object addEvaluation(Request r) throws Refused {
        User user = user(r);
        Waybill waybill = waybillOf(r, user);
        if (waybill.owner_user_id != user.id && waybill.carrier_id != user.id) {
            throw refuse("无权评价该运单");
        }
        expectStatus(waybill, 4);
        double score = number(r, "score");
        if (score <= 0 || score > 5) {
            throw refuse("请选择评分");
        }
        for (Evaluation other : store.evaluations.values()) {
            if (other.waybill_id == waybill.id && other.evaluator_user_id == user.id) {
                throw refuse("您已评价过该运单");
            }
        }
        Evaluation evaluation = new Evaluation();
        evaluation.id = store.nextId();
        evaluation.waybill_id = waybill.id;
        evaluation.evaluator_user_id = user.id;
        evaluation.evaluated_user_id = waybill.owner_user_id == user.id ? waybill.carrier_id : waybill.owner_user_id;
        evaluation.score = score;
        evaluation.content = text(r, "content");
        evaluation.time = now();
        store.evaluations.put(evaluation.id, evaluation);
        User evaluated = store.users.get(evaluation.evaluated_user_id);
        List<Evaluation> received = received(evaluated.id);
        double sum = 0;
        int good = 0;
        for (Evaluation e : received) {
            sum += e.score;
            good += e.score >= 4 ? 1 : 0;
        }
        evaluated.score = money(sum / received.size());
        evaluated.haopinglv = money(100.0 * good / received.size());
        return map();
    }

    private List<Evaluation> received(int userId) {
        List<Evaluation> found = new ArrayList<Evaluation>();
        for (Evaluation evaluation : store.evaluations.values()) {
            if (evaluation.evaluated_user_id == userId) {
                found.add(evaluation);
            }
        }
        return found;
    }

    /** The evaluations the user received: ret_data an array, their average beside it as avg_score. */
    private Object evaluationList(Request r) throws Refused {
        user(r);
        List<Evaluation> received = received(integer(r, "user_id"));
        double sum = 0;
        for (Evaluation evaluation : received) {
            sum += evaluation.score;
        }
        double average = received.isEmpty() ? 0 : money(sum / received.size());
        List<Object> list = new ArrayList<Object>();
        for (Evaluation e : received) {
            list.add(map("id", e.id, "score", e.score, "evaluate_user_name", store.users.get(e.evaluator_user_id).name(),
                    "evaluated_times", received.size(), "average_score", average,
                    "evaluate_time", dayText(e.time), "waybill_id", e.waybill_id, "speed_score", e.score,
                    "complete_score", e.score, "manner_score", e.score, "satisfaction_score", e.score,
                    "evaluate_content", e.content));
        }
        return new Whole(map("ret_status", OK, "ret_msg", "成功", "avg_score", average, "ret_data", list));
    }

    /** One evaluation; its scores are whole stars. */
    private Object evaluationDetail(Request r) throws Refused {
        user(r);
        Evaluation e = store.evaluations.get(integer(r, "evaluation_id"));
        if (e == null) {
            throw refuse("评价不存在");
        }
        User evaluated = store.users.get(e.evaluated_user_id);
        User evaluator = store.users.get(e.evaluator_user_id);
        int stars = (int) Math.round(e.score);
        return map("id", e.id, "evaluate_user_bei_name", evaluated.name(),
                "evaluate_user_bei_phone", evaluated.mobile.matches("\\d{1,18}") ? Long.parseLong(evaluated.mobile) : 0,
                "evaluate_user_name", evaluator.name(), "evaluate_user_phone", evaluator.mobile,
                "average_score", stars, "evaluate_time", dayText(e.time), "speed_score", stars,
                "complete_score", stars, "manner_score", stars, "satisfaction_score", stars,
                "evaluate_content", e.content);
    }

    // ---- e-sign ----

    /** The caller's account of the mobile. */
    private Object esignAccount(Request r) throws Refused {
        EsignAccount account = accountOf(user(r), text(r, "mobile"));
        if (account == null) {
            throw refuse("账户不存在");
        }
        return map("accountId", account.account_id);
    }

    private EsignAccount accountOf(User user, String mobile) {
        for (EsignAccount account : store.esignAccounts.values()) {
            if (account.user_id == user.id && account.mobile.equals(mobile)) {
                return account;
            }
        }
        return null;
    }

    /** A personal account of the caller; one the mobile has already stays. */
    private Object esignCreatePerson(Request r) throws Refused {
        User user = user(r);
        if (text(r, "name").length() == 0 || text(r, "idcard").length() == 0) {
            throw refuse("姓名和身份证号不能为空");
        }
        EsignAccount account = accountOf(user, text(r, "mobile"));
        if (account == null) {
            account = newAccount(user, text(r, "mobile"), text(r, "name"), text(r, "idcard"));
        }
        return map("accountId", account.account_id);
    }

    private EsignAccount newAccount(User user, String mobile, String name, String idcard) {
        EsignAccount account = new EsignAccount();
        account.account_id = newId();
        account.user_id = user.id;
        account.mobile = mobile;
        account.name = name;
        account.idcard = idcard;
        store.esignAccounts.put(account.account_id, account);
        return account;
    }

    /** The caller's own account of the id. */
    private EsignAccount ownAccount(User user, String accountId) throws Refused {
        EsignAccount account = store.esignAccounts.get(accountId);
        if (account == null || account.user_id != user.id) {
            throw refuse("账户不存在");
        }
        return account;
    }

    private Object esignSilentSign(Request r) throws Refused {
        ownAccount(user(r), text(r, "accountId")).silent_auth = true;
        return map();
    }

    /** The waybill's contract from the submitted fields; a waybill keeps its first contract. */
    private Object esignCreateDoc(Request r) throws Refused {
        User user = user(r);
        Waybill waybill = text(r, "docBizId").matches("\\d+")
                ? store.waybills.get(Integer.parseInt(text(r, "docBizId"))) : null;
        if (waybill == null || !isParty(waybill, user)) {
            throw refuse("运单不存在");
        }
        for (EsignDoc doc : store.esignDocs.values()) {
            if (doc.waybill_id == waybill.id) {
                return map("docId", doc.doc_id);
            }
        }
        EsignDoc doc = new EsignDoc();
        doc.doc_id = newId();
        doc.waybill_id = waybill.id;
        for (String[] field : CONTRACT_FIELDS) {
            doc.fields.put(field[0], text(r, field[0]));
        }
        store.esignDocs.put(doc.doc_id, doc);
        return map("docId", doc.doc_id);
    }

    private Object esignGetDoc(Request r) throws Refused {
        user(r);
        EsignDoc doc = store.esignDocs.get(text(r, "docId"));
        if (doc == null) {
            throw refuse("合同不存在");
        }
        return map("docId", doc.doc_id, "docUrl", baseUrl() + "esign/view/" + doc.doc_id);
    }

    /** A signing flow for the waybill's contract, by its carrier. */
    private Object esignCreateFlow(Request r) throws Refused {
        User user = user(r);
        Waybill waybill = waybillOf(r, user);
        EsignDoc doc = store.esignDocs.get(text(r, "docId"));
        if (doc == null || doc.waybill_id != waybill.id) {
            throw refuse("合同不存在");
        }
        expectStatus(waybill, -1);
        EsignFlow flow = new EsignFlow();
        flow.flow_id = newId();
        flow.waybill_id = waybill.id;
        flow.doc_id = doc.doc_id;
        store.esignFlows.put(flow.flow_id, flow);
        waybill.flow_id = flow.flow_id;
        return map("flowId", flow.flow_id);
    }

    /** The waybill's current flow. */
    private EsignFlow flowOf(Request r, User user) throws Refused {
        EsignFlow flow = store.esignFlows.get(waybillOf(r, user).flow_id);
        if (flow == null) {
            throw refuse("签署流程不存在");
        }
        return flow;
    }

    /** The request's flow by flowId, of a waybill the user is a party to. */
    private EsignFlow flowById(Request r, User user) throws Refused {
        EsignFlow flow = store.esignFlows.get(text(r, "flowId"));
        if (flow == null || !isParty(store.waybills.get(flow.waybill_id), user)) {
            throw refuse("签署流程不存在");
        }
        return flow;
    }

    private Object esignPlatformSign(Request r) throws Refused {
        EsignFlow flow = flowOf(r, user(r));
        platformSign(flow, integer(r, "company"));
        return map();
    }

    private static void platformSign(EsignFlow flow, int company) {
        flow.platform_company = company;
        flow.platform_signed_at = now();
    }

    /**
     * The carrier's signature: by waybill (with the carrier's account, made from its data when it
     * has none), or by flowId and account id, where a blank account id is the platform's seal.
     */
    private Object esignUserSign(Request r) throws Refused {
        User user = user(r);
        EsignFlow flow;
        EsignAccount account = null;
        if (r.fields.containsKey("waybill_id")) {
            flow = flowOf(r, user);
            for (EsignAccount own : store.esignAccounts.values()) {
                if (own.user_id == user.id) {
                    account = own;
                }
            }
            if (account == null) {
                account = newAccount(user, user.mobile, user.name(), user.idcard_number);
            }
        } else {
            flow = flowById(r, user);
            if (text(r, "accountId").length() == 0) {
                platformSign(flow, 0);
                return map();
            }
            account = ownAccount(user, text(r, "accountId"));
        }
        flow.user_account_id = account.account_id;
        flow.user_signed_at = now();
        return map();
    }

    private Object esignArchive(Request r) throws Refused {
        EsignFlow flow = flowById(r, user(r));
        if (flow.archived_at == 0) {
            flow.archived_at = now();
        }
        return map();
    }

    /** The flow's documents: data is an array. */
    private Object esignDocuments(Request r) throws Refused {
        EsignFlow flow = flowById(r, user(r));
        List<Object> docs = new ArrayList<Object>();
        docs.add(map("docId", flow.doc_id, "docUrl", baseUrl() + "esign/view/" + flow.doc_id));
        return docs;
    }

    /** The contract page: the submitted fields and where the signing stands. */
    private String contractPage(EsignDoc doc) {
        Waybill waybill = store.waybills.get(doc.waybill_id);
        EsignFlow flow = store.esignFlows.get(waybill.flow_id);
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>货物运输协议</title></head><body>"
                + "<h2>货物运输协议</h2><p>托运人：" + escape(waybill.owner_name) + "　承运人："
                + escape(waybill.carrier_name) + "</p><table border=\"1\" cellpadding=\"4\">");
        for (String[] field : CONTRACT_FIELDS) {
            page.append("<tr><th>").append(field[1]).append("</th><td>")
                    .append(escape(doc.fields.get(field[0]))).append("</td></tr>");
        }
        page.append("</table><p>平台签章：").append(signedText(flow == null ? 0 : flow.platform_signed_at))
                .append("</p><p>承运人签署：").append(signedText(flow == null ? 0 : flow.user_signed_at))
                .append("</p><p>归档：").append(signedText(flow == null ? 0 : flow.archived_at))
                .append("</p></body></html>");
        return page.toString();
    }

    private static String signedText(long time) {
        return time == 0 ? "未完成" : "已完成（" + timeText(time) + "）";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- request fields ----

    private static String text(Request r, String name) {
        String value = r.fields.get(name);
        return value == null ? "" : value.trim();
    }

    private static int integer(Request r, String name) throws Refused {
        try {
            return Integer.parseInt(text(r, name));
        } catch (NumberFormatException e) {
            throw refuse("参数错误：" + name);
        }
    }

    /** The field as a whole number; a blank one is the default. */
    private static int integer(Request r, String name, int blank) throws Refused {
        return text(r, name).length() == 0 ? blank : integer(r, name);
    }

    private static double number(Request r, String name) throws Refused {
        try {
            double value = Double.parseDouble(text(r, name));
            if (Double.isNaN(value) || Double.isInfinite(value)) {
                throw new NumberFormatException();
            }
            return value;
        } catch (NumberFormatException e) {
            throw refuse("参数错误：" + name);
        }
    }

    private static String mobile(Request r, String name) throws Refused {
        if (!text(r, name).matches("1\\d{10}")) {
            throw refuse("请输入正确的手机号码");
        }
        return text(r, name);
    }

    /** The number a text starts with ("6.8", "10000kg"), 0 without one. */
    private static double leadingNumber(String text) {
        Matcher number = Pattern.compile("^\\d+(\\.\\d+)?").matcher(text);
        return number.find() ? Double.parseDouble(number.group()) : 0;
    }

    /** Sets the record's fields of the names from the request fields present (text or number). */
    private static void copy(Request r, Object record, String... names) throws Refused {
        for (String name : names) {
            if (!r.fields.containsKey(name)) {
                continue;
            }
            try {
                Field field = record.getClass().getField(name);
                if (field.getType() == String.class) {
                    field.set(record, text(r, name));
                } else if (field.getType() == int.class) {
                    field.setInt(record, integer(r, name));
                } else {
                    field.setDouble(record, number(r, name));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The page (from 0) of page_size items: {list}. */
    private static Map<String, Object> page(Request r, List<Object> items) throws Refused {
        long page = integer(r, "page", 0);
        long size = integer(r, "page_size", 10);
        List<Object> list = items.subList((int) Math.min(items.size(), page * size),
                (int) Math.min(items.size(), (page + 1) * size));
        return map("list", new ArrayList<Object>(list));
    }

    private static <T> List<T> newestFirst(Collection<T> records) {
        List<T> list = new ArrayList<T>(records);
        Collections.reverse(list);
        return list;
    }

    // ---- small helpers ----

    /** A JSON object from names and values in turn. */
    private static Map<String, Object> map(Object... namesAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            map.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return map;
    }

    private String newId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b & 0xff));
        }
        return text.toString();
    }

    /** Rounded to the cent. */
    private static double money(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    /** Epoch seconds. */
    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String timeText(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
    }

    private static String dayText(long seconds) {
        return new SimpleDateFormat("dd-MM-yyyy").format(new Date(seconds * 1000));
    }

    /** "yyyy-MM-dd HH:mm:ss" (or without seconds) to epoch seconds. */
    private static long parseTime(String text) throws Refused {
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"}) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                return format.parse(text).getTime() / 1000;
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw refuse("装货时间格式不正确");
    }
}
