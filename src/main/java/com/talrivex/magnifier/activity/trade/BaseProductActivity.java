/*
 * Ties a shared socket quote client to the screen's lifecycle. The NettyClient singleton is
 * started on each resume and stopped on each pause. A handler that registerNettyHandler adds to it
 * is removed again on destroy; that handler drops single quote updates and only logs errors.
 */
package com.talrivex.magnifier.activity.trade;

import cn.talretia.lib.debug.SimpleLogger;

import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.futures.FuturesQuotaData;
import com.talrivex.magnifier.netty.NettyClient;
import com.talrivex.magnifier.netty.NettyHandler;

public class BaseProductActivity extends BaseActivity{
	
	private NettyHandler mNettyHandler;
	
	/**
	 * Keeps the handler in mNettyHandler so releaseNettyHandler can later remove this same
	 * instance from the singleton.
	 */
	private void registerNettyHandler(){
		mNettyHandler = new NettyHandler() {
			
			@Override
			public void onReceiveSingleData(FuturesQuotaData data) {
				
			}
			
			@Override
			public void onError(String msg) {
				SimpleLogger.log_e("NettyHandler.onError", msg);
			}
		};
		NettyClient.getInstance().addNettyHandler(mNettyHandler);
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		NettyClient.getInstance().start();
	}



	@Override
	protected void onPause() {
		super.onPause();
		NettyClient.getInstance().stop();
	}



	private void releaseNettyHandler(){
		if(mNettyHandler != null){
			NettyClient.getInstance().removeNettyHandler(mNettyHandler);
			// Clearing the field makes a second release do nothing.
			mNettyHandler = null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseNettyHandler();
	}
	
}
