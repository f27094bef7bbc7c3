/*
 * Shows the current nickname and its change date from UserInfoManager and lets the user submit a
 * new nickname only while the nick status is 0. Typed input passes through OneByteInputFilter(16),
 * and the save button follows the length that Util.computeLenthByByte reports. Saving posts the
 * token and the trimmed nickname through HttpServiceHelper, and mHandlerChange handles the reply.
 * On code 200 the activity swaps to the warning layout and updates both UserInfoManager and the
 * "sp_file_login" preferences. It then shows a tip dialog whose positive button closes the screen
 * through processDialogTipEvent.
 */
package com.talrivex.magnifier.activity.account.profile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ProgressDialog;
import com.talrivex.magnifier.network.http.HttpServiceHelper;
import com.talrivex.magnifier.text.OneByteInputFilter;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeNicknameActivity extends BaseActivity
{
	private LinearLayout layout_warning;
	private LinearLayout layout_change;
	private TextView textview_nickname;
	private TextView tvNickUpdateDate;
	private ImageView imageView_clear;
	private EditText editText_nick;
	private Button btn_save;
	private HttpServiceHelper mHttpServiceHelper = new HttpServiceHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_nickname);
		initUI();
	}

	private void initUI()
	{
		layout_warning = (LinearLayout)findViewById(R.id.layout_warning);
		layout_change = (LinearLayout)findViewById(R.id.layout_change);
		textview_nickname = (TextView)findViewById(R.id.textview_nickname);
		tvNickUpdateDate = (TextView)findViewById(R.id.textview_change_time);
		imageView_clear = (ImageView)findViewById(R.id.imageView_clear);
		editText_nick = (EditText)findViewById(R.id.editText_nick);
		btn_save = (Button)findViewById(R.id.btn_save);

		textview_nickname.setText(UserInfoManager.getInstance().getNickName());
		tvNickUpdateDate.setText("修改时间：" + UserInfoManager.getInstance().getNickUpdateDate());

		// Status 0 shows the edit form. Any other value shows the warning and hides the form,
		// which is the same swap the success path makes after it sets status 1.
		if (UserInfoManager.getInstance().getNickStatus() == 0)
		{
			layout_warning.setVisibility(View.INVISIBLE);
			layout_change.setVisibility(View.VISIBLE);
		}
		else
		{
			layout_warning.setVisibility(View.VISIBLE);
			layout_change.setVisibility(View.INVISIBLE);
		}

		editText_nick.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{

			}

			public void afterTextChanged(Editable s)
			{
				// An empty field only hides the clear icon and leaves btn_save as it was. A
				// non-empty field enables save once the computed length is at least 4; for
				// example, 3 gives disabled and 4 gives enabled.
				if (s.toString().length() == 0)
					imageView_clear.setVisibility(View.INVISIBLE);
				else
				{
					imageView_clear.setVisibility(View.VISIBLE);
					if (Util.computeLenthByByte(s.toString()) < 4)
					{
						btn_save.setEnabled(false);
					}
					else
						btn_save.setEnabled(true);
				}
			}

		});
		// setFilters replaces the whole filter array, so any filters set on this EditText before
		// this call no longer apply.
		editText_nick.setFilters(new InputFilter[]{new OneByteInputFilter(16)});
	}

	public void clearListener(View v)
	{
		// Setting empty text also runs afterTextChanged, which hides the icon through its empty
		// branch.
		editText_nick.setText("");
		imageView_clear.setVisibility(View.INVISIBLE);
	}

	public void saveBtnListener(View v)
	{
		requestChangeNickname(editText_nick.getText().toString().trim());
	}

	/**
	 * If the user is not logged in, this returns without feedback. The save button stays disabled
	 * while the request is in flight; only the failure paths in mHandlerChange enable it again.
	 */
	private void requestChangeNickname(final String nick)
	{
		if (!UserInfoManager.getInstance().isLogin())
			return;
		ProgressDialog.showProgressDialog(ChangeNicknameActivity.this);
		btn_save.setEnabled(false);
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		httpParams.add(new BasicNameValuePair("token", UserInfoManager.getInstance().getToken()));
		httpParams.add(new BasicNameValuePair("nick", nick));
		mHttpServiceHelper.send("/user/user/updUserNick", httpParams, mHandlerChange);
	}

	/**
	 * The Handler is built during field initialisation with the constructing thread's looper, so
	 * handleMessage runs on that thread and can touch the views directly.
	 */
	private Handler mHandlerChange = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			try
			{
				// The progress dialog is dismissed before any check, so it closes on every reply,
				// including a null message.
				ProgressDialog.dismissProgressDialog();
				if (msg == null)
					return false;
				// Any what other than 1 counts as a network failure; the string in obj is parsed
				// only when what equals 1.
				if (msg.what != 1)
				{
					ToastUtil.showShortToastMsg(R.string.network_error);
					btn_save.setEnabled(true);
					return false;
				}

				String responseString = (String)msg.obj;
				// A code that is not numeric throws NumberFormatException, which the catch below
				// prints. The nick and nickUpdateDate values come from the nested "data" object.
				int nHttpCode = Integer.parseInt(Util.parseJson(responseString, "code"));
				String strHttpMsg = Util.parseJson(responseString, "msg");
				String strHttpData = Util.parseJson(responseString, "data");
				String nickName = Util.parseJson(strHttpData, "nick");
				String nickUpdateDate = Util.parseJson(strHttpData, "nickUpdateDate");
				if (nHttpCode != 200)
				{
					ToastUtil.makeText(strHttpMsg, editText_nick);
					btn_save.setEnabled(true);
				}
				else
				{
					// Passing R.string.positive here lets processDialogTipEvent recognise that
					// button and finish the activity.
					setDialogTipType(1);
					setDialogTipText(strHttpMsg, R.string.positive ,0);
					mDialogTip.show();
					layout_warning.setVisibility(View.VISIBLE);
					layout_change.setVisibility(View.INVISIBLE);
					textview_nickname.setText(nickName);
					tvNickUpdateDate.setText("修改时间：" + nickUpdateDate);
					UserInfoManager.getInstance().setNickName(nickName);
					UserInfoManager.getInstance().setNickStatus(1);
					UserInfoManager.getInstance().setNickUpdateDate(nickUpdateDate);
					// Mode 0 is Context.MODE_PRIVATE. The status is stored as a string, for
					// example "1", and commit writes synchronously.
					SharedPreferences sp = getSharedPreferences("sp_file_login", 0);
					SharedPreferences.Editor spEditor = sp.edit();
					spEditor.putString("sp_nick_name", UserInfoManager.getInstance().getNickName());
					spEditor.putString("sp_nick_status", UserInfoManager.getInstance().getNickStatus() + "");
					spEditor.putString("sp_nick_update_date", UserInfoManager.getInstance().getNickUpdateDate());
					spEditor.commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return false;
		}
	});

	/**
	 * Runs super first; closes the screen only when the dialog reports the positive button's
	 * string id.
	 */
	@Override
	protected void processDialogTipEvent(Bundle bundle)
	{
		super.processDialogTipEvent(bundle);
		int tipResultStrId = bundle.getInt("tip_result_strid");
		if (tipResultStrId == R.string.positive)
			finish();
	}
}
