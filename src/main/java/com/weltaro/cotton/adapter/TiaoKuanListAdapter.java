/*
 * Shows a list of TiaoKuan entries as rows with a title, a short plain-text preview of the content
 * and a creation date. getView recycles rows through a ViewHolder kept in the view tag, and
 * alternates the row background by position. It strips HTML from the content with MKAppHelper and
 * then cuts the result to twelve characters. The adapter reads the caller's list directly rather
 * than a copy.
 */
package com.weltaro.cotton.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldano.android.bitmapfun.util.ImageFetcher;
import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Product;
import com.weltaro.cotton.domain.TiaoKuan;
import com.weltaro.cotton.util.MKAppHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;

public class TiaoKuanListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<TiaoKuan> list;
	private MKAppHelper mkAppHelper;
	private ItemViewOnClick itemViewOnClick;
	private SettingsManager settings;
	private ImageFetcher mImageFetcher;

	public interface ItemViewOnClick {
		/** 排除按钮的点击事件 */
		public abstract void OnItemBtnFavClick(Product data);
		/** 详情按钮的点击事件 */
		public abstract void OnItemBtnDetailClick(Product data);
	}

	public TiaoKuanListAdapter(Context c, ArrayList<TiaoKuan> l,
			ItemViewOnClick itemViewOnClick) {
		mkAppHelper = new MKAppHelper(c); 
		this.context = c;
		list = l;
		layoutInflater = LayoutInflater.from(c);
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
		// Position doubles as the id, so ids do not stay with an entry when the list changes.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = this.layoutInflater.inflate(
					R.layout.cotton_list_tiaokuan_item, null);

			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			vh.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		convertView.setBackgroundResource(R.drawable.main_item_selector_white);
		// Adding 2 does not change parity, so even positions get the white selector and odd ones
		// the gray one: position 3 gives 5 % 2 == 1, gray. Setting it on every bind keeps a
		// recycled row from carrying over the other colour.
		if((position+2)%2==0){
			convertView.setBackgroundResource(R.drawable.main_item_selector_white);
		}else{
			convertView.setBackgroundResource(R.drawable.main_item_selector_gray);
		}
		
		TiaoKuan data = this.list.get(position);

		// A null entry skips binding, so the row keeps the texts from its last bind or its
		// inflated defaults.
		if (data != null) {
			// Tags are removed first so the length test counts visible text only; a preview longer
			// than 12 characters keeps its first 12 plus "...", so 20 characters become 15.
			String newContent=mkAppHelper.delHTMLTag(data.getContent());
			int len=newContent.length();
			if(len>12){
				newContent=newContent.substring(0, 12)+"...";
			} 

			vh.tvTitle.setText(data.getTitle());
			vh.tvContent.setText(newContent);
			vh.tvCreateDate.setText(data.getCreateDate());
			
		}
		return convertView;
	}

	/**
	 * Child views looked up once per inflated row and reused on every rebind through the view tag.
	 */
	public class ViewHolder {
		TextView tvTitle;
		TextView tvContent;
		TextView tvCreateDate;
	}
}
