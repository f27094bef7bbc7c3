/*
 * Lets the user view the bound bank card, or bind or replace one. The status extra picks the
 * layout: "1" shows the stored card, any other value shows the entry form, and "2" also fills the
 * form from UserInfoManager. Whatever the status, the real name and ID number are fetched and
 * shown. Typed digits are echoed in groups of four. The bank name comes back from
 * BankChooseActivity. Submitting posts both to a bind or update endpoint. mHandlerBindBank handles
 * the reply: it saves the card, then opens withdraw or recharge, or else closes the screen.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.talretia.lib.debug.SimpleLogger;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.config.ViewConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.model.newmodel.account.CheckBankCard;
import com.talrivex.magnifier.model.newmodel.account.CheckUsername;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * @Description: 银行卡管理
 */

public class BankCardManagerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tapping this label opens BankChooseActivity, and it then shows the chosen bank name.
     */
    private TextView mTvBank;
    private TextView textview_title;
    private TextView tv_card_descript;
    private TextView tv_bank_name;
    private TextView textview_realname;
    private TextView textview_id;
    /**
     * Holds the raw card digits; a length of 16 or more enables btn_add.
     */
    private EditText edittext_bankcard;
    private ImageView imageview_bankcard_clear;
    private ImageView imageview_bank_logo;
    private LinearLayout layout_manager_bankcard;
    private LinearLayout layout_add_bankcard;
    private LinearLayout layout_bankcard_tip;
    /**
     * Filled from ViewConfig.NEW_BANKS and preselected in update mode; the bank name that is
     * submitted comes from mBankname, not from this spinner.
     */
    private Spinner spin_bank;
    private Button btn_add;
    /**
     * Built in code rather than in the layout, and attached to layout_bankcard_tip only while the
     * card field has text.
     */
    private TextView m_TextView_format;

    /**
     * Set only from a BankChooseActivity result; RequestBindBank does nothing while it is empty.
     */
    private String mBankname;

    /**
     * Tracks whether m_TextView_format is attached, so addView is never called on it twice;
     * Android throws if a view that already has a parent is added again.
     */
    private boolean m_bFormatExist = false;

    private ArrayAdapter<String> mBankAdapter = null;

    /**
     * Key for the card status, stored as a String because initLayout compares it with "1" and "2".
     */
    public static final String EXTRA_BANK_STATU = "EXTRA_BANK_STATU";
    /**
     * Same value as the request code used when starting withdraw or recharge, so onActivityResult
     * treats their return as this case.
     */
    protected static final int REQUEST_CODE_BANKCARD = 0;
    public static final int REQ_CHOOSE_BANK = 1001;

    /**
     * userAction is stored as an int, and bankcardStatus is turned into text, so 2 becomes "2".
     */
    public static void enter(Context context,int userAction, int bankcardStatus) {
        Intent intent = new Intent(context, BankCardManagerActivity.class);
        intent.putExtra("EXTRA_USER_ACTION", userAction);
        intent.putExtra(EXTRA_BANK_STATU, bankcardStatus + "");
        context.startActivity(intent);
    }

    /**
     * Sends the bind or update request and delivers the reply to mHandlerBindBank.
     */
    private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();

    /**
     * Decides the layout and the endpoint; when it is null, initLayout closes the screen.
     */
    String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initLayout and updateRealInfo, which both depend on it.
        status = getIntent().getStringExtra(EXTRA_BANK_STATU);
        setContentView(R.layout.activity_bankcard_manager);
        // initUI must run first, because the listener setup and the layout code use the views it
        // looks up.
        initUI();
        initListener();
        initLayout();
        // The reply calls updateRealInfo, so the real name and ID can arrive after the first
        // layout pass.
        requestRealNameStatus();
    }

    /**
     * msg.what 1 means a response string arrived; any other value shows a network error. The
     * progress dialog is always dismissed and the button re-enabled first, so a failed request
     * leaves the form usable. Any parse exception is caught and only printed, so no navigation
     * happens.
     */
    private Handler mHandlerBindBank = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            try {
                ProgressDialog.dismissProgressDialog();
                btn_add.setEnabled(true);
                if (msg != null) {
                    if (msg.what != 1) {
                        ToastUtil.showShortToastMsg(R.string.network_error);
                    } else {
                        String responseString = (String) msg.obj;
                        // A non-numeric or missing code throws here and jumps to the catch block.
                        int nHttpCode = Integer.parseInt(Util.parseJson(responseString, "code"));
                        String strHttpMsg = Util.parseJson(responseString, "msg");
                        btn_add.setEnabled(true);
                        if (nHttpCode != 200) {
                            ToastUtil.showShortToastMsg(strHttpMsg);
                        } else {
                            // The nested data object is saved twice: as separate bank fields and
                            // inside a CheckBankCard.
                            String strData = Util.parseJson(responseString, "data");
                            String strBankNum = Util.parseJson(strData, "bankNum");
                            String strBankName = Util.parseJson(strData, "bankName");
                            UserInfoManager.getInstance().setBankNum(strBankNum);
                            UserInfoManager.getInstance().setBankName(strBankName);
                            CheckBankCard bankCard = UserInfoManager.getInstance().getBankCardInfo();
                            // When no card is cached yet, a new one is created to hold the reply.
                            if (bankCard == null) {
                                 bankCard = new CheckBankCard();
                            }
                            bankCard.setBankName(strBankName);
                            bankCard.setBankNum(strBankNum);
                            UserInfoManager.getInstance().setBankCardInfo(bankCard);
                            //判断当前用户是要跳转到提现还是充值页面  0为提现  1 为充值
                            if(getIntent() != null && getIntent().hasExtra("EXTRA_USER_ACTION")){
                                int userAction = getIntent().getIntExtra("EXTRA_USER_ACTION" , -1);
                                // A userAction other than 0 or 1 leaves this screen open.
                                if(userAction == 0){
                                    //提现 跳转到提现页面
                                    Intent intent = new Intent(BankCardManagerActivity.this, WithdrawActivity.class);
                                    // Request code 0 equals REQUEST_CODE_BANKCARD, so when this
                                    // page returns, this screen closes too.
                                    startActivityForResult(intent, 0);
                                }else if (userAction == 1) {
                                    //充值 跳转到充值页面
                                    Intent intent = new Intent(BankCardManagerActivity.this, RechargeActivity.class);
                                    startActivityForResult(intent, 0);
                                }
                            }else{
                                //回退到上一页面
                                ToastUtil.showShortToastMsg(strHttpMsg);
                                // Reached only when the launching intent lacks EXTRA_USER_ACTION;
                                // enter always sets it.
                                finish();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that does nothing.
            return false;
        }
    });




    /**
     * Looks up every view, routes the clear icon, the add button and the bank label to onClick,
     * and prepares the card preview and the bank spinner.
     */
    private void initUI() {
        mTvBank = (TextView)findViewById(R.id.tv_bank);
        textview_title = (TextView) findViewById(R.id.textview_title);
        tv_card_descript = (TextView) findViewById(R.id.tv_card_descript);
        tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
        textview_realname = (TextView) findViewById(R.id.textview_realname);
        textview_id = (TextView) findViewById(R.id.textview_id);
        edittext_bankcard = (EditText) findViewById(R.id.edittext_bankcard);
        imageview_bank_logo = (ImageView) findViewById(R.id.imageview_bank_logo);
        imageview_bankcard_clear = (ImageView) findViewById(R.id.imageview_bankcard_clear);
        layout_manager_bankcard = (LinearLayout) findViewById(R.id.layout_manager_bankcard);
        layout_add_bankcard = (LinearLayout) findViewById(R.id.layout_add_bankcard);
        layout_bankcard_tip = (LinearLayout) findViewById(R.id.layout_bankcard_tip);
        spin_bank = (Spinner) findViewById(R.id.spin_bank);
        btn_add = (Button) findViewById(R.id.btn_add);

        imageview_bankcard_clear.setOnClickListener(this);
        btn_add.setOnClickListener(this);

        // Stays hidden until the field gets text; afterTextChanged toggles it from then on.
        imageview_bankcard_clear.setVisibility(View.INVISIBLE);

        // Created once and reused: the text watcher attaches and detaches this same instance.
        m_TextView_format = new TextView(this);
        m_TextView_format.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        m_TextView_format.setTextColor(getResources().getColor(R.color.red_bright));
        m_TextView_format.setPadding(0, 15, 0, 15);
        m_TextView_format.setTextSize(30.0f);
        m_TextView_format.setSingleLine(true);
        m_TextView_format.setEllipsize(TextUtils.TruncateAt.END);

        mBankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, ViewConfig.NEW_BANKS);
        mBankAdapter.setDropDownViewResource(R.layout.spinner_item_style_normal);
        spin_bank.setAdapter(mBankAdapter);

        mTvBank.setOnClickListener(this);
    }

    /**
     * Runs after initUI. Status "1" shows the stored card with its logo and number; any other
     * value shows the form and fills in the real-name details.
     */
    private void initLayout() {
        if (null == status) {
            this.finish();
        } else {
            if (status.equals("1")) {
                layout_manager_bankcard.setVisibility(View.VISIBLE);
                layout_add_bankcard.setVisibility(View.INVISIBLE);
                textview_title.setText(R.string.manager_bankcard);
                String bankName = UserInfoManager.getInstance().getBankName();
                tv_bank_name.setText(bankName);
                // Shows the tail-number label, two spaces, then the stored bank number.
                tv_card_descript.setText(getResources().getString(R.string.tail_num) + "  " + UserInfoManager.getInstance().getBankNum());
                imageview_bank_logo.setImageResource(Util.getNewBankLogoByName(bankName));
            } else {
                layout_manager_bankcard.setVisibility(View.INVISIBLE);
                layout_add_bankcard.setVisibility(View.VISIBLE);
                textview_title.setText(R.string.add_bankcard);
                updateRealInfo();
            }
        }
    }

    /**
     * 更新真实用户信息
     */
    private void updateRealInfo() {
        textview_realname.setText(UserInfoManager.getInstance().getBindRealname());
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getBindID()))
            textview_id.setText(TextUtil.formatSecretIdNumber(UserInfoManager.getInstance().getBindID()));
        if (status.equals("2")) {
            edittext_bankcard.setText(UserInfoManager.getInstance().getBankNum());
            // Puts the cursor after the last digit of the filled-in number.
            edittext_bankcard.setSelection(edittext_bankcard.getText().length());
            String bankName = UserInfoManager.getInstance().getBankName();
            // An unknown or empty bank name maps to index 0, the first bank.
            spin_bank.setSelection(findArrayIndex(bankName, ViewConfig.NEW_BANKS));
        }
    }


    /**
     * Posts the user token. On success with data, it caches the real name and ID number and
     * refreshes the form; any other reply toasts the server message. Transport errors go to
     * SimpleErrorListener.
     */
    private void requestRealNameStatus() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl(ApiConfig.ApiURL.CHECK_USER_NAME))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>(){}.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<CheckUsername>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<CheckUsername> response) {
                        if (response.isSuccess() && response.getData() != null) {
                            CheckUsername checkUsername = response.getData();
                            UserInfoManager.getInstance().setBindRealname(checkUsername.getUserName());
                            UserInfoManager.getInstance().setBindID(checkUsername.getIdCardNum());
                            updateRealInfo();
                        } else {
                            ToastUtil.showShortToastMsg(response.getMsg());
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    /**
     * Keeps the first 6 and last 4 characters around ten stars, so an 18-character number gives
     * 6+10+4 = 20 characters. Input shorter than 6 characters makes substring throw.
     */
    private String getIdCardWithStar(String idCardNumber) {
        SimpleLogger.log_e("getIdCardWithStar", idCardNumber);
        String prefix = idCardNumber.substring(0, 6);
        String subfix = idCardNumber.substring(idCardNumber.length() - 4, idCardNumber.length());
        return prefix + "**********" + subfix;
    }

    /***
     * 查找数组中某一个元素的位置，找不到时返回0
     ***/
    private int findArrayIndex(String sour, String[] dest) {
        for (int i = 0; i < dest.length; i++) {
            if (dest[i].equals(sour))
                return i;
        }
        return 0;
    }

    private void initListener() {
        // Only afterTextChanged does work; the other two callbacks are empty.
        edittext_bankcard.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Emptying the field detaches the preview and clears the flag, so the next
                // character attaches it again.
                int len = s.toString().length();
                if (len == 0) {
                    imageview_bankcard_clear.setVisibility(View.INVISIBLE);
                    layout_bankcard_tip.removeView(m_TextView_format);
                    m_bFormatExist = false;
                } else {
                    imageview_bankcard_clear.setVisibility(View.VISIBLE);
                    if (!m_bFormatExist) {
                        layout_bankcard_tip.addView(m_TextView_format);
                        m_bFormatExist = true;
                    }
                    m_TextView_format.setText(GetFormatBankcard(s.toString()));
                }

                // 16 characters enable submission and 15 do not; spaces typed by the user count
                // toward the length.
                if (len >= 16)
                    btn_add.setEnabled(true);
                else
                    btn_add.setEnabled(false);
            }
        });

    }

    /**
     * Inserts a space after each of the first three groups of four characters, and keeps the rest
     * as one block. For example, 19 digits become "6222 0202 0011 2233445", "123456" becomes "1234
     * 56", and four or fewer characters are returned unchanged.
     */
    private String GetFormatBankcard(String id) {
        int len = id.length();
        if (len > 4) {
            if (len <= 8)
                id = id.substring(0, 4) + " " + id.substring(4);
            else if (len <= 12)
                id = id.substring(0, 4) + " " + id.substring(4, 8) + " " + id.substring(8);
            else
                id = id.substring(0, 4) + " " + id.substring(4, 8) + " " + id.substring(8, 12) + " " + id.substring(12);
        }
        return id;
    }

    /**
     * Both branches do the same thing. Clearing the text also fires afterTextChanged, which
     * removes the preview and disables btn_add.
     */
    public void clearListener(View v) {
        if (v.getId() == R.id.imageview_realname_clear) {
            edittext_bankcard.setText("");
            imageview_bankcard_clear.setVisibility(View.INVISIBLE);
        } else if (v.getId() == R.id.imageview_id_clear) {
            edittext_bankcard.setText("");
            imageview_bankcard_clear.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns silently until a bank has been chosen. It disables btn_add to block repeat submits;
     * the handler re-enables it. The card number is trimmed, and status "2" sends the request to
     * the update endpoint instead of the bind endpoint.
     */
    private void RequestBindBank() {
        if(TextUtils.isEmpty(mBankname)){
            return;
        }
        ProgressDialog.showProgressDialog(BankCardManagerActivity.this);
        btn_add.setEnabled(false);
        List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
        httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
        httpParams.add(new BasicNameValuePair("bankNum", edittext_bankcard.getText().toString().trim()));
        httpParams.add(new BasicNameValuePair("bankName", mBankname));
        String url;
        if (status.equals("2"))
            url = "/user/user/updatebank";
        else
            url = "/user/user/bindBank";
        mHttpServiceHelper.send(url, httpParams, mHandlerBindBank);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageview_bankcard_clear:
                // The text watcher hides the clear icon and the preview once the field is empty.
                edittext_bankcard.setText("");
                break;
            case R.id.btn_add:
                RequestBindBank();
                break;
            case R.id.tv_bank:
                // The chosen name comes back in onActivityResult under REQ_CHOOSE_BANK.
                startActivityForResult(new Intent(this, BankChooseActivity.class),REQ_CHOOSE_BANK);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE_BANKCARD) {
            setResult(resultCode);
            finish();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQ_CHOOSE_BANK:
                    mBankname = data.getStringExtra(BankChooseActivity.KEY_BANK_NAME);
                    mTvBank.setText(mBankname);
                    break;
                default:
                    break;
            }
        }
    }

}
