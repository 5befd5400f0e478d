/*
 * Fills a list of followed products, inflating each row once and caching its thirteen child views
 * in a ViewHolder tag. Every bind then sets an alternating background, copies the product's text
 * fields, switches the strike-through on the top bid price, and re-attaches the two image click
 * handlers. The handlers read list.get(position) at tap time, so they report whatever the list
 * holds at that index when tapped.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

/**
 * Rows for followed products showing price, bale and quality fields. The detail and star images
 * forward their row's product to the callback.
 */
public class GuanZhuProductListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<Product> list;
	private ItemViewOnClick itemViewOnClick;
	private ImageFetcher mImageFetcher;
	private SettingsManager settings;
	private MKAppHelper xqAppHelper;

	/**
	 * Builds the helper, settings and an ImageFetcher with a placeholder image from the same
	 * context.
	 */
	public GuanZhuProductListAdapter(Context context,
			ArrayList<Product> list, ItemViewOnClick itemViewOnClick) {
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
					R.layout.cotton_list_guanzhu_product_item, null);
			viewHolder.imgDetail = (ImageView) convertView.findViewById(R.id.imgDetail);
			viewHolder.imgFav = (ImageView) convertView
					.findViewById(R.id.imgFav);
			viewHolder.tvZaBales = (TextView) convertView
					.findViewById(R.id.tvZaBales);
			viewHolder.tvOfferPrice = (TextView) convertView
					.findViewById(R.id.tvOfferPrice);
			viewHolder.tvTopBidPrice = (TextView) convertView
					.findViewById(R.id.tvTopBidPrice);
			viewHolder.tvBales = (TextView) convertView
					.findViewById(R.id.tvBales);
			viewHolder.tvCone = (TextView) convertView.findViewById(R.id.tvCone);
			viewHolder.tvCtwo = (TextView) convertView.findViewById(R.id.tvCtwo);
			viewHolder.tvLeaf = (TextView) convertView.findViewById(R.id.tvLeaf);
			viewHolder.tvStp = (TextView) convertView.findViewById(R.id.tvStp);
			viewHolder.tvMic = (TextView) convertView.findViewById(R.id.tvMic);
			viewHolder.tvStr = (TextView) convertView.findViewById(R.id.tvStr);
			viewHolder.tvLRR = (TextView) convertView.findViewById(R.id.tvLRR);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		convertView
				.setBackgroundResource(R.drawable.main_item_selector_white);
		// Adding 2 leaves parity unchanged: even positions get the white selector and odd ones the
		// gray, for example position 3 gives (3+2)%2 = 1, so gray.
		if ((position + 2) % 2 == 0) {
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_white);
		} else {
			convertView
					.setBackgroundResource(R.drawable.main_item_selector_gray);
		}
		Product product = list.get(position);

		if (product != null) {
			viewHolder.tvZaBales.setText(product.getReduced());
			viewHolder.tvOfferPrice.setText(product.getOfferPriceShow());
			viewHolder.tvTopBidPrice.setText(product.getTopBidPrice());
			if (product.isHasLine()) {
				// Paint.setFlags replaces the whole flag set; the else branch resets it to 0 so a
				// recycled row does not keep the strike-through drawn for an earlier product.
				viewHolder.tvTopBidPrice.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线
				viewHolder.tvTopBidPrice.getPaint().setColor(Color.BLACK);
			} else {
				viewHolder.tvTopBidPrice.getPaint().setFlags(0); // 取消中划线
			}

			viewHolder.tvBales.setText(product.getBales());
			viewHolder.tvCone.setText(product.getCone());
			viewHolder.tvCtwo.setText(product.getCtwo());
			viewHolder.tvLeaf.setText(product.getLeaf());
			viewHolder.tvStp.setText(product.getStp());
			viewHolder.tvMic.setText(product.getMic());
			viewHolder.tvStr.setText(product.getStr());
			viewHolder.tvLRR.setText(product.getLRR());

			// Handlers are attached only when a callback was supplied, and are replaced on each
			// bind so a recycled row reports its current position.
			if (itemViewOnClick != null) {
				viewHolder.imgDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemViewOnClick.OnItemBtnDetailClick(list.get(position));
					}
				});
				viewHolder.imgFav.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemViewOnClick.OnItemBtnFavClick(v, list.get(position));
					}
				});
			}
		}

		return convertView;
	}

	public class ViewHolder {
		ImageView imgDetail;
		ImageView imgFav;
		TextView tvZaBales;
		TextView tvOfferPrice; // 要价
		TextView tvTopBidPrice;
		TextView tvBales;
		TextView tvCone;
		TextView tvCtwo;
		TextView tvLeaf;
		TextView tvStp; // 长度
		TextView tvMic;
		TextView tvStr; // 强度
		TextView tvLRR; // 反射率

	}

	/**
	 * Callback for the two row images; the favourite action also receives the tapped view.
	 */
	public interface ItemViewOnClick {
		public void OnItemBtnDetailClick(Product product);

		public void OnItemBtnFavClick(View v, Product product);
	}
}
