/* Replacement backend (see BackendServer): one registered user, with the fields the app reads. */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class User {

    // Profile, answered at login (the app's UserInfo and LoginModel)
    public final String tele;
    /** As the app sends it: Util.MD5 of the typed password. */
    public String password;
    public String name;
    public String nick;
    /** 0: the nick was never changed, 1: it was. */
    public int nickStatus;
    public String nickUpdateDate = "";
    public String userClass = "1";
    public String sex;
    public String personSign;
    public String headPicture;
    /** "0": ordinary user; otherwise staff, who may switch the server environment. */
    public String staff = "0";
    public final String userSecret = UUID.randomUUID().toString().replace("-", "");
    /** The bound phone number (CHECK_TEL), null when none is bound. */
    public String bindTele;
    /** The verified real name and ID number (CHECK_USER_NAME), null until verified. */
    public String realName;
    public String idCardNum;
    /** The bound bank card (CHECK_BANK_CARD), null until bound. */
    public String bankName;
    public String bankNum;

    /** The push device id the app sent after its login (updUmengDeviceId), null before. */
    public String deviceId;

    /** Wrong passwords since the last login. */
    int failedLogins;
    /** Token of the current session, null before the first login. */
    String token;

    // Money
    /** Money that can be withdrawn, and money frozen by pending withdrawals, in yuan. */
    public java.math.BigDecimal balance = java.math.BigDecimal.ZERO;
    public java.math.BigDecimal frozen = java.math.BigDecimal.ZERO;
    /** When each withdrawal was asked for (ms). */
    public final List<Long> withdrawTimes = new ArrayList<>();
    /** Orders the user has placed. */
    public int tradeCount;
    /** Coupons the user can use now. */
    public int usefulCouponCount;
    /** Movements of the balance, oldest first (the funds flow). */
    public final List<FinanceApi.Flow> fundsFlow = new ArrayList<>();
    /** Withdrawals asked for, oldest first; a withdrawal's id is its place in the list, from 1. */
    public final List<FinanceApi.Withdrawal> withdrawals = new ArrayList<>();
    /** Transfers the user reported, oldest first. */
    public final List<FinanceApi.Transfer> transfers = new ArrayList<>();
    /** Payment orders of the user's recharges, oldest first. */
    public final List<FinanceApi.PayOrder> payOrders = new ArrayList<>();
    /** The score account (TradeApi.addScore): the score, and the score exchanged so far. */
    public java.math.BigDecimal score = java.math.BigDecimal.ZERO;
    public java.math.BigDecimal cashScore = java.math.BigDecimal.ZERO;
    /** Whether the user opened the score account (USER_ACCOUNT_OPEN_SCORE). */
    public boolean scoreOpened;

    // Messages (FoundApi)
    /** The user's trade reminders, oldest first. */
    public final List<FoundApi.TradeReminder> tradeReminders = new ArrayList<>();

    // Promotion (PromoterApi)
    public final String registerDate = FinanceApi.now();
    /** The user whose link this one registered through, or null; the users this one brought. */
    public User promoter;
    public final List<User> broughtUsers = new ArrayList<>();
    /** The hands the user has traded. */
    public int tradedHands;
    /** PromoterApi.NOT_APPLIED, WAITING, REFUSED or PROMOTER, and the reason of the application. */
    public int promoteStatus;
    public String promoteReason;
    /** The commission that can be drawn, all earned so far, and its movements, oldest first. */
    public java.math.BigDecimal commission = java.math.BigDecimal.ZERO;
    public java.math.BigDecimal commissionTotal = java.math.BigDecimal.ZERO;
    public final List<PromoterApi.Water> commissionWater = new ArrayList<>();
    /** The share rewards claimed, by code 1 to 3. */
    public final java.util.Set<Integer> claimedTasks = new java.util.HashSet<>();
    /** Coupons the user holds, oldest first (CouponApi); usefulCouponCount follows them. */
    public final List<CouponApi.Coupon> coupons = new ArrayList<>();

    User(String tele, String password) {
        this.tele = tele;
        this.password = password;
        this.bindTele = tele;
    }
}
