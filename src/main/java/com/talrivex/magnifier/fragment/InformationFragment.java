/*
 * Shows a paged list of news articles that can be pulled down to reload, pulled up to load more,
 * and tapped to open an article's detail page. On creation it first fills the list from a stored
 * cache and then requests page 1. mPageNo holds the page the next request asks for; it is reset to
 * 1 by creation, the refresh button and pull-down, and it advances only after a response that
 * carried data. Page 1 results replace the list and overwrite the cache, while later pages are
 * appended after dropping articles whose id is already shown.
 */
package com.talrivex.magnifier.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.MainActivity;
import com.talrivex.magnifier.activity.web.WebActivity;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.model.newmodel.ListResponse;
import com.talrivex.magnifier.model.newmodel.information.Article;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.DateUtil;
import com.talrivex.magnifier.utils.ListUtil;
import com.talrivex.magnifier.utils.Storage;
import com.talrivex.magnifier.utils.TextUtil;
import com.talrivex.magnifier.utils.ToastUtil;
import com.talrivex.magnifier.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InformationFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Sent as pageSize with every request, together with mPageNo as pageNo.
     */
    private static final int PAGE_SIZE = 5;
    private PullToRefreshListView mPullToRefreshListView;
    private InformationAdapter mAdapter;
    /**
     * Set only when the fragment is attached to a MainActivity and null otherwise; it is the
     * context for the adapter, the refresh animation, the detail pages and the comment and
     * page-view strings.
     */
    private MainActivity mActivity;
    /**
     * Number of the next page to request; for example, after pages 1 and 2 have loaded it holds 3.
     */
    private int mPageNo;
    /**
     * The list the adapter shows; a page 1 result or a cache read replaces it with a new instance,
     * so each new instance must be handed to the adapter through updateArticleListView.
     */
    private List<Article> mArticleList;
    private ImageView mRefreshButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            mActivity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mPageNo = 1;
        // The adapter starts on this empty list until a cached or loaded list replaces it.
        mArticleList = new ArrayList<>();
        mAdapter = new InformationAdapter(mActivity, mArticleList);
        TitleBar titleBar = (TitleBar) getView().findViewById(R.id.title_bar);
        mRefreshButton = titleBar.getRefreshButton();
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) mPullToRefreshListView.getRefreshableView()).smoothScrollToPosition(0);
                // The spin started here is stopped by completeRefresh when the request ends,
                // whether it succeeds or fails.
                mRefreshButton.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_infinite));
                mPageNo = 1;
                requestInformationList();
            }
        });
        mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.information_list);
        TextView emptyText = (TextView) getView().findViewById(R.id.empty);
        emptyText.setOnClickListener(this);
        // The empty text shows when the adapter has no rows, and it is clickable to retry the
        // request.
        mPullToRefreshListView.setEmptyView(emptyText);
        setPullToRefreshListView(mPullToRefreshListView);
        // Cached articles appear first, so the list has content while the request below is
        // pending; the page 1 result then replaces them.
        updateViewsFromCache();
        requestInformationList();
    }

    private void updateViewsFromCache() {
        // Unchecked cast: the cache entry is read back with the same List<Article> type that
        // requestInformationList writes under this key.
        mArticleList = (List<Article>) Storage.getInstance().readFromCache("article_cache"
                , new TypeToken<List<Article>>() {
                }.getType());
        updateArticleListView();
    }

    protected void setPullToRefreshListView(PullToRefreshListView pullToRefreshListView) {
        // BOTH enables pull-down and pull-up; only pull-down resets the page counter, so pull-up
        // asks for the page after the last one loaded.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mPageNo = 1;
                requestInformationList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requestInformationList();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is resolved through the parent list view, and positions that map to no
                // article return null and are ignored.
                Article article = (Article) parent.getItemAtPosition(position);
                if (article != null) {
                    WebActivity.openInformationDetail(mActivity, article);
                }
            }
        });
        pullToRefreshListView.setAdapter(mAdapter);
    }

    /**
     * Ends both the pull indicator and the title bar spin; the null checks allow the call before
     * the views are set up.
     */
    private void completeRefresh() {
        if (mPullToRefreshListView != null) {
            mPullToRefreshListView.onRefreshComplete();
        }
        if (mRefreshButton != null) {
            mRefreshButton.clearAnimation();
        }
    }

    private void requestInformationList() {
        new RequestBuilder()
                .url(ApiConfig.getFullUrl("/user/newsArticle/newsList"))
                .put("pageNo", mPageNo)
                .put("pageSize", PAGE_SIZE)
                .put("token", UserInfoManager.getInstance().getToken())
                .type(new TypeToken<ListResponse<Article>>() {}.getType())
                .listener(new Response.Listener<ListResponse<Article>>() {
                    @Override
                    public void onResponse(ListResponse<Article> response) {
                        // Runs first, so the indicators stop whatever the response contains.
                        completeRefresh();
                        if (response != null) {
                            if (response.isSuccess()) {
                                if (response.hasData()) {
                                    // Only page 1 is written to the cache, so updateViewsFromCache
                                    // on the next start shows the first page from the last
                                    // successful reload.
                                    if (mPageNo == 1) {
                                        Storage.getInstance().writeToCache("article_cache", response.getData());
                                        mArticleList = response.getData();
                                    } else {
                                        appendArticleList(response.getData());
                                    }
                                    updateArticleListView();
                                    // Advanced only after data arrives, so a failed or empty page
                                    // is requested again on the next pull-up.
                                    mPageNo++;
                                }
                            } else {
                                ToastUtil.showShortToastMsg(response.getMsg());
                            }
                        }
                    }
                })
                .errorListener(new SimpleErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        super.onErrorResponse(error);
                        completeRefresh();
                    }
                })
                .create()
                .send(getRequestTag());
    }

    /**
     * Keeps the server's order and drops articles whose id is already in mArticleList; for
     * example, with ids 1, 2, 3 shown and a page holding 3 and 4, only 4 is appended.
     */
    private void appendArticleList(List<Article> data) {
        List<Article> appendData = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            Article article = data.get(i);
            if (!isExist(article)) {
                appendData.add(article);
            }
        }
        mArticleList.addAll(appendData);
    }

    /**
     * A linear scan by id, so appending a page costs about list size times page size comparisons.
     */
    private boolean isExist(Article article) {
        for (int i = 0; i < mArticleList.size(); i++) {
            if (article.getId() == mArticleList.get(i).getId()) {
                return true;
            }
        }
        return false;
    }


    /**
     * Skipped when the fragment is not added or the list is empty, so an empty cache or page keeps
     * the rows the adapter already shows.
     */
    private void updateArticleListView() {
        if (isAdded() && ListUtil.isNotEmpty(mArticleList)) {
            mAdapter.setArticleList(mArticleList);
        }
    }

    /**
     * Renders mArticleList as row_information rows; it holds the list by reference, so
     * appendArticleList's additions appear on the next notifyDataSetChanged.
     */
    private class InformationAdapter extends BaseAdapter {
        private Context context;
        private List<Article> articleList;

        public InformationAdapter(Context context, List<Article> articleList) {
            this.context = context;
            this.articleList = articleList;
        }

        /**
         * Keeps the caller's list rather than a copy and redraws every visible row.
         */
        public void setArticleList(List<Article> articleList) {
            this.articleList = articleList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return articleList.size();
        }

        @Override
        public Object getItem(int position) {
            return articleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so an id stays tied to a row slot, not to an article,
            // across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a row is inflated and its child views are found only once, then
            // cached in a ViewHolder tag that reused rows read back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // Inflating with a null parent means the layout params declared on the row's root
                // view are not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.row_information, null);
                viewHolder.createDate = (TextView) convertView.findViewById(R.id.tv_create_date);
                viewHolder.sectionName = (TextView) convertView.findViewById(R.id.tv_section_name);
                viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.bannerUrl = (ImageView) convertView.findViewById(R.id.iv_banner_url);
                viewHolder.summary = (TextView) convertView.findViewById(R.id.tv_summary);
                viewHolder.tags = (TextView) convertView.findViewById(R.id.tv_tags);
                viewHolder.comment = (TextView) convertView.findViewById(R.id.tv_comment);
                viewHolder.pageView = (TextView) convertView.findViewById(R.id.tv_page_view);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            bindingData(viewHolder, position);
            return convertView;
        }

        private void bindingData(ViewHolder viewHolder, int position) {
            Article article = (Article) getItem(position);
            // Only the hour and minute of the creation date are shown, for example 09:30.
            viewHolder.createDate.setText(DateUtil.getFormattedTime(article.getCreateDate(), "HH:mm"));
            viewHolder.sectionName.setText(article.getSectionName());
            viewHolder.title.setText(article.getTitle());
            // Recycled rows keep their previous state, so every branch here and below sets
            // visibility or text color explicitly; GONE collapses the banner's space when there is
            // no URL.
            if (!TextUtils.isEmpty(article.getBannerUrl())) {
                viewHolder.bannerUrl.setVisibility(View.VISIBLE);
                Picasso.with(context).load(article.getBannerUrl()).into(viewHolder.bannerUrl);
            } else {
                viewHolder.bannerUrl.setVisibility(View.GONE);
            }
            viewHolder.summary.setText(article.getSummary());
            //策略类文章的摘要显示为红字
            if(article.isStrategy()){
                viewHolder.summary.setTextColor(getResources().getColor(R.color.quotation_red));
            }else {
                viewHolder.summary.setTextColor(getResources().getColor(R.color.gray3));
            }

            // Plate names are shown as space-separated tags through getFormattedTags.
            viewHolder.tags.setText(getFormattedTags(article.getPlateName()));

            viewHolder.comment.setText(TextUtil.getFormatString(
                    mActivity, R.string.comment, article.getCmtCount()));

            // The comment count text is always set but is shown only when the article allows
            // comments.
            if(article.allowedComment()){
                viewHolder.comment.setVisibility(View.VISIBLE);
            }else {
                viewHolder.comment.setVisibility(View.GONE);
            }

            viewHolder.pageView.setText(TextUtil.getFormatString(
                    mActivity, R.string.page_view, article.getReadCount()));
        }

        /**
         * Joins comma-separated plate names with two spaces, so "A,B,C" becomes "A  B  C". Null or
         * empty input gives an empty string, and so does ",,", because split drops trailing empty
         * parts and returns no elements; likewise "A," gives just "A".
         */
        private String getFormattedTags(String plateName) {
            if (!TextUtils.isEmpty(plateName)) {
                String[] tags = plateName.split(",");
                if (tags.length > 0) {
                    String tag = tags[0];
                    for (int i = 1; i < tags.length; i++) {
                        tag += "  " + tags[i];
                    }
                    return tag;
                }
            }
            return "";
        }

        /**
         * Caches the row's child views so getView skips findViewById on recycled rows.
         */
        private class ViewHolder {
            TextView createDate;
            TextView sectionName;
            TextView title;
            TextView summary;
            TextView tags;
            TextView comment;
            TextView pageView;
            ImageView bannerUrl;
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the empty text retries the current mPageNo without resetting it.
        switch(v.getId()){
            case R.id.empty:
                requestInformationList();
                break;
            default:
                break;
        }
    }
}
