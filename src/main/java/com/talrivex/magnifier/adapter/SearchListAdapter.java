/*
 * Lists stock search results, each with a star toggle that adds the stock to favorites or removes
 * it through FavStockController. The data list, the context and inflate come from
 * DataSourcesAdapter. On success the stock's favorite flag is updated, and both the list and a
 * hosting StockSearchActivity are refreshed. On failure only the list is redrawn, so the toggle
 * goes back to the unchanged flag. When the user is not logged in, the toggle is forced off and a
 * dialog offers to log in.
 */
package com.talrivex.magnifier.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.talretia.lib.module.net.volley.BaseRequest;

import com.android.volley.VolleyError;
import com.wellebex.quote.model.Stock;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.activity.StockSearchActivity;
import com.talrivex.magnifier.activity.account.LoginActivity;
import com.talrivex.magnifier.controller.FavStockController;
import com.talrivex.magnifier.controller.UserInfoManager;
import com.talrivex.magnifier.dialog.AlertDialog;
import com.talrivex.magnifier.model.newmodel.FavStock;
import com.talrivex.magnifier.model.newmodel.Response;

import java.util.List;

/**
 * 自选股的适配器
 * 
 * @see StockSearchActivity
 * 
 */
public class SearchListAdapter extends DataSourcesAdapter<Stock> {

	public SearchListAdapter(Context context, List<Stock> mDataSources) {
		super(context, mDataSources);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (convertView == null) { // new
			convertView = inflate(R.layout.adapter_stock_search);

			viewHolder = new ViewHolder();
			viewHolder.tvStockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
			viewHolder.tvStockCode = (TextView) convertView.findViewById(R.id.tv_stock_code);
			viewHolder.tbStar = (ToggleButton) convertView.findViewById(R.id.tb_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// A null stock leaves the recycled row's previous content and listener in place.
		final Stock stock = mDataSources.get(position);

		if (stock != null) {
			viewHolder.tvStockCode.setText(stock.getStockCode()); // 股票代号
			viewHolder.tvStockName.setText(stock.getStockName()); // 股票名
			// The listener is removed before setChecked, so restoring a recycled row's state does
			// not fire an add or remove call.
			viewHolder.tbStar.setOnCheckedChangeListener(null);
			viewHolder.tbStar.setChecked(stock.isFav());
			viewHolder.tbStar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
					if (UserInfoManager.getInstance().isLogin()) {
						String userToken = UserInfoManager.getInstance().getToken();
						// The new checked state picks the action: checked adds a favorite,
						// unchecked removes it.
						if (isChecked) {
							// 调用api添加自选股
							FavStockController.getInstance(userToken).addFav(stock, new FavStockController.OnAddListener() {

								@Override
								public void onAddStart(BaseRequest<Response<FavStock>> request) {
								}

								@Override
								public void onAddSuccess(FavStock favStocks) {
									stock.setFav(true); // 已添加状态
									// The favorite ID from the response is kept on the stock along
									// with the flag.
									stock.setFavId(favStocks.getFavId()); // 设置收藏ID
									notifyDataSetChanged();
									
									notifyActivityReflesh();
								}

								@Override
								public void onAddFail(VolleyError erro) {
									// The flag was not changed, so redrawing sets the toggle back
									// to its earlier state.
									notifyDataSetChanged();
								}
							});

						} else {
							// 调用api删除自选股
							FavStockController.getInstance(userToken).removeFav(stock, new FavStockController.OnRemoveListener() {
								
								@Override
								public void onRemoveStart(BaseRequest<Response<String>> request) {
								}
								
								@Override
								public void onRemoveSuccess(String stockId) {
									stock.setFav(false); // 删除了自选股
									notifyDataSetChanged();
									
									notifyActivityReflesh();
								}
								
								@Override
								public void onRemoveFail(VolleyError erro) {
									// As with a failed add, redrawing resets the toggle from the
									// unchanged flag.
									notifyDataSetChanged();
								}
							});
						}
					} else {
						// Turns the toggle back off, since nothing can be saved without a login.
						buttonView.setChecked(false);
						new AlertDialog.Builder(mContext)
								.setMessage("尚未登录，无法添加自选股")
								.setRightButton("登录", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										performLogin();
									}
								}).setLeftButton("返回", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				}
			});
		}
		return convertView;
	}
	
	private void notifyActivityReflesh() {
		// Only a StockSearchActivity host is told to reload favorites; any other host just gets
		// the list redraw.
		if(mContext instanceof StockSearchActivity) {
			((StockSearchActivity)mContext).notifyUpdateFavStocks();
		}
	}
	
	private void performLogin() {
		// Requires the adapter's context to be an Activity, or the cast fails.
		LoginActivity.enter((Activity) mContext);
	}

	class ViewHolder {
		TextView tvStockName; // 股票名
		TextView tvStockCode; // 股票代号
		ToggleButton tbStar; // ☆／★
	}
}
