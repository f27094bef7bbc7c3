/* Stand-in for Umeng social share (com.umeng.socialize.media.WBShareCallBackActivity): the screen the Weibo app returns to after a share. */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
