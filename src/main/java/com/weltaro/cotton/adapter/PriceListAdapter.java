/*
 * Shows a numbered list of PriceObj records, inflating each row once and caching its seven text
 * views in a ViewHolder tag. Each bind logs the record's order id, then fills the row number,
 * level, status and bid-validity labels, offer price, the MyBidPrice value and the bale count. It
 * also colors the bid text and switches its strike-through according to getHasLine.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.PriceObj;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<PriceObj> list;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;
	private SettingsManager settings;
	private MKAppHelper xqAppHelper;

	public PriceListAdapter(Context context,
			ArrayList<PriceObj> list, ItemViewOnClick itemViewOnClick) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		xqAppHelper = new MKAppHelper(context);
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
					R.layout.cotton_list_price_item, null);
			viewHolder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			viewHolder.tvLevel = (TextView) convertView
					.findViewById(R.id.tvLevel);
			viewHolder.tvSaleStatus = (TextView) convertView.findViewById(R.id.tvSaleStatus);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			viewHolder.tvOfferPrice = (TextView) convertView
					.findViewById(R.id.tvOfferPrice);
			viewHolder.tvTopBidPrice = (TextView) convertView
					.findViewById(R.id.tvTopBidPrice);
			viewHolder.tvBales = (TextView) convertView.findViewById(R.id.tvBales);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Logs the order id under the tag "devtag" on every bind, before the record is checked for
		// null.
		Log.d("devtag", list.get(position).getOrderID()+"");
		PriceObj priceObj = list.get(position);

		if (priceObj != null) {
			// Row numbers are 1-based, so position 0 shows "1".
			viewHolder.tvNumber.setText((position+1)+"");
			viewHolder.tvLevel.setText(priceObj.getLevel());
			// Status and validity get fixed label prefixes before the record's values; bales get a
			// fixed suffix.
			viewHolder.tvSaleStatus.setText(("交易状态：" + priceObj.getNotifyStatus()));
			viewHolder.tvDate.setText("还价有效期:" + priceObj.getBidValidity());
			viewHolder.tvOfferPrice.setText(priceObj.getOfferPrice());
			// getMyBidPrice is text that must parse as a float, or Float.valueOf throws; the bid
			// is shown only when the parsed value is above 0, so 0 or a negative value leaves the
			// cell blank.
			float bp = Float.valueOf(priceObj.getMyBidPrice());
			viewHolder.tvTopBidPrice.setText(bp>0?priceObj.getMyBidPrice():"");
			viewHolder.tvBales.setText((priceObj.getBales()+"包"));
			// The orange color is set again on every bind, so a recycled row starts from the same
			// color whatever the previous record was.
			viewHolder.tvTopBidPrice.setTextColor(0xFFff6600);
			if (priceObj.getHasLine()) {
				viewHolder.tvTopBidPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				viewHolder.tvTopBidPrice.getPaint().setColor(Color.BLACK);
			} else {
				// setFlags(0) replaces the whole flag set, removing a strike-through a recycled
				// row may carry from an earlier record.
				viewHolder.tvTopBidPrice.getPaint().setFlags(0); // 取消中划线
			}
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tvNumber;
		TextView tvLevel;
		TextView tvSaleStatus;
		TextView tvDate;
		TextView tvOfferPrice;
		TextView tvTopBidPrice;
		TextView tvBales; // 数量

	}

	/**
	 * Both actions take a Product rather than the PriceObj this adapter lists.
	 */
	public interface ItemViewOnClick {
		public void OnItemBtnDetailClick(Product product);

		public void OnItemBtnFavClick( Product product);
	}
}
