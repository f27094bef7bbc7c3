/*
 * Edits the personal signature, starting from the value in UserInfoManager, with a live counter of
 * remaining characters. Save sends the token and the trimmed text through HttpServiceHelper. On
 * code 200 mHandlerChange stores the signature in UserInfoManager and in the "sp_file_login"
 * preferences, then finishes.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeSignatureActivity extends BaseActivity
{
	private EditText editText_signature;
	private TextView textview_counter;
	private Button btn_save;
	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();
	/**
	 * The base for the remaining-character counter; a 12-character signature shows 38.
	 */
	private int mCounter = 50;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_signature);
		initUI();
	}

	private void initUI()
	{
		textview_counter = (TextView)findViewById(R.id.textview_counter);
		editText_signature = (EditText)findViewById(R.id.editText_signature);
		btn_save = (Button)findViewById(R.id.btn_save);

		editText_signature.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				// The counter uses plain character length, so text longer than 50 shows a negative
				// number. Save is enabled for any non-empty text.
				textview_counter.setText(String.valueOf(mCounter - s.toString().length()));
				if (s.toString().length() < 1)
					btn_save.setEnabled(false);
				else
					btn_save.setEnabled(true);
			}
		});

		// setText runs the watcher above, so the counter and the save button are initialised from
		// the stored signature. The caret is placed at the end only when that signature is
		// non-null.
		editText_signature.setText(UserInfoManager.getInstance().getPersonSign());
		if (UserInfoManager.getInstance().getPersonSign() != null)
			editText_signature.setSelection(UserInfoManager.getInstance().getPersonSign().length());
	}

	private void savePersonSignWithSP(String personSign)
	{
		// Mode 0 is MODE_PRIVATE, and commit writes synchronously before finish is called in the
		// handler.
		getSharedPreferences("sp_file_login", 0).edit().putString("sp_person_sign", personSign).commit();
	}

	public void saveBtnListener(View v)
	{
		requestChangeSignature(editText_signature.getText().toString().trim());
	}

	/**
	 * Returns silently when not logged in; save stays disabled until a failure reply enables it
	 * again.
	 */
	private void requestChangeSignature(final String sign)
	{
		if (!UserInfoManager.getInstance().isLogin())
			return;

		ProgressDialog.showProgressDialog(ChangeSignatureActivity.this);
		btn_save.setEnabled(false);
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
		httpParams.add(new BasicNameValuePair("personalSign", sign));
		mHttpServiceHelper.send("/user/user/updPersonalSign", httpParams, mHandlerChange);
	}

	private Handler mHandlerChange = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				// Dismissed first, so the progress dialog closes on every reply, including a null
				// message.
				ProgressDialog.dismissProgressDialog();
				if (msg == null)
					return false;
				if (msg.what != 1)
				{
					ToastUtil.showShortToastMsg(R.string.network_error);
					btn_save.setEnabled(true);
					return false;
				}

				String responseString = (String)msg.obj;
				// A non-numeric code throws, and the catch below prints the exception.
				int nHttpCode = Integer.parseInt(Util.parseJson(responseString, "code"));
				String strHttpMsg = Util.parseJson(responseString, "msg");
				if (nHttpCode != 200)
				{
					ToastUtil.showShortToastMsg(strHttpMsg);
					btn_save.setEnabled(true);
				}
				else
				{
					// The server's msg is shown on success as well as failure. The in-memory value
					// is then written to preferences.
					ToastUtil.showShortToastMsg(strHttpMsg);
					UserInfoManager.getInstance().setPersonSign(editText_signature.getText().toString());
					savePersonSignWithSP(UserInfoManager.getInstance().getPersonSign());
					finish();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});
}
