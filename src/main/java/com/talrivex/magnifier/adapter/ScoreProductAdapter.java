/*
 * Shows products two to a row. processProductList pairs the flat product list into sublists of one
 * or two, and each row binds both columns. When a product has no cached quotation, a placeholder
 * is shown and a quotation is requested. The response is cached on the item and patched straight
 * into the visible row without a full redraw. Taps on either column are forwarded with their item
 * to the optional listener. The list's parent must be a ListView carrying one header view.
 */
package com.talrivex.magnifier.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.model.newmodel.PositionOrderCount;
import com.talrivex.magnifier.model.newmodel.Product;
import com.talrivex.magnifier.model.newmodel.ProductQuotation;
import com.talrivex.magnifier.model.newmodel.local.ProductListItem;
import com.talrivex.magnifier.network.RequestBuilder;
import com.talrivex.magnifier.network.SimpleErrorListener;
import com.talrivex.magnifier.utils.FinancialUtil;

import java.util.ArrayList;
import java.util.List;

public class ScoreProductAdapter extends BaseAdapter {

	/**
	 * Optional; taps are ignored while it is null.
	 */
	private OnRowItemClickListener onRowItemClickListener;
	
	private Context context;
	private List<ProductListItem> productList;
	/**
	 * Derived from productList, one entry per displayed row; it must be rebuilt whenever
	 * productList changes, as setProductList does.
	 */
	private List<List<ProductListItem>> finalProductList;

	public interface OnRowItemClickListener {
		public void onItemClick(ProductListItem product);
	}

	public void setOnRowItemClickListener(OnRowItemClickListener onRowItemClickListener) {
		this.onRowItemClickListener = onRowItemClickListener;
	}

	public ScoreProductAdapter(Context context) {
		this.context = context;
		this.productList = new ArrayList<ProductListItem>();
		// Starts with an empty product list, so there are no rows until setProductList is called.
		this.finalProductList = processProductList();
	}

	public ScoreProductAdapter(List<ProductListItem> productList, Context context) {
		this.context = context;
		// The list must not be null, because processProductList reads its size right away.
		this.productList = productList;
		this.finalProductList = processProductList();
	}

	public void setProductList(List<ProductListItem> productList) {
		this.productList = productList;
		this.finalProductList = processProductList();
		notifyDataSetChanged();
	}

	/**
	 * Pairs consecutive products into rows. Example: five products give rows [0,1], [2,3] and [4],
	 * so an odd count leaves the last row with one product, and an empty list gives no rows.
	 */
	private List<List<ProductListItem>> processProductList() {
		List<List<ProductListItem>> result = new ArrayList<List<ProductListItem>>();
		for (int i = 0; i < productList.size(); i += 2) {
			List<ProductListItem> item = new ArrayList<ProductListItem>();
			item.add(productList.get(i));
			if (i + 1 < productList.size())
				item.add(productList.get(i + 1));
			result.add(item);
		}
		return result;
	}

	@Override
	public int getCount() {
		// Counts rows, not products.
		return finalProductList.size();
	}

	@Override
	public Object getItem(int position) {
		return finalProductList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_score_product_list, null);
			viewHolder = new ViewHolder();
			viewHolder.productView1 = (LinearLayout) convertView.findViewById(R.id.product_view_1);
			viewHolder.productName1 = (TextView) convertView.findViewById(R.id.product_name_1);
			viewHolder.holdingIcon1 = (ImageView) convertView.findViewById(R.id.holding_icon_1);
			viewHolder.quotation1 = (TextView) convertView.findViewById(R.id.quotation_1);
			viewHolder.bottomLine1 = convertView.findViewById(R.id.bottom_line_1);
			viewHolder.productView2 = (LinearLayout) convertView.findViewById(R.id.product_view_2);
			viewHolder.productName2 = (TextView) convertView.findViewById(R.id.product_name_2);
			viewHolder.holdingIcon2 = (ImageView) convertView.findViewById(R.id.holding_icon_2);
			viewHolder.quotation2 = (TextView) convertView.findViewById(R.id.quotation_2);
			viewHolder.bottomLine2 = convertView.findViewById(R.id.bottom_line_2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every call rebinds the whole row, so nothing from a recycled row's previous product
		// survives.
		bindingData(viewHolder, position, parent);
		return convertView;
	}

	private void bindingData(ViewHolder viewHolder, final int position, final ViewGroup parent) {

		// By construction each row list holds one or two items, so index 0 always exists.
		List<ProductListItem> items = (List<ProductListItem>) getItem(position);
		final ProductListItem productListItem1 = items.get(0);
		Product product = productListItem1.getProduct();
		PositionOrderCount orderCount = productListItem1.getOrderCount();
		ProductQuotation quotation = productListItem1.getQuotation();

		// A new listener is set on each bind, replacing the recycled row's listener so taps reach
		// this row's product.
		viewHolder.productView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(productListItem1);
			}
		});

		viewHolder.productName1.setText(product.getCommodityName());

		if (orderCount != null && orderCount.hasScoreOrders()) {
			viewHolder.holdingIcon1.setVisibility(View.VISIBLE);
		} else {
			viewHolder.holdingIcon1.setVisibility(View.GONE);
		}

		if (quotation != null) {
			setQuotationView(viewHolder.quotation1, quotation, product);
		} else {
			// The placeholder is set first so a recycled row never shows another product's
			// quotation while the request is pending.
			setQuotationView(viewHolder.quotation1, null, product);
			// Column 0 tells updateOneItemView to patch the left quotation view. Requests stop
			// once a response has cached a quotation on the item.
			requestQuotation(position, productListItem1, parent, 0);
		}

		if (items.size() > 1) { // has product 2
			final ProductListItem productListItem2 = items.get(1);
			product = productListItem2.getProduct();
			orderCount = productListItem2.getOrderCount();
			quotation = productListItem2.getQuotation();
			viewHolder.productView2.setVisibility(View.VISIBLE);
			viewHolder.productView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemClick(productListItem2);
				}
			});

			viewHolder.productName2.setText(product.getCommodityName());

			if (orderCount != null && orderCount.hasScoreOrders()) {
				viewHolder.holdingIcon2.setVisibility(View.VISIBLE);
			} else {
				viewHolder.holdingIcon2.setVisibility(View.GONE);
			}

			if (quotation != null) {
				setQuotationView(viewHolder.quotation2, quotation, product);
			} else {
				setQuotationView(viewHolder.quotation2, null, product);
				requestQuotation(position, productListItem2, parent, 1);
			}
		} else {
			// INVISIBLE keeps the second column's space in the layout. The listener is cleared so
			// tapping the empty slot does not open the previous row's product.
			viewHolder.productView2.setVisibility(View.INVISIBLE);
			viewHolder.productView2.setOnClickListener(null);
		}

		// hide line for last item
		if (position == getCount() - 1) {
			viewHolder.bottomLine1.setVisibility(View.INVISIBLE);
			viewHolder.bottomLine2.setVisibility(View.INVISIBLE);
		} else {
			// Both lines are made visible again because a recycled row may have been the last row
			// and had them hidden.
			viewHolder.bottomLine1.setVisibility(View.VISIBLE);
			viewHolder.bottomLine2.setVisibility(View.VISIBLE);
		}
	}

	private void onItemClick(ProductListItem productListItem) {
		if (onRowItemClickListener != null)
			onRowItemClickListener.onItemClick(productListItem);
	}

	/**
	 * With no quotation it shows the placeholder text and gray coloring. Otherwise it shows the
	 * price, formatted for the product, followed by the percentage.
	 */
	private void setQuotationView(TextView quotationView, ProductQuotation quotation, Product product) {
		// set quotation
		String quotationStr = "-- --%";
		String quotationPercentage = "";
		if (quotation != null) {
			quotationStr = FinancialUtil.formatPriceBasedOnFuturesType(Float.valueOf(quotation.getLastPrice()), product)
					+ "  " + quotation.getPercentage();
			quotationPercentage = quotation.getPercentage();
		}
		quotationView.setText(quotationStr);
		// set color based on marketStatus and quotation
		if (product.getMarketStatus() == 1) { // market open
			if (quotationPercentage.startsWith("+")) {
				quotationView.setTextColor(context.getResources().getColor(R.color.quotation_red));
			} else if (quotationPercentage.startsWith("-")) {
				quotationView.setTextColor(context.getResources().getColor(R.color.quotation_green));
			} else {
				quotationView.setTextColor(context.getResources().getColor(R.color.quotation_gray));
			}
		} else { // market close
			quotationView.setTextColor(context.getResources().getColor(R.color.quotation_gray));
		}
	}

	/**
	 * parent is cast to ListView, so this adapter only works inside a ListView. position and
	 * column are captured now and used when the response arrives. Only successful responses update
	 * the row, and errors go to SimpleErrorListener without further handling here.
	 */
	public void requestQuotation(final int position, final ProductListItem item, final ViewGroup parent, final int column) {
		final ListView listView = (ListView) parent;
		new RequestBuilder()
		.url(ApiConfig.getFullUrl("/futuresquota/getCacheData"))
		.put("futuresType", item.getProduct().getInstrumentCode())
		.type(new TypeToken<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
		}.getType()).listener(new Response.Listener<com.talrivex.magnifier.model.newmodel.Response<ProductQuotation>>() {
			@Override
			public void onResponse(com.talrivex.magnifier.model.newmodel.Response<ProductQuotation> response) {
				if (response != null && response.isSuccess()) {
					updateOneItemView(position, item, listView, response.getData(), column);
				}
			}
		}).errorListener(new SimpleErrorListener(false))
		.create().send();
	}
	
	private void updateOneItemView(int position, ProductListItem item, final ListView listView, ProductQuotation data, int column) {
		// The quotation is cached even if the row has scrolled away, so the next bind shows it
		// without a new request.
		item.setQuotation(data);	
		// Converts the adapter position into a child index of the visible views. Example: position
		// 5 with first visible position 3 gives child 3. A row that is no longer on screen gives
		// null and is skipped.
		View itemView = listView.getChildAt(position - listView.getFirstVisiblePosition() + 1);   //因为添加了一个HeaderView所以+1
        if (itemView != null) {
        	// column selects which quotation view of the row gets patched: 0 for the left one, 1
        	// for the right one.
        	if (column == 0) {
        		TextView quotationView = (TextView) itemView.findViewById(R.id.quotation_1);
        		setQuotationView(quotationView, data, item.getProduct());
        	} else if (column == 1) {
        		TextView quotationView = (TextView) itemView.findViewById(R.id.quotation_2);
        		setQuotationView(quotationView, data, item.getProduct());
        	}
        }
	}

	private class ViewHolder {
		LinearLayout productView1;
		TextView productName1;
		ImageView holdingIcon1;
		TextView quotation1;
		View bottomLine1;
		LinearLayout productView2;
		TextView productName2;
		ImageView holdingIcon2;
		TextView quotation2;
		View bottomLine2;
	}

}
