/*
 * Changes the login password from two masked fields, each with a clear icon and a show/hide icon.
 * The confirm button is enabled only while both fields hold at least 6 characters, and each text
 * watcher rechecks both fields through checkPwdLength. Focus listeners switch three decoration
 * views to mark which field is active. Confirm posts the token and both trimmed passwords;
 * mHandlerChangePwd handles the reply. On code 200 the activity returns RESULT_OK, finishes, opens
 * LoginActivity and clears UserInfoManager. Callers start the screen through enter so the result
 * arrives under REQUEST_CODE.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.LoginManager;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改密码
 */
public class ChangePwdActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The request code passed to startActivityForResult, 2027 in decimal; the caller's
	 * onActivityResult compares against this value.
	 */
	public final static int REQUEST_CODE = 0x7eb;

	private EditText edittext_old_pwd;
	private EditText edittext_new_pwd;
	private Button btn_confirm;
	private ImageView imageview_clear_old_pwd_state;
	private ImageView imageview_public_old_pwd_state;
	private ImageView imageview_clear_new_pwd_state;
	private ImageView imageview_public_new_pwd_state;
	private View avtChangePswOld;
	private View avtChangePswNew;
	private View avtChangePswMiddle;

	/**
	 * true means the field currently shows plain text with icon button_05; false means masked with
	 * button_04. Both start false in initUI.
	 */
	private boolean m_bPublic_old_Pwd_state;
	private boolean m_bPublic_new_Pwd_state;
	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();
	private LoginManager loginManager;

	/**
	 * Needs an Activity rather than a plain Context because startActivityForResult is an Activity
	 * method.
	 */
	public static void enter(Activity context)
	{
		Intent intent = new Intent(context, ChangePwdActivity.class);
		context.startActivityForResult(intent, ChangePwdActivity.REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		loginManager = new LoginManager(this);
		initUI();
		initListener();
	}

	private void initUI()
	{
		edittext_new_pwd = (EditText)findViewById(R.id.edittext_new_pwd);
		edittext_old_pwd = (EditText)findViewById(R.id.edittext_old_pwd);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);

		imageview_clear_old_pwd_state = (ImageView)findViewById(R.id.imageview_clear_old_pwd_state);
		imageview_public_old_pwd_state = (ImageView)findViewById(R.id.imageview_public_old_pwd_state);
		imageview_clear_new_pwd_state = (ImageView)findViewById(R.id.imageview_clear_new_pwd_state);
		imageview_public_new_pwd_state = (ImageView)findViewById(R.id.imageview_public_new_pwd_state);

		imageview_clear_old_pwd_state.setOnClickListener(this);
		imageview_public_old_pwd_state.setOnClickListener(this);
		imageview_clear_new_pwd_state.setOnClickListener(this);
		imageview_public_new_pwd_state.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);

		imageview_clear_old_pwd_state.setOnClickListener(this);
		imageview_clear_new_pwd_state.setOnClickListener(this);
		m_bPublic_old_Pwd_state = false;
		m_bPublic_new_Pwd_state = false;
		// The clear icons stay hidden until the matching field gets text.
		imageview_clear_old_pwd_state.setVisibility(View.INVISIBLE);
		imageview_clear_new_pwd_state.setVisibility(View.INVISIBLE);


		avtChangePswOld = findViewById(R.id.avt_change_psw_old);
		avtChangePswNew = findViewById(R.id.avt_change_psw_new);
		avtChangePswMiddle = findViewById(R.id.avt_change_psw_middle);
	}

	private void initListener()
	{
		edittext_old_pwd.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				// Emptying the old-password field always disables confirm. Otherwise both fields
				// are rechecked, so typing here can enable confirm only if the new-password field
				// already qualifies.
				if (s.toString().length() == 0)
				{
					imageview_clear_old_pwd_state.setVisibility(View.INVISIBLE);
					btn_confirm.setEnabled(false);
				}
				else
				{
					// Only INVISIBLE is switched to VISIBLE; a GONE icon would stay hidden.
					if (View.INVISIBLE == imageview_clear_old_pwd_state.getVisibility())
					{
						imageview_clear_old_pwd_state.setVisibility(View.VISIBLE);
					}

					if (checkPwdLength())
					{
						btn_confirm.setEnabled(true);
					}
					else
					{
						btn_confirm.setEnabled(false);
					}
				}
			}
		});

		// Gaining focus shows the old-field and middle views and hides the new-field view; losing
		// focus does the reverse. The new-field listener writes the same three views with the
		// roles swapped.
		edittext_old_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				avtChangePswOld.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				avtChangePswMiddle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				avtChangePswNew.setVisibility(!hasFocus ? View.VISIBLE : View.INVISIBLE);
			}
		});
		
		edittext_new_pwd.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			// Mirrors the old-password watcher for the new-password field, with the same
			// empty-field and length rules.
			public void afterTextChanged(Editable s)
			{
				if (s.toString().length() == 0)
				{
					imageview_clear_new_pwd_state.setVisibility(View.INVISIBLE);
					btn_confirm.setEnabled(false);
				}
				else
				{
					if (View.INVISIBLE == imageview_clear_new_pwd_state.getVisibility())
					{
						imageview_clear_new_pwd_state.setVisibility(View.VISIBLE);
					}
					
					if (checkPwdLength())
					{
						btn_confirm.setEnabled(true);
					}
					else
					{
						btn_confirm.setEnabled(false);
					}
				}
			}
		});

		edittext_new_pwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				avtChangePswNew.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				avtChangePswMiddle.setVisibility(hasFocus ? View.VISIBLE : View.INVISIBLE);
				avtChangePswOld.setVisibility(!hasFocus ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Measures raw, untrimmed length. For example, a 6-character old password with a 5-character
	 * new password returns false.
	 */
	private boolean checkPwdLength()
	{
		if (edittext_new_pwd.getText().toString().length() >= 6
				&& edittext_old_pwd.getText().toString().length() >= 6)
		{
			return true;
		}
		
		return false;
	}

	@Override
	public void onClick(View view)
	{
		int id = view.getId();
		if (id == R.id.imageview_clear_old_pwd_state)
		{
			edittext_old_pwd.setText("");
		}
		else if (id == R.id.imageview_public_old_pwd_state)
		{
			// HideReturnsTransformationMethod shows the characters as typed, and
			// PasswordTransformationMethod masks them. The flag is flipped after the swap so it
			// records the state now shown.
			if (!m_bPublic_old_Pwd_state)
			{
				imageview_public_old_pwd_state.setImageResource(R.drawable.button_05);
				edittext_old_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			else
			{
				imageview_public_old_pwd_state.setImageResource(R.drawable.button_04);
				edittext_old_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			m_bPublic_old_Pwd_state = !m_bPublic_old_Pwd_state;
			edittext_old_pwd.postInvalidate();
			// Swapping the transformation method can move the caret, so it is put back at the end
			// of the text.
			CharSequence text = edittext_old_pwd.getText();
			if (text instanceof Spannable)
			{
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		else if (id == R.id.imageview_clear_new_pwd_state)
		{
			edittext_new_pwd.setText("");
		}
		else if (id == R.id.imageview_public_new_pwd_state)
		{
			if (!m_bPublic_new_Pwd_state)
			{
				imageview_public_new_pwd_state.setImageResource(R.drawable.button_05);
				edittext_new_pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			else
			{
				imageview_public_new_pwd_state.setImageResource(R.drawable.button_04);
				edittext_new_pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			m_bPublic_new_Pwd_state = !m_bPublic_new_Pwd_state;
			edittext_new_pwd.postInvalidate();
			CharSequence text = edittext_new_pwd.getText();
			if (text instanceof Spannable)
			{
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
		}
		else if (id == R.id.btn_confirm)
		{
			requestChangePwd();
		}
	}
	
	/**
	 * Returns silently when not logged in. Both passwords are trimmed before sending, and confirm
	 * stays disabled until a failure path enables it again.
	 */
	private void requestChangePwd()
	{
		if (!UserInfoManager.getInstance().isLogin())
			return;

		ProgressDialog.showProgressDialog(ChangePwdActivity.this);
		btn_confirm.setEnabled(false);
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
		httpParams.add(new BasicNameValuePair("newPassword",
				edittext_new_pwd.getText().toString().trim()));
		httpParams.add(new BasicNameValuePair("oldPassword",
				edittext_old_pwd.getText().toString().trim()));
		mHttpServiceHelper.send("/user/user/updLoginPwd", httpParams,
				mHandlerChangePwd);
	}

	/**
	 * The Handler uses the looper of the thread that built the activity, so the reply handling
	 * runs there and can update btn_confirm.
	 */
	private Handler mHandlerChangePwd = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				ProgressDialog.dismissProgressDialog();
				if (msg == null)
					return false;
				// Any what other than 1 is treated as a network error and allows a retry.
				if (msg.what != 1)
				{
					ToastUtil.showShortToastMsg(R.string.network_error);
					btn_confirm.setEnabled(true);
					return false;
				}

				String responseString = (String) msg.obj;
				// A non-numeric code throws and is printed by the catch, leaving confirm disabled.
				int nHttpCode = Integer.parseInt(Util.parseJson(responseString, "code"));
				String strHttpMsg = Util.parseJson(responseString, "msg");
				if (nHttpCode == 200)
					onPasswordChangeSuccess(Util.parseJson(responseString, "data"));
				else
				{
					// On a non-200 code, the server's msg text is shown as is and confirm is
					// enabled again.
					ToastUtil.showShortToastMsg(strHttpMsg);
					btn_confirm.setEnabled(true);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});

	//成功修改密码
	private void onPasswordChangeSuccess(String responces)
	{
		ToastUtil.showLongToastMsg("修改成功");
		Intent intent = new Intent();
		intent.putExtra("PHONE_NUMBER", UserInfoManager.getInstance().getUserName());
		// The result is set before finish so the caller started through enter receives RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();
		// finish does not destroy the activity at once, so it can still start LoginActivity.
		// UserInfoManager is cleared only after that launch.
		LoginActivity.enter(ChangePwdActivity.this);
		UserInfoManager.getInstance().clear();

	}

}
