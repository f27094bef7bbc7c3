/*
 * Collects a real name and an ID number, submits them for real-name verification, or shows details
 * that are already verified. Callers use enter(), which passes the verification and bank card
 * statuses as strings. initLayout reads these to choose the result view or the (optionally
 * prefilled) form. Text watchers manage the clear icons and the confirm button, and show a grouped
 * copy of the ID in a TextView added at runtime. On a successful submit, the handler stores the
 * returned name and ID in UserInfoManager and shows them. It then opens BankCardManagerActivity
 * for a result or finishes, and onActivityResult relays that result to this screen's caller.
 */
package com.talrivex.magnifier.activity.account.profile;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.finance.BankCardManagerActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VerifyRealnameActivity extends BaseActivity{
	/**
	 * Request code for the bank card screen started after a successful verification;
	 * onActivityResult matches on it.
	 */
	protected static final int CODE_VERIFY_REAL_NAME = 0;
	public static final String EXTRA_USER_ACTION = "EXTRA_USER_ACTION";
	
	private TextView textview_realname;
	private TextView textview_id;
	private View view_split_realname;
	private View view_split_mid;
	private View view_split_id;
	
	private EditText edittext_realname;
	private EditText edittext_id;
	private ImageView imageview_realname_clear;
	private ImageView imageview_id_clear;
	
	private LinearLayout layout_verify;
	private LinearLayout layout_id_tip;
	private TextView m_TextView_format;
	/**
	 * Records whether m_TextView_format is currently a child of layout_id_tip. It is added once
	 * and removed when the ID is cleared, because adding a view that already has a parent throws
	 * IllegalStateException.
	 */
	private boolean m_bFormatExist = false;
	
	private LinearLayout layout_result;
	private Button btn_confirm;
	
	private TextView tvTipAbove;
	private TextView tvTipBellow;
	
	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();
	
	/**
	 * Both statuses are turned into strings with ""+, because the rest of this class compares them
	 * with "1" and "2". For example, realnameStatus 1 becomes "1", which opens the result view.
	 */
	public static void enter(Context context, int userAction, int realnameStatus, int bankcardStatus){
		Intent intent = new Intent(context, VerifyRealnameActivity.class);
		intent.putExtra(EXTRA_USER_ACTION, userAction);
		intent.putExtra("status", ""+realnameStatus);
		intent.putExtra("EXTRA_BANK_STATU", ""+bankcardStatus);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_realname);
		initUI();
		initListener();
		initLayout();
	}

	private void initUI(){
		textview_realname = (TextView) findViewById(R.id.textview_realname);
		textview_id = (TextView) findViewById(R.id.textview_id);
		view_split_realname = (View) findViewById(R.id.view_split_realname);
		view_split_mid = (View) findViewById(R.id.view_split_mid);
		view_split_id = (View) findViewById(R.id.view_split_id);
		
		edittext_realname = (EditText) findViewById(R.id.edittext_realname);
		edittext_id = (EditText) findViewById(R.id.edittext_id);
		imageview_realname_clear = (ImageView) findViewById(R.id.imageview_realname_clear);
		imageview_id_clear = (ImageView) findViewById(R.id.imageview_id_clear);
		
		layout_verify = (LinearLayout) findViewById(R.id.layout_verify);
		layout_id_tip = (LinearLayout) findViewById(R.id.layout_id_tip);
		layout_result = (LinearLayout) findViewById(R.id.layout_result);
		
		btn_confirm = (Button) findViewById(R.id.btn_confirm);
		tvTipAbove = (TextView) findViewById(R.id.tv_tips_above);
		tvTipBellow = (TextView) findViewById(R.id.tv_tips_bellow);

		imageview_realname_clear.setVisibility(View.INVISIBLE);
		imageview_id_clear.setVisibility(View.INVISIBLE);
		
		// This view is built in code rather than the layout. It is attached to layout_id_tip only
		// while the ID field has text.
		m_TextView_format = new TextView(this);
		m_TextView_format.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		m_TextView_format.setTextColor(getResources().getColor(R.color.red_bright));
		// The padding is 15 pixels top and bottom; setTextSize(float) takes sp, so the text is
		// 30sp.
		m_TextView_format.setPadding(0, 15, 0, 15); 
		m_TextView_format.setTextSize(30);
		
		// Fills the result labels from stored values when there are any. initLayout decides
		// whether the result panel is visible.
		if (!TextUtils.isEmpty(UserInfoManager.getInstance().getBindRealname())) {
			textview_realname.setText(UserInfoManager.getInstance().getBindRealname());
		}
		if (!TextUtils.isEmpty(UserInfoManager.getInstance().getBindID())) {
			textview_id.setText(UserInfoManager.getInstance().getBindID());
		}
	}
	
	private void initLayout(){
		String status = getIntent().getStringExtra("status");
		// Status "1" means already verified: the stored name and ID are shown and the form is
		// hidden. INVISIBLE keeps the form's space in the layout.
		if(!TextUtils.isEmpty(status) && status.equals("1")){
			layout_result.setVisibility(View.VISIBLE);
			layout_verify.setVisibility(View.INVISIBLE);
			textview_realname.setText(UserInfoManager.getInstance().getBindRealname());
			textview_id.setText(UserInfoManager.getInstance().getBindID());
		}else{
			// Status "2" prefills the form with the stored values for correction and puts the
			// cursor at the end of the ID.
			if(!TextUtils.isEmpty(status) && status.equals("2")){
				edittext_realname.setText(UserInfoManager.getInstance().getBindRealname());
				edittext_id.requestFocus();
				edittext_id.setText(UserInfoManager.getInstance().getBindID());
				edittext_id.setSelection(UserInfoManager.getInstance().getBindID().length());
			}
			// Any status other than "1", including a missing one, shows the form.
			layout_result.setVisibility(View.GONE);
			layout_verify.setVisibility(View.VISIBLE);
		}
	}
	
	private void initListener(){
		edittext_realname.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				if(arg0.toString().length() == 0){
					imageview_realname_clear.setVisibility(View.INVISIBLE);
				}else{
					imageview_realname_clear.setVisibility(View.VISIBLE);
				}
			}
		});
		edittext_realname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean flag) {
				// On focus gain, the icon follows whether the field has text; on focus loss it is
				// hidden, so only the focused field shows a clear icon.
				if(flag){
					if(edittext_realname.getText().toString().length() == 0){
						imageview_realname_clear.setVisibility(View.INVISIBLE);
					}else{
						imageview_realname_clear.setVisibility(View.VISIBLE);
					}
				}else{
					imageview_realname_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
		edittext_id.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Emptying the ID removes the grouped copy and resets the flag, so the next
				// keystroke adds it again.
				if(arg0.toString().length() == 0){
					imageview_id_clear.setVisibility(View.INVISIBLE);
					layout_id_tip.removeView(m_TextView_format);
					m_bFormatExist = false;
				}else{
					imageview_id_clear.setVisibility(View.VISIBLE);
					// Confirm is enabled only when the ID is exactly 18 characters and the name is
					// not empty. This is checked only when the ID text changes.
					if(18==arg0.length()&&edittext_realname.length()>0){
						btn_confirm.setEnabled(true);
					}else{
						btn_confirm.setEnabled(false);
					}
					if(!m_bFormatExist){
						layout_id_tip.addView(m_TextView_format);
						m_bFormatExist = true;
					}
					// The copy is regrouped on every change; for example, "1234567" shows as
					// "123456 7".
					m_TextView_format.setText(GetFormatID(arg0.toString()));
				}
			}
		});
		edittext_id.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View arg0, boolean flag) {
				if(flag){
					if(edittext_id.getText().toString().length() == 0){
						imageview_id_clear.setVisibility(View.INVISIBLE);
					}else{
						imageview_id_clear.setVisibility(View.VISIBLE);
					}
				}else{
					imageview_id_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
	/**
	 * Inserts spaces after the 6th and 14th characters. Up to 6 characters are returned unchanged,
	 * 7 to 14 get one space, and longer input gets two. For example, "123456789012345678" becomes
	 * "123456 78901234 5678".
	 */
	private String GetFormatID(String idValue){
		int length = idValue.length();
		if(length <= 6){
			return idValue;
		}else if(length <= 14){
			idValue = idValue.substring(0,6)+" "+idValue.substring(6);
		}else{
			idValue = idValue.substring(0,6)+" "+idValue.substring(6,14)+" "+idValue.substring(14);
		}
		return idValue;
	}
	
	/**
	 * Its public (View) signature is what an android:onClick attribute requires. Setting the text
	 * to "" also fires the text watcher, which for the ID removes the grouped copy.
	 */
	public void clearListener(View view){
		if(view.getId() == R.id.imageview_realname_clear){
			edittext_realname.setText("");
			imageview_realname_clear.setVisibility(View.INVISIBLE);
		}else if(view.getId() == R.id.imageview_id_clear){
			edittext_id.setText("");
			imageview_id_clear.setVisibility(View.INVISIBLE);
		}
	}
	
	//实名认证信息提交
	private void RequestAuthRealname(){
		// The dialog is shown and confirm disabled so the form can't be resubmitted while waiting.
		// The handler undoes both when the reply arrives.
		ProgressDialog.showProgressDialog(VerifyRealnameActivity.this);
		btn_confirm.setEnabled(false);
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token",  
				UserInfoManager.getInstance().getToken()));
		
		httpParams.add(new BasicNameValuePair("realName",edittext_realname.getText().toString()));
		httpParams.add(new BasicNameValuePair("idCard",edittext_id.getText().toString()));
		// The reply is delivered as a Message to mHandlerAuthRealname.
		mHttpServiceHelper.send("/user/user/authUser",httpParams,mHandlerAuthRealname);
	}
	//实名认证请求回调
	private Handler mHandlerAuthRealname = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			try {
				// The UI is restored before any checks, so every outcome, including a null
				// message, clears the dialog and re-enables confirm.
				ProgressDialog.dismissProgressDialog();
				btn_confirm.setEnabled(true);
				if (null == msg) {
					return false;
				}
	
				// 非http请求成功
				if (msg.what != 1) {
					ToastUtil.showShortToastMsg(R.string.network_error);
					return false;
				}else{
					String retString = (String) msg.obj;
					// A missing or non-numeric code makes parseInt throw; the outer catch only
					// logs it, so the user sees no message.
					int nHttpCode =Integer.parseInt(Util.parseJson(retString, "code"));
					String strHttpMsg = Util.parseJson(retString, "msg");
					btn_confirm.setEnabled(true);
					if (nHttpCode != 200) {
						ToastUtil.showShortToastMsg(strHttpMsg);
						return false;
					}else{
						//实名认证成功,data里面包含realName,idCard
						String strHttpData = Util.parseJson(retString, "data");
						String strRealName = Util.parseJson(strHttpData, "realName");
						String strIdCard = Util.parseJson(strHttpData, "idCard");
						
						// The values are stored first and then read back from UserInfoManager for
						// display, so the labels show exactly what was stored.
						UserInfoManager.getInstance().setBindRealname(strRealName);
						UserInfoManager.getInstance().setBindID(strIdCard);
						
						layout_result.setVisibility(View.VISIBLE);
						layout_verify.setVisibility(View.INVISIBLE);
						textview_realname.setText(UserInfoManager.getInstance().getBindRealname());
						textview_id.setText(UserInfoManager.getInstance().getBindID());

						// With a bank status other than "1", this activity's own intent, extras
						// included, is reused to open the bank card screen for a result. With
						// status "1" the result view simply stays. Without the extra, the server
						// message is shown and the screen closes.
						if (getIntent()!=null&&getIntent().hasExtra("EXTRA_BANK_STATU")) {
								if (!getIntent().getStringExtra("EXTRA_BANK_STATU").equals("1")) {
									Intent intent=getIntent();
									intent.setClass(VerifyRealnameActivity.this, BankCardManagerActivity.class);
									intent.putExtra("EXTRA_BANK_STATU", getIntent().getStringExtra("EXTRA_BANK_STATU"));
									startActivityForResult(intent, CODE_VERIFY_REAL_NAME);
								}
							
						}else{
							ToastUtil.showShortToastMsg(strHttpMsg);
							finish();	
						}

					}
				}
			} catch (Exception e) {
				// Parsing errors are only logged; the dialog is already dismissed and confirm
				// already re-enabled.
				e.printStackTrace();
			}
			return false;
		}
	});
	
	public void confirmListener(View view){
		RequestAuthRealname();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the bank card screen's result code on to this screen's caller and closes, so the
		// caller sees the outcome of the whole flow.
		if(requestCode == CODE_VERIFY_REAL_NAME){
			setResult(resultCode);
			finish();
		}
	}
}
