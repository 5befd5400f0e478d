/*
 * Feeds a list of ChenJiao records to an Android list view, one row per record with offer time,
 * order id, offer price and bid price. getView inflates the row only when no recycled view is
 * offered, caches the text views in a ViewHolder kept as the view's tag, and reuses that holder
 * otherwise. Unlike the bargain and purchase adapters, rows carry no striped background; instead
 * each row shows its 1-based position.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.ChenJiao;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class ChenJiaoListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ChenJiao> list;
	private LayoutInflater layoutInflater;
	private MKAppHelper xqAppHelper;
	private SettingsManager settings;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;

	ViewHolder holder;

	public class ViewHolder {
		TextView tvOfferedTime;
		TextView tvOrderID;
		TextView tvOfferPrice;
		TextView tvTopBidPrice;
		TextView tvNumber;

	}

	/**
	 * Keeps the caller's list by reference; getCount reads its size on every call.
	 */
	public ChenJiaoListAdapter(Context context, ArrayList<ChenJiao> list,
			ItemViewOnClick itemViewOnClick) {
		this.context = context;
		this.list = list;
		this.layoutInflater = LayoutInflater.from(context);
		xqAppHelper = new MKAppHelper(context);
		settings = new SettingsManager(context);
		this.itemViewOnClick = itemViewOnClick;

		// 初始化图片加载
		mImageFetcher = new ImageFetcher(context, 240);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.cotton_list_chenjiao_item, null);
			holder.tvOfferedTime = (TextView) convertView
					.findViewById(R.id.tvOfferedTime);
			holder.tvOrderID = (TextView) convertView
					.findViewById(R.id.tvOrderID);
			holder.tvOfferPrice = (TextView) convertView
					.findViewById(R.id.tvOfferPrice);
			holder.tvTopBidPrice = (TextView) convertView
					.findViewById(R.id.tvTopBidPrice);
			// The row number goes into the view with id tvChenJiaoNumber.
			holder.tvNumber = (TextView) convertView
					.findViewById(R.id.tvChenJiaoNumber);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// Logs each record's order id as its row is bound.
		Log.d("debugtag", list.get(position).getOrderID() + "");
		ChenJiao model = list.get(position);
		if (model != null) {
			// Rows are numbered from 1, so position 0 shows 1 and position 4 shows 5; the sum is
			// computed first and then turned into text by the concatenation.
			holder.tvNumber.setText(position+1+"");
			holder.tvOfferedTime.setText(model.getOfferedTime());
			holder.tvOrderID.setText(model.getOrderID());
			holder.tvOfferPrice.setText(model.getOfferPrice());
			holder.tvTopBidPrice.setText(model.getBidPrice());

		}

		return convertView;
	}

	/**
	 * Declares detail and favourite callbacks that take a Product; the adapter stores the instance
	 * it is given.
	 */
	public interface ItemViewOnClick {

		void OnItemBtnDetailClick(Product product);

		void OnItemBtnFavClick(Product product);

	}
}
