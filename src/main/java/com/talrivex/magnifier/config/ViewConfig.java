/*
 * Holds shared constants and nothing else: int and String codes that tell variants apart, key
 * strings that readers and writers must match by exact text, input length limits, and bank name
 * lists with matching int arrays. Editing a string here changes which entries any passed or stored
 * data is found under. BANKS and BANKS_LOGO hold 16 entries each, and NEW_BANKS and NEW_BANKS_LOGO
 * hold 14 each, so an index valid in one array of a pair is valid in the other; adding or removing
 * a bank means editing both arrays of the pair.
 */
package com.talrivex.magnifier.config;

import com.talrivex.magnifier.R;

public class ViewConfig {

	/**
	 * Three distinct ints, 1 to 3, one per button choice; TIP_LAYOUT_TYPE reuses 1 and 2, so a
	 * bare int does not show which group it came from.
	 */
	public static final class TIP_BTN_TYPE {
		// 单个按钮
		public static final int TIP_BTN_TYPE_SINGLE = 1;
		public static final int TIP_BTN_TYPE_DUO_1 = 2;
		public static final int TIP_BTN_TYPE_DUO_2 = 3;

	}

	public static final class TIP_LAYOUT_TYPE {
		// 单行显示二级提示
		public static final int TIP_LAYOUT_TYPE_SINGLE = 1;
		// 多行显示二级提示
		public static final int TIP_LAYOUT_TYPE_DUO = 2;
	}

	/**
	 * Key strings, matched by exact text: most are lower_snake_case, but PERSON_SIGN maps to
	 * "sign" and PERSON_NICKNAME and PERSON_HEADPIC map to camelCase text, so a value written
	 * under any other spelling is not found.
	 */
	public static final class EXTRAS_KEY_STR {
		public static final String ID = "id";
		public static final String UUID = "uuid";
		public static final String NAME = "name";
		public static final String MODEL = "model";
		public static final String MODEL_ARRAY = "model_array";
		public static final String CREATEDATE = "createdate";
		public static final String LEVEL = "level";
		// 股票编号
		public static final String STOCK_CODE = "stock_code";
		public static final String STOCK_CODE_TYPE = "stock_code_type";
		// 股票简称
		public static final String STOCK_NAME = "stock_name";
		public static final String STOCK_MARKET_TYPE = "stock_market_type";
		public static final String STOCK_LETTER = "stock_letter";
		public static final String STOCK_STATUS = "stock_status";
		// 股票最新价
		public static final String STOCK_NEW_PRICE = "stock_new_price";
		public static final String STOCK_PRE_CLOSE_PRICE = "stock_pre_close_price";
		public static final String STOCK_TIME_STAMP = "stock_time_stamp";
		public static final String PRICE_CHANGE = "price_change";
		public static final String PRICE_CHANGE_PERCENT = "price_change_percent";
		public static final String TIMER_COUNTER = "timer_counter";
		public static final String IS_STOCK_REFRESH = "is_stock_refresh";

		public static final String PROFIT = "profit";
		public static final String IS_FINISH = "is_finish";
		public static final String STOCK = "stock";
		public static final String INDEX = "index";
		public static final String ACTIVITY = "activity";
		public static final String STATUS = "status";

		public static final String PERSON_SIGN = "sign";
		public static final String PERSON_NICKNAME = "nickName";
		public static final String PERSON_HEADPIC = "headPic";
		// 跳转到验证界面（短信或者密码）
		public static final String VERIFY_CODE_STR = "verify_code"; // 验证码
		public static final String VERIFY_TYPE_STR = "verify_type"; // 验证类型
		public static final String PHONE_NUM_STR = "phone_num"; // 手机号码
		/**
		 * The key text is "is_need_login", which differs from the constant's name; both ends must
		 * use the constant rather than retyping a string.
		 */
		public static final String IS_NEED_RELOGIN = "is_need_login"; // 是否需要重新登录
		/*
		 * 主题： tip_title_id 指定主题 tip_custom_title 自定义主题内容
		 * 正文： tip_result_strid 自定义正文内容 tip_layout_type 自定义正文布局类型
		 * 按钮： tip_btn_single 自定义单个按钮 tip_btn_duo_1 / tip_btn_duo_2 自定义多个按钮的其中一个
		 */
		public static final String TIP_TITLE_ID = "tip_title_id";
		public static final String TIP_CUSTOM_TITLE_STR = "tip_custom_title";
		public static final String TIP_RESULT_STRID_STR = "tip_result_strid";
		public static final String TIP_LAYOUT_TYPE_STR = "tip_layout_type";
		public static final String TIP_BTN_SINGLE_STR = "tip_btn_single";
		public static final String TIP_BTN_DUO_1_STR = "tip_btn_duo_1";
		public static final String TIP_BTN_DUO_2_STR = "tip_btn_duo_2";
		public static final String TOTAL_STOCKS = "total_stocks";
		public static final String RISE_COUNT = "rise_count";
		public static final String FALL_COUNT = "fall_count";
		public static final String BLOCK_NAME = "block_name";
		public static final String BLOCK_CODE = "block_code";
		public static final String BLOCK_PRICE = "block_price";
		public static final String IS_HOLDING = "is_holding";
		public static final String ORDER_DETAIL = "order_detail";
		public static final String TAKECASH_VALUE = "takecash_value"; 
		public static final String RECHARGE_VALUE = "recharge_value";
		public static final String ORDER_ID = "order_id";
		public static final String CONTENT = "content";
		public static final String FUTURES_NAME = "futures_name";
		public static final String FUTURES_CODE = "futures_code";
		public static final String BUY_OR_SELL = "buy_or_sell";
	}

	public static final class SP_FILE_NAME_STR {
		public static final String SP_FILE_NAME_LOGIN_STR = "sp_file_login";
	}

	/*
	 * 存储用户信息（如昵称/头像/用户分级）的键
	 */
	public static final class SP_KEY_STR {

		public static final String SP_KEY_HEAD_PIC_STR = "sp_head_pic";
		public static final String SP_KEY_NICK_NAME_STR = "sp_nick_name";
		public static final String SP_KEY_PERSON_SIGN_STR = "sp_person_sign";
		public static final String SP_KEY_NICK_UPDATE_DATE_STR = "sp_nick_update_date";
		/*
		 * 0：未设置 1：已设置且不可变更 2：已设置可变更
		 */
		public static final String SP_KEY_NICK_STATUS_STR = "sp_nick_status";

		public static final String SP_KEY_USER_CLASS_STR = "sp_user_class";
		public static final String SP_KEY_USER_TOKEN_STR = "sp_user_token";
		public static final String SP_KEY_USER_SECRET_STR = "sp_user_secret";
		public static final String SP_KEY_USER_TELE_STR = "sp_user_tele";

	}

	/**
	 * String codes "0", "1" and "2" for the same three states listed for SP_KEY_NICK_STATUS_STR;
	 * being Strings, they must be compared with equals, not ==.
	 */
	public static final class BIND_STATUS {
		public static final String BIND_STATUS_NULL = "0";
		public static final String BIND_STATUS_DONE = "1";
		public static final String BIND_STATUS_CHANGEABLE = "2";
	}
	
	/**
	 * Int codes 0 and 1; ORDER_TYPE keeps cash and score as the Strings "0" and "1", so crossing
	 * between them needs String.valueOf or Integer.parseInt.
	 */
	public static final class BUY_TYPE{
		public static final int CASH_RMB = 0;
		public static final int SCORE = 1;
	}
	
	/**
	 * Input limits: phone number length 11, verification code length 4, password length from 6 to
	 * 20, and a 60-second code expiry.
	 */
	public static final int PHONE_NUM_LENGTH = 11;
	
	public static final int VERIFY_CODE_LENGTH = 4;
	public static final int MIN_PASSWORD_LENGTH = 6;
	public static final int MAX_PASSWORD_LENGTH = 20;
	public static final int VERIFY_CODE_EXPIRE_TIME = 60; // 60秒过期时间
	
	public static final class NEWS_TYPE{
		public static final String NORMAL_NEWS = "1";
		public static final String AD = "2";
	}
	
	public static final class HALL_TYPE {
		//我的持仓
		public static final String HALL_HOLDING = "hall_holding";
	}
	
	/**
	 * Order filters as Strings; "10" for all orders is compared as text, so it never equals "1" or
	 * "0" and is not a sum of them.
	 */
	public static final class ORDER_TYPE {
		//现金购买
		public static final String CASH = "0";
		//积分购买
		public static final String SCORE = "1";
		//全部订单
		public static final String TOTALALL = "10";
	}
	
	public static final class FUTUTES_BUSINESSBS{
		//期货卖出
		public static final String SELL = "1";
	}
	
	/**
	 * LEVEL here is the same "level" text as EXTRAS_KEY_STR.LEVEL, so the two are interchangeable
	 * wherever only the string matters.
	 */
	public static final class PUSH {
		public static final String MESSAGEID = "messageId";
		public static final String TITLE = "title";
		public static final String MESSAGE = "message";
		public static final String MESSAGE_TYPE = "message_type";
		public static final String LEVEL = "level";
	}
	
	/**
	 * Not numeric text; Integer.parseInt or Double.parseDouble on it throws NumberFormatException,
	 * so check for it before parsing.
	 */
	public static final String STOCK_STOP_PERCENT = "--";
	
	public static final String STOCK_SHANGHAI_CODE = "XSHG";//上海
	public static final String STOCK_SHENZHEN_CODE = "XSHE";//深圳
	
	public static final String SELL = "sell";
	public static final String FOLLOW_BUY = "follow_buy";
	
	/**
	 * The key text is "contact_type" although the constant is named CONTRACT_TYPE_STR; both sides
	 * must use the constant.
	 */
	public static final String CONTRACT_TYPE_STR = "contact_type"; //跳转到联系客户界面，需要得到客户类型
	
	//老版本银行卡
	public static final String[] BANKS = {"中国工商银行", "中国农业银行",
		"中国建设银行", "招商银行", "民生银行", "中国银行", "兴业银行", "光大银行", "中信银行",
		"平安银行", "中国邮政", "交通银行", "广发银行", "华夏银行", "浦发银行", "深发银行" };
	
	//新版本银行卡
	public static final String[] NEW_BANKS = {"广发银行", "浦发银行",
		 "兴业银行", "招商银行", "中国银行", "中国农业银行", "中国建设银行", "中国光大银行", "平安银行", 
         "中国民生银行", "交通银行", "华夏银行",   "中国工商银行","中信银行"};
	
	//老版本银行卡
	public static final int[] BANKS_LOGO = {R.drawable.gongshang,
				R.drawable.nongye, R.drawable.ic_ccb,
				R.drawable.zhaoshang, R.drawable.minsheng,
				 R.drawable.zhongguo,
				R.drawable.xingye, R.drawable.guangda,
				R.drawable.zhongxin, R.drawable.pingan, R.drawable.youzheng,
				R.drawable.jiaotong, R.drawable.guangfa, R.drawable.huaxia,
				R.drawable.pufa, R.drawable.shenfa };
	
	//新版本银行卡
	public static final int[] NEW_BANKS_LOGO = {R.drawable.ic_bank_guangfa,
		R.drawable.ic_bank_pufa, 
		R.drawable.ic_bank_xingye,
		R.drawable.ic_bank_zhaoshang, 
		R.drawable.ic_bank_zhongguoyinhang,
		R.drawable.ic_bank_nongye, 
		R.drawable.ic_bank_jianshe,
		R.drawable.ic_bank_guangda,
		R.drawable.ic_bank_pingan, 
		R.drawable.ic_bank_minsheng,
		R.drawable.ic_bank_jiaotong, 
		R.drawable.ic_bank_huaxia,
		R.drawable.ic_bank_gongshang,
		R.drawable.ic_bank_zhongxin};
	
	/**
	 * Three bank names that appear verbatim in both BANKS and NEW_BANKS, so an equals test works
	 * whichever list the name came from.
	 */
	public static final String[] BANKS_NONEED_BRANCH_INFO = {"中国工商银行", "中国农业银行",
		"中国建设银行" };
	
	/**
	 * Four names spelled as in BANKS; an equals test against NEW_BANKS finds only two of them,
	 * because the other two carry a longer name there.
	 */
	public static final String [] BANKS_COMPLETE = {"民生银行", "中国银行",
		"兴业银行", "光大银行"};
	
}
