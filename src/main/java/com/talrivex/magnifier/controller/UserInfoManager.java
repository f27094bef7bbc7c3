/*
 * Holds the signed-in user's profile, token, bank, finance and account-activation data in one
 * lazily created instance, seeded from the stored LoginModel when it is built. setModel switches
 * to a new login, reset writes the in-memory profile back to the stored model and drops the
 * instance, and clear wipes the stored login and the cached account objects. The two account
 * checks decide purchase eligibility by matching account codes against the activation list. The
 * head picture URL is mirrored to one JPEG file under AppConfig.ADDRESS_OF_USERHEADPIC: it is
 * downloaded when a URL is set and deleted when the URL is set to null or on clear.
 */
package com.talrivex.magnifier.controller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.talrivex.magnifier.config.AppConfig;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.account.AuthIdentityInfo;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckTelephone;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.model.newmodel.finance.TransferAccounts;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.utils.ListUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息管理类
 */
public class UserInfoManager {
    private String mUserName = "";// 用户名
    private String mNickName = "";// 用户的昵称
    private String mNickUpdateDate = "";//昵称更新时间
    private String mUserClass = "";// 用户的等级
    private String mSex = "";// 用户的性别
    private String mUserSecret = "";// 用户的秘钥
    private String mToken = "";// 用户的授权
    /**
     * Starts as true until a login model is loaded; loadLoginMode reads it from getIsDeline and
     * saveLoginMode writes it back.
     */
    private boolean mDeadline = true;// 用户的授权是否过期

    private String mTele = "";// 用户手机号
    /**
     * loadLoginMode sets this equal to mTele; it is not written back by saveLoginMode.
     */
    private String mBindTele = null;//绑定的手机号
    private String mPersonSign = null;// 个性签名
    private String mFreezeAmt = null;// 冻结金额
    private String mStockMarketValue = null;//股票市值

    private CheckUsername mRealNameInfo;//实名认证信息
    private String mBindRealname;//绑定的用户姓名

    private CheckBankCard mBankCardInfo;//银行卡信息
    private String mBankNum;//绑定的银行卡号
    private String mBankName;//绑定的银行卡名称

    private CheckTelephone mBindTelInfo;//绑定的电话信息
    private String mBindID;//绑定的用户ID

    private AuthIdentityInfo mIdentityInfo;//身份认证信息

    private TransferAccounts mTransferAccounts;

    private UserFinances mUserFinances; //用户金额信息

    /**
     * Created by the first getInstance call and set back to null by reset, so the next call
     * rebuilds it from the stored login.
     */
    private static UserInfoManager mInstance;
    private String headPic;
    private String provName;
    private String id;
    private String mBankCity;
    private String mBankBranch;

    /**
     * -1 marks that no count has been loaded yet, which keeps it apart from a real count of zero;
     * clear restores -1.
     */
    private int mAvailableCouponCount = -1; // 可用优惠券数量

    public static final int NickStatus_NULL = 0;
    public static final int NickStatus_DONE = 1;

    private int mNickStatus = NickStatus_NULL;//用户昵称状态

    private List<AccountInfoListModel> mAccountInfoList;//账号激活信息列表

    /**
     * Private so instances come only from getInstance; with no stored user, every field keeps its
     * declared default.
     */
    private UserInfoManager() {
        loadLoginMode(LoginModel.getUser());
    }

    public List<AccountInfoListModel> getAccountInfoList() {
        return mAccountInfoList;
    }

    public void setAccountInfoList(List<AccountInfoListModel> accountLockList) {
        mAccountInfoList = accountLockList;
    }

    public void addAccountInfoList(List<AccountInfoListModel> list) {
        // Unlike setAccountInfoList, which keeps the caller's list object, this copies the entries
        // into a new list, so later changes to the caller's list do not reach this one.
        mAccountInfoList = new ArrayList<>();
        mAccountInfoList.addAll(list);
    }

    /**
     * Only the first entry whose code equals "cainiu" (ignoring case) decides: status 1 gives
     * true, any other status gives false. A null or empty list, or no such entry, also gives
     * false.
     */
    public boolean hasActivatedCainiuAccount() {
        if (ListUtil.isNotEmpty(mAccountInfoList)) {
            for (int j = 0; j < mAccountInfoList.size(); j++) {
                AccountInfoListModel info = mAccountInfoList.get(j);
                if (info.getCode().equalsIgnoreCase("cainiu")) {
                    if (info.getStatus() == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Splits the product's account code on ";" and compares each part with the activation list,
     * ignoring case. An empty code or an empty list gives false. When getLoddyType is not 1, only
     * "score" parts count, and the first list entry coded "score" decides. When it is 1, "score"
     * parts are skipped, and any matching entry with status 1 gives true.
     */
    public boolean hasAvailableAccount(Product product) {
        Log.e("buyPosition", "buyPosition: " + mAccountInfoList);
        String accountCode = product.getAccountCode();
        if (!TextUtils.isEmpty(accountCode)) {
            // Starts with one slot so that a code without ";" can be stored as the only element.
            String[] array = {""};
            if (accountCode.indexOf(";") > -1) {
                array = accountCode.split(";");
            } else {
                array[0] = accountCode;
            }
            if (!ListUtil.isEmpty(mAccountInfoList) && array.length > 0) {
                // Example: code "score;cainiu" with list [cainiu status 1, score status 0]. With
                // loddy type 2, the score entry decides and its status 0 gives false. With loddy
                // type 1, the cainiu entry has status 1, so the result is true.
                if (product.getLoddyType() != 1) {
                    for (int i = 0; i < array.length; i++) {
                        if (array[i].equalsIgnoreCase("score")) {
                            for (int j = 0; j < mAccountInfoList.size(); j++) {
                                AccountInfoListModel info = mAccountInfoList.get(j);
                                if (info.getCode().equalsIgnoreCase("score")) {
                                    if (info.getStatus() == 1)
                                        return true;
                                    else
                                        return false;
                                }
                            }
                        }
                    }
                } else {
                    for (int i = 0; i < array.length; i++) {
                        String target = array[i];
                        if (!target.equalsIgnoreCase("score")) {
                            for (int j = 0; j < mAccountInfoList.size(); j++) {
                                AccountInfoListModel info = mAccountInfoList.get(j);
                                if (info.getCode().equalsIgnoreCase(target)) {
                                    if (info.getStatus() == 1)
                                        return true;
                                }
                            }

                        }
                    }
                }
            }
        }
        return false;
    }

    public String getHeadPic() {
        return headPic;
    }

    /**
     * A non-null URL downloads and writes the head picture file before this returns; download or
     * write errors are caught inside saveBitmap. A null URL deletes the cached file.
     */
    public void setHeadPic(String headPic) {
        this.headPic = headPic;
        if (headPic != null) {
            saveBitmap();
        } else {
            deletebitmap();
        }
    }

    public String getProvName() {
        return provName;
    }

    public void setProvName(String provName) {
        this.provName = provName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickUpdateDate() {
        return mNickUpdateDate;
    }

    public void setNickUpdateDate(String nickUpdateDate) {
        this.mNickUpdateDate = nickUpdateDate;
    }

    public int getNickStatus() {
        return mNickStatus;
    }

    /**
     * Returns the same value it stored, so the call can be used inside an expression.
     */
    public int setNickStatus(int nickStatus) {
        this.mNickStatus = nickStatus;
        return nickStatus;
    }

    /**
     * *********************************获取用户姓名**************************************************
     */
    public String getBindRealname() {
        return mBindRealname;
    }

    public void setBindRealname(String realname) {
        mBindRealname = realname;
    }


    /**
     * *********************************获取用户银行卡和银行名称**************************************************
     */
    public String getBankName() {
        return mBankName;
    }

    public void setBankName(String bankname) {
        mBankName = bankname;
    }

    public String getBankNum() {
        return mBankNum;
    }

    public void setBankNum(String banknum) {
        mBankNum = banknum;
    }

    public String getBindID() {
        return mBindID;
    }

    public void setBindID(String id) {
        mBindID = id;
    }

    /**
     * *********************************获取用户手机号**************************************************
     */
    public String getBindTele() {
        return mBindTele;
    }

    public void setBindTele(String bindtele) {
        mBindTele = bindtele;
    }

    public void setTele(String tele) {
        mTele = tele;
    }

    public String getTele() {
        return mTele;
    }

    /**
     * *********************************获取用户个性签名**************************************************
     **/
    public String getPersonSign() {
        return mPersonSign;
    }

    public void setPersonSign(String sign) {
        mPersonSign = sign;
    }

    /**
     * ********************************获取用户股票市值**********************************
     */
    public String getStockMarketValue() {
        return mStockMarketValue;
    }

    public void setStockMarketValue(String marketValue) {
        mStockMarketValue = marketValue;
    }

    /**
     * Depends only on the stored LoginModel. clear removes that model, which turns this false,
     * while the profile strings held here keep their values.
     */
    public boolean isLogin() {
        return (LoginModel.getUser() != null);
    }

    /**
     * Lazily creates the shared instance on first use, loading it from the stored login.
     */
    public static UserInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new UserInfoManager();
        }
        return mInstance;
    }

    /**
     * Favorites are released for the old token first, because loadLoginMode overwrites mToken with
     * the new model's token; the new model is then stored.
     */
    public void setModel(LoginModel model) {
        FavStockController.exitUser(mToken);
        loadLoginMode(model);
        LoginModel.saveUser(model);
    }

    /***
     * 从本地文件把数据提取到内存中保存
     */
    private void loadLoginMode(LoginModel model) {
        // A null model leaves every field unchanged. A non-null model must carry non-null user and
        // token info, since both are read without checks.
        if (model != null) {
            mNickStatus = model.getNickStatus();
            mNickUpdateDate = model.getNickUpdateDate();
            mTele = model.getUserInfo().getTele();
            mBindTele = mTele;
            mUserName = model.getUserInfo().getName();
            mNickName = model.getUserInfo().getNick();
            mUserClass = model.getUserInfo().getUserClass();
            mSex = model.getUserInfo().getSex();
            mPersonSign = model.getUserInfo().getPersonSign();
            headPic = model.getUserInfo().getHeadPicture();
            mUserSecret = model.getTokenInfo().getUserSecret();
            mToken = model.getTokenInfo().getToken();
            mDeadline = model.getTokenInfo().getIsDeline();
        }
    }

    /***
     * 把内存中的数据提取到本地文件去
     */
    private void saveLoginMode() {
        // Updates the stored model in place rather than building a new one, so stored fields not
        // held here keep their values. Nothing is saved when no user is stored.
        LoginModel model = LoginModel.getUser();
        if (model != null) {
            model.setNickStatus(mNickStatus);
            model.setNickUpdateDate(mNickUpdateDate);
            model.getUserInfo().setTele(mTele);
            model.getUserInfo().setName(mUserName);
            model.getUserInfo().setNick(mNickName);
            model.getUserInfo().setUserClass(mUserClass);
            model.getUserInfo().setSex(mSex);
            model.getUserInfo().setPersonSign(mPersonSign);
            model.getUserInfo().setHeadPicture(headPic);
            model.getTokenInfo().setUserSecret(mUserSecret);
            model.getTokenInfo().setToken(mToken);
            model.getTokenInfo().setIsDeline(mDeadline);
            LoginModel.saveUser(model);
        }
    }

    public void setUserFinances(UserFinances userfinances) {
        mUserFinances = userfinances;
    }

    public UserFinances getUserFinances() {
        return mUserFinances;
    }

    public CheckTelephone getBindTelInfo() {
        return mBindTelInfo;
    }

    public void setBindTelInfo(CheckTelephone bindTelInfo) {
        mBindTelInfo = bindTelInfo;
    }

    public CheckUsername getRealNameInfo() {
        return mRealNameInfo;
    }

    public void setRealNameInfo(CheckUsername realNameInfo) {
        mRealNameInfo = realNameInfo;
    }

    public CheckBankCard getBankCardInfo() {
        return mBankCardInfo;
    }

    public void setBankCardInfo(CheckBankCard bankInfo) {
        mBankCardInfo = bankInfo;
        // Also copies the card number and bank name into their own fields, so bankInfo must not be
        // null.
        setBankNum(bankInfo.getBankNum());
        setBankName(bankInfo.getBankName());
    }

    public AuthIdentityInfo getIdentityInfo() {
        return mIdentityInfo;
    }

    public void setIdentityInfo(AuthIdentityInfo identityInfo) {
        mIdentityInfo = identityInfo;
    }

    public TransferAccounts getTransferAccounts() {
        return mTransferAccounts;
    }

    public void setTransferAccounts(TransferAccounts transferaccounts) {
        mTransferAccounts = transferaccounts;
    }

    public int getAvailableCouponCount() {
        return mAvailableCouponCount;
    }

    public void setAvailableCouponCount(int availableCouponCount) {
        mAvailableCouponCount = availableCouponCount;
    }

    /**
     * Writes the profile back before dropping the instance, so the next getInstance loads the
     * updated values. Callers still holding the old object keep using it.
     */
    public void reset() {
        saveLoginMode();
        mInstance = null;
    }

    /**
     * Releases favorites with the current token before the stored login is removed. Only the
     * objects, the coupon count and the account list are reset here; the profile strings, token
     * and bank strings keep their values.
     */
    public void clear() {
        FavStockController.exitUser(mToken);
        LoginModel.clearUser();
        mBankCardInfo = null;
        mUserFinances = null;
        mRealNameInfo = null;
        mIdentityInfo = null;
        mTransferAccounts = null;
        mAvailableCouponCount = -1;
        mAccountInfoList = null;
        deletebitmap();
    }

    public void setUserName(String username) {
        mUserName = username;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setNickName(String nickname) {
        mNickName = nickname;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setUserClass(String usercls) {
        mUserClass = usercls;
    }

    public String getUserClass() {
        return mUserClass;
    }

    public void setSex(String sex) {
        mSex = sex;
    }

    public String getSex() {
        return mSex;
    }


    public void setUserSecret(String usersecret) {
        mUserSecret = usersecret;
    }

    public String getUserSecret() {
        return mUserSecret;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }

    public void setDeadline(boolean deadline) {
        mDeadline = deadline;
    }

    public boolean getDeadline() {
        return mDeadline;
    }

    public String getBankCity() {
        return mBankCity;
    }

    public void setBankCity(String bankCity) {
        this.mBankCity = bankCity;
    }

    public String getBankBranch() {
        return mBankBranch;
    }

    public void setBankBranch(String bankBranch) {
        this.mBankBranch = bankBranch;
    }

    private void deletebitmap() {

        // Uses the same fixed path that saveBitmap writes and getLoacalBitmap reads. The result of
        // delete is ignored, so a missing file is not an error.
        File file = new File(AppConfig.ADDRESS_OF_USERHEADPIC + "/userheadpic.jpg");
        file.delete();
        Log.e("uploadPhoto", "uploadPhoto: deletepicture");
    }

    /**
     * Opens a GET request with a 5000 ms connect timeout. Only an HTTP 200 response returns the
     * body stream; any other status returns null. The caller receives the open stream.
     */
    public InputStream getImageStream(String path) throws Exception {
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        if (conn.getResponseCode() == 200) {
            return conn.getInputStream();
        }
        return null;
    }


    private void saveBitmap() {
        try {
            // Blocks on the network while the picture downloads. Any failure from here to the
            // close is caught below and only printed.
            Bitmap mBitmap = BitmapFactory.decodeStream(getImageStream(headPic));


            File appDir = new File(AppConfig.ADDRESS_OF_USERHEADPIC);
            Log.e("uploadPhoto", "uploadPhoto: " + appDir + "正在保存图片到本地");
            if (!appDir.exists()) {
                // mkdir creates only the last level of the path, so the parent directories must
                // already exist.
                appDir.mkdir();
            }

            String fileName = "userheadpic.jpg";
            File myCaptureFile = new File(appDir + "/" + fileName);
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            // Writes the picture as JPEG at quality 80 of 100, replacing any earlier file with the
            // same name.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
            bos.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：加载本地图片
     *
     **/


    public static Bitmap getLoacalBitmap() {
        FileInputStream fis = null;
        Bitmap bitmap=null;
        try {
            fis = new FileInputStream(AppConfig.ADDRESS_OF_USERHEADPIC+"/userheadpic.jpg");
            Log.e("uploadPhoto", "uploadPhoto: getLoacalBitmap");
            bitmap  = BitmapFactory.decodeStream(fis);



        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;

    }
}
