/*
 * Submits a buy order to "/order/order/buy" on a background thread and relays the reply to the
 * owning activity. Both ProcessBuyStockOrder overloads send the token and an orderData JSON string
 * through HttpProcessThread with this manager's handler: one builds the JSON from a Bundle, the
 * other serializes a StockPayOrderData with Gson. processHttpResponse maps the reply's "code" to
 * what and a numeric "data" field to arg1.
 */
package com.talrivex.magnifier.controller;

import android.os.Bundle;
import android.os.Message;

import cn.talretia.lib.debug.SimpleLogger;

import com.google.gson.Gson;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.StockPayOrderData;
import com.talrivex.magnifier.network.http.HttpProcessThread;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 买入流程页面控制器，负责提交订单信息
 */
public class BuyStockOrderManager extends LogicManager {
	
	private HttpHandler m_Handler_HttpThread = null;

	public BuyStockOrderManager(BaseActivity activty) {
		super(activty);
		m_Handler_HttpThread = new HttpHandler(this);
	}
	
	public void ProcessBuyStockOrder(Bundle data) {
		if (data == null) {
			return;
		}
		try {
			JSONObject jsonObjHttp = new JSONObject();
			JSONObject jsonObjData = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			// The empty data object is linked in before it is filled; org.json keeps the
			// reference, so keys added below still appear in toString. Example: a Bundle holding
			// qty=100 sends {"data":[{"qty":100}]}.
			jsonArray.put(0, jsonObjData);
			jsonObjHttp.put("data", jsonArray);
				
			List<NameValuePair> post_params = new ArrayList<NameValuePair>();
			
			Set<String> keySet = data.keySet();
			for(String key : keySet){
				jsonObjData.put(key, data.get(key));
			}
			post_params.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
			post_params.add(new BasicNameValuePair("orderData", jsonObjHttp.toString()));
			System.out.println("BuyStockOrder :" + jsonObjHttp.toString());
			// Each call starts its own thread and returns at once; exceptions above are only
			// printed, and the activity hears nothing.
			Thread thread = new Thread(new HttpProcessThread("/order/order/buy", post_params, m_Handler_HttpThread));
			thread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void ProcessBuyStockOrder(StockPayOrderData stockPayOrderData) {
		List<NameValuePair> post_params = new ArrayList<NameValuePair>();
		post_params.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
		Gson gson = new Gson();
		post_params.add(new BasicNameValuePair("orderData", gson.toJson(stockPayOrderData)));
		Thread thread = new Thread(new HttpProcessThread("/order/order/buy", post_params, m_Handler_HttpThread));
		thread.start();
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
					msgActivity.what = Integer.parseInt(Util.parseJson(responseString, "code"));
					msgActivity.obj = responseString;
					String strData = Util.parseJson(responseString, "data");
					// A "data" of "57" gives arg1 57; null or empty leaves arg1 at 0; non-numeric
					// text throws and goes to onEventHttpServerException.
					if(strData != null && strData.length() > 0){
						msgActivity.arg1 = Integer.parseInt(strData);
					}
					
					activty.processHttpResponse(msgActivity, "/order/order/buy");
				} else {
					activty.onEventHttpSendFailed();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			SimpleLogger.log_e("processHttpResponse", e.getLocalizedMessage());
			activty = mActivity.get();
			if(activty != null){
				activty.onEventHttpServerException();
			}
		
		}
	}

}
