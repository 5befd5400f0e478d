/*
 * Binds a list of Product entries into rows of cotton_list_product_item and forwards favourite and
 * detail taps on each row to an ItemViewOnClick callback supplied by the caller. getView reuses a
 * recycled row when one is passed in, caching its child views in a ViewHolder stored as the row's
 * tag, then fills them from the product at that position. The adapter holds the caller's list
 * itself rather than a copy, so every count, lookup and tap reads that list as it is at that
 * moment.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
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
 * 产品列表适配器
 * 
 */
public class ProductListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<Product> list;
	private MKAppHelper xqAppHelper;
	private ItemViewOnClick itemViewOnClick;
	private SettingsManager settings;
	private ImageFetcher mImageFetcher;

	/**
	 * Callbacks for the two tappable images in a row; each receives the product found at the row's
	 * position when the tap happens.
	 */
	public interface ItemViewOnClick {
		/** 排除按钮的点击事件 */
		public abstract void OnItemBtnFavClick(View selectedView, Product data);
		/** 详情按钮的点击事件 */
		public abstract void OnItemBtnDetailClick(Product data,ImageView imgFav);
	}

	public ProductListAdapter(Context c, ArrayList<Product> l,
			ItemViewOnClick itemViewOnClick) {

		this.context = c;
		list = l;
		layoutInflater = LayoutInflater.from(c);
		xqAppHelper = new MKAppHelper(c);
		settings = new SettingsManager(c);
		this.itemViewOnClick = itemViewOnClick;
		mImageFetcher = new ImageFetcher(c, 240);
		mImageFetcher.setLoadingImage(R.drawable.nopic);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so the same id names a different product once the list is
		// reordered or shrunk.
		return position;
	}

	public class ViewHolder {
		TextView tvNumber;
		ImageView imgFav;
		ImageView imgDetail;
		TextView tvOfferPrice;
		TextView tvTopBidPrice;
		TextView tvBales;
		TextView tvCD;
		TextView tvLevel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		// A null convertView means no row is available to recycle; the lookups by id then run once
		// per inflated row, and the holder kept in the tag spares them on every later reuse.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = this.layoutInflater.inflate(
					R.layout.cotton_list_product_item, null);

			vh.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
			vh.imgFav = (ImageView) convertView.findViewById(R.id.imgFav);
			vh.imgDetail = (ImageView) convertView.findViewById(R.id.imgDetail);
			vh.tvOfferPrice = (TextView) convertView.findViewById(R.id.tvOfferPrice);
			vh.tvTopBidPrice = (TextView) convertView.findViewById(R.id.tvTopBidPrice);
			vh.tvBales = (TextView) convertView.findViewById(R.id.tvBales);
			vh.tvCD = (TextView) convertView.findViewById(R.id.tvCD);
			vh.tvLevel = (TextView) convertView.findViewById(R.id.tvLevel);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Product data = this.list.get(position);

		if (data != null) {
			// Rows are numbered from one, so position 0 shows "1".
			vh.tvNumber.setText(position + 1+"");
			vh.tvOfferPrice.setText(data.getOfferPriceShow());
			vh.tvTopBidPrice.setText(data.getTopBidPrice());
			// setFlags replaces the paint's whole flag set, so the else branch must reset it to 0
			// or a recycled row would keep the strike-through of the product it showed before.
			if(data.isHasLine()){
				vh.tvTopBidPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				vh.tvTopBidPrice.getPaint().setColor(Color.BLACK); 
			}else{
				vh.tvTopBidPrice.getPaint().setFlags(0);;
			}
			
			// The text is parsed as HTML, so markup inside the bales or reduced values is rendered
			// rather than shown literally.
			vh.tvBales.setText(Html.fromHtml("包数:"+data.getBales()+"("+data.getReduced()+")"));
			vh.tvCD.setText("产地:"+data.getWareHouse());	
			vh.tvLevel.setText(data.getLevel());
			
			// Selected state drives the favourite icon; only a star status of exactly 1 counts as
			// starred.
			if (data.getStarStatus() == 1) {
				vh.imgFav.setSelected(true);
			} else {
				vh.imgFav.setSelected(false);
			}

			// Listeners are created on every bind so a recycled row's taps use its current
			// position, not the one it was inflated for; with no callback, the images keep
			// whatever listeners they had before.
			if (itemViewOnClick != null) {
				vh.imgFav.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						itemViewOnClick.OnItemBtnFavClick(v, list.get(position));
					}
				});
				final ImageView imgF = vh.imgFav;
				vh.imgDetail.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The product is marked read before the callback runs, and the favourite
						// image is passed along so the callback can change it.
						Product pro = list.get(position);
						pro.setIsRead(true);
						itemViewOnClick.OnItemBtnDetailClick(pro,imgF);
					}
				});
			}
		}
		return convertView;
	}
}
