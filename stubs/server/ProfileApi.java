/* Replacement backend (see BackendServer): the profile area: nick, signature and login password,
 * real-name verification, the head picture and the identity photos (multipart uploads, kept here
 * and served back under FILES), and the user's promotion link. */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.talrivex.magnifier.config.ApiConfig;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import server.BackendServer.ApiError;

/**
 * Handles the profile routes that register attaches to the given BackendServer: each finds the
 * caller by token, updates or reads that User, and answers with a map, a string or a
 * BackendServer.Answer, or throws ApiError. For uploads, multipart splits the raw body on its
 * boundary, and uploader builds a new Call from the token part to find the user. Stored images go
 * into the files map, named by its size plus one with .jpg, and serveFile returns one by name or
 * answers 404. Identity records and promotion ids (100001 upward, in order of first request) are
 * kept per user in this object's maps.
 */
class ProfileApi {

    /** Uploaded files are served at FILES + their name. */
    static final String FILES = "/files/";
    /** The request is refused in the user's present state. */
    static final int CODE_REFUSED = 403;

    /** Identity photos: -1 none uploaded, 0 waiting for review, 1 approved, 2 rejected. */
    private static class Identity {
        int status = -1;
        String image1;
        String image2;
        String image3;
        String remark;
    }

    private final BackendServer server;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<User, Identity> identities = new HashMap<>();
    private final Map<User, Integer> promoteIds = new HashMap<>();

    private ProfileApi(BackendServer server) {
        this.server = server;
    }

    static ProfileApi register(BackendServer server) {
        ProfileApi api = new ProfileApi(server);
        server.route(ApiConfig.ApiURL.CHECK_USER_NAME, call -> {
            User user = call.user();
            Map<String, Object> check = new LinkedHashMap<>();
            check.put("status", user.realName != null ? 1 : 0);
            check.put("userName", user.realName);
            check.put("idCardNum", user.idCardNum);
            return check;
        });
        server.route(ApiConfig.ApiURL.CHECK_IDENTITY_INFO, call -> {
            Identity identity = api.identity(call.user());
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("status", identity.status);
            info.put("image1", identity.image1);
            info.put("image2", identity.image2);
            info.put("image3", identity.image3);
            info.put("remark", identity.remark);
            return info;
        });
        server.route("/user/user/updUserNick", ProfileApi::changeNick);
        server.route("/user/user/updPersonalSign", call -> {
            User user = call.user();
            String sign = call.param("personalSign");
            if (sign == null || sign.length() > 50) {
                throw new ApiError(UserApi.CODE_BAD_REQUEST, "个性签名不能超过50个字");
            }
            user.personSign = sign;
            return new BackendServer.Answer(null, "个性签名修改成功");
        });
        server.route("/user/user/updLoginPwd", call -> {
            User user = call.user();
            if (!user.password.equals(UserApi.md5(String.valueOf(call.param("oldPassword"))))) {
                throw new ApiError(CODE_REFUSED, "原密码错误");
            }
            String password = call.param("newPassword");
            if (password == null || password.length() < 6) {
                throw new ApiError(UserApi.CODE_BAD_REQUEST, "新密码至少6位");
            }
            user.password = UserApi.md5(password);
            return new BackendServer.Answer(null, "密码修改成功");
        });
        server.route("/user/user/authUser", ProfileApi::verifyRealName);
        server.route("/user/user/updPhoto", call -> {
            Map<String, byte[]> parts = multipart(call);
            User user = api.uploader(call, parts);
            user.headPicture = api.store(file(parts, "photoFile"));
            return user.headPicture;
        });
        server.route(ApiConfig.ApiURL.UPLOAD_IDENTITY_IMAGE, call -> {
            Map<String, byte[]> parts = multipart(call);
            Identity identity = api.identity(api.uploader(call, parts));
            if (identity.status == 0 || identity.status == 1) {
                throw new ApiError(CODE_REFUSED, identity.status == 0 ? "证件正在审核中" : "身份认证已通过");
            }
            byte[] image1 = file(parts, "image1");
            byte[] image2 = file(parts, "image2");
            byte[] image3 = file(parts, "image3");
            identity.image1 = api.store(image1);
            identity.image2 = api.store(image2);
            identity.image3 = api.store(image3);
            identity.remark = null;
            identity.status = 0;
            return new BackendServer.Answer(null, "证件上传成功");
        });
        server.route("/promotion/getPromoteIdByToken", call -> {
            User user = call.user();
            Integer id = api.promoteIds.computeIfAbsent(user, u -> 100001 + api.promoteIds.size());
            return api.baseUrl() + "/activity/share.html?promoteId=" + id;
        });
        return api;
    }

    /**
     * token and nick, of 4 to 16 bytes (a character past 0xff, such as a Chinese one, counts
     * two); the nick may be changed once.
     */
    private static Object changeNick(BackendServer.Call call) throws ApiError {
        User user = call.user();
        if (user.nickStatus != 0) {
            throw new ApiError(CODE_REFUSED, "昵称只能修改一次");
        }
        String nick = call.param("nick");
        int bytes = 0;
        for (char c : (nick == null ? "" : nick).toCharArray()) {
            bytes += c > 0xff ? 2 : 1;
        }
        if (bytes < 4 || bytes > 16) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "昵称应为4-16个字符");
        }
        user.nick = nick;
        user.nickStatus = 1;
        user.nickUpdateDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("nick", user.nick);
        data.put("nickUpdateDate", user.nickUpdateDate);
        return new BackendServer.Answer(data, "昵称修改成功");
    }

    /**
     * token, realName and idCard (18 characters: a 6-digit area, the birth date yyyyMMdd, 3 digits
     * and the check character of GB 11643); a user verifies once.
     */
    private static Object verifyRealName(BackendServer.Call call) throws ApiError {
        User user = call.user();
        if (user.realName != null) {
            throw new ApiError(CODE_REFUSED, "已完成实名认证");
        }
        String name = call.param("realName") == null ? "" : call.param("realName").trim();
        String id = call.param("idCard") == null ? "" : call.param("idCard").toUpperCase();
        if (name.isEmpty()) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "请输入真实姓名");
        }
        if (!isIdCardNumber(id)) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "身份证号码有误");
        }
        user.realName = name;
        user.idCardNum = id;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("realName", name);
        data.put("idCard", id);
        return new BackendServer.Answer(data, "实名认证成功");
    }

    static boolean isIdCardNumber(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return false;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            if (birth.isAfter(LocalDate.now()) || birth.getYear() < 1900) {
                return false;
            }
        } catch (DateTimeParseException e) {
            return false;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }

    private Identity identity(User user) {
        return identities.computeIfAbsent(user, u -> new Identity());
    }

    /** The user a multipart upload names by its token part. */
    private User uploader(BackendServer.Call call, Map<String, byte[]> parts) throws ApiError {
        Map<String, String> fields = new HashMap<>();
        if (parts.containsKey("token")) {
            fields.put("token", new String(parts.get("token"), StandardCharsets.UTF_8));
        }
        return server.new Call(fields, call.body, call.contentType).user();
    }

    private static byte[] file(Map<String, byte[]> parts, String name) throws ApiError {
        byte[] file = parts.get(name);
        if (file == null || file.length == 0) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "请选择要上传的图片");
        }
        return file;
    }

    /** Keeps the file and returns the address it is served at. */
    private String store(byte[] content) {
        String name = (files.size() + 1) + ".jpg";
        files.put(name, content);
        return baseUrl() + FILES + name;
    }

    private String baseUrl() {
        return "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.getPort();
    }

    /** Answers GET FILES + name with the file uploaded under that name. */
    void serveFile(HttpExchange exchange) throws IOException {
        byte[] content = files.get(exchange.getRequestURI().getPath().substring(FILES.length()));
        exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        exchange.sendResponseHeaders(content != null ? 200 : 404, content != null ? content.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (content != null) {
                out.write(content);
            }
        }
    }

    /**
     * The parts of a multipart/form-data body, by name: the bytes of each field or file.
     */
    static Map<String, byte[]> multipart(BackendServer.Call call) throws ApiError {
        String type = call.contentType == null ? "" : call.contentType;
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || at < 0) {
            throw new ApiError(UserApi.CODE_BAD_REQUEST, "请求参数错误");
        }
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter starts the body, without the line break before it.
        byte[] body = new byte[call.body.length + 2];
        body[0] = '\r';
        body[1] = '\n';
        System.arraycopy(call.body, 0, body, 2, call.body.length);
        Map<String, byte[]> parts = new HashMap<>();
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headers = start + delimiter.length + 2;
            int end = indexOf(body, delimiter, headers);
            if (end < 0) {
                break;
            }
            int content = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headers);
            if (content < 0 || content > end) {
                throw new ApiError(UserApi.CODE_BAD_REQUEST, "请求参数错误");
            }
            String head = new String(body, headers, content - headers, StandardCharsets.UTF_8);
            int name = head.indexOf("name=\"");
            if (name >= 0) {
                parts.put(head.substring(name + 6, head.indexOf('"', name + 6)),
                        Arrays.copyOfRange(body, content + 4, end));
            }
            start = end;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
