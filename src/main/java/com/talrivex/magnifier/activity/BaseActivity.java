/*
 * Shared base for the app's activities that layers lifecycle bookkeeping, an update check, a
 * forced re-login path and dialog helpers over RequestActivity. onResume and onPause pair the
 * re-login receiver and the analytics calls. onResume and onStop together record in AppPrefs which
 * page is in front and when the app went to the background, and that record decides whether a
 * resume resets the session or checks the version. The version check runs from a server request
 * through updateForcibly and compareVersion into the Umeng update agent, whose callback opens one
 * of two upgrade dialogs. A reusable tip dialog built in onCreate keeps its title and button text
 * ids in fields so button clicks can report them to processDialogTipEvent, which subclasses may
 * override.
 */
package com.talrivex.magnifier.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talretia.lib.app.AppManager;
import cn.talretia.lib.app.RequestActivity;

import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.AppPrefs;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.dialog.SimpleAlertDialog;
import com.talrivex.magnifier.interfaces.SoftKeyboardListener;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.model.newmodel.UpgradeVersion;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.RequestManager;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.AppInfoUtil;
import com.talrivex.magnifier.utils.NetInfoUtil;
import com.talrivex.magnifier.utils.NetworkReceiver;
import com.talrivex.magnifier.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity<T> extends RequestActivity<T> {

	/**
	 * Runs a java.util.Timer that sends an empty message with what 0 to the handler after delay
	 * milliseconds and then every period milliseconds; with delay 0 and period 1000 the handler
	 * gets a message at once and then once a second. Any earlier timer is cancelled first so only
	 * one runs per activity, and onDestroy cancels the last one.
	 */
	protected void startScheduleJob(final Handler handler, long delay, long period){

		if (mTimer != null) {
			cancelTimer();
		}

		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The TimerTask runs on the timer's own thread; sending through the handler moves
				// the work onto the handler's looper.
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
			}
		}, delay, period);
	}

	/**
	 * 取消定时任务
	 */
	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			// Clearing the field lets startScheduleJob and onDestroy tell whether a timer is still
			// live.
			mTimer = null;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PushAgent.getInstance(this).onAppStart();
        // initDialog needs the window manager and inflater of a created activity, and it must run
        // before any setDialogTip call because those read mDialogTip.
        initDialog();
    }


	/**
	 * Built once in initDialog and reused; it is hidden on pause and only dismissed on destroy.
	 */
	public Dialog mDialogTip = null;

	/**
	 * 网络连接监听器
	 */
	private NetworkReceiver mNetworkReceiver;

	/**
	 * 定时任务
	 */
	private Timer mTimer;

	/**
	 * 注册一个监听网络状态的Receiver
	 *
	 */
	protected void registerNetworkReceiver() {
		// Each call makes a new receiver object, and unregisterNetworkReceiver removes only the
		// most recent one.
		mNetworkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkReceiver, intentFilter);
	}

	protected void unregisterNetworkReceiver() {
		// Skips the call when registerNetworkReceiver was never used, since unregistering an
		// unknown receiver throws IllegalArgumentException.
		if (mNetworkReceiver != null) {
			unregisterReceiver(mNetworkReceiver);
		}
	}

	protected void reloginCashCommodityAccount() {
		// 重新登陆现金交易账户
		WebActivity.openCashCommodityRegister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		CommodityUser.updateTradeLogin(20);

		// Registered on every resume and removed in onPause, so only the activity in front reacts
		// to the re-login broadcast.
		IntentFilter ReLoginFilter = new IntentFilter();
		ReLoginFilter.addAction("com.magnifier.talrivex.action.relogin");
		registerReceiver(ReLoginReceiver, ReLoginFilter);
		MobclickAgent.onResume(this);

		// When a logged-in user comes back after AppPrefs reports the three-hour background flag,
		// the session is cleared and the login screen opens.
		if (UserInfoManager.getInstance().isLogin() && AppPrefs.getInstance().isRunBackgroundThreeHour()) {
			UserInfoManager.getInstance().clear();
			reLogin();
		}

		// The version check runs when returning from the background or on the first resume after a
		// covering install; the install flag is cleared at once so later resumes do not repeat it.
		if (AppPrefs.getInstance().isRunBackground() || AppPrefs.getInstance().getCoveringInstallation()){//自动更新
			requestUpgradeVersion();
			AppPrefs.getInstance().setCoveringInstallation(false);
		}

		// Records this class as the page in front with the current time; onStop compares against
		// this name.
		AppPrefs.getInstance().setRunBackground(this.getClass().getName(), false, System.currentTimeMillis());
	}

	private void requestUpgradeVersion() {
		// The progress dialog is dismissed in both callbacks; a successful response without data
		// ends the flow there. The request tag lets onStop cancel it.
		ProgressDialog.showProgressDialog(this);
		new RequestBuilder().url(ApiConfig.getFullUrl("/market/sys/getVersion"))
				.put("platform", "android")
				.type(new TypeToken<Response<UpgradeVersion>>() {
				}.getType())
				.listener(new com.android.volley.Response.Listener<Response<UpgradeVersion>>() {
					@Override
					public void onResponse(Response<UpgradeVersion> response) {
						ProgressDialog.dismissProgressDialog();
						if (response.isSuccess() && response.hasData()) {
							boolean isForciblyUpdate = updateForcibly(response);
							updateManually(isForciblyUpdate);
						}
					}
				})
				.errorListener(new SimpleErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						super.onErrorResponse(volleyError);
						ProgressDialog.dismissProgressDialog();
						// A failed request still starts a non-forced Umeng check, so an update can
						// be offered without the server's version rules.
						updateManually(false);
					}
				})
				.create()
				.send(getRequestTag());
	}

	/**
	 * Decides a forced update from the server's minimum version and its comma-separated list of
	 * versions that must update. An empty minVersion returns false without looking at the list.
	 * Example: current 1.2.0 with minimum 1.3 gives compareVersion -1, so forced; current 1.4 with
	 * minimum 1.3 and list "1.4,1.5" matches "1.4", so forced. The list uses exact string
	 * equality, so "1.4.0" would not match "1.4".
	 */
	private boolean updateForcibly(Response<UpgradeVersion> response) {
		UpgradeVersion upgradeVersion = response.getData();
		String curVersion = AppInfoUtil.getVersionName(this);
		String upVersion = upgradeVersion.getUpVersion();
		String minVersion = upgradeVersion.getMinVersion();

		if (TextUtils.isEmpty(minVersion)) {
			return false;
		} else if (compareVersion(curVersion, minVersion) < 0) {
			return true;
		} else {
			if (TextUtils.isEmpty(upVersion)) {
				return false;
			} else {
				String[] upVersionArray = upVersion.split(",");
				for (int i = 0; i < upVersionArray.length; ++i) {
					if (curVersion.equals(upVersionArray[i])) {
						return true;
					}
				}
				return false;
			}
		}
	}

	/**
	 * Compares dotted versions part by part as numbers and returns -1, 0 or 1. In each part
	 * everything from the first non-digit on is dropped, and missing or emptied parts count as 0.
	 * Example: "2.10.1" against "2.9" finds 2 equal, then 10 over 9, so 1; "1.2" against "1.2.0"
	 * gives 0; "3.0-beta" reads its second part as 0. A digit run too long for a long makes
	 * Long.parseLong throw NumberFormatException.
	 */
	private static int compareVersion(String a, String b) {
		String[] pa = a.trim().split("\\.");
		String[] pb = b.trim().split("\\.");
		int n = Math.max(pa.length, pb.length);
		for (int i = 0; i < n; i++) {
			String sa = i < pa.length ? pa[i].trim().replaceAll("\\D.*", "") : "";
			String sb = i < pb.length ? pb[i].trim().replaceAll("\\D.*", "") : "";
			long x = sa.isEmpty() ? 0 : Long.parseLong(sa);
			long y = sb.isEmpty() ? 0 : Long.parseLong(sb);
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private void updateManually(final boolean isForciblyUpdate) {

		// Lets the check and download run on any network, not only Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);

		if(isForciblyUpdate){
			UmengUpdateAgent.forceUpdate(BaseActivity.this);//强制更新
		}else{
			UmengUpdateAgent.update(BaseActivity.this);//非强制更新
		}

		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, final UpdateResponse updateInfo) {
				switch (updateStatus) {
					case 0: // has update
						// updateDialogShow keeps to one upgrade dialog per pending update: it is
						// set false here and reset to true only by Not Now in the optional dialog
						// or the exit button in the forced one.
						if(updateDialogShow){
							if(isForciblyUpdate){
								forciblyUpdateDialog(updateInfo);//强制升级对话框
							}else{
								automaticUpgradeDialog(updateInfo);//自动升级对话框
							}
							updateDialogShow = false;
						}
						break;
					default:
						break;
				}
			}
		});
	}

	private void automaticUpgradeDialog(final UpdateResponse updateInfo) {

		// Versions the user chose to ignore earlier get no dialog.
		boolean isIgnore = UmengUpdateAgent.isIgnore(BaseActivity.this, updateInfo);
		if(!isIgnore){
			LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
			View automaticUpgradeView = inflater.inflate(R.layout.dialog_automatic_upgrade, null);
			final TextView updateLog = (TextView) automaticUpgradeView.findViewById(R.id.tv_update_log);
			final CheckBox isIgnoreCB = (CheckBox) automaticUpgradeView.findViewById(R.id.umeng_update_id_check);
			updateLog.setText(updateInfo.updateLog);
			// A non-null file means the package is already downloaded, so the positive button
			// installs it instead of downloading again.
			final File file = UmengUpdateAgent.downloadedFile(BaseActivity.this, updateInfo);
			BaseActivity.this.showAlertDialog(automaticUpgradeView, R.string.NotNow, R.string.update_immediately, new DialogInterface
							.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Ticking the box records this version as ignored so isIgnore skips it on
					// later checks.
					if(isIgnoreCB.isChecked()){
						UmengUpdateAgent.ignoreUpdate(BaseActivity.this, updateInfo);
					}
					dialog.dismiss();
					updateDialogShow = true;
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(file != null){
						UmengUpdateAgent.startInstall(BaseActivity.this, file);
					}else{
						UmengUpdateAgent.startDownload(BaseActivity.this, updateInfo);//开始下载
					}
				}
			}, false);
		}
	}

	/**
	 * Shows a non-cancelable upgrade dialog. With the package already downloaded it offers only
	 * install; when getCurrentNetType returns 1 it offers only download; otherwise it adds a
	 * button that exits the app through AppManager beside the download button.
	 */
	private void forciblyUpdateDialog(final UpdateResponse updateInfo) {
		LayoutInflater inflater = LayoutInflater.from(BaseActivity.this);
		View upgradeView = inflater.inflate(R.layout.dialog_update_version, null);
		TextView updateLog = (TextView) upgradeView.findViewById(R.id.tv_update_log);
		updateLog.setText(updateInfo.updateLog);

		final File file = UmengUpdateAgent.downloadedFile(BaseActivity.this, updateInfo);

		if ( file != null ) {
			BaseActivity.this.showAlertDialog(upgradeView, R.string.update_immediately, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UmengUpdateAgent.startInstall(BaseActivity.this, file);// 开始安装
				}
			}, false);
		} else if ( NetInfoUtil.getCurrentNetType(BaseActivity.this) == 1) {
			BaseActivity.this.showAlertDialog(upgradeView, R.string.update_immediately, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UmengUpdateAgent.startDownload(BaseActivity.this, updateInfo);//开始下载
				}
			}, false);
		} else {
			BaseActivity.this.showAlertDialog(upgradeView, R.string.update_confirm, R.string.update_immediately, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					updateDialogShow = true;
					AppManager.getAppManager().AppExit(BaseActivity.this);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UmengUpdateAgent.startDownload(BaseActivity.this, updateInfo);//开始下载
				}
			}, false);
		}
	}


	/**
	 * True while no re-login dialog is open; the receiver sets it false after a broadcast and the
	 * dialog's button sets it back, so repeated broadcasts do not stack dialogs.
	 */
	private boolean reLoginDialogIsDismiss = true;
	BroadcastReceiver ReLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only for a logged-in user: the session is cleared at once, and the login screen
			// opens after the user confirms.
			if (intent.getAction().equals("com.magnifier.talrivex.action.relogin")) {
				if (UserInfoManager.getInstance().isLogin()) {
					UserInfoManager.getInstance().clear();
					if(reLoginDialogIsDismiss){
						showAlertDialog(R.string.singe_login, R.string.positive, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								reLoginDialogIsDismiss = true;
								reLogin();
							}
						}, false);
					}
					reLoginDialogIsDismiss = false;
				}
			}
		}
	};


	/**
	 * Shared by the update listener and both upgrade dialogs to keep at most one upgrade dialog on
	 * screen.
	 */
	private boolean updateDialogShow = true;

	private void reLogin() {
		LoginActivity.enter(this, false, true);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Pairs with the registration in onResume; unregisterReceiver throws if the receiver is
		// not registered, so the two calls must keep matching.
		unregisterReceiver(ReLoginReceiver);
		MobclickAgent.onPause(this);
		if (null != mDialogTip) {
			// hide keeps the dialog object for reuse, unlike the dismiss in onDestroy.
			mDialogTip.hide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// When this activity starts another, the new one's onResume has already stored its own
		// name, so the check fails and the app is not marked as backgrounded; only stopping the
		// page in front records the background time.
		if (AppPrefs.getInstance().getRunBackgroundPageName().equals(this.getClass().getName())) {
			AppPrefs.getInstance().setRunBackground(this.getClass().getName(), true, System.currentTimeMillis());
		}
		// Cancels every request sent with this class's tag, including the version check.
		RequestManager.cancelRequest(getRequestTag());
	}

	protected String getRequestTag() {
		// Instances of the same class share a tag, so onStop in one cancels requests of any other
		// instance of that class.
		return getClass().getSimpleName();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.dismissProgressDialog();
		if(mDialogTip != null){
			mDialogTip.dismiss();
		}
		cancelTimer();
	}

	// 弹框类型1: 单按钮
	// 弹框类型2: 双按钮
	private int m_nDialogTip_Layout = 0;
	// 弹框-->标题
	private String m_strDialogTip_title;

	// 弹框-->按钮文字-->单按钮
	private int m_nDialogTip_text_single;

	// 弹框-->按钮文字-->双按钮1
	private int m_nDialogTip_text_duo_1;

	// 弹框-->按钮文字-->双按钮2
	private int m_nDialogTip_text_duo_2 = 0;

	/**
	 * Type 1 shows the single-button row and type 2 the two-button row; any other value is stored
	 * but leaves visibility as it was. Call it before setDialogTipText, which reads the stored
	 * type to choose which buttons get text.
	 */
	public void setDialogTipType(int nType){
		this.m_nDialogTip_Layout = nType;
		LinearLayout layout_single = (LinearLayout)mDialogTip.findViewById(R.id.dialog_tip_layout_single);
		LinearLayout layout_duo = (LinearLayout)mDialogTip.findViewById(R.id.dialog_tip_layout_duoble);
		//单按钮
		if (1 == m_nDialogTip_Layout){
			layout_single.setVisibility(View.VISIBLE);
			layout_duo.setVisibility(View.INVISIBLE);
		}
		//双按钮
		else if (2 == m_nDialogTip_Layout){
			layout_single.setVisibility(View.INVISIBLE);
			layout_duo.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets the title and button texts and records the resource ids that the click handlers from
	 * initDialog put in the bundle; ids for buttons not in use become 0. Example: after type 2
	 * with txt1 R.string.positive and a second id, tapping the second button passes that second id
	 * as tip_result_strid.
	 */
	public void setDialogTipText(String title, int txt1, int txt2)
	{
		try {
			TextView tv_title = (TextView) mDialogTip.findViewById(R.id.dialog_tip_title);
			TextView tv_single = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_single);
			TextView tv_duo_1 = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_duo_1);
			TextView tv_duo_2 = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_duo_2);
			//标题
			this.m_strDialogTip_title = title;
			tv_title.setText(title);
			//内容,1按钮
			if (1 == m_nDialogTip_Layout){
				tv_single.setText(txt1);
				m_nDialogTip_text_single = txt1;
				m_nDialogTip_text_duo_1 = 0;
				m_nDialogTip_text_duo_2 = 0;
			}
			//内容,2按钮
			else if (2 == m_nDialogTip_Layout){
				tv_duo_1.setText(txt1);
				tv_duo_2.setText(txt2);
				m_nDialogTip_text_single = 0;
				m_nDialogTip_text_duo_1 = txt1;
				m_nDialogTip_text_duo_2 = txt2;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setDialogTipText(int title, int txt1, int txt2)
	{
		// A title id of 0 leaves the dialog unchanged.
		if (title != 0){
			String strTitle = this.getResources().getString(title);
			if (strTitle != null){
				setDialogTipText(strTitle, txt1, txt2);
			}
		}
	}

	/**
	 * 初始化Dialog
	 */
	private void initDialog() {
		mDialogTip = new Dialog(this, R.style.ProgressDialog);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_tip, null);
		mDialogTip.setContentView(view);
		mDialogTip.setCanceledOnTouchOutside(false);
		Window win = mDialogTip.getWindow();
		WindowManager.LayoutParams lp = win.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The dialog takes three quarters of the screen width, for example 810 pixels on a
		// 1080-pixel-wide screen, and is as tall as its content.
		lp.width = dm.widthPixels * 3 / 4;
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		win.setAttributes(lp);

		TextView tv_single = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_single);
		TextView tv_duo_1 = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_duo_1);
		TextView tv_duo_2 = (TextView) mDialogTip.findViewById(R.id.dialog_tip_TextView_duo_2);
		tv_single.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each button sends the current title and its own text id, so one handler can tell
				// the buttons apart.
				Bundle bundle = new Bundle();
				bundle.putString("tip_custom_title", m_strDialogTip_title);
				bundle.putInt("tip_result_strid", m_nDialogTip_text_single);
				processDialogTipEvent(bundle);
			}
		});

		tv_duo_1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("tip_custom_title", m_strDialogTip_title);
				bundle.putInt("tip_result_strid", m_nDialogTip_text_duo_1);
				processDialogTipEvent(bundle);
			}
		});

		tv_duo_2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putString("tip_custom_title", m_strDialogTip_title);
				bundle.putInt("tip_result_strid", m_nDialogTip_text_duo_2);
				processDialogTipEvent(bundle);
			}
		});
	}

	/**
	 * The default only hides the dialog; an override that reads tip_custom_title and
	 * tip_result_strid but does not call super leaves the dialog on screen.
	 */
	protected void processDialogTipEvent(Bundle key) {
		mDialogTip.hide();
	}

	/**
	 * 处理http异常结果
	 *
	 * @param msg
	 * @param url
	 */
	public void processHttpResponse(Message msg, String url) {
		// Only codes 400, 401, 500 and 505 with a non-empty message show the tip dialog with one
		// positive button; other codes and empty messages are ignored. msg.obj is cast to String,
		// so for these codes it must be a String or null.
		switch (msg.what) {
			case 400:
			case 401:
			case 500:
			case 505:
				if (!TextUtils.isEmpty((String)msg.obj)) {
					setDialogTipType(1);
					setDialogTipText((String)msg.obj, R.string.positive, 0);
					mDialogTip.show();
				}
				break;
		}
	}

	/**
	 * 当网络连接异常时被调用
	 */
	public void onEventHttpServerException() {
		ToastUtil.showShortToastMsg(R.string.network_error);
		ProgressDialog.dismissProgressDialog();
	}

	/**
	 * Same handling as onEventHttpServerException: a short network error toast, and the shared
	 * progress dialog is closed.
	 */
	public void onEventHttpSendFailed() {
		ToastUtil.showShortToastMsg(R.string.network_error);
		ProgressDialog.dismissProgressDialog();
	}

	protected void showAlertDialog(int msgResId, int positiveResId, int negativeResId,
	                               DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, boolean
					cancelable) {
		// Every overload does nothing once the activity is finishing, and the String-message ones
		// also skip an empty message. Overloads without a cancelable argument pass true, except
		// the View-with-one-button one.
		if (!isFinishing()) new SimpleAlertDialog.Builder(this).setMessage(msgResId).setPositiveButton(positiveResId, positiveButtonListener)
				.setNegativeButton(negativeResId, negativeButtonListener).setCancelable(cancelable).create().show();
	}

	protected void showAlertDialog(String message, int positiveResId, int negativeResId,
	                               DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, boolean
					cancelable) {
		if (!isFinishing() && !TextUtils.isEmpty(message)) new SimpleAlertDialog.Builder(this).setMessage(message)
				.setPositiveButton(positiveResId, positiveButtonListener).setNegativeButton(negativeResId, negativeButtonListener).setCancelable(cancelable).create()
				.show();
	}

	protected void showAlertDialog(View view, int positiveResId, int negativeResId,
	                               DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener, boolean
					cancelable) {
		if (!isFinishing()) new SimpleAlertDialog.Builder(this).setContentView(view).setPositiveButton(positiveResId, positiveButtonListener).setNegativeButton
				(negativeResId, negativeButtonListener).setCancelable(cancelable).create().show();
	}

	protected void showAlertDialog(int msgResId, int positiveResId, int negativeResId,
	                               DialogInterface.OnClickListener positiveButtonListener, DialogInterface.OnClickListener negativeButtonListener) {
		showAlertDialog(msgResId, positiveResId, negativeResId, positiveButtonListener, negativeButtonListener, true);
	}

	protected void showAlertDialog(int msgResId, int positiveResId, DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
		if (!isFinishing()) {
			Dialog dialog = new SimpleAlertDialog.Builder(this).setMessage(msgResId).setPositiveButton(positiveResId, positiveButtonListener).setCancelable(cancelable)
					.create();
			dialog.show();
		}
	}

	protected void showAlertDialog(int msgResId, int positiveResId, DialogInterface.OnClickListener positiveButtonListener) {
		showAlertDialog(msgResId, positiveResId, positiveButtonListener, true);
	}

	protected void showAlertDialog(int msgResId) {
		// Shows a one-button dialog whose positive button just closes it.
		showAlertDialog(msgResId, R.string.positive, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	protected void showAlertDialog(String message, int positiveResId, DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
		if (!isFinishing() && !TextUtils.isEmpty(message)) new SimpleAlertDialog.Builder(this).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(positiveResId, positiveButtonListener).create().show();
	}

	protected void showAlertDialog(String message, int positiveResId, DialogInterface.OnClickListener positiveButtonListener) {
		showAlertDialog(message, positiveResId, positiveButtonListener, true);
	}

	protected void showAlertDialog(String message) {
		showAlertDialog(message, R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, true);
	}

	protected void showAlertDialog(View view, int positiveResId, int negativeResId, DialogInterface.OnClickListener positiveButtonListener, DialogInterface
			.OnClickListener negativeButtonListener) {
		showAlertDialog(view, positiveResId, negativeResId, positiveButtonListener, negativeButtonListener, true);
	}

	protected void showAlertDialog(View view, int positiveResId, DialogInterface.OnClickListener positiveButtonListener) {
		// Does not call setCancelable, so cancelability stays at the builder's default.
		if (!isFinishing()) new SimpleAlertDialog.Builder(this).setContentView(view).setPositiveButton(positiveResId, positiveButtonListener).create()
				.show();
	}

	protected void showAlertDialog(View view, int positiveResId, DialogInterface.OnClickListener positiveButtonListener, boolean cancelable) {
		if (!isFinishing()) new SimpleAlertDialog.Builder(this).setContentView(view).setPositiveButton(positiveResId, positiveButtonListener).setCancelable
				(cancelable).create().show();
	}

	protected void showAlertDialog(View view) {
		showAlertDialog(view, R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Public with a single View parameter so a layout's android:onClick can call it.
	 */
	public void backBtnListener(View v) {
		finish();
	}

	private boolean isSoftKeyboardOpened = false;

	/**
	 * Watches layout passes of the content view and treats a gap of more than 100 pixels between
	 * the root view's height and the content height as an open keyboard. isSoftKeyboardOpened
	 * makes the listener fire only on changes: show once when the gap first exceeds 100, hide once
	 * when it drops back. Each call adds another observer that shares this one flag.
	 */
	public final void registerSoftKeyboardListener(final SoftKeyboardListener listener) {

		final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
		ViewTreeObserver observer = activityRootView.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
				if (heightDiff > 100) { // if more than 100 pixels, its probably a
					// keyboard...
					if (!isSoftKeyboardOpened && listener != null) {
						listener.onSoftKeyboardShow();
					}
					isSoftKeyboardOpened = true;
				} else if (isSoftKeyboardOpened) {
					if (listener != null) {
						listener.onSoftKeyboardHide();
					}
					isSoftKeyboardOpened = false;
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to the Umeng share API so share flows started from this activity
		// receive them.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
