/*
 * Builds backend addresses from the domain of the current Environment, which is read again on
 * every call. getFullUrl appends a path to the host, and getFullQuotaUrl adds a query on top of
 * that. ApiURL holds the paths. Most of them are relative, but two are computed once when ApiURL
 * is first loaded, so a later host switch does not reach them.
 */
package com.talrivex.magnifier.config;

import com.talrivex.magnifier.model.newmodel.local.Environment;

/**
 * 后台接口地址。The host comes from the saved Environment (SettingsActivity switches it), or
 * from the string resource default_domain when none is saved.
 */
public class ApiConfig {

    /**
     * "http://" and the backend domain, without a trailing "/".
     */
    public static String getHost() {
        return "http://" + Environment.getEnvironment().getDomain();
    }

    /**
     * @param path 以 "/" 开头的接口路径
     */
    public static String getFullUrl(String path) {
        return getHost() + path;
    }

    /**
     * 期货品种的分时数据（纯文本）
     */
    public static String getFullQuotaUrl(String instrumentCode) {
        // The instrument code goes into the query as given.
        return getFullUrl("/futuresquota/getTrendData?futuresType=" + instrumentCode);
    }

    /**
     * 接口路径，拼在 getHost() 之后；HOT_RECOMMEND_STOCKS 和 SHARE_PATH 是完整地址，取自第一次使用时的 host
     */
    public static final class ApiURL {
        // 用户
        public static final String CHECK_PWD = "/user/user/check";
        /**
         * These constants are relative paths, so callers pass them through getFullUrl.
         */
        public static final String CHECK_TEL = "/user/user/checkTele";
        public static final String CHECK_USER_NAME = "/user/user/checkUserName";
        public static final String CHECK_BANK_CARD = "/user/user/checkBankCard";
        public static final String CHECK_IDENTITY_INFO = "/user/user/checkIdentityInfo";
        public static final String UPLOAD_IDENTITY_IMAGE = "/user/user/uploadIdentityImage";
        public static final String USER_BANK_SELECTALL = "/user/bank/selectAll";
        public static final String USER_ACCOUNT_OPEN_SCORE = "/user/account/openScore";
        public static final String ADD_FAV_STOCK = "/user/favStock/addFavStock";
        public static final String DEL_FAV_STOCK = "/user/favStock/delFavStock";
        public static final String FAV_STOCK_LIST = "/user/favStock/favStockList";
        // 意见反馈
        public static final String FEEDBACK = "/user/feedback/feedback";
        public static final String FEED_BACK_REPLY = "/user/feedback/reply";
        public static final String FEED_BACK_IS_READ = "/user/feedback/isRead";
        public static final String FEED_BACK_UPDATE_IS_READ = "/user/feedback/updateIsRead";
        // 资金
        public static final String FINANCY_FLOW_LIST = "/financy/financy/financyFlowList";
        public static final String GET_STOCK_TRADER_LIST = "/financy/financy/getStockTraderList";
        public static final String RECHARGE_WAY_KUAIQIAN = "/financy/financy/rechargeKuaiqian";
        public static final String TRANSFER_ACCOUNTS = "/financy/financy/transferAccounts";
        public static final String BANK_TRANSFER = "/financy/financy/bankTransfer";
        public static final String ZFB_TRANSFER = "/financy/financy/zfbTransfer";
        public static final String WITH_DRAW = "/financy/financy/withdraw";
        public static final String WITH_DRAW_DONE_DATE = "/financy/financy/withdrawDoneDate";
        public static final String WITHDRAWALS_RECORD = "/financy/financy/withdrawalsRecord";
        public static final String WITHDRAW_HISTORY_DETAIL = "/financy/financy/withdrawHistoryDetail";
        public static final String CANCLE_WITHDRAW = "/financy/financy/cancelWithdraw";
        // 订单
        public static final String BUY = "/order/order/buy";
        public static final String CURRENT_ORDER_LIST = "/order/order/currentOrderList";
        /**
         * Finished orders come from two separate paths, one for cash and one for score.
         */
        public static final String CASH_FINISH_ORDER_LIST = "/order/order/finishCashOrderList";
        public static final String SCORE_FINISH_ORDER_LIST = "/order/order/finishScoreOrderList";
        public static final String TOTAL_PROFILT = "/order/order/totalProfit";
        // 推广
        public static final String FOUND_PROMOTE_STATUS = "/promotion/promoteStatus";
        public static final String ROMOTE_DETAIL = "/promotion/promoteDetail";
        public static final String ROMOTE_REASON = "/promotion/promoteReason";
        public static final String PROMOTE_SUB_USERS = "/promotion/promoteSubUsers";
        public static final String COMMISSION_WATER = "/promotion/commissionWater";
        public static final String COMMISSION_TO_CASH = "/promotion/commissionToCash";
        // 消息
        public static final String TRADER_MESSAGES = "/sms/message/traderMessages";
        // 规则页面
        public static final String TRANSACTION = "/rule/transaction.html";
        /**
         * These rule pages are html. WebActivity.openProtocol can take them as they are, because
         * it adds the host to any value that does not start with http.
         */
        public static final String COST = "/rule/cost.html";
        public static final String COUPON_RULES = "/rule/couponRules.html";
        public static final String RULE_RECHARGE = "/rule/recharge.html";
        public static final String RULE_RECHARGE_PROBLEM = "/rule/rechargeProblem.html";
        public static final String RULE_COOPERATION = "/rule/cooperation.html";
        public static final String RULE_WANFA = "/rule/wanfa.html";
        public static final String RULE_T1 = "/rule/t1.html";
        // 完整地址
        public static final String HOT_RECOMMEND_STOCKS = getFullUrl("/market/stock/hotRecommendStocks");
        /**
         * Callers use this constant without getFullUrl, because it already contains the host and
         * prefixing it again would double the host.
         */
        public static final String SHARE_PATH = getFullUrl("/activity/share.html");
    }
}
