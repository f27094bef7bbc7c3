/*
 * Builds the settings screen. It offers logout, a manual update check, sharing, links to feedback,
 * help and about, and a red dot that a request started from onCreate shows when there are unread
 * feedback replies. For staff users it also shows a switcher between numbered environment areas.
 * Opening the switcher needs an MD5 password check against the server. Picking a different area
 * stores the new Environment, deletes cached kline rows, clears the user session, finishes this
 * screen and opens login. The area definition is taken from the cached OnlineEnvironment when
 * there is one, and is otherwise fetched from the server.
 */
package com.talrivex.magnifier.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.greendao.DaoManager;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ReplyRecord;
import com.talrivex.magnifier.model.newmodel.local.Environment;
import com.talrivex.magnifier.model.newmodel.local.OnlineEnvironment;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.SecurityUtil;
import com.talrivex.magnifier.utils.ShareUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.security.NoSuchAlgorithmException;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        initViews();
        initListeners();
        requestUnreadReply();
    }

    private void initViews() {
        // The clear-kline row is always hidden here, though onClick still handles it.
        findViewById(R.id.clear_kline_data).setVisibility(View.GONE);

        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        // Logged-out users see neither logout nor feedback; for logged-in users the staff value
        // picks how much of the area switcher appears.
        if (!userInfoManager.isLogin()) {
            findViewById(R.id.btn_logout).setVisibility(View.GONE);
            findViewById(R.id.layout_feedback).setVisibility(View.GONE);
        } else {
            LoginModel loginModel = LoginModel.getUser();
            if (loginModel.getUserInfo().getStaff().equals("0")) { //不是专职客服的用户
                findViewById(R.id.current_status).setVisibility(View.GONE);
            } else {//专职客服
                findViewById(R.id.current_status).setVisibility(View.VISIBLE);
                updateEnvironmentView();//更新环境显示
                // Staff value "1" hides the area button at child index 1, which is the type 2
                // button given the tags set in initAreasViewsListener.
                if (loginModel.getUserInfo().getStaff().equals("1")) {//隐藏第二个环境区域开关
                    ((LinearLayout) findViewById(R.id.area_choice)).getChildAt(1).setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateEnvironmentView() {
        Environment env = Environment.getEnvironment();
        TextView statusArea = ((TextView) findViewById(R.id.tv_status_area));
        // Types 1 to 3 map to area labels; any other type leaves the label text unchanged but
        // still passes through updateAreasViews.
        if (env.getType().equals(1)) {
            statusArea.setText(R.string.first_area);
        } else if (env.getType().equals(2)) {
            statusArea.setText(R.string.second_area);
        } else if (env.getType().equals(3)) {
            statusArea.setText(R.string.third_area);
        }
        //根据区域配置区域显示
        updateAreasViews(env.getType());
    }

    private void updateAreasViews(Integer type) {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        // Every button is reset to gray first, and only the one at index type - 1 turns orange.
        // For example, type 3 highlights child 2, and a type outside the button range highlights
        // none.
        for (int i = 0; i < areaChoice.getChildCount(); i++) {
            Button button = (Button) areaChoice.getChildAt(i);
            button.setBackgroundResource(R.drawable.shape_gray_border_rounded_white);
            button.setTextColor(getResources().getColor(R.color.contract_renewal_gray));
            if (i == type - 1) {
                button.setBackgroundResource(R.drawable.shape_orange_border_rounded_white);
                button.setTextColor(getResources().getColor(R.color.sell_orange));
            }
        }
    }

    private void initListeners() {
        findViewById(R.id.btn_logout).setOnClickListener(this);
        findViewById(R.id.version_detection).setOnClickListener(this);
        findViewById(R.id.share_with_friends).setOnClickListener(this);
        findViewById(R.id.current_status).setOnClickListener(this);
        findViewById(R.id.layout_feedback).setOnClickListener(this);
        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_about_us).setOnClickListener(this);
        findViewById(R.id.clear_kline_data).setOnClickListener(this);

        // The area buttons get their own listeners below, so onClick never sees them.
        initAreasViewsListener();
    }

    private void initAreasViewsListener() {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        for (int i = 0; i < areaChoice.getChildCount(); i++) {
            Button button = (Button) areaChoice.getChildAt(i);
            // The tag is the one-based index, matching the type - 1 lookup in updateAreasViews:
            // child 0 means type 1.
            button.setTag(i + 1);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = (int) v.getTag();
                    // Clicking the area that is already active does nothing, so the session is not
                    // cleared for no change.
                    if (Environment.getEnvironment().getType() != type) {
                        changeEnvironment(type);
                    }
                }
            });
        }
    }

    private void changeEnvironment(final int type) {
        //0.获取线上的所有环境
        OnlineEnvironment onlineEnvironment = OnlineEnvironment.getOnlineEnvironment();
        // With cached online environments the switch happens without a network call; otherwise
        // requestEnvironment fetches this type and then runs the same steps.
        if (onlineEnvironment != null) { //2.1如果 满足条件就直接更新环境
            Environment env = onlineEnvironment.getEnvironment(type);
            // The new environment is saved before the kline rows are deleted and the view
            // refreshed, so updateEnvironmentView reads the new type.
            Environment.saveEnvironment(env);
            DaoManager.getInstance().getKlineModelDao().deleteAll();
            //2.2更新显示状态
            updateEnvironmentView();
            //2.3退出当前用户账号，进入登陆界面
            processUserExit(this, true);
            LoginActivity.enter(this);
        } else {//线上环境没有获取到，则请求线上环境数据
            requestEnvironment(type);
        }
    }

    /**
     * 请求环境
     */
    private void requestEnvironment(final int type) {
        // The dialog is dismissed in both the success and error listeners below.
        ProgressDialog.showProgressDialog(this, false);
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/sys/getUrl"))
                .put("type", type)
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        ProgressDialog.dismissProgressDialog();
                        // On failure or null data the message is toasted and the stored
                        // environment is left unchanged.
                        if (!response.isSuccess() || response.getData() == null) {
                            ToastUtil.showShortToastMsg(response.getMsg());
                            return;
                        }
                        Environment env = Environment.getEnvironment();
                        // The returned string is used as both the name and the domain of the
                        // environment.
                        env.setName(response.getData());
                        env.setType(type);
                        env.setDomain(response.getData());
                        Environment.saveEnvironment(env);
                        DaoManager.getInstance().getKlineModelDao().deleteAll();
                        //1.更新显示状态
                        updateEnvironmentView();
                        //2.退出当前用户账号，进入登陆界面
                        processUserExit(SettingsActivity.this, true);
                        LoginActivity.enter(SettingsActivity.this);
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        super.onErrorResponse(volleyError);
                        ProgressDialog.dismissProgressDialog();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    private void showLogoutDialog() {
        showAlertDialog(R.string.quest_remove_login, R.string.positive, R.string.negative, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // processUserExit is called with finish set to true, so confirming
                                // logout both clears the user and closes this screen.
                                processUserExit(SettingsActivity.this, true);
                            }
                        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, false);
    }

    /**
     * 用户退出相关处理
     */
    public static void processUserExit(Activity context, boolean finish) {
        // The session data is cleared before the activity is finished; with finish false only the
        // data is cleared.
        UserInfoManager.getInstance().clear();//清除数据
        if (finish) {
            context.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            //退出登陆
            case R.id.btn_logout:
                showLogoutDialog();
                break;
            //版本检测
            case R.id.version_detection:
                updateManually();
                break;
            //分享给朋友
            case R.id.share_with_friends:
                shareWithFriends();
                break;
            //问题反馈
            case R.id.layout_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            //帮助中心
            case R.id.layout_help:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            //关于我们
            case R.id.layout_about_us:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.clear_kline_data:
                // Deletes every stored kline row at once; there is no confirmation step.
                DaoManager.getInstance().getKlineModelDao().deleteAll();
                break;
            case R.id.current_status:
                toggleStatusAreaView();
                break;
            default:
                break;
        }
    }

    private void toggleStatusAreaView() {
        LinearLayout areaChoice = (LinearLayout) findViewById(R.id.area_choice);
        // Hiding the area switcher needs no check; showing it always goes through the password
        // dialog.
        if (areaChoice.getVisibility() == View.VISIBLE) {
            areaChoice.setVisibility(View.GONE);
        } else {
            showUserCheckDialog();
        }
    }

    private void showUserCheckDialog() {
        final EditText editText = new EditText(this);
        editText.setHint("验证密码");
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new SimpleAlertDialog.Builder(this).setContentView(editText).setPositiveButton(R
                .string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String password = editText.getText().toString();
                // An empty password is rejected locally with a toast and no request is sent.
                if (!TextUtils.isEmpty(password)) {
                    requestPasswordChecking(password);
                } else {
                    ToastUtil.showShortToastMsg(R.string.pass_null);
                }
            }
        }).create().show();

    }

    private void requestPasswordChecking(String password) {
        String encryptPsd = null;
        try {
            // The password is sent as an upper-cased MD5 hash together with the current token.
            encryptPsd = SecurityUtil.md5Encrypt(password);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/user/check"))
                .put("token", LoginModel.getUser().getTokenInfo().getToken())
                .put("password", encryptPsd.toUpperCase())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                }.getType())
                .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Integer>>() {
                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Integer> response) {
                        // The server message is toasted in every case, and the area switcher is
                        // shown only on success.
                        ToastUtil.showShortToastMsg(response.getMsg());
                        if (response.isSuccess()) {
                            ((LinearLayout) findViewById(R.id.area_choice)).setVisibility(View.VISIBLE);
                        }
                    }
                })
                .errorListener(new SimpleErrorListener())
                .create()
                .send(getRequestTag());
    }

    private void updateManually() {
        // The update check is started before its listener is set; the agent reports through
        // whatever listener is current when the result returns.
        UmengUpdateAgent.forceUpdate(this);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 1: // has no update
                        showAlertDialog("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        break;
                    case 3: // time out
                        Toast.makeText(SettingsActivity.this, "检测超时", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Share text and link are set on the shared ShareUtil instance first, so the board opened next
     * uses them.
     */
    private void shareWithFriends() {
        ShareUtil.getInstance()
                .setShare("下载即送10元现金，还有免费10万体验金等你拿！", "24小时盈利，盈利率高达125%，随时可提现！", ApiConfig.ApiURL.SHARE_PATH);
        ShareUtil.getInstance()
                .openShareBoard(this, new ShareUtil.ShareResultListener());
    }

    /**
     * 请求是否含有未读回复
     */
    private void requestUnreadReply() {
        // Only logged-in users have a token to send, so no request is made otherwise and the dot
        // keeps its layout state.
        if (UserInfoManager.getInstance().isLogin()) {
            new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.FEED_BACK_IS_READ))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead>>() {
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead>>() {
                        @Override
                        public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ReplyRecord.ReplyRecordIsRead> response) {
                            if (response != null) {
                                if (response.isSuccess()) {
                                    ReplyRecord.ReplyRecordIsRead recordIsRead = response.getData();
                                    // The dot follows the server's unread flag on success; a
                                    // failed response only toasts its message.
                                    showUnreadRepliesViews(recordIsRead.hasUnreadReplies());
                                } else {
                                    ToastUtil.showShortToastMsg(response.getMsg());
                                }
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener())
                    .create()
                    .send(getRequestTag());
        }
    }

    /**
     * 是否显示未读消息提示
     */
    private void showUnreadRepliesViews(boolean visible) {
        // INVISIBLE keeps the dot's space in the layout, so the row does not shift when it
        // appears.
        int i = visible ? View.VISIBLE : View.INVISIBLE;
        findViewById(R.id.iv_found_feedback_round).setVisibility(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the update agent from calling back into, or holding, this
        // destroyed activity.
        UmengUpdateAgent.setUpdateListener(null);
    }
}
