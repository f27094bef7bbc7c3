package com.talrivex.magnifier.activity;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享回调需要继承此类
 *
 */
public class WBShareActivity extends WBShareCallBackActivity {
}
