/*
 * Lists the options of one filter condition. getView inflates cotton_list_filter rows and stores
 * their two TextViews and the name's original colours in a ViewHolder. For each option it calls
 * isSelected, which compares the option's hidValue with the value selectMap holds for
 * curColumnName. Selected rows get the highlight colour and a check mark; the others get back the
 * saved colours and empty text. The setters do not notify, so rows already on screen keep their
 * old state until the list is refreshed.
 */
package com.weltaro.cotton.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltaro.cotton.util.FilterHelper;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * 某个筛选条件的可选项列表。每行显示选项文字（ChildFilterObj.getShowStr），
 * 与 selectMap 中当前条件列名所对应的值相同的选项被标记为已选。
 */
public class ChildFilterListAdapter extends BaseAdapter {
	/** 已选项文字颜色；未选项保持布局中的颜色 */
	private static final int COLOR_SELECTED = Color.parseColor("#FFFF8800");

	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * Stored by reference, so changes to the caller's list show up at the next refresh.
	 */
	private ArrayList<FilterHelper.ChildFilterObj> list;
	private Map<String, String> selectMap;
	private String curColumnName;

	public ChildFilterListAdapter(Context context, ArrayList<FilterHelper.ChildFilterObj> list) {
		this.context = context;
		this.list = list;
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * 键为筛选条件列名，值为已选选项的 hidValue
	 */
	public void setSelectMap(Map<String, String> selectMap) {
		this.selectMap = selectMap;
	}

	/**
	 * 当前展开的筛选条件列名，用来从 selectMap 取已选值
	 */
	public void setCurColumnName(String curColumnName) {
		this.curColumnName = curColumnName;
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
			convertView = layoutInflater.inflate(R.layout.cotton_list_filter, null);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvValue);
			// Captured from the freshly inflated row before any recolouring. Rows are recycled, so
			// unselected rows restore these colours instead of keeping a previous row's highlight.
			viewHolder.nameColors = viewHolder.tvName.getTextColors();
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FilterHelper.ChildFilterObj obj = list.get(position);
		if (obj != null) {
			viewHolder.tvName.setText(obj.getShowStr());

			boolean selected = isSelected(position, obj);
			if (selected) {
				viewHolder.tvName.setTextColor(COLOR_SELECTED);
			} else {
				viewHolder.tvName.setTextColor(viewHolder.nameColors);
			}
			// Cleared for unselected rows so that a recycled row loses its check mark.
			viewHolder.tvValue.setText(selected ? "✔" : "");
		}
		return convertView;
	}

	/**
	 * 选项的 hidValue 等于当前列的已选值即为已选；该列尚无已选值时，第一项（全部）为已选
	 */
	private boolean isSelected(int position, FilterHelper.ChildFilterObj obj) {
		String selValue = null;
		// If either the map or the column name is unset, there is no stored value.
		if (selectMap != null && curColumnName != null) {
			selValue = selectMap.get(curColumnName);
		}
		if (selValue == null) {
			// With no stored value, only row 0 counts as selected, whatever its hidValue. For
			// example, an empty map highlights the first option.
			return position == 0;
		}
		// Uses equals on the stored value, so an option whose hidValue is null never matches.
		return selValue.equals(obj.getHidValue());
	}

	/**
	 * Lets a recycled row skip findViewById and keep its original name colours.
	 */
	public class ViewHolder {
		TextView tvName;
		TextView tvValue;
		ColorStateList nameColors;
	}
}
