/*
 * Shows a list of recharge methods and sends a tap to the matching screen. initData builds the
 * rows as maps of title, message and icon id, adding the first row only when a display flag allows
 * it, and wraps them in a SimpleAdapter. initViews attaches that adapter, so initData must run
 * first. The click handler uses the stored icon resource id as each row's identity.
 */
package com.talrivex.magnifier.activity.account.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.BaseActivity;
import com.talrivex.magnifier.model.newmodel.ViewDisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RechargeWayActivity extends BaseActivity {

	/**
	 * These keys link each row map to its views through the from/to arrays in initData, and
	 * KEY_IMAGE also identifies the row when it is tapped.
	 */
	private static final String KEY_TITLE = "TITLE";
	private static final String KEY_MESSAGE = "MESSAGE";
	private static final String KEY_IMAGE = "IMAGE";
	private List<Map<String, Object>> data;
	private ListAdapter adapter;

	public static void enter(Context context) {
		Intent intent = new Intent(context, RechargeWayActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parserIntent(getIntent());
		initData();
		initViews(R.layout.activity_recharge_way);
	}

	@Override
	public void parserIntent(Intent intent) {
		super.parserIntent(intent);
	}

	@Override
	public void initData() {
		super.initData();
		data = new ArrayList<Map<String, Object>>();
		// Only the exact string "1" adds this row, so the list holds either two or three entries.
		if (ViewDisplay.getInstance().getAlipay().equals("1")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(KEY_TITLE, "支付宝");
			map.put(KEY_MESSAGE, "手机支付，免手续费");
			map.put(KEY_IMAGE, R.drawable.payment_alipay);
			data.add(map);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put(KEY_TITLE, "银行卡支付");
		map.put(KEY_MESSAGE, "无需开通网银");
		map.put(KEY_IMAGE, R.drawable.payment_bank_online_);
		data.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put(KEY_TITLE, "转账汇款");
		map1.put(KEY_MESSAGE, "资金安全有保障");
		map1.put(KEY_IMAGE, R.drawable.payment_bank_transfer);
		data.add(map1);
		String[] from = { KEY_TITLE, KEY_MESSAGE, KEY_IMAGE };
		// from and to are matched by position: title goes to text1, message to text2, and the icon
		// id to image.
		adapter = new SimpleAdapter(this, data, R.layout.adapter_item_payment, from, new int[] { R.id.text1, R.id.text2, R.id.image });
	}

	@Override
	public void initViews(View rootView) {
		super.initViews(rootView);
		ListView lv = (ListView) findViewById(R.id.list_view);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
				// The icon id decides the destination, so changing a row's drawable also requires
				// changing the matching case below. Ids that match no case do nothing.
				int key = (Integer) map.get(KEY_IMAGE);

				switch (key) {
				case R.drawable.payment_alipay:
					TransferActivity.enter(RechargeWayActivity.this, R.string.zfb_transfer);
					break;
				case R.drawable.payment_bank_online_:
					// Goes through RechargeActivity.enter, so nothing opens when the user has no
					// bound telephone number.
					RechargeActivity.enter(RechargeWayActivity.this);
					break;
				case R.drawable.payment_bank_transfer:
					TransferActivity.enter(RechargeWayActivity.this, R.string.transfer_remit);
					break;
				}
			}
		});
	}
}
