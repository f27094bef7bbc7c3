/*
 * Replacement backend (see BackendServer): the money area. Each user's balance, frozen money, bank
 * card, funds flow, withdrawals, reported transfers and recharge orders live on User. A withdrawal
 * moves its amount from the balance to the frozen money, and a cancel moves it back; nothing here
 * reviews or pays out a withdrawal. The payment service of a recharge is a stand-in: its page
 * answers that the order is unpaid, so a recharge leaves the balance as it is.
 */
package server;

import com.talrivex.magnifier.config.ApiConfig;

import java.math.BigDecimal;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.BackendServer.ApiError;

public class FinanceApi {

    /** A wrong amount, bank, card number or account. */
    public static final int CODE_BAD_REQUEST = 401;
    public static final int CODE_WRONG_PASSWORD = 406;
    /** The user has asked for WITHDRAWALS_PER_DAY withdrawals today already. */
    public static final int CODE_TOO_MANY_WITHDRAWALS = 43510;
    /** The amount is more than the balance. */
    public static final int CODE_OVER_BALANCE = 43511;
    /** The withdrawal is no longer waiting for review: it cannot be cancelled. */
    public static final int CODE_NOT_PENDING = 43514;

    static final int WITHDRAWALS_PER_DAY = 2;
    /** The least amount of a recharge or a transfer, in yuan. */
    static final BigDecimal LEAST_AMOUNT = new BigDecimal(50);

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The banks a card may be of (the bank list), each with its limits. */
    private static final String[] BANKS = {"中国工商银行", "中国农业银行", "中国银行", "中国建设银行", "交通银行",
            "招商银行", "中国光大银行", "中信银行", "中国民生银行", "兴业银行", "浦发银行", "广发银行", "平安银行", "华夏银行"};
    private static final String BANK_LIMITS = "单笔5万元，单日20万元";

    /** One movement of a balance, in (type 1) or out (type -1), as the app's FundsFlow. */
    public static class Flow {
        final String createDate = now();
        final String intro;
        final int type;
        final BigDecimal curflowAmt;

        Flow(String intro, BigDecimal amount) {
            this.intro = intro;
            this.type = amount.signum() < 0 ? -1 : 1;
            this.curflowAmt = amount.abs();
        }
    }

    /** One withdrawal, with the fields of the app's result, record and detail models. */
    public static class Withdrawal {
        public static final int PENDING = 0;
        public static final int CANCELLED = 3;

        final String id;
        final String payId;
        final String createDate = now();
        final BigDecimal inOutAmt;
        final BigDecimal factTax = BigDecimal.ZERO;
        final BigDecimal factAmt;
        final BigDecimal factInAmt;
        final String userName;
        final String bank;
        final String bankInfo;
        String doneDate = "";
        public int status = PENDING;
        String resultStatus = "审核中";

        Withdrawal(User user, BigDecimal amount) {
            id = String.valueOf(user.withdrawals.size() + 1);
            payId = "TX" + createDate.replaceAll("\\D", "") + id;
            inOutAmt = amount;
            factAmt = amount.subtract(factTax);
            factInAmt = factAmt;
            userName = user.realName;
            bank = user.bankName;
            bankInfo = user.bankName + " 尾号" + user.bankNum.substring(user.bankNum.length() - 4);
        }
    }

    /** A transfer the user reports having made (by "bank" or "zfb"), to be credited on arrival. */
    public static class Transfer {
        public final String type;
        public final String account;
        final BigDecimal money;

        Transfer(String type, String account, BigDecimal money) {
            this.type = type;
            this.account = account;
            this.money = money;
        }
    }

    /** The payment order of a recharge. */
    public static class PayOrder {
        final String orderId;
        public final BigDecimal amt;

        PayOrder(String orderId, BigDecimal amt) {
            this.orderId = orderId;
            this.amt = amt;
        }
    }

    static void register(BackendServer server) {
        server.route(ApiConfig.ApiURL.CHECK_PWD, FinanceApi::checkPassword);
        server.route("/financy/financy/apiFinancyMain", call -> finances(call.user()));
        server.route(ApiConfig.ApiURL.FINANCY_FLOW_LIST, call -> page(call.user().fundsFlow, call));

        server.route(ApiConfig.ApiURL.USER_BANK_SELECTALL, call -> banks());
        server.route(ApiConfig.ApiURL.CHECK_BANK_CARD, call -> bankCard(call.user()));
        server.route("/user/user/bindBank", call -> bindBank(call, false));
        server.route("/user/user/updatebank", call -> bindBank(call, true));

        server.route("/financy/financy/getTodayWithdrawCount", call -> UserApi.count(withdrawnToday(call.user())));
        server.route("/financy/financy/getWithdrawCount", call -> UserApi.count(call.user().withdrawTimes.size()));
        server.route("/financy/financy/isTraderOrNot", call -> UserApi.count(call.user().tradeCount));
        server.route(ApiConfig.ApiURL.WITH_DRAW, call -> withdraw(call.user(), amount(call, "inoutAmt")));
        server.route(ApiConfig.ApiURL.WITH_DRAW_DONE_DATE, call -> doneDate(withdrawal(call)));
        server.route(ApiConfig.ApiURL.WITHDRAWALS_RECORD, call -> page(call.user().withdrawals, call));
        server.route(ApiConfig.ApiURL.WITHDRAW_HISTORY_DETAIL, FinanceApi::withdrawal);
        server.route(ApiConfig.ApiURL.CANCLE_WITHDRAW, call -> {
            cancel(call.user(), withdrawal(call));
            return null;
        });

        server.route(ApiConfig.ApiURL.RECHARGE_WAY_KUAIQIAN, call -> recharge(call.user(), amount(call, "amt")));
        server.route(ApiConfig.ApiURL.TRANSFER_ACCOUNTS, call -> transferAccounts(call.user()));
        server.route(ApiConfig.ApiURL.BANK_TRANSFER, call -> transfer(call, "bank", "bankNumber"));
        server.route(ApiConfig.ApiURL.ZFB_TRANSFER, call -> transfer(call, "zfb", "zfbNumber"));
    }

    /** Adds the amount to the user's balance (a negative one takes it) and records the movement. */
    public static void move(User user, BigDecimal amount, String intro) {
        user.balance = user.balance.add(amount);
        user.fundsFlow.add(new Flow(intro, amount));
    }

    /**
     * Asks for a withdrawal to the user's bank card: the amount leaves the balance and stays
     * frozen until the withdrawal is paid out or cancelled.
     */
    public static Withdrawal withdraw(User user, BigDecimal amount) throws ApiError {
        if (user.bankNum == null) {
            throw new ApiError(CODE_BAD_REQUEST, "请先绑定银行卡");
        }
        if (withdrawnToday(user) >= WITHDRAWALS_PER_DAY) {
            throw new ApiError(CODE_TOO_MANY_WITHDRAWALS, "今日提现次数已达上限");
        }
        if (amount.compareTo(user.balance) > 0) {
            throw new ApiError(CODE_OVER_BALANCE, "提现金额超过可提现金额");
        }
        Withdrawal withdrawal = new Withdrawal(user, amount);
        move(user, amount.negate(), "提现");
        user.frozen = user.frozen.add(amount);
        user.withdrawTimes.add(System.currentTimeMillis());
        user.withdrawals.add(withdrawal);
        return withdrawal;
    }

    /** The password as the app sends it (MD5, either case); a wrong one counts as a wrong login. */
    private static Object checkPassword(BackendServer.Call call) throws ApiError {
        User user = call.user();
        if (!user.password.equalsIgnoreCase(String.valueOf(call.param("password")))) {
            user.failedLogins++;
            throw new ApiError(CODE_WRONG_PASSWORD, "密码错误，已输错" + user.failedLogins + "次", "password",
                    user.failedLogins);
        }
        return null;
    }

    /** The app's UserFinances: the balance that can be withdrawn and the frozen money. */
    private static Object finances(User user) {
        Map<String, Object> finances = new LinkedHashMap<>();
        finances.put("curDrawAmt", user.balance);
        // the money available to buy with (OrderPayActivity)
        finances.put("usedAmt", user.balance);
        finances.put("curCashFund", user.frozen);
        finances.put("score", user.score);
        finances.put("curCashScore", user.cashScore);
        return finances;
    }

    private static Object banks() {
        List<Map<String, Object>> banks = new ArrayList<>();
        for (String name : BANKS) {
            Map<String, Object> bank = new LinkedHashMap<>();
            bank.put("bankName", name);
            bank.put("remark", BANK_LIMITS);
            banks.add(bank);
        }
        return banks;
    }

    /** The app's CheckBankCard: status 1 when a card is bound, else 0. */
    private static Map<String, Object> bankCard(User user) {
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("status", user.bankNum != null ? 1 : 0);
        card.put("bankName", user.bankName);
        card.put("bankNum", user.bankNum);
        return card;
    }

    /** bankNum (16 to 19 digits) and bankName (one of the list) bind a first card or change it. */
    private static Object bindBank(BackendServer.Call call, boolean change) throws ApiError {
        User user = call.user();
        String bankNum = call.param("bankNum");
        if (bankNum == null || !bankNum.matches("\\d{16,19}") || !List.of(BANKS).contains(call.param("bankName"))) {
            throw new ApiError(CODE_BAD_REQUEST, "银行卡信息有误");
        }
        if (change != (user.bankNum != null)) {
            throw new ApiError(CODE_BAD_REQUEST, change ? "尚未绑定银行卡" : "已绑定银行卡");
        }
        user.bankNum = bankNum;
        user.bankName = call.param("bankName");
        return new BackendServer.Answer(bankCard(user), change ? "银行卡修改成功" : "银行卡绑定成功");
    }

    private static int withdrawnToday(User user) {
        LocalDate today = LocalDate.now();
        int count = 0;
        for (long time : user.withdrawTimes) {
            if (Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()).toLocalDate().equals(today)) {
                count++;
            }
        }
        return count;
    }

    /** The withdrawal of the user that ioId names. */
    private static Withdrawal withdrawal(BackendServer.Call call) throws ApiError {
        for (Withdrawal withdrawal : call.user().withdrawals) {
            if (withdrawal.id.equals(call.param("ioId"))) {
                return withdrawal;
            }
        }
        throw new ApiError(CODE_BAD_REQUEST, "提现记录不存在");
    }

    /** A withdrawal reaches the card on the next working day after it was asked for. */
    private static Object doneDate(Withdrawal withdrawal) {
        LocalDate day = LocalDateTime.parse(withdrawal.createDate, TIME_FORMAT).toLocalDate().plusDays(1);
        while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
            day = day.plusDays(1);
        }
        Map<String, Object> titles = new LinkedHashMap<>();
        titles.put("mainTitle", "预计" + day.format(DateTimeFormatter.ofPattern("M月d日")) + "24:00前到账");
        titles.put("subTitle", "提现在申请后的下一个工作日到账，周末顺延");
        return titles;
    }

    /** A withdrawal still waiting for review gives its money back to the balance. */
    private static void cancel(User user, Withdrawal withdrawal) throws ApiError {
        if (withdrawal.status != Withdrawal.PENDING) {
            throw new ApiError(CODE_NOT_PENDING, "已审核，不能撤销");
        }
        withdrawal.status = Withdrawal.CANCELLED;
        withdrawal.resultStatus = "已撤回";
        withdrawal.doneDate = now();
        user.frozen = user.frozen.subtract(withdrawal.inOutAmt);
        move(user, withdrawal.inOutAmt, "撤销提现");
    }

    /** Makes the payment order and answers the page of the payment service (a stand-in). */
    private static Object recharge(User user, BigDecimal amount) throws ApiError {
        if (amount.compareTo(LEAST_AMOUNT) < 0) {
            throw new ApiError(CODE_BAD_REQUEST, "充值金额不能少于50元");
        }
        PayOrder order = new PayOrder("R" + now().replaceAll("\\D", "") + (user.payOrders.size() + 1), amount);
        user.payOrders.add(order);
        return "<html><body><h3>支付</h3><p>订单 " + order.orderId + "，金额 " + order.amt
                + " 元</p><p>支付服务的替身：订单未支付。</p></body></html>";
    }

    /** The accounts last used: the bank card of the last bank transfer (else the bound card), Alipay's. */
    private static Object transferAccounts(User user) {
        Map<String, Object> accounts = new LinkedHashMap<>();
        accounts.put("bankNumber", user.bankNum);
        for (Transfer transfer : user.transfers) {
            accounts.put(transfer.type.equals("bank") ? "bankNumber" : "zfb", transfer.account);
        }
        return accounts;
    }

    private static Object transfer(BackendServer.Call call, String type, String accountParam) throws ApiError {
        User user = call.user();
        BigDecimal money = amount(call, "money");
        String account = call.param(accountParam);
        if (account == null || account.trim().isEmpty()) {
            throw new ApiError(CODE_BAD_REQUEST, "请填写转出账号");
        }
        if (money.compareTo(LEAST_AMOUNT) < 0) {
            throw new ApiError(CODE_BAD_REQUEST, "转账金额不能少于50元");
        }
        user.transfers.add(new Transfer(type, account.trim(), money));
        return null;
    }

    /** A positive amount of money, to the cent. */
    private static BigDecimal amount(BackendServer.Call call, String name) throws ApiError {
        String text = call.param(name);
        BigDecimal amount = text != null && text.matches("\\d+(\\.\\d*)?") ? new BigDecimal(text) : BigDecimal.ZERO;
        if (amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 2) {
            throw new ApiError(CODE_BAD_REQUEST, "金额有误");
        }
        return amount;
    }

    /** A page (pageNo from 1, pageSize) of the items, newest first. */
    static <T> List<T> page(List<T> items, BackendServer.Call call) {
        int pageNo = call.param("pageNo") == null ? 1 : Integer.parseInt(call.param("pageNo"));
        int pageSize = call.param("pageSize") == null ? 10 : Integer.parseInt(call.param("pageSize"));
        List<T> page = new ArrayList<>();
        for (int i = items.size() - 1 - (pageNo - 1) * pageSize; i >= 0 && page.size() < pageSize; i--) {
            page.add(items.get(i));
        }
        return page;
    }

    static String now() {
        return LocalDateTime.now().format(TIME_FORMAT);
    }
}
