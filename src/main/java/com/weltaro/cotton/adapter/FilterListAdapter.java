/*
 * Lists filter criteria, one row per FilterObj, showing its name and the option currently chosen
 * for it. The chosen value is looked up in selectMap under the FilterObj's column and handed to
 * FilterHelper, which resolves it to a ChildFilterObj whose display string fills the value cell.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaro.cotton.util.FilterHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.Map;

public class FilterListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private ArrayList<FilterHelper.FilterObj> list;
	private FilterHelper filterHelper;
	/**
	 * Maps a filter column to its selected value; while it is null, rows set only the name text.
	 */
	private Map<String,String> selectMap;
	
	public Map<String, String> getSelectMap() {
		return selectMap;
	}
	/**
	 * Replacing the map does not redraw anything; rows pick it up on their next getView, such as
	 * after notifyDataSetChanged.
	 */
	public void setSelectMap(Map<String, String> selectMap) {
		this.selectMap = selectMap;
	}
	public FilterListAdapter(Context context,ArrayList<FilterHelper.FilterObj> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
		filterHelper=new FilterHelper(this.context);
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

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.cotton_list_filter, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FilterHelper.FilterObj filterObj=list.get(position);
		if(filterObj!=null){
			viewHolder.tvName.setText(filterObj.getName());
			if(selectMap!=null){
				// A column absent from the map yields a null value, which is passed on unchanged;
				// getShowStr is called on the result directly, so the helper is relied on to
				// return an object for every value it is given.
				String select_id=selectMap.get(filterObj.getColumn());
				FilterHelper.ChildFilterObj childFilterObj=filterHelper.getChildFilterObjWithFilterObjAndChildValue(filterObj,select_id);
				viewHolder.tvValue.setText(childFilterObj.getShowStr());
			}
		}

		return convertView;
	}

	public class ViewHolder {
		TextView tvName;
		TextView tvValue;
	}
}
