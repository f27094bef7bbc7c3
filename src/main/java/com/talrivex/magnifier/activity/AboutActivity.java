/*
 * Runs the app's about screen, which shows the version name and offers items to check for updates,
 * open an online service web page, dial a customer service number and open the app-store page.
 * onCreate finds the views first, then attaches the click handlers, then starts a silent update
 * check, so every handler and callback can use fields that are already set. A tap counter on the
 * header shows channel information on certain tap counts.
 */
package com.talrivex.magnifier.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivex.magnifier.App;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.utils.AppInfoUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.view.AboutItem;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

  private final static String PACKAGENAME_WECHAT = "com.tencent.mm";
  private final static String PACKAGENAME_QQ = "com.tencent.mobileqq";
  private final static String PACKAGENAME_SINA = "com.sina.weibo";
  private AboutItem mItemVersion;
  private AboutItem mItemQQ;
  private AboutItem mItemPhone;
  private TextView mAppVersion;
  private AboutItem mItemScore;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    // initView has to run before initListener and before the update check, because both use the
    // fields it assigns, including mItemVersion, which the update callback writes to.
    initView();
    initListener();
    manuallyCheckoutVersion(true);// 初始化
  }

  private void initListener() {
    mAppVersion.setOnClickListener(this);
    mItemVersion.setOnClickListener(this);
    mItemQQ.setOnClickListener(this);
    mItemPhone.setOnClickListener(this);
    mItemScore.setOnClickListener(this);
    printChannel();

  }
  /**
   * Counts taps on the header and is never reset, so it keeps growing while the activity lives.
   */
  int count=0;
  private void printChannel() {
    findViewById(R.id.layout_head).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        count++;
        String channelStr = AppInfoUtil.getChannelStr(App.getAppContext());
        // The multiple-of-5 test wins over the multiple-of-7 test. Taps 5 and 10 show the channel
        // string and tap 7 shows its number. Tap 35 shows the string, not the number.
        if(count % 5 == 0) {
          ToastUtil.showLongToastMsg(channelStr);
        } else if(count % 7 == 0) {
          ToastUtil.showLongToastMsg(AppInfoUtil.getChannelNumber(channelStr));
        }
      }
    });
  }

  private void initView() {
    mItemVersion = (AboutItem) findViewById(R.id.about_item_version);
    mItemQQ = (AboutItem) findViewById(R.id.about_item_qq);
    mItemPhone = (AboutItem) findViewById(R.id.about_item_phone);
    mItemScore = (AboutItem) findViewById(R.id.about_item_score);
    mAppVersion = (TextView) findViewById(R.id.tv_version);
    mAppVersion.setText(AppInfoUtil.getVersionName(this));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.about_item_version:// 点击检查版本
        manuallyCheckoutVersion(false);
        break;
      case R.id.about_item_qq:// 在线客服
        // ApiConfig builds the full URL from the relative page path.
        WebActivity.openNewWebActivity(this, ApiConfig.getFullUrl("/activity/service.html"), false, true);
        break;
      case R.id.about_item_phone:// 客服电话
        Uri uri = Uri.parse("tel:" + getString(R.string.customer_service_number));
        // ACTION_DIAL only pre-fills the dialer with the number, so the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        startActivity(intent);
        break;
      case R.id.about_item_score:// 给个评分
        gotoAppMarket();
        break;
      default:
        break;
    }
  }

  /**
   * 手动获取新版本
   */
  private void manuallyCheckoutVersion(final boolean isInitCheckout) {
    UmengUpdateAgent.forceUpdate(this);
    // The listener picks how the result is shown. On the startup check (isInitCheckout true), no
    // update is noted quietly in the version item, while a tapped check shows a dialog. A timeout
    // shows a toast in both cases, and other statuses are ignored.
    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

      @Override
      public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
        switch (updateStatus) {
          case 1: // has no update
            if (!isInitCheckout) {
              showAlertDialog("您目前的版本已是最新版本", R.string.positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                }
              });
            } else {
              mItemVersion.setContentText("已是最新版本");
            }
            break;
          case 3: // time out
            Toast.makeText(AboutActivity.this, "检测超时", Toast.LENGTH_SHORT).show();
            break;
        }
      }
    });

  }

  /**
   * 判断是否安装第三方app
   */
  private boolean checkoutPackageInstall(String packageName) {
    PackageInfo packageInfo = null;
    try {
      packageInfo = getPackageManager().getPackageInfo(packageName, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // NameNotFoundException leaves packageInfo null, so a package that is not installed gives
    // false instead of an exception.
    return (packageInfo != null);
  }

  /**
   * 引导用户到应用市场
   */
  private void gotoAppMarket() {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // Uses this app's own package name, so the store opens this app's page.
    intent.setData(Uri.parse("market://details?id=" + getPackageName()));
   // resolveActivity returns null when no installed app handles market links. Starting the intent
   // then would throw ActivityNotFoundException, so a toast is shown instead.
   if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    }else {
      ToastUtil.showShortToastMsg(R.string.not_find_market_app);
   }
  }

}
