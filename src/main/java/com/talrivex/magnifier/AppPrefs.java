/*
 * Keeps the app's settings and per-user values in one private SharedPreferences file, reached
 * through a singleton created on first use from the application context. A per-user key is a fixed
 * prefix followed by the secret argument and, where one is needed, a protocol key, page class,
 * lobby or product code, joined with underscores. String setters go through putString, so passing
 * null deletes the key instead of storing it. Most writes use apply, which returns at once and
 * writes in the background; the quick-buy edits and setRunBackground use commit, which writes
 * before returning.
 */
package com.talrivex.magnifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrivex.magnifier.model.newmodel.FuturesPayOrderData;

/**
 * 应用的本地配置（SharedPreferences）。Values that belong to a user are keyed by the user's
 * secret, so users who share a device keep their own settings.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "app_prefs";

    private static final String KEY_USER_JSON = "user_json";
    private static final String KEY_LOGIN_NAME = "login_name";
    private static final String KEY_CASH_COMMODITY_USER = "cash_commodity_user_";
    private static final String KEY_AGREE_PROTOCOL = "agree_protocol_";
    private static final String KEY_BEGINNERS_GUIDE = "beginners_guide_";
    private static final String KEY_QUICK_BUY = "quick_buy_";
    private static final String KEY_TIMESTAMP = "timestamp_";
    private static final String KEY_RUN_BACKGROUND_PAGE = "run_background_page";
    private static final String KEY_RUN_BACKGROUND = "run_background";
    private static final String KEY_RUN_BACKGROUND_TIME = "run_background_time";
    private static final String KEY_COVERING_INSTALLATION = "covering_installation";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_ENVIRONMENT = "environment";
    private static final String KEY_ONLINE_ENVIRONMENT = "online_environment";

    /** 后台运行超过三小时需要重新登录 */
    private static final long THREE_HOURS = 3 * 60 * 60 * 1000L;

    /**
     * Built by the first getInstance call; App.onCreate sets the application context before its
     * own first use of this class, and a call made before that would build the instance without a
     * context.
     */
    private static AppPrefs sInstance;

    private final SharedPreferences mPrefs;

    private AppPrefs(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling this at the same time cannot each build a separate
     * instance.
     */
    public static synchronized AppPrefs getInstance() {
        if (sInstance == null) {
            sInstance = new AppPrefs(App.getAppContext());
        }
        return sInstance;
    }

    /**
     * 登录用户（LoginModel 的 JSON），null 表示退出登录
     */
    public String getUserJson() {
        // The null default is how a logged-out state reads back, since setUserJson(null) deletes
        // the key.
        return mPrefs.getString(KEY_USER_JSON, null);
    }

    public void setUserJson(String json) {
        putString(KEY_USER_JSON, json);
    }

    /**
     * 保存登录名，下次登录时填入
     */
    public void saveLoginName(String loginName) {
        putString(KEY_LOGIN_NAME, loginName);
    }

    public String getPrevLoginName() {
        // Empty when no login name has ever been saved.
        return mPrefs.getString(KEY_LOGIN_NAME, "");
    }

    /**
     * 现金交易账户（CommodityUser 的 JSON）
     */
    public String getCashCommodityUser(String secret) {
        return mPrefs.getString(KEY_CASH_COMMODITY_USER + secret, null);
    }

    public void setCashCommodityUser(String secret, String json) {
        putString(KEY_CASH_COMMODITY_USER + secret, json);
    }

    /**
     * 用户是否已同意协议，key 为 "hall_holding" 或品种代码
     */
    public boolean isUserAgreeProtocol(String secret, String key) {
        // Example: secret "abc" with key "hall_holding" reads "agree_protocol_abc_hall_holding";
        // it is false until setUserAgreeProtocol writes that key.
        return mPrefs.getBoolean(KEY_AGREE_PROTOCOL + secret + "_" + key, false);
    }

    public void setUserAgreeProtocol(String secret, String key) {
        // Only ever writes true; nothing in this class turns an agreement back off.
        mPrefs.edit().putBoolean(KEY_AGREE_PROTOCOL + secret + "_" + key, true).apply();
    }

    /**
     * 用户是否已看过某页面的新手引导
     */
    public boolean hasShowedBeginnersGuide(String secret, String className) {
        return mPrefs.getBoolean(KEY_BEGINNERS_GUIDE + secret + "_" + className, false);
    }

    public void setHasShowedBeginnersGuide(String secret, String className, boolean showed) {
        mPrefs.edit().putBoolean(KEY_BEGINNERS_GUIDE + secret + "_" + className, showed).apply();
    }

    /**
     * 快捷买入：按大厅类型、用户和品种保存的下单配置，有配置即为开启
     */
    public boolean isQuickBuyEnable(int lobby, String secret, String instrumentId) {
        // Only the key's presence counts, so any stored value, even an empty string, means quick
        // buy is on.
        return mPrefs.contains(quickBuyKey(lobby, secret, instrumentId));
    }

    public boolean enableQuickBuy(int lobby, String secret, FuturesPayOrderData data) {
        // The key takes its product code from data.getFuturesCode(), so later reads must pass that
        // same code as instrumentId; the boolean result is commit's report of whether the write
        // succeeded.
        return mPrefs.edit().putString(quickBuyKey(lobby, secret, data.getFuturesCode()),
                new Gson().toJson(data)).commit();
    }

    public boolean disableQuickBuy(int lobby, String secret, String instrumentId) {
        return mPrefs.edit().remove(quickBuyKey(lobby, secret, instrumentId)).commit();
    }

    /**
     * Returns null when quick buy is off for this product.
     */
    public FuturesPayOrderData getQuickBuyData(int lobby, String secret, String instrumentId) {
        String json = mPrefs.getString(quickBuyKey(lobby, secret, instrumentId), null);
        // TextUtils.isEmpty covers both a missing key and an empty string, and each returns null
        // rather than reaching Gson.
        return TextUtils.isEmpty(json) ? null : new Gson().fromJson(json, FuturesPayOrderData.class);
    }

    private String quickBuyKey(int lobby, String secret, String instrumentId) {
        // Example: lobby 1, secret "abc", product "CL" gives "quick_buy_1_abc_CL"; the same lobby
        // and user keep a separate entry for each product.
        return KEY_QUICK_BUY + lobby + "_" + secret + "_" + instrumentId;
    }

    /**
     * 用户的时间戳（如节日游戏规则的上次显示时间），未保存时为 0
     */
    public long getTimestamp(String secret) {
        return mPrefs.getLong(KEY_TIMESTAMP + secret, 0);
    }

    public void setTimestamp(String secret, long timestamp) {
        mPrefs.edit().putLong(KEY_TIMESTAMP + secret, timestamp).apply();
    }

    /**
     * 记录最后显示的页面、应用是否转入后台及其时间。Written at once, because the crash handler
     * calls this just before it ends the process.
     */
    public void setRunBackground(String pageName, boolean runBackground, long time) {
        // The three values go in one edit, so a reader sees either all of the old values or all of
        // the new ones.
        mPrefs.edit().putString(KEY_RUN_BACKGROUND_PAGE, pageName)
                .putBoolean(KEY_RUN_BACKGROUND, runBackground)
                .putLong(KEY_RUN_BACKGROUND_TIME, time)
                .commit();
    }

    public String getRunBackgroundPageName() {
        return mPrefs.getString(KEY_RUN_BACKGROUND_PAGE, "");
    }

    public boolean isRunBackground() {
        return mPrefs.getBoolean(KEY_RUN_BACKGROUND, false);
    }

    /**
     * 应用在后台已超过三小时
     */
    public boolean isRunBackgroundThreeHour() {
        // The comparison is strict: a time saved at 1,000,000 ms, read at 11,800,000 ms, is
        // exactly three hours and gives false, and one millisecond later gives true. With the flag
        // set but no time stored, the default 0 makes the elapsed time huge, so the result is
        // true.
        return isRunBackground()
                && System.currentTimeMillis() - mPrefs.getLong(KEY_RUN_BACKGROUND_TIME, 0) > THREE_HOURS;
    }

    /**
     * 覆盖安装（版本变化）后首次进入页面时检查更新
     */
    public boolean getCoveringInstallation() {
        return mPrefs.getBoolean(KEY_COVERING_INSTALLATION, false);
    }

    public void setCoveringInstallation(boolean covering) {
        mPrefs.edit().putBoolean(KEY_COVERING_INSTALLATION, covering).apply();
    }

    /**
     * 上次运行的版本号，未保存时为 0
     */
    public int getVersionCode() {
        // App.markCoveringInstallation reads this 0 as a first installation and, in that case,
        // stores the version without marking a covering installation.
        return mPrefs.getInt(KEY_VERSION_CODE, 0);
    }

    public void setVersionCode(int versionCode) {
        mPrefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    /**
     * 当前服务器环境（Environment 的 JSON）
     */
    public String getEnvironmentJson() {
        return mPrefs.getString(KEY_ENVIRONMENT, null);
    }

    public void setEnvironmentJson(String json) {
        putString(KEY_ENVIRONMENT, json);
    }

    /**
     * 线上环境列表（OnlineEnvironment 的 JSON）
     */
    public String getOnlineEnvironmentJson() {
        return mPrefs.getString(KEY_ONLINE_ENVIRONMENT, null);
    }

    /**
     * A null value removes the key.
     */
    private void putString(String key, String value) {
        // Deleting on null keeps getters with a null default, such as getUserJson, returning null
        // after a clear.
        if (value == null) {
            mPrefs.edit().remove(key).apply();
        } else {
            mPrefs.edit().putString(key, value).apply();
        }
    }
}
