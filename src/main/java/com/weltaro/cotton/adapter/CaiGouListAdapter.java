/*
 * Feeds a list of CaiGou records to an Android list view, one row per record showing contract
 * number, shipping date, price, weight and cotton level. getView inflates the row layout only when
 * no recycled view is given, keeps the five text views in a ViewHolder set as the view's tag, and
 * reads that holder back when a view is reused. Rows alternate between white and gray selector
 * backgrounds by position parity.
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
import com.weltaro.cotton.domain.CaiGou;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class CaiGouListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CaiGou> list;
	private LayoutInflater layoutInflater;
	private MKAppHelper xqAppHelper;
	private SettingsManager settings;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;

	ViewHolder holder;

	public class ViewHolder {

		TextView tvContrackNumber;
		TextView tvShippingDate;
		TextView tvPrice;
		TextView tvWeight;
		TextView tvCottonLevel;
	}

	/**
	 * Stores the list by reference, and getCount and getItem read it on each call, so changes show
	 * once the list view refreshes.
	 */
	public CaiGouListAdapter(Context context, ArrayList<CaiGou> list,
			ItemViewOnClick itemViewOnClick) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		xqAppHelper = new MKAppHelper(context);
		settings = new SettingsManager(context);
		this.itemViewOnClick = itemViewOnClick;

		// 初始化图片加载
		mImageFetcher = new ImageFetcher(context, 240);
		// The image fetcher gets the nopic drawable as its loading placeholder.
		mImageFetcher.setLoadingImage(R.drawable.nopic);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the positions themselves, so they change if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.cotton_list_caigou_item, null);

			holder.tvContrackNumber = (TextView) convertView
					.findViewById(R.id.tvContrackNumber);
			holder.tvShippingDate = (TextView) convertView
					.findViewById(R.id.tvShippingDate);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.tvWeight = (TextView) convertView
					.findViewById(R.id.tvWeight);
			holder.tvCottonLevel = (TextView) convertView
					.findViewById(R.id.tvCottonLevel);
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// 设置奇偶行的背景色
		if ((position + 2) % 2 == 0) {
			// Position 0 gets the white selector, position 1 the gray one, and so on alternately.
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_white);
		} else {
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_gray);
		}

		CaiGou model = list.get(position);
		if (model != null) {
			holder.tvContrackNumber.setText(model.getContrackNumber());
			holder.tvShippingDate.setText(model.getShippingDate());
			holder.tvPrice.setText(model.getPrice());
			holder.tvWeight.setText(model.getWeight());
			holder.tvCottonLevel.setText(model.getCottonLevel());

		}

		return convertView;
	}

	public interface ItemViewOnClick {

		void OnItemBtnDetailClick(Product product);

		void OnItemBtnFavClick(Product product);

	}
}
