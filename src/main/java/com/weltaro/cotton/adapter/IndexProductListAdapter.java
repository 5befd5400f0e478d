/*
 * Fills a compact product list, inflating each row once and caching its seven text views in a
 * ViewHolder tag. Each bind sets an alternating white or gray background and copies the product's
 * offer price, top bid price, bales, length, mic and strength, while the location cell always gets
 * the same fixed text.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class IndexProductListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<Product> list;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;
	private SettingsManager settings;
	private MKAppHelper xqAppHelper;

	public IndexProductListAdapter(Context context,
			ArrayList<Product> list, ItemViewOnClick itemViewOnClick) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		xqAppHelper = new MKAppHelper(context);
		// The constructor also keeps a helper, settings, an image fetcher with a placeholder and
		// the click callback, alongside the inflater the rows use.
		settings = new SettingsManager(context);
		this.itemViewOnClick = itemViewOnClick;

		mImageFetcher = new ImageFetcher(context, 240);
		mImageFetcher.setLoadingImage(R.drawable.nopic);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.cotton_index_list_product_item, null);
			viewHolder.tvOfferPrice = (TextView) convertView.findViewById(R.id.tvOfferPrice);
			viewHolder.tvLevel = (TextView) convertView
					.findViewById(R.id.tvLevel);
			viewHolder.tvBales = (TextView) convertView.findViewById(R.id.tvBales);
			viewHolder.tvStp = (TextView) convertView.findViewById(R.id.tvStp);
			viewHolder.tvMic = (TextView) convertView.findViewById(R.id.tvMic);
			viewHolder.tvStr = (TextView) convertView.findViewById(R.id.tvStr);
			viewHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView
				.setBackgroundResource(R.drawable.main_item_selector_white);
		// Even positions get the white selector and odd ones the gray, for example position 4
		// gives (4+2)%2 = 0, so white.
		if ((position + 2) % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_white);
		} else {
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_gray);
		}
		Product product = list.get(position);

		if (product != null) {
			viewHolder.tvOfferPrice.setText(product.getOfferPrice());
			// The view named tvLevel is filled with the product's top bid price, not a level
			// field.
			viewHolder.tvLevel.setText(product.getTopBidPrice());
			viewHolder.tvBales.setText(product.getBales());
			viewHolder.tvStp.setText(product.getStp());
			viewHolder.tvMic.setText(product.getMic());
			viewHolder.tvStr.setText(product.getStr());
			// A fixed literal, the same for every product, rather than a field of the product.
			viewHolder.tvAddress.setText("美棉");
			
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tvOfferPrice;
		TextView tvLevel;
		TextView tvBales; // 数量
		TextView tvStp; // 长度
		TextView tvMic;
		TextView tvStr; // 强度
		TextView tvAddress;

	}

	/**
	 * Callback contract with a detail action and a favourite action that also receives the tapped
	 * view.
	 */
	public interface ItemViewOnClick {
		public void OnItemBtnDetailClick(Product product);

		public void OnItemBtnFavClick(View v, Product product);
	}
}
