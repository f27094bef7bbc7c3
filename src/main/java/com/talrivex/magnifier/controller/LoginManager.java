/*
 * Validates login input locally, sends the login POST on a new background thread, and turns the
 * reply into a Message for the owning activity. ProcessLogin trims the fields and checks them with
 * fiedsValid, and any non-zero code goes straight to the activity. Otherwise HttpProcessThread
 * posts its result to m_Handler_HttpThread, whose handler calls processHttpResponse. On code 200
 * the returned data becomes the current LoginModel before the activity is told; on 406 the field
 * error details are attached as a Bundle.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.network.http.HttpProcessThread;
import com.talrivex.magnifier.network.http.UpdateUmengDeviceId;
import com.talrivex.magnifier.utils.GsonUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginManager extends LogicManager
{
    private LogicManager.HttpHandler m_Handler_HttpThread = null;

    public LoginManager(BaseActivity activity)
    {
        super(activity);
        // The handler is created on the thread that builds this manager, so replies from the HTTP
        // thread are handled there.
        m_Handler_HttpThread = new HttpHandler(this);
    }

    /**
     * Process Login
     * */
    public boolean ProcessLogin(Bundle params)
    {
        boolean result = false;

        if (null != params)
        {
            try
            {
                String strUsername = params.getString("loginName");
                strUsername = (strUsername != null) ? strUsername.trim() : null;
                String strPwd = params.getString("password");
                strPwd = (strPwd != null) ? strPwd.trim() : null;

                int errorCode = fiedsValid(strUsername, strPwd);
                
                if (errorCode == 0)
                {
                    List<NameValuePair> post_params = new ArrayList<NameValuePair>();
                    post_params.add(new BasicNameValuePair("loginName", strUsername));
                    // Only the MD5 digest of the trimmed password is sent.
                    post_params.add(new BasicNameValuePair("password", Util.MD5(strPwd)));
                    // Runs asynchronously; the login result arrives later through the handler,
                    // never through this method's return value.
                    Thread thread = new Thread(new HttpProcessThread("/user/login", post_params, m_Handler_HttpThread));
                    thread.start();
                }
                else
                {
                    BaseActivity activity = mActivity.get();
                    if (null != activity)
                    {
                        Message msg = new Message();

                        //校验失败，返回错误码
                        msg.what = errorCode;
                        activity.processHttpResponse(msg, "/user/login");
                    }
                }

                // true means the input was handled, either as a started request or as a delivered
                // validation error, not that the login succeeded; false comes only from null
                // params or an exception.
                result = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    /**
     * Checks run in a fixed order and only the first failure is returned: username "ab" gives
     * 91002 even when the password is empty; 0 means every check passed.
     */
    private int fiedsValid(String userName, String pwd)
    {
        int errorCode = 0;

        if (userName != null && !"".equals(userName))
        {
            userName = userName.trim();
        }
        if (pwd != null && !"".equals(pwd))
        {
            pwd = pwd.trim();
        }
        
        if (userName == null || "".equals(userName))
        {//用户名null
            errorCode = 91001;
        }
        //用户名位数：6-36位
        else if (userName.length() < 6 || userName.length() > 36)
        {
            errorCode = 91002;
        }
        //包含特殊字符
        else if (!Pattern.matches("[a-zA-Z0-9_]*", userName))
        {
            errorCode = 91003;
        }
        else if (pwd == null || "".equals(pwd))
        {//密码null
            errorCode = 91004;
        }
        //密码位数：6-36位
        else if (pwd.length() < 6 || pwd.length() > 36)
        {
            errorCode = 91005;
        }
        //密码包含特殊字符
        else if (!Pattern.matches("[a-zA-Z0-9_]*", pwd))
        {
            errorCode = 91006;
        }
        return errorCode;
    }

    @Override
    public void processHttpResponse(Message msg)
    {
        BaseActivity activity = null;
        try
        {
            activity = mActivity.get();

            if (null != activity)
            {
                if (null == msg)
                {
                    activity.onEventHttpSendFailed();
                }

                // what == 1 marks a reply from the HTTP thread; any other value is treated as a
                // send failure.
                if (1 == msg.what)
                {
                    Message msgActivity = new Message();

                    String responseString = (String)msg.obj;
                    Log.d("TEST", "response: " + responseString);

                    // If the code value is not an integer string, parseInt throws and the catch
                    // reports onEventHttpServerException instead.
                    msgActivity.what = Integer.parseInt(Util.parseJson(responseString, "code"));
                    msgActivity.obj = Util.parseJson(responseString, "msg");

                    if (msgActivity.what == 200)//服务器响应处理成功
                    {
                        // User info is stored before the activity is notified, so the activity's
                        // handler can already read the logged-in model.
                        processLoginSuccess(Util.parseJson(responseString, "data"));
                    }
                    else if (msgActivity.what == 406)//服务器端统一校验字段错误
                    {
                        String strParamName = Util.parseJson(responseString, "errparam");
                        String strMsg = Util.parseJson(responseString, "msg");
                        String strData = Util.parseJson(responseString, "data");
                        Bundle bundle = new Bundle();
                        bundle.putString("errparam", strParamName);
                        bundle.putString("msg", strMsg);
                        bundle.putString("data", strData);
                        msgActivity.setData(bundle);
                    }

                    // The activity receives the server code and msg for every reply; only code 406
                    // adds the Bundle.
                    activity.processHttpResponse(msgActivity, "/user/login");
                }
                else
                {//请求发送失败
                    activity.onEventHttpSendFailed();
                }
            }
        }
        catch (Exception exc)
        {
            exc.printStackTrace();
            activity = mActivity.get();
            if (null != activity)
            {
                activity.onEventHttpServerException();
            }
        }
    }

    public void processLoginSuccess(String resp)
    {
        // Replaces the shared user model with the parsed login data, then triggers the device id
        // update.
        LoginModel loginModel = GsonUtil.getInstance().parseJsonFromString(resp, LoginModel.class);
        UserInfoManager.getInstance().setModel(loginModel);

        //更新umeng device id
        UpdateUmengDeviceId.getInstance().updateUmengDeviceId();
    }
}
