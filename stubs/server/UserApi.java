/* Replacement backend (see BackendServer): the user area, login and account checks. */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.util.LinkedHashMap;
import java.util.Map;

import server.BackendServer.ApiError;

class UserApi {

    static void register(BackendServer server) {
        server.route("/user/login", call -> login(server, call));
        server.route(ApiConfig.ApiURL.CHECK_TEL, call -> {
            User user = call.user();
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("status", user.bindTele != null ? 1 : 0);
            check.put("tele", user.bindTele);
            return check;
        });
        server.route("/user/coupon/usefulCouponCount", call -> count(call.user().usefulCouponCount));
    }

    /**
     * loginName and password (as the app sends it). An unknown number answers 408 with errparam
     * "loginName"; a wrong password 406 with errparam "password" and, as data, the count of wrong
     * tries since the last login.
     */
    private static Object login(BackendServer server, BackendServer.Call call) throws ApiError {
        User user = server.getUser(call.param("loginName"));
        if (user == null) {
            throw new ApiError(408, "该手机号尚未注册", "loginName", null);
        }
        if (!user.password.equals(call.param("password"))) {
            user.failedLogins++;
            throw new ApiError(406, "密码错误，已输错" + user.failedLogins + "次", "password",
                    String.valueOf(user.failedLogins));
        }
        user.failedLogins = 0;

        Map<String, Object> tokenInfo = new LinkedHashMap<>();
        tokenInfo.put("token", server.newSession(user));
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

    /** The app's Count: {count}. */
    static Map<String, Object> count(int count) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("count", count);
        return data;
    }
}
