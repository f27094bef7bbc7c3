/*
 * Runs the stock search screen, where one list shows the user's saved search history, the day's
 * hot stocks fetched over HTTP, or live search results from the H5 data center, and the header
 * text and clear button switch to match. The shared stocks list backs the adapter, so each mode
 * copies into it with clearAdd and then notifies the adapter. Typing sends queries whose replies
 * arrive on mStockSearchHandler, and clearing the box falls back to history or hot stocks. Tapping
 * a row opens the stock page and, for logged-in users, writes the stock to the history content
 * provider, whose changes return through a content observer. Hot, history and search rows are all
 * marked against the user's favourites, and forceRefresh decides whether leaving returns
 * RESULT_CODE_REFRESH_FAVS.
 */
package com.talrivex.magnifier.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.talretia.lib.app.AppManager;
import cn.talretia.lib.debug.SimpleLogger;
import cn.talretia.lib.module.net.volley.BaseRequest;
import cn.talretia.lib.module.net.volley.RequestManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.adapter.SearchListAdapter;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.db.StockSearchHistoryObserver;
import com.talrivex.magnifier.db.StockSearchHistoryTable;
import com.talrivex.magnifier.h5.DataCenterMessage;
import com.talrivex.magnifier.h5.H5DataCenter;
import com.talrivex.magnifier.h5.IDataCenter;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.request.UTF8StringRequest;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.utils.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 股票搜索界面
 */
public class StockSearchActivity extends BaseActivity {

    /**
     * 从搜索结果界面进入，意味着需要关闭个股分时主界面，再进入搜索股票界面
     */
    public static final String FROM_SEARCH_RESULT_PAGE = "FROM_SEARCH_RESULT_PAGE";
    /**
     * 标记从搜索界面进入个股分时主界面
     */
    public static final String FROM_SEARCH_PAGE = "FROM_SEARCH_PAGE";

    /**
     * Default request code used by enter(Context) and enterFromSearchResult; it only matters when
     * the caller is an Activity, since any other context starts the screen without expecting a
     * result.
     */
    public static final int REQUEST_CODE_SEARCH = 0x070D;
    /**
     * 自选股有增/删操作-通知刷新
     */
    public final static int RESULT_CODE_REFRESH_FAVS = 0x070E;
    /**
     * 清除搜索历史
     */
    private Button btClearSearch;
    /**
     * 搜索edit
     */
    private EditText etSearch;
    /**
     * 显示搜索结果
     */
    private ListView lvSearchResult;
    /**
     * 清空搜索框
     */
    private ImageView ivClear;
    /**
     * 取消搜索
     */
    private TextView tvCancel;
    /**
     * 搜索历史记录or热门
     */
    private TextView tvListDesc;
    /**
     * 数据适配
     */
    private SearchListAdapter adapter;
    /**
     * API
     */
    private IDataCenter mDataCenter;
    /**
     * 列表显示的股票
     */
    private List<Stock> stocks;
    /**
     * 用户历史搜索股票
     */
    private List<Stock> historyStocks;
    /**
     * 热门股票
     */
    private List<Stock> hotStocks;

    /**
     * Created only when the user is logged in during initData, so it stays null for guests and the
     * register and unregister helpers then do nothing; its handler delivers history cursors back
     * to this screen.
     */
    private StockSearchHistoryObserver mCursorObserver;

    private ProgressBar pbSmall;
    /**
     * Set on every logged-in resume and by notifyUpdateFavStocks; when true, leaving the screen
     * returns RESULT_CODE_REFRESH_FAVS instead of the default back behaviour.
     */
    private boolean forceRefresh;
    /**
     * Set when the search box is cleared and reset after each new query is sent, so the search
     * handler can drop replies that arrive after the user emptied the input.
     */
    private boolean userCancel;
    /**
     * Reuses the caller's intent, keeping its extras, and retargets it at this screen. Only an
     * Activity caller gets startActivityForResult with requestCode; any other context starts the
     * screen plainly and the request code is ignored.
     */
    public static void enter(Context context, int requestCode, Intent i) {
        if(i == null) {
            i = new Intent(context, StockSearchActivity.class);
        } else {
            i.setClass(context, StockSearchActivity.class);
        }
        if (context instanceof Activity)
            ((Activity) context).startActivityForResult(i, requestCode);
        else
            context.startActivity(i);
    }

    public static void enter(Context context) {
        enter(context, REQUEST_CODE_SEARCH, null);
    }

    /**
     * The extra marks that a stock page is already open, so a row tap later finishes that
     * StockMainActivity before starting a new one.
     */
    public static void enterFromSearchResult(Context context) {
        Intent intent = new Intent();
        intent.putExtra(FROM_SEARCH_RESULT_PAGE, true);
        enter(context, REQUEST_CODE_SEARCH, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData must run before initViews because it creates the adapter that initViews binds
        // to the list view, and it may already have filled stocks with saved history.
        parserIntent(getIntent());
        initData();
        initViews(provideContentLayoutID());
        initUserFavs();
        // An empty list here means no history was loaded, as for a guest with no observer or a
        // user with no records, so hot stocks become the initial content.
        if (stocks.isEmpty()) {
            fetchHotStocks();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each logged-in resume asks the controller to refresh favourites and sets forceRefresh,
        // so after returning from a stock page, back reports RESULT_CODE_REFRESH_FAVS.
        if(UserInfoManager.getInstance().isLogin()) {
            FavStockController.getInstance(UserInfoManager.getInstance().getToken()).refreshFavList(null);
            forceRefresh = true;
        }    
    }

    /**
     * 输入框文本改变
     * 显示加载动画
     */
    private void showProgressWhenSearch() {
        // The spinner and the clear icon take turns: searching swaps the icon for the spinner, and
        // dismissProgressWhenSearchComplete swaps them back.
        if(pbSmall != null) {
            pbSmall.setVisibility(View.VISIBLE);
        }
        if(ivClear != null) {
            ivClear.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索结果返回
     * 隐藏加载动画
     */
    private void dismissProgressWhenSearchComplete() {
        if(pbSmall != null) {
            pbSmall.setVisibility(View.GONE);
        }
        if(ivClear != null) {
            ivClear.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When favourites finish loading, matching rows in stocks are marked. Because clearAdd copies
     * references, the same Stock objects in historyStocks or hotStocks are marked too, so the
     * flags survive a later switch to whichever list stocks currently mirrors.
     */
    private void initUserFavs() {
        if (UserInfoManager.getInstance().isLogin()) {
            final String userToken = UserInfoManager.getInstance().getToken();
            FavStockController.getInstance(userToken).initFavs(new FavStockController.OnFetchListener() {

                @Override
                public void onFetchStart(BaseRequest<Response<List<FavStock>>> request) {
                }

                @Override
                public void onFetchSuccess(List<FavStock> favStocks) {
                    SimpleLogger.log_e("initUserFavs", "stocks-isEmpty" + stocks.isEmpty());
                    // An empty list means nothing is shown yet; rows built later are marked as
                    // they are created.
                    if(!stocks.isEmpty()) {
                        for (Stock stock : stocks) {
                            if (isFavStock(stock, userToken)) {
                                stock.setFav(true);
                                stock.setFavId(getIdInFavList(stock, userToken));
                            }
                        }
                        if (adapter != null ) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                @Override
                public void onFetchFail(VolleyError erro) {
                }
            });
        }
    }

    /**
     * 拉取热门股票
     */
    private void fetchHotStocks() {
        // The reply is plain text with one stock per line and fields split by commas as code, name
        // and code type. A line such as "A,B" yields code A and name B with no code type; missing
        // fields stay unset.
        UTF8StringRequest request = new UTF8StringRequest(
                Request.Method.GET, ApiConfig.ApiURL.HOT_RECOMMEND_STOCKS,
                new com.android.volley.Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        updateUIWhenFetchHotStock();
                        // A reply with no newline at all is ignored, as is any reply arriving
                        // while the screen is finishing, which leaves the list unchanged.
                        if (!TextUtils.isEmpty(response) && !isFinishing() && response.contains("\n")) {
                            String[] stocks = response.split("\n");
                            final String userToken = UserInfoManager.getInstance().getToken();
                            SimpleLogger.log_e("自选股列表", FavStockController.getInstance(userToken).getFavStocks());
                            // A fresh list is built on each reply, and updateHotStocks copies this
                            // latest batch into stocks.
                            hotStocks = new ArrayList<Stock>();
                            for (String s : stocks) {
                                String[] stokeElementArray = s.split(",");
                                Stock stock = new Stock();
                                if (stokeElementArray.length > 0) {
                                    stock.setStockCode(stokeElementArray[0]);
                                }
                                if (stokeElementArray.length > 1) {
                                    stock.setStockName(stokeElementArray[1]);
                                }
                                if (stokeElementArray.length > 2) {
                                    stock.setCodeType(stokeElementArray[2]);
                                }
                                if (isFavStock(stock, userToken)) {
                                    stock.setFav(true);
                                    stock.setFavId(getIdInFavList(stock, userToken));
                                }
                                hotStocks.add(stock);
                            }
                            updateHotStocks();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        SimpleLogger.log_e("fetchHotStocks-fail", error.getMessage());
                        updateUIWhenFetchHotStock();
                        ToastUtil.showShortToastMsg("拉取热门股票失败");

                    }
                });
        RequestManager.addRequest(request);
        // The header switches to the hot-stocks wording as soon as the request is queued, and
        // again on reply or error, so it shows before any data arrives.
        updateUIWhenFetchHotStock();
    }

    /**
     * 更新热门股票
     */
    private void updateHotStocks() {
        updateUIWhenFetchHotStock();
        // hotStocks stays null until the first successful fetch, so before that this call leaves
        // the list as it is. The adapter is notified only when the copied list is non-empty.
        if (hotStocks != null) {
            clearAdd(hotStocks);
            if (!stocks.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 拉取热门股票时更新UI
     */
    private void updateUIWhenFetchHotStock() {
        // This is the hot-stocks header state: caption shown, clear-history button hidden. The
        // null checks let these header helpers run before initViews has found the views.
        if (tvListDesc != null) {
            tvListDesc.setText("以下为今日热门股票");
            tvListDesc.setVisibility(View.VISIBLE);
        }
        if(btClearSearch != null) {
            btClearSearch.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索历史记录界面更新UI
     */
    private void updateUIWhenShowHistory() {
        if(tvListDesc != null) {
            tvListDesc.setVisibility(View.VISIBLE);
            tvListDesc.setText("最近搜索记录：");
        }
        if(btClearSearch != null) {
            btClearSearch.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示搜索结果时更新UI
     */
    private void updateUIWhenShowSearchResult() {
        if (tvListDesc != null){
            tvListDesc.setVisibility(View.GONE);
        }
        if(btClearSearch != null) {
            btClearSearch.setVisibility(View.GONE);
        }
    }


    @Override
    public void parserIntent(Intent intent) {
        super.parserIntent(intent);
    }

    @Override
    public void initData() {
        // Search queries go to this shared data center and are answered on mStockSearchHandler.
        mDataCenter = H5DataCenter.getInstance();
        stocks = new ArrayList<Stock>();
        historyStocks = new ArrayList<Stock>();
        //登陆用户，查询搜索历史
        if (UserInfoManager.getInstance().isLogin()) {
            // The observer passes a fresh history cursor in msg.obj. The displayed list is
            // replaced only when the search box exists and is empty, so a history change does not
            // overwrite search results the user is viewing; historyStocks is refreshed either way.
            mCursorObserver = new StockSearchHistoryObserver(this, new Handler(){
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    Cursor cursor = (Cursor) msg.obj;
                    if(cursor != null) {
                        SimpleLogger.log_e("收到数据库更新-是否更新ui", etSearch != null && TextUtils.isEmpty(etSearch.getText()));
                        fillStockListWithCursor(cursor, etSearch == null || !TextUtils.isEmpty(etSearch.getText()) ? false : true);
                    }
                }
            }, UserInfoManager.getInstance().getUserSecret());
            //注册监听
            registeObserver();
            // This first load is synchronous and runs before the views and adapter exist, so it
            // only fills stocks; the adapter created below then starts with that history.
            loadUserHistory(mCursorObserver);

        }
        // The adapter wraps this same stocks instance, which is why every mode refills the list in
        // place instead of assigning a new one.
        adapter = new SearchListAdapter(this, stocks);
    }

    /**
     * 从cursor取出查询得到的股票数据
     * 填充本地股票列表历史数据集合
     * 更新数据集合
     *
     * @param cursor
     */
    private void fillStockListWithCursor(Cursor cursor, boolean notifyAdapter) {
        // Rebuilds historyStocks from the cursor rows, marks favourites and closes the cursor, so
        // the caller cannot reuse it. With notifyAdapter false only historyStocks changes and the
        // displayed list is left alone.
        if (cursor != null) {
            historyStocks.clear();
            while (cursor.moveToNext()) {
                Stock stock = new Stock();
                stock.setStockName(getHistoryRecordAsString(cursor, "stock_name"));
                stock.setStockCode(getHistoryRecordAsString(cursor, "stock_code"));
                stock.setStockLetter(getHistoryRecordAsString(cursor, "stock_letter"));
                stock.setCodeType(getHistoryRecordAsString(cursor, "code_type"));
                stock.setPreClosePrice(getHistoryRecordAsDouble(cursor, "pre_close_price"));
                final String userToken = UserInfoManager.getInstance().getToken();
                if (isFavStock(stock, userToken)) {
                    stock.setFav(true);
                    stock.setFavId(getIdInFavList(stock, userToken));
                }
                historyStocks.add(stock);
            }
            cursor.close();
            updateUserHistory(notifyAdapter);
        }
    }

    private void updateUserHistory(boolean updateUI) {
        // Without updateUI nothing else happens; the history already sits in historyStocks for a
        // later loadDataWhenSearchClean.
        if (updateUI) {
            updateUIWhenShowHistory();
            clearAdd(historyStocks);
            if (adapter != null && updateUI) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void loadDataWhenSearchClean() {
        // Clearing the search shows history when there is any, otherwise the last hot stocks,
        // which may still be null if no fetch has succeeded.
        if (!historyStocks.isEmpty()) {
            updateUserHistory(true);
        } else {
            updateHotStocks();
        }
    }

    /**
     * Replaces the contents in place so the adapter holding this list sees the new rows after
     * notifyDataSetChanged; the Stock objects themselves are shared.
     */
    private void clearAdd(Collection<? extends Stock> data) {
        if (stocks != null) {
            stocks.clear();
            stocks.addAll(data);
        }
    }

    /**
     * Fetch the history stocks of this user.
     */
    private void loadUserHistory(StockSearchHistoryObserver cursorOberver) {
        // Queries this user's history synchronously and shows it at once.
        Cursor cursor = cursorOberver.getUserHistory(this, UserInfoManager.getInstance().getUserSecret());
        fillStockListWithCursor(cursor, true);
    }

    /**
     * Columns are looked up by name on each call, once per field of every row.
     */
    private String getHistoryRecordAsString(Cursor cursor, String columnName) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    private double getHistoryRecordAsDouble(Cursor cursor, String columnName) {
        return cursor.getDouble(cursor.getColumnIndex(columnName));
    }

    @Override
    public void initViews(View rootView) {
        super.initViews(rootView);
        etSearch = (EditText) findViewById(R.id.stockSearch_et);
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text starts a new query, and text beginning with a Chinese
                // character is first replaced by Util.getPinYinFirstChar. Emptying the box, by
                // typing or through the clear icon, runs clearSearch.
                if (!TextUtils.isEmpty(etSearch.getText())) {
                    String inputText = etSearch.getText().toString();
                    if (Util.startWithChinese(inputText)) {
                        inputText = Util.getPinYinFirstChar(inputText);
                    }
                    // mStockSearchHandler is set by its field initialiser when the activity is
                    // constructed, so it is already non-null here.
                    if (mDataCenter != null && mStockSearchHandler != null) {
                        if(isNetworkAvailable()) {
                            showProgressWhenSearch();
                            // The query starts at offset 0 and replies through
                            // mStockSearchHandler; userCancel is reset so that reply is accepted.
                            mDataCenter.queryStocks(inputText, 0, mStockSearchHandler,null);
                            userCancel = false;
                        } else {
                            // When offline, the list is emptied and shown in search-result mode
                            // with no header, instead of falling back to history.
                            stocks.clear();
                            adapter.notifyDataSetChanged();
                            updateUIWhenShowSearchResult();
                            ToastUtil.showShortToastMsg(getString(R.string.network_error));
                        }
                    }
                } else
                    clearSearch();

            }
        });
        pbSmall = (ProgressBar) findViewById(R.id.pbSmall);
        ivClear = (ImageView) findViewById(R.id.delete_iv);
        ivClear.setVisibility(View.INVISIBLE);
        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Setting empty text fires afterTextChanged, which calls clearSearch.
                etSearch.setText("");
            }
        });

        tvCancel = (TextView) findViewById(R.id.cannle_tv);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so the forceRefresh result is returned on this path
                // as well.
                onBackPressed();
            }
        });
        tvListDesc = (TextView) findViewById(R.id.tv_list_tip);
        btClearSearch = (Button)findViewById(R.id.btClearSearch);
        btClearSearch.setOnClickListener(new View.OnClickListener() {
            // Deletes only the rows that carry the current user secret, then fetches hot stocks,
            // which switches the header to the hot-stocks state.
            @Override
            public void onClick(View v) {
                //删除历史搜索记录
                getContentResolver().delete(StockSearchHistoryTable.URI, "user_secret= ?",
                        new String[]{ UserInfoManager.getInstance().getUserSecret()
                        });

                        fetchHotStocks();

            }
        });
        lvSearchResult = (ListView) findViewById(R.id.stockShow_lv);
        lvSearchResult.setAdapter(adapter);

        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions index straight into stocks, the adapter's backing list.
                Stock stock = stocks.get(position);
                if (stock != null) {
                    // When this screen was opened from a stock page, that page is finished first
                    // so only one StockMainActivity stays open.
                    if(getIntent().hasExtra(FROM_SEARCH_RESULT_PAGE)) {
                        AppManager.getAppManager().finishActivity(StockMainActivity.class);
                    }
                    Intent intent = new Intent(StockSearchActivity.this, StockMainActivity.class);
                    intent.putExtra("stock_name", stock.getStockName());
                    intent.putExtra("stock_code_type", stock.getCodeType());
                    intent.putExtra("stock_code", stock.getStockCode());
                    intent.putExtra("stock_market_type", stock.getMarketType());
                    intent.putExtra("stock_letter", stock.getStockLetter());
                    intent.putExtra("stock_pre_close_price", stock.getPreClosePrice());
                    intent.putExtra(FROM_SEARCH_PAGE, true);
                    // Request code 0 is never checked; onActivityResult acts only on the result
                    // code.
                    startActivityForResult(intent, 0);
                    if (UserInfoManager.getInstance().isLogin()) {
                        // History is saved only for logged-in users, after the stock page has been
                        // started.
                        saveHistoryRecord(stock);
                    }
                }
            }
        });
    }

    /**
     * Replaces any earlier record of the stock with a fresh insert in one batch against the
     * history provider authority, and the delete matches on stock_name alone. With an empty user
     * secret the row is inserted without user_secret and only a warning is logged; batch failures
     * are printed and otherwise ignored.
     */
    private void saveHistoryRecord(Stock stock) {
        ContentValues cv = StockSearchHistoryTable.getContentValues(stock);
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserSecret())) {

            SimpleLogger.log_w("user cannot login", "user secret is empty");
        } else {
            cv.put("user_secret", UserInfoManager.getInstance().getUserSecret());
        }

        try {
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            String where = "stock_name = ?";
            String[] selectionArgs = new String[]{stock.getStockName()};
            ContentProviderOperation optDelete = ContentProviderOperation.newDelete(StockSearchHistoryTable.URI)
                    .withSelection(where, selectionArgs).build();
            ContentProviderOperation optInsert = ContentProviderOperation.newInsert(StockSearchHistoryTable.URI)
                    .withValues(cv).build();
            operations.add(optDelete);
            operations.add(optInsert);
            getContentResolver().applyBatch("com.talrivex.magnifier.ObserverProvider", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    private void registeObserver() {
        if (mCursorObserver != null) {
            // notifyForDescendants is true, so changes to child URIs of the history table also
            // reach the observer.
            getContentResolver().registerContentObserver(StockSearchHistoryTable.URI, true, mCursorObserver);
        }
    }

    private void unRegisteObserver() {
        if (mCursorObserver != null) {
            getContentResolver().unregisterContentObserver(mCursorObserver);
        }
    }

    /**
     * 清除搜索
     */
    private void clearSearch() {
        //取消搜索
        userCancel = true;
        // userCancel is set first so a reply still in flight is dropped.
        // dismissProgressWhenSearchComplete makes the clear icon visible, so the next line hides
        // it again because the box is now empty.
        dismissProgressWhenSearchComplete();
        ivClear.setVisibility(View.INVISIBLE);
        loadDataWhenSearchClean();
    }

    protected int provideContentLayoutID() {
        return R.layout.activity_stock_search;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_STOCK_PAGE is acted on, whatever the request code: the stock page's data is
        // passed straight back to this screen's caller and this screen closes, while other result
        // codes change nothing.
        switch (resultCode) {
            case StockHallActivity.RESULT_STOCK_PAGE:
                setResult(StockHallActivity.RESULT_STOCK_PAGE, data);
                finish();
                break;
        }
    }

    /**
     * Search replies arrive on this handler; a reply is dropped when the screen is finishing or
     * the user has already cleared the input, so a late reply does not overwrite the history or
     * hot list.
     */
    @SuppressLint("HandlerLeak")
    private Handler mStockSearchHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //界面关闭或已取消搜索时不更新UI
            if(isFinishing() || userCancel) {
                return false;
            }
            // Any accepted reply hides the spinner and the header before the message kind is
            // checked, so even an unlisted what value leaves the screen in search-result mode.
            dismissProgressWhenSearchComplete();
            updateUIWhenShowSearchResult();
            if (msg != null) {
                switch (msg.what) {
                    // On success, favourites are marked and stocks whose names contain "ST"
                    // anywhere are dropped; String.contains is case-sensitive, so a lowercase "st"
                    // is kept.
                    case H5DataCenter.FUNC_SEARCH: // 搜索成功
                        if (msg.obj != null) {
                            DataCenterMessage message = (DataCenterMessage) msg.obj;
                            List<Stock> result = new ArrayList<Stock>();
                            final String userToken = UserInfoManager.getInstance().getToken();
                            // getMessageData returns the message's own list (its argument only
                            // names the type), so result, which collects the stocks, is never the
                            // list being iterated.
                            for (Stock stock : message.getMessageData(result)) {
                                if (isFavStock(stock, userToken)) {
                                    stock.setFav(true);
                                    stock.setFavId(getIdInFavList(stock, userToken));
                                }
                                if (!stock.getStockName().contains("ST")) {//过滤所有ST股票
                                    result.add(stock);
                                }

                            }
                            // The displayed list is replaced in place with the filtered result.
                            stocks.clear();
                            stocks.addAll(result);
                            adapter.notifyDataSetChanged();
                        } else {

                            SimpleLogger.log_e("搜索结果else:", msg.obj == null);
                        }
                        break;
                    // On failure the list is emptied, and a toast appears only when the error
                    // detail is a String.
                    case -1: // 搜索失败
                        stocks.clear();
                        adapter.notifyDataSetChanged();
                        if (msg.obj != null && msg.obj instanceof String) {
                            SimpleLogger.log_e("H5SDK_MSG_QUERY_FAIL:", (String) msg.obj);
                            ToastUtil.showShortToastMsg("股票搜索失败");


                        }
                        break;
                    case 0: // 没有搜索结果
                        stocks.clear();
                        adapter.notifyDataSetChanged();
                        break;
                }
            } else {

                SimpleLogger.log_e("搜索结果:", "msg == null");
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The observer was registered on the content resolver in initData, so it is removed here
        // when the screen is destroyed.
        unRegisteObserver();
    }

    /**
     * List.contains calls stock.equals on each FavStock, the same comparison that getIdInFavList
     * uses, so a stock marked here gets its id from the first equal entry. Guests and an empty
     * favourites list give false.
     */
    private boolean isFavStock(Stock stock, String token) {
        boolean isFav = false;
        if (UserInfoManager.getInstance().isLogin()) {
            List<FavStock> favStocks = FavStockController.getInstance(token).getFavStocks();
            if (!favStocks.isEmpty()) {
                if (favStocks.contains(stock))
                    isFav = true;
            }
        }
        return isFav;
    }

    /**
     * Returns null when the stock is null or no favourite is equal; unlike isFavStock, it does not
     * check login.
     */
    private Integer getIdInFavList(Stock stock, String token) {
        if (stock != null) {
            List<FavStock> favStocks = FavStockController.getInstance(token).getFavStocks();
            for (FavStock fav : favStocks) {
                if (stock.equals(fav)) {
                    return fav.getFavId();
                }
            }
        }
        return null;
    }

    /**
     * 通知刷新自选股，用于搜索列表中添加/删除
     */
    public void notifyUpdateFavStocks() {
        // Only sets the flag; the refresh is reported when the user leaves through back or the
        // cancel text.
        forceRefresh = true;
    }

    @Override
    public void onBackPressed() {
        // With the flag set, the screen finishes with RESULT_CODE_REFRESH_FAVS and no data;
        // otherwise the default back handling runs.
        if(forceRefresh) {
            SimpleLogger.log_e("notifyUpdateFavStocks", "通知刷新");
            setResult(RESULT_CODE_REFRESH_FAVS);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /** 是否有可用的网络连接 */
    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // offline.
        android.net.NetworkInfo info = ((android.net.ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
