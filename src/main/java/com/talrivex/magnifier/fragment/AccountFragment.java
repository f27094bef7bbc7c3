/*
 * User-centre page hosted by MainActivity, with a header that switches between logged-in and
 * logged-out layouts, entry rows for the mock account, account binding and coupons, and a list of
 * the user's opened accounts. It registers with MainActivity for page index 3, and both a switch
 * to that page and every onResume run pageChange. That refreshes the header from UserInfoManager
 * and sends up to three token-carrying requests, each only when logged in. The account-list reply
 * is copied into mData, the list the adapter reads, while finance data and the coupon count are
 * only stored in UserInfoManager. Clicks on actions that need an account send logged-out users to
 * LoginActivity.
 */
package com.talrivex.magnifier.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.SettingsActivity;
import com.talrivex.magnifier.activity.account.CouponListActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.activity.account.RegisterActivity;
import com.talrivex.magnifier.activity.account.profile.ProfileActivity;
import com.talrivex.magnifier.activity.trade.ScoreDetailActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.ActiveDialog;
import com.talrivex.magnifier.dialog.QRCodeDialog;
import com.talrivex.magnifier.model.gson.LoginModel;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.account.AccountInfoListModel;
import com.talrivex.magnifier.model.newmodel.commodity.CommodityUser;
import com.talrivex.magnifier.model.newmodel.finance.Count;
import com.talrivex.magnifier.model.newmodel.finance.UserFinances;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.FinancialUtil;
import com.talrivex.magnifier.utils.Logger;
import com.talrivex.magnifier.utils.ViewUtil;
import com.talrivex.magnifier.view.CircleImageView;
import com.talrivex.magnifier.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户中心页面的实现
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, MainActivity.OnMainPageChangeListener {
    /**
     * Page index this fragment answers to; onCreate registers with it and pageChange compares
     * against it, so both stay tied to MainActivity's page order.
     */
    private static int                 ACCOUNT_INDEX = 3;
    private TitleBar                   mTitleBar;
    /**
     * mMockActiveLayout is the entry row for opening the score (mock) account and is shown or
     * hidden together with mDivider; its visibility also picks the rounded backgrounds in
     * updateLayoutBackgroud.
     */
    private View                       mMockActiveLayout, mAccountBindLayout, mDivider;
    private View                       mHeaderNotLoginLayout, mHeaderLoginedLayout, mRelativeAccLayout;
    private CircleImageView            mHeadPicture;
    private TextView                   mNickName;
    private TextView                   mUserSignature;
    private ListView                   mAccountListView;
    private AccountInfoListAdapter     mAdapter;
    /**
     * The same list object is handed to the adapter in initListView, so it is changed in place and
     * followed by notifyDataSetChanged rather than replaced.
     */
    private List<AccountInfoListModel> mData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens only when hosted by MainActivity; under any other host pageChange
        // runs only from onResume.
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            MainActivity activity = (MainActivity) getActivity();
            activity.addMainPageChangeListener(ACCOUNT_INDEX, this);
        }
    }

    @Override
    public void pageChange(int index) {
        // Any other index is ignored; the requests below run independently and may complete in any
        // order.
        if (index == ACCOUNT_INDEX) {
            updateUserInfo();
            requestUserFinanceData();
            //请求可用优惠券数量
            queryAvailableCouponCount();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews must run first because initListeners and updateHeadPortrait use the view
        // fields it fills.
        initViews();
        // 初始化监听器
        initListeners();
        updateHeadPortrait();
    }

    private void initListeners() {
        // The right title-bar button opens settings whether or not the user is logged in.
        mTitleBar.setOnButtonsClickListener(new TitleBar.OnRightButtonClickListener() {
            
            @Override
            public void onRightClick(View view) {
              Intent intent = new Intent(AccountFragment.this.getActivity(), SettingsActivity.class);
              startActivity(intent);
            }
        });
        
        // These views are looked up here rather than kept in fields; every one is handled by
        // onClick below.
        getView().findViewById(R.id.btn_login).setOnClickListener(this);
        getView().findViewById(R.id.btn_register).setOnClickListener(this);
        mMockActiveLayout.setOnClickListener(this);
        mAccountBindLayout.setOnClickListener(this);
        getView().findViewById(R.id.layout_my_coupons).setOnClickListener(this);
        mNickName.setOnClickListener(this);
        mHeadPicture.setOnClickListener(this);
        mUserSignature.setOnClickListener(this);
    }
    
    private void initViews() {
        View rootView = getView();
        mDivider = rootView.findViewById(R.id.divider);
        mHeaderNotLoginLayout = rootView.findViewById(R.id.layout_header_notlogin);
        mHeaderLoginedLayout = rootView.findViewById(R.id.layout_header_logined);
        mTitleBar = (TitleBar) rootView.findViewById(R.id.title_bar);
        mMockActiveLayout = rootView.findViewById(R.id.layout_open_mock);
        mAccountBindLayout = rootView.findViewById(R.id.layout_bind_account);
        mHeadPicture = (CircleImageView) rootView.findViewById(R.id.iv_head_picture);
        mNickName = (TextView) rootView.findViewById(R.id.tv_nickname);
        mUserSignature = (TextView) rootView.findViewById(R.id.tv_signature);
        mAccountListView = (ListView) rootView.findViewById(R.id.listview_account);
        mRelativeAccLayout = rootView.findViewById(R.id.layout_relate_account);
        initListView();
    }
    
    private void initListView() {
        // Created once per view creation; updateListView clears and refills this same instance.
        mData = new LinkedList<>();
        mAdapter = new AccountInfoListAdapter(getActivity(), mData);
        mAccountListView.setAdapter(mAdapter);
        mAccountListView.setOnItemClickListener(this);
    }
    
    /**
     * Gives the portrait a white border of width 5; updateHeadPortrait applies it only when a
     * head-picture URL is set.
     */
    public void borderColor(CircleImageView circleImage) {
        circleImage.setBorderColor(getResources().getColor(R.color.app_main_white));
        circleImage.setBorderWidth(5);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reusing pageChange with the page's own index means the header and all requests refresh
        // each time the fragment resumes, for example after returning from login or the profile
        // screen.
        pageChange(ACCOUNT_INDEX);
    }

    /**
     * Does nothing when logged out, so the portrait keeps whatever image it already shows. When
     * logged in with a head-picture URL, a cached local bitmap wins; otherwise the image is
     * reloaded from the URL. With an empty URL the default portrait is shown with no border.
     */
    public void updateHeadPortrait() {

        if (UserInfoManager.getInstance().isLogin()) {
            if (!TextUtils.isEmpty(UserInfoManager.getInstance().getHeadPic())) {
                borderColor(mHeadPicture);
                UserInfoManager.getInstance();
                if (UserInfoManager.getLoacalBitmap() != null) {
                    Logger.e("mHeadPicture", "mHeadPicture: -----");
                    UserInfoManager.getInstance();
                    mHeadPicture.setImageBitmap(UserInfoManager.getLoacalBitmap());
                }else{
                    Logger.e("mHeadPicture", "mHeadPicture: +++++++++");
                    // Dropping Picasso's cached copy for this URL forces a fresh download, so a
                    // changed picture under the same URL is not shown stale.
                    Picasso.with(getActivity()).invalidate(UserInfoManager.getInstance().getHeadPic());
                    Picasso.with(getActivity()).load(UserInfoManager.getInstance().getHeadPic()).placeholder(R.drawable.ic_portrait_deafult).into(mHeadPicture);
                }
            } else {
                mHeadPicture.setImageResource(R.drawable.ic_portrait_deafult);
                mHeadPicture.setBorderWidth(0);
            }
        }
    }
    
    public void updateUserInfo(){
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        boolean hasLogin = userInfoManager.isLogin();
        // Shown on every refresh; updateMockAndBindLayout may hide it again once the account list
        // arrives.
        mRelativeAccLayout.setVisibility(View.VISIBLE);
        // Logged in shows the logged-in header and the account list, and turns the title bar's
        // back view into a QR-code button. Logged out forces the mock-account row and divider
        // visible, hides the list without clearing its data, and makes the back view INVISIBLE so
        // it keeps its space.
        if(hasLogin){
            mHeaderLoginedLayout.setVisibility(View.VISIBLE);
            mHeaderNotLoginLayout.setVisibility(View.GONE);
            mAccountListView.setVisibility(View.VISIBLE);
            mTitleBar.getBackView().setVisibility(View.VISIBLE);
            mTitleBar.getBackView().setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The dialog gets the fragment's request tag, so its requests are tagged the
                    // same as this page's.
                    QRCodeDialog qrCodeDialog = new QRCodeDialog(getActivity(), getRequestTag());
                    qrCodeDialog.show();
                }
            });
        }else{
            mMockActiveLayout.setVisibility(View.VISIBLE);
            mDivider.setVisibility(View.VISIBLE);
            mHeaderLoginedLayout.setVisibility(View.GONE);
            mHeaderNotLoginLayout.setVisibility(View.VISIBLE);
            mAccountListView.setVisibility(View.GONE);
            mTitleBar.getBackView().setVisibility(View.INVISIBLE);
        }
        // The nickname is written in both login states.
        mNickName.setText(userInfoManager.getNickName());
        if(TextUtils.isEmpty(userInfoManager.getPersonSign())){
            mUserSignature.setText(R.string.edit_signature);
        }else{
            String sign = userInfoManager.getPersonSign();
            // Signatures of 15 or more characters are cut to the first 15 plus "..."; a
            // 20-character signature becomes 15 characters and "...", and one of exactly 15 still
            // gets "...".
            if(sign.length() >= 15){
                sign = sign.substring(0, 15)+"...";
            }
            mUserSignature.setText(sign);
        }
        // Called last so the background choice sees the visibilities set above.
        requestAccountInfo();
    }
    
    /**
     * With the mock row visible, it takes the top-rounded background and the bind row the
     * bottom-rounded one so the two read as one block; otherwise the bind row alone gets the fully
     * rounded background.
     */
    private void updateLayoutBackgroud() {
        if(mMockActiveLayout.getVisibility() == View.VISIBLE){
            mMockActiveLayout.setBackgroundResource(R.drawable.clickable_layout_gray_corner_top);
            mAccountBindLayout.setBackgroundResource(R.drawable.clickable_layout_gray_corner_bottom);
        }else {
            mAccountBindLayout.setBackgroundResource(R.drawable.clickable_layout_gray_corner);
        }
    }
    
    private void requestAccountInfo() {
        // No request when logged out; the backgrounds are fixed right away because updateUserInfo
        // has just made the mock row visible.
        if (!UserInfoManager.getInstance().isLogin()) {
            updateLayoutBackgroud();
            return;
        }
        // The token is put as a request parameter and the reply is parsed through the TypeToken
        // into ListResponse<AccountInfoListModel>. Only a successful reply that has data replaces
        // the list; a failed or empty reply and any network error leave the previous list on
        // screen.
        new RequestBuilder().url(ApiConfig.getFullUrl("/user/account/getAccountsInfo")).put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<ListResponse<AccountInfoListModel>>(){}.getType())
                .listener(new Response.Listener<ListResponse<AccountInfoListModel>>() {
            
                    @Override
                    public void onResponse(ListResponse<AccountInfoListModel> response) {
                        if(response.isSuccess() && response.hasData()){
                            List<AccountInfoListModel> data = response.getData();
                            Logger.e("account", "账户列表？》》》》"+data.toString());
                            updateListView(data);
                        }           
                    }
                }).errorListener(new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }).create().send(getRequestTag());
    }
    
    /**
     * The order matters: the full list, including unopened accounts with status 0, goes to
     * UserInfoManager and to updateMockAndBindLayout before those entries are removed, so the
     * mock-account row can still see a score account with status 0. Only the remaining accounts
     * are then displayed.
     */
    private void updateListView(List<AccountInfoListModel> data) {
        
        if(!mData.isEmpty()){
            mData.clear();
        }
        mData.addAll(data);
        UserInfoManager.getInstance().addAccountInfoList(mData);
        updateMockAndBindLayout();
        // The index advances only when nothing is removed, because removal shifts the next element
        // into slot i; with statuses [0,0,1], i stays 0 for two removals, then moves to 1 and the
        // loop ends with only the status-1 entry left.
        for(int i=0; i<mData.size();){
            AccountInfoListModel model = mData.get(i);
            if(model.getStatus() == 0) {
                mData.remove(model);
            }else{
                i++;
            }
        }
        mAdapter.notifyDataSetChanged();
        ViewUtil.setListViewHeightBasedOnChildren(mAccountListView);
        updateLayoutBackgroud();
    }

    /**
     * A "score" entry with status 1 hides the mock row and divider, and any other status shows
     * them. For all other entries showBindView takes the status of the last one in list order. For
     * example [A status 1, B status 0] keeps the relate-account layout visible, while [B status 0,
     * A status 1] hides it. With no non-score entries it stays visible.
     */
    private void updateMockAndBindLayout() {
        boolean showBindView = true;
        for(AccountInfoListModel model : mData) {
            if("score".equals(model.getCode())){
                if(model.getStatus() == 1){ //仿真账户开户
                    mDivider.setVisibility(View.GONE);
                    mMockActiveLayout.setVisibility(View.GONE);
                }else{
                    mDivider.setVisibility(View.VISIBLE);
                    mMockActiveLayout.setVisibility(View.VISIBLE);
                }
            }else{
                if(model.getStatus() == 1){
                    showBindView = false;
                }else{
                    showBindView = true;
                }
            }
        }
        mRelativeAccLayout.setVisibility(showBindView ? View.VISIBLE : View.GONE);
        
    }
    
    /**
     * The finance reply is only stored in UserInfoManager; nothing on this page is updated from
     * it. A null or unsuccessful reply is ignored, and errors go to SimpleErrorListener.
     */
    private void requestUserFinanceData(){
        if(UserInfoManager.getInstance().isLogin()){
            new RequestBuilder()
                    .url(ApiConfig.getFullUrl("/financy/financy/apiFinancyMain"))
                    .put("token", UserInfoManager.getInstance().getToken())
                    .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>(){
                    }.getType())
                    .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<UserFinances>>() {

                        @Override
                        public void onResponse(
                                com.talrivex.magnifier.model.newmodel.Response<UserFinances> response) {
                            if (response == null) {
                                return;
                            }
                            if (response.isSuccess()) {
                                UserFinances model = response.getData();
                                //更新用户金融数据模型
                                UserInfoManager.getInstance().setUserFinances(model);
                            }
                        }
                    })
                    .errorListener(new SimpleErrorListener()).create()
                    .send(getRequestTag());
        }
    }
    
    /**
     * The available coupon count is stored in UserInfoManager and no view on this page is updated
     * here; nothing is sent when logged out.
     */
    private void queryAvailableCouponCount() {
        if(UserInfoManager.getInstance().isLogin()) {
            new RequestBuilder()
            .url(ApiConfig.getFullUrl("/user/coupon/usefulCouponCount"))
            .put("token", UserInfoManager.getInstance().getToken())
            .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<Count>>(){
            }.getType())
            .listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<Count>>() {

                @Override
                public void onResponse(com.talrivex.magnifier.model.newmodel.Response<Count> response) {
                    if(response.isSuccess() && response.getData() != null) {
                        int availableCouponCount = response.getData().getCount();
                        UserInfoManager.getInstance().setAvailableCouponCount(availableCouponCount);
                    }                    
                }
            })
            .errorListener(new SimpleErrorListener())
            .create()
            .send(getRequestTag());
        }
        
    }
    
    @Override
    public void onClick(View v) {
        // Register and login always open their screens, and the nickname, signature and portrait
        // open the profile without a login check. The mock-account, coupon and bind-account rows
        // first require a login and otherwise go to LoginActivity.
        switch (v.getId()) {
            case R.id.btn_register: //注册
                RegisterActivity.register(getActivity(),null);
                break;
            case R.id.btn_login:   //登录
                gotoLogin();  
                break;
            case R.id.tv_nickname: //个人信息
            case R.id.tv_signature:
            case R.id.iv_head_picture:
                ProfileActivity.enter(getActivity());
                break;
            case R.id.layout_open_mock: //仿真账户开户
                if(UserInfoManager.getInstance().isLogin()){
                    activeScoreAccount();
                }else{
                    gotoLogin();
                }
                break;
            case R.id.layout_my_coupons: //我的优惠券
                if (UserInfoManager.getInstance().isLogin()) {
                    CouponListActivity.enter(getActivity());
                } else {
                    gotoLogin();
                }
                break;
            case R.id.layout_bind_account: //绑定账户
                if(UserInfoManager.getInstance().isLogin()) {
                    WebActivity.openBindAccount(getActivity());
                }else{
                   gotoLogin(); 
                }
                break;
        }
    }
    
    private void gotoLogin() {
        LoginActivity.enter(getActivity());
    }
    
    /**
     * 开通仿真账户
     */
    public void activeScoreAccount() {
        // Reached from onClick only after the login check. On success it shows ActiveDialog but
        // does not reload the account list; the next pageChange, for example on resume, does that.
        // Errors are ignored.
        new RequestBuilder().url(ApiConfig.getFullUrl(ApiConfig.ApiURL.USER_ACCOUNT_OPEN_SCORE))
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<String>>() {
                }.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<String>>() {

                    @Override
                    public void onResponse(com.talrivex.magnifier.model.newmodel.Response<String> response) {
                        if(response.isSuccess()){
                           ActiveDialog.show(getActivity());
                        }
                    }
                }).errorListener(new Response.ErrorListener() {
                    
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }).create().send(getRequestTag());
    }
    
    /**
     * Static nested class, so it keeps no reference to the fragment; it works only from the
     * context and list given to its constructor.
     */
    private static class AccountInfoListAdapter extends BaseAdapter {
        private Context                    mContext;
        private List<AccountInfoListModel> models;
        private LayoutInflater             mInflater;

        public AccountInfoListAdapter(Context ctx, List<AccountInfoListModel> data) {
            mContext = ctx;
            models = data;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, and getItem then returns null.
            return models != null ? models.size() : 0;
        }

        @Override
        public AccountInfoListModel getItem(int position) {
            return models == null ? null : models.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A holder is built once per inflated row and kept as its tag; recycled rows reuse it.
            // For this reason bindData resets visibility, colour and text on every bind instead of
            // relying on defaults.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.listitem_account_related, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.accountName = (TextView) convertView.findViewById(R.id.account_name);
                holder.typeMsg = (TextView) convertView.findViewById(R.id.type_msg);
                holder.amount = (TextView) convertView.findViewById(R.id.amount);
                holder.login = (TextView) convertView.findViewById(R.id.open);
                holder.holding = convertView.findViewById(R.id.tv_holding);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AccountInfoListModel model = getItem(position);
            bindData(holder, model);
            return convertView;
        }
        
        private void bindData(ViewHolder holder,AccountInfoListModel accountInfoListModel) {
            if(!TextUtils.isEmpty(accountInfoListModel.getImgUrl())){
                Picasso.with(mContext).load(accountInfoListModel.getImgUrl()).error(R.drawable.ic_mock_account).into(holder.icon);
            }else{
                holder.icon.setImageResource(R.drawable.ic_mock_account);
            }
            holder.accountName.setText(accountInfoListModel.getName());
            // The amount colour is reset to black on each bind because a recycled row may still
            // carry the red or green from a holding row.
            holder.amount.setText(FinancialUtil.formatWithThousandsSeparator(Double.valueOf(accountInfoListModel.getAmt())));
            holder.amount.setTextColor(mContext.getResources().getColor(R.color.pure_black));
            // Status 1 shows the type label and amount. For the "nanjs" and "fangz" codes both are
            // hidden instead, and the login text appears only when no CommodityUser is stored for
            // the user's secret. Other status values leave visibility as the earlier bind set it.
            switch (accountInfoListModel.getStatus()) {
                case 0://未开通
                    holder.login.setVisibility(View.GONE);
                    holder.typeMsg.setVisibility(View.GONE);
                    holder.amount.setVisibility(View.GONE);
                    break;
                case 1: //已经开通账户，观察是否登录
                    holder.login.setVisibility(View.GONE);
                    holder.typeMsg.setVisibility(View.VISIBLE);
                    holder.amount.setVisibility(View.VISIBLE);
                    
                    if(accountInfoListModel.getCode().equals("nanjs") || "fangz".equals(accountInfoListModel.getCode())){
                        holder.typeMsg.setVisibility(View.GONE);
                        holder.amount.setVisibility(View.GONE);
                        CommodityUser user = CommodityUser.getUser(UserInfoManager.getInstance().getUserSecret());
                        if (user == null || user.isEmpty()) {
                            holder.login.setVisibility(View.VISIBLE);
                            holder.login.setText(R.string.login);
                        }
                    }
                    break;
            }
            //判断持仓信息
            if(accountInfoListModel.getFloatAmt() != null){
                holder.holding.setVisibility(View.VISIBLE);
                holder.typeMsg.setText(R.string.hold_total_earn);
                double temp = accountInfoListModel.getFloatAmt();
                String symbol = "+";
                if(temp >= 0) {
                    holder.amount.setTextColor(mContext.getResources().getColor(R.color.red_0));
                }else{
                    symbol = "";
                    holder.amount.setTextColor(mContext.getResources().getColor(R.color.green_bright));
                }
                // Score accounts use the accurate formatter and all others the plain
                // thousands-separator formatter.
                if(accountInfoListModel.getCode().equals("score")){//仿真持仓总获利
                    holder.amount.setText(symbol + FinancialUtil.formatWithThousandsSeparatorAndAccurate(Double.valueOf(temp)));
                }else{
                    holder.amount.setText(symbol + FinancialUtil.formatWithThousandsSeparator(Double.valueOf(temp)));
                }
            }else{
                // Without a floating amount, the label is the prefix plus a unit in parentheses:
                // type 0 uses the score unit and type 1 the yuan unit. Any other type leaves the
                // label text unchanged.
                String prefix = mContext.getString(R.string.account_item_left);
                holder.holding.setVisibility(View.GONE);
                switch (accountInfoListModel.getType()) {
                    case 0://仿真币
                        holder.typeMsg.setText(prefix + "(" + mContext.getString(R.string.unit_score) + ")");
                        break;
                    case 1: //人民币
                        holder.typeMsg.setText(prefix + "(" + mContext.getString(R.string.unit_yuan) + ")");
                        break;
                }
            }
            
            // Runs after both branches, so the holding indicator is hidden for "nanjs" and "fangz"
            // even when a floating amount set it visible above.
            if("nanjs".equals(accountInfoListModel.getCode()) || "fangz".equals(accountInfoListModel.getCode())){
                holder.holding.setVisibility(View.GONE);
            }
        }

        /**
         * Replaces the adapter's list reference, after which it no longer shares mData and later
         * changes in updateListView would not reach it.
         */
        public void setData(List<AccountInfoListModel> data) {
            models = data;
            notifyDataSetChanged();
        }

        class ViewHolder {
            ImageView icon;
            TextView  accountName;
            TextView  typeMsg;
            TextView  amount;
            TextView  login;
            View holding;
        }
    }
    
    /**
     * With no URL, "score" opens ScoreDetailActivity, "nanjs" goes through openCashCommodity, and
     * any other code does nothing. A non-empty URL always opens WebActivity regardless of code.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountInfoListModel model = (AccountInfoListModel) parent.getItemAtPosition(position);
        if(TextUtils.isEmpty(model.getUrl())) {
            if("score".equals(model.getCode())) {
                startActivity(new Intent(getActivity(), ScoreDetailActivity.class));
            }else if("nanjs".equals(model.getCode())) {
               openCashCommodity(); 
            }
        }else{
            WebActivity.openAccountItemUrl(getActivity(), model.getUrl());
        }
    }
    
    private void openCashCommodity() {
        // The secret comes from LoginModel's stored user here, while the adapter reads it from
        // UserInfoManager. No stored CommodityUser, or an empty one, opens the login page;
        // otherwise the profile page opens.
        String mSecret = LoginModel.getUser().getTokenInfo().getUserSecret();
        CommodityUser user = CommodityUser.getUser(mSecret);
        if (user == null || user.isEmpty()) {
            WebActivity.openCashCommodityLogin(getActivity());
        } else {
            WebActivity.openCashCommodityProfile(getActivity());
        }
        
    }
}
