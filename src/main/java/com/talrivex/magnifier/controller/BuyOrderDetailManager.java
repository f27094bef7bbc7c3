/*
 * Requests the status of one order on a background thread and hands the server's reply to the
 * owning activity. ProcessGetOrderDetail sends the token and order id to
 * "/order/order/orderStatus" through HttpProcessThread with this manager's handler;
 * processHttpResponse takes the reply Message, turns its JSON "code" into what, and passes the raw
 * text on with the same path.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;

import cn.talretia.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.network.http.HttpProcessThread;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * 买入订单详情页，买入流程页面控制器，负责获取处理订单信息
 */
public class BuyOrderDetailManager extends LogicManager {
	
	private HttpHandler m_Handler_HttpThread = null;

	public BuyOrderDetailManager(BaseActivity activty) {
		super(activty);
		m_Handler_HttpThread = new HttpHandler(this);
	}
	
	public void ProcessGetOrderDetail(Bundle data) {
		if (data == null) {
			return;
		}
		try {
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			post_params.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
			// Reads the literal key "orderId", not EXTRAS_KEY_STR.ORDER_ID ("order_id"); a Bundle
			// without it gives null from getString.
			post_params.add(new BasicNameValuePair("orderId", data.getString("orderId")));
			
			Thread thread = new Thread(new HttpProcessThread("/order/order/orderStatus", post_params, m_Handler_HttpThread));
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void processHttpResponse(Message msg) {
		BaseActivity activty;
		try {
			activty = mActivity.get();
			if(activty != null){
				if (msg == null) {
					activty.onEventHttpSendFailed();
					return;
				}
				if (1 == msg.what) {
					Message msgActivity = new Message();
					String responseString = (String) msg.obj;
					// Example: a reply whose "code" is 200 gives what 200; a code parseInt cannot
					// read throws and ends in onEventHttpServerException.
					msgActivity.what = Integer.parseInt(Util.parseJson(responseString, "code"));
					msgActivity.obj = responseString;
					activty.processHttpResponse(msgActivity, "/order/order/orderStatus");
				} else {
					activty.onEventHttpSendFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SimpleLogger.log_e("catch(Exception", e.getLocalizedMessage());
			// Fetched again because Java does not treat activty as definitely assigned inside the
			// catch.
			activty = mActivity.get();
			if(activty != null){
				activty.onEventHttpServerException();
			}
		}
	}

}
