/*
 * Feeds a list of Bargain records to an Android list view, one row per record. getView inflates
 * the row layout only when no recycled view is offered, caches the row's child views in a
 * ViewHolder stored as the view's tag, and on reuse reads that holder back instead of searching
 * the views again. Each call then sets the striped background, the read-state icon, the price,
 * bales, status and deal texts, and a strike-through on the buyer price when the record asks for
 * one.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Bargain;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class BargainListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Bargain> list;
	private LayoutInflater layoutInflater;
	private MKAppHelper xqAppHelper;
	private SettingsManager settings;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;

	ViewHolder holder;

	public class ViewHolder {
		ImageView imgIsRead;
		TextView tvSellerPrice;     //卖家报价
		TextView tvBuyerPrice;      //买家还价
		TextView tvLessMoney;       //差价
		TextView tvBales;           //库存
		TextView tvCurrentStatus;   //状态
		TextView tvDeal;         //成交数
	}

	/**
	 * Keeps the caller's list by reference, so getCount and getItem see later changes to it once
	 * the list view refreshes.
	 */
	public BargainListAdapter(Context context, ArrayList<Bargain> list,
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
					R.layout.cotton_list_bargain_item, null);
			holder.imgIsRead = (ImageView) convertView
					.findViewById(R.id.imgIsRead);
			holder.tvSellerPrice = (TextView) convertView
					.findViewById(R.id.tvSellerPrice);
			holder.tvBuyerPrice = (TextView) convertView
					.findViewById(R.id.tvBuyerPrice);
			holder.tvLessMoney = (TextView) convertView
					.findViewById(R.id.tvLessMoney);
			holder.tvBales = (TextView) convertView
					.findViewById(R.id.tvBales);
			holder.tvCurrentStatus = (TextView) convertView
					.findViewById(R.id.tvCurrentStatus);
			holder.tvDeal = (TextView) convertView
					.findViewById(R.id.tvDeal);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}

		// 设置奇偶行的背景色
		if ((position + 2) % 2 == 0) {
			// For non-negative positions (position + 2) % 2 equals position % 2, so rows 0, 2 and
			// 4 get the white selector and rows 1, 3 and 5 the gray one.
			convertView.setBackgroundResource(R.drawable.main_item_selector_white);
		} else {
			convertView.setBackgroundResource(R.drawable.main_item_selector_gray);
		}

		Bargain model = list.get(position);
		if (model != null) {
			// A read record shows the checked icon and an unread one the message icon.
			if (model.isIsRead()) {
				holder.imgIsRead.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.cotton_checkbox_on));
			} else {
				holder.imgIsRead.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.cotton_ico_message));

			}
			holder.tvSellerPrice.setText(model.getSellerPrice());
			holder.tvBuyerPrice.setText(model.getBuyerPrice());
			if(model.isHasLine()){
				// setFlags replaces the paint's whole flag set with the strike-through flag alone.
				holder.tvBuyerPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG);
				holder.tvBuyerPrice.getPaint().setColor(Color.BLACK);
			}else{
				// Clearing the flags here matters because rows are recycled: a view last used for
				// a struck-through price would otherwise keep the line.
				holder.tvBuyerPrice.getPaint().setFlags(0);
			}
			holder.tvLessMoney.setText(model.getLessMoney());
			holder.tvBales.setText(model.getBales());
			holder.tvCurrentStatus.setText(model.getCurrentStatus());
			holder.tvDeal.setText(model.getDeal());

		}

		return convertView;
	}

	/**
	 * Declares detail and favourite callbacks that take a Product; the adapter holds the instance
	 * passed to its constructor.
	 */
	public interface ItemViewOnClick {

		void OnItemBtnDetailClick(Product product);

		void OnItemBtnFavClick(Product product);

	}
}
