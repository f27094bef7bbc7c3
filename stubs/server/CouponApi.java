/*
 * Replacement backend (see BackendServer): coupons. Each user holds coupons (User.coupons), usable
 * (status 4) until used (5) or past their end time (7, expired); User.usefulCouponCount follows
 * the usable ones; a futures buy takes the usable coupons of its product that it names. The server
 * keeps the codes that can be exchanged for a coupon (addCode), each once: an unknown or used code
 * is refused.
 */
package server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.BackendServer.ApiError;

public class CouponApi {

    public static final int STATUS_AVAILABLE = 4;
    public static final int STATUS_USED = 5;
    public static final int STATUS_EXPIRED = 7;
    /** The code is empty, unknown or used. */
    static final int CODE_BAD_COUPON = 420;

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** A coupon, with the fields of the app's Coupon. */
    public static class Coupon {
        public int id;
        public String couponName;
        public int amount;
        public String endTime;
        public String useTypeName;
        /** The product (its id) the coupon pays for. */
        public int variety;
        public int status = STATUS_AVAILABLE;
    }

    /** What a code gives: a coupon like this one, valid for days from the exchange. */
    private static class CodeOffer {
        final Coupon coupon;
        final int days;

        CodeOffer(Coupon coupon, int days) {
            this.coupon = coupon;
            this.days = days;
        }
    }

    private final Map<String, CodeOffer> codes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private int lastId;

    static CouponApi register(BackendServer server) {
        CouponApi api = new CouponApi();
        server.route("/user/coupon/availableCouponList", api::available);
        server.route("/user/coupon/usedAndExpiredCouponList", call -> api.history(call.user()));
        server.route("/user/coupon/bindCoupon", call -> api.exchange(call.user(), call.param("number")));
        return api;
    }

    /** Gives the user a usable coupon for the product (variety), ending at endTime. */
    public synchronized Coupon give(User user, String name, int amount, int variety, String useTypeName,
                                    LocalDateTime endTime) {
        Coupon coupon = new Coupon();
        coupon.id = ++lastId;
        coupon.couponName = name;
        coupon.amount = amount;
        coupon.variety = variety;
        coupon.useTypeName = useTypeName;
        coupon.endTime = endTime.format(TIME_FORMAT);
        user.coupons.add(coupon);
        refresh(user);
        return coupon;
    }

    /** A code the user may exchange once for such a coupon, valid for days from then. */
    public synchronized void addCode(String code, String name, int amount, int variety, String useTypeName, int days) {
        Coupon coupon = new Coupon();
        coupon.couponName = name;
        coupon.amount = amount;
        coupon.variety = variety;
        coupon.useTypeName = useTypeName;
        codes.put(code, new CodeOffer(coupon, days));
    }

    /** The user's usable coupon of the product (its id, variety) with that id; null when there is none. */
    public synchronized Coupon usable(User user, int id, int variety) {
        refresh(user);
        for (Coupon coupon : user.coupons) {
            if (coupon.id == id && coupon.status == STATUS_AVAILABLE && coupon.variety == variety) {
                return coupon;
            }
        }
        return null;
    }

    /** The ids of the user's usable coupons of the product (its id, variety). */
    public synchronized List<Integer> usableIds(User user, int variety) {
        refresh(user);
        List<Integer> ids = new ArrayList<>();
        for (Coupon coupon : user.coupons) {
            if (coupon.status == STATUS_AVAILABLE && coupon.variety == variety) {
                ids.add(coupon.id);
            }
        }
        return ids;
    }

    /** Marks the user's usable coupon used (an order paid with it); false when it is not usable. */
    public synchronized boolean use(User user, int id) {
        refresh(user);
        for (Coupon coupon : user.coupons) {
            if (coupon.id == id && coupon.status == STATUS_AVAILABLE) {
                coupon.status = STATUS_USED;
                refresh(user);
                return true;
            }
        }
        return false;
    }

    /**
     * token, then either futuresId (the usable coupons of that product, all of them) or status 4
     * with pageNo (from 1) and pageSize: a page of the usable coupons, newest first.
     */
    private synchronized Object available(BackendServer.Call call) throws ApiError {
        User user = call.user();
        refresh(user);
        List<Coupon> usable = new ArrayList<>();
        for (int i = user.coupons.size() - 1; i >= 0; i--) {
            Coupon coupon = user.coupons.get(i);
            if (coupon.status == STATUS_AVAILABLE
                    && (call.param("futuresId") == null || String.valueOf(coupon.variety).equals(call.param("futuresId")))) {
                usable.add(coupon);
            }
        }
        if (call.param("futuresId") != null) {
            return usable;
        }
        int pageNo = call.param("pageNo") == null ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        int from = Math.min((pageNo - 1) * pageSize, usable.size());
        return usable.subList(from, Math.min(from + pageSize, usable.size()));
    }

    /** The used and expired coupons, newest first (not paged). */
    private synchronized Object history(User user) {
        refresh(user);
        List<Coupon> history = new ArrayList<>();
        for (int i = user.coupons.size() - 1; i >= 0; i--) {
            if (user.coupons.get(i).status != STATUS_AVAILABLE) {
                history.add(user.coupons.get(i));
            }
        }
        return history;
    }

    private synchronized Object exchange(User user, String number) throws ApiError {
        if (number == null || number.isEmpty()) {
            throw new ApiError(CODE_BAD_COUPON, "请输入优惠码");
        }
        if (usedCodes.contains(number)) {
            throw new ApiError(CODE_BAD_COUPON, "该优惠码已被使用");
        }
        CodeOffer offer = codes.remove(number);
        if (offer == null) {
            throw new ApiError(CODE_BAD_COUPON, "优惠码不存在");
        }
        usedCodes.add(number);
        give(user, offer.coupon.couponName, offer.coupon.amount, offer.coupon.variety, offer.coupon.useTypeName,
                LocalDateTime.now().plusDays(offer.days));
        return new BackendServer.Answer(null, "兑换成功");
    }

    /** Expires the usable coupons past their end time and counts the usable ones. */
    static void refresh(User user) {
        String now = LocalDateTime.now().format(TIME_FORMAT);
        int usable = 0;
        for (Coupon coupon : user.coupons) {
            if (coupon.status == STATUS_AVAILABLE && coupon.endTime.compareTo(now) < 0) {
                coupon.status = STATUS_EXPIRED;
            }
            if (coupon.status == STATUS_AVAILABLE) {
                usable++;
            }
        }
        user.usefulCouponCount = usable;
    }
}
