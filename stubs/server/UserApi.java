/* Replacement backend (see BackendServer): the user area: login, registration and password reset by
 * SMS code, phone binding, account checks and the list of trading accounts. */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;

class UserApi {

    /** The number is registered already (or bound to a user). */
    static final int CODE_REGISTERED = 407;
    /** The number is not registered. */
    static final int CODE_NOT_REGISTERED = 408;
    /** No more SMS codes for this number today. */
    static final int CODE_FORBIDDEN = 400;
    static final int CODE_BAD_REQUEST = 401;
    static final int CODE_WRONG_AUTH_CODE = 409;

    /** Codes a number may receive a day. */
    static final int SMS_PER_DAY = 5;
    /** The key of the sign of an SMS request: md5(tele + key). */
    private static final String SIGN_KEY = "talrivex";

    // Purposes of the SMS codes
    private static final String REGISTER = "register";
    private static final String RESET_PASSWORD = "resetPassword";
    private static final String BIND_PHONE = "bindPhone";

    private final BackendServer server;
    private final SmsGateway sms;
    /** Numbers whose bind code was checked (checkBindTeleCode): bindTele binds one of them. */
    private final Set<String> checkedBindPhones = new HashSet<>();

    private UserApi(BackendServer server) {
        this.server = server;
        this.sms = server.smsGateway;
    }

    static void register(BackendServer server) {
        UserApi api = new UserApi(server);
        server.route("/user/login", api::login);
        server.route("/user/sms/getRegCode", call -> api.sendCode(call, REGISTER));
        server.route("/user/sms/findLoginPwdCode", call -> api.sendCode(call, RESET_PASSWORD));
        server.route("/user/sms/sendBindTele", call -> {
            call.user();
            return api.sendCode(call, BIND_PHONE);
        });
        server.route("/user/sms/authRegCode", call -> api.checkCode(call.param("tele"), REGISTER, call.param("code")));
        server.route("/user/sms/authLoginPwdCode",
                call -> api.checkCode(call.param("tele"), RESET_PASSWORD, call.param("code")));
        server.route("/user/sms/checkBindTeleCode", call -> {
            api.checkCode(call.param("tele"), BIND_PHONE, call.param("authCode"));
            api.checkedBindPhones.add(call.param("tele"));
            return null;
        });
        server.route("/user/register", api::register);
        server.route("/user/user/findLoginPwd", api::resetPassword);
        server.route("/user/user/bindTele", api::bindPhone);
        // The push device of the user's last login: pushes to the user go there.
        server.route("/user/user/updUmengDeviceId", call -> {
            call.user().deviceId = call.param("deviceId");
            return null;
        });
        server.route("/user/account/getAccountsInfo", call -> accountsInfo(call.user()));
        server.route(ApiConfig.ApiURL.CHECK_TEL, call -> {
            User user = call.user();
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("status", user.bindTele != null ? 1 : 0);
            check.put("tele", user.bindTele);
            return check;
        });
        server.route("/user/coupon/usefulCouponCount", call -> {
            User user = call.user();
            synchronized (server.getCouponApi()) {
                CouponApi.refresh(user);
            }
            return count(user.usefulCouponCount);
        });
    }

    /**
     * loginName and password (as the app sends it). An unknown number answers 408 with errparam
     * "loginName"; a wrong password 406 with errparam "password" and, as data, the count of wrong
     * tries since the last login.
     */
    private Object login(BackendServer.Call call) throws ApiError {
        User user = server.getUser(call.param("loginName"));
        if (user == null) {
            throw new ApiError(CODE_NOT_REGISTERED, "该手机号尚未注册", "loginName", null);
        }
        if (!user.password.equals(call.param("password"))) {
            user.failedLogins++;
            throw new ApiError(406, "密码错误，已输错" + user.failedLogins + "次", "password",
                    String.valueOf(user.failedLogins));
        }
        user.failedLogins = 0;
        return loginModel(user, server.newSession(user));
    }

    /**
     * tele and sign (md5 of tele and the key). A code for registration needs a new number, one to
     * reset the password a registered one, one to bind a number that no user has.
     */
    private Object sendCode(BackendServer.Call call, String purpose) throws ApiError {
        String tele = call.param("tele");
        if (tele == null || !tele.matches("1[3-9]\\d{9}") || !md5(tele + SIGN_KEY).equals(call.param("sign"))) {
            throw new ApiError(CODE_BAD_REQUEST, "请求参数错误");
        }
        boolean registered = server.getUser(tele) != null;
        if (registered && !purpose.equals(RESET_PASSWORD)) {
            throw new ApiError(CODE_REGISTERED, purpose.equals(REGISTER) ? "该手机号已注册" : "该手机号已被绑定");
        }
        if (!registered && purpose.equals(RESET_PASSWORD)) {
            throw new ApiError(CODE_NOT_REGISTERED, "该手机号尚未注册");
        }
        if (sms.sentToday(tele) >= SMS_PER_DAY) {
            throw new ApiError(CODE_FORBIDDEN, "今日获取验证码次数已达上限，请明天再试");
        }
        sms.send(tele, purpose);
        return null;
    }

    private Object checkCode(String tele, String purpose, String code) throws ApiError {
        if (!sms.check(tele, purpose, code)) {
            throw new ApiError(CODE_WRONG_AUTH_CODE, "验证码错误");
        }
        return null;
    }

    /**
     * tele, authCode and password (as typed): makes the user and logs in.
     */
    private Object register(BackendServer.Call call) throws ApiError {
        String tele = call.param("tele");
        if (server.getUser(tele) != null) {
            throw new ApiError(CODE_REGISTERED, "该手机号已注册");
        }
        checkCode(tele, REGISTER, call.param("authCode"));
        sms.use(tele, REGISTER);
        User user = server.addUser(tele, md5(call.param("password")));
        return new BackendServer.Answer(loginModel(user, server.newSession(user)), "注册成功");
    }

    /**
     * tele, authCode and the new password (as typed): replaces the password and logs in.
     */
    private Object resetPassword(BackendServer.Call call) throws ApiError {
        String tele = call.param("tele");
        User user = server.getUser(tele);
        if (user == null) {
            throw new ApiError(CODE_NOT_REGISTERED, "该手机号尚未注册");
        }
        checkCode(tele, RESET_PASSWORD, call.param("authCode"));
        sms.use(tele, RESET_PASSWORD);
        user.password = md5(call.param("password"));
        user.failedLogins = 0;
        return loginModel(user, server.newSession(user));
    }

    /**
     * token, tele (whose code was checked) and the login password (as typed): binds the number.
     */
    private Object bindPhone(BackendServer.Call call) throws ApiError {
        User user = call.user();
        String tele = call.param("tele");
        if (server.getUser(tele) != null) {
            throw new ApiError(CODE_REGISTERED, "该手机号已被绑定");
        }
        if (!checkedBindPhones.remove(tele)) {
            throw new ApiError(CODE_WRONG_AUTH_CODE, "请先验证手机号");
        }
        sms.use(tele, BIND_PHONE);
        user.bindTele = tele;
        user.password = md5(call.param("password"));
        return loginModel(user, user.token);
    }

    /** The app's LoginModel: {nickStatus, nickUpdateDate, tokenInfo, userInfo}. */
    private static Map<String, Object> loginModel(User user, String token) {
        Map<String, Object> tokenInfo = new LinkedHashMap<>();
        tokenInfo.put("token", token);
        tokenInfo.put("userSecret", user.userSecret);
        tokenInfo.put("isDeline", false);
        Map<String, Object> userInfo = new LinkedHashMap<>();
        userInfo.put("tele", user.tele);
        userInfo.put("name", user.name);
        userInfo.put("nick", user.nick);
        userInfo.put("userClass", user.userClass);
        userInfo.put("sex", user.sex);
        userInfo.put("personSign", user.personSign);
        userInfo.put("headPicture", user.headPicture);
        userInfo.put("staff", user.staff);
        Map<String, Object> login = new LinkedHashMap<>();
        login.put("nickStatus", user.nickStatus);
        login.put("nickUpdateDate", user.nickUpdateDate);
        login.put("tokenInfo", tokenInfo);
        login.put("userInfo", userInfo);
        return login;
    }

    /**
     * The user's trading accounts (the app's AccountInfoListModel): the simulation account "score"
     * (in points, open once the user opens it) and the cash account "cainiu" (in yuan), which every user has.
     */
    private static List<Map<String, Object>> accountsInfo(User user) {
        List<Map<String, Object>> accounts = new ArrayList<>();
        accounts.add(account("score", "模拟账户", user.scoreOpened ? 1 : 0, 0, user.score.toPlainString()));
        Map<String, Object> cash = account("cainiu", "现金账户", 1, 1, user.balance.toPlainString());
        // the cash account's page, on the host: recharge, withdraw and transfer through the JS bridge
        cash.put("url", "/activity/cashAccount.html");
        accounts.add(cash);
        return accounts;
    }

    private static Map<String, Object> account(String code, String name, int status, int type, String amt) {
        Map<String, Object> account = new LinkedHashMap<>();
        account.put("code", code);
        account.put("status", status);
        account.put("name", name);
        account.put("amt", amt);
        account.put("type", type);
        return account;
    }

    /** The app's Count: {count}. */
    static Map<String, Object> count(int count) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return data;
    }

    /** MD5 as 32 lower-case hex digits, as the app's Util.MD5. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
