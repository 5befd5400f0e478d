/*
 * Builds a two-level district picker from a flat list of areas: each area with level 3 becomes a
 * group, and the areas whose parent id equals that area's id become its children. initializeData
 * runs once in the constructor and fills the parallel group and child lists together, so group
 * index i always pairs with child.get(i). Child rows are kept as "name-id" strings; getChildView
 * splits them to show the name and to mark the row whose id matches the district saved in
 * SettingsManager. Tapping a child saves its id through SettingsManager first and only then
 * reports it to the ItemSelectListener.
 */
package com.weltaro.cotton.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltaro.cotton.core.SettingsManager;
import com.weltaro.cotton.domain.Area;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.List;

public class DistrictExpandableAdapter extends
		BaseExpandableListAdapter {

	/**
	 * Held as an Activity rather than a plain Context because both row builders inflate through
	 * Activity.getLayoutInflater.
	 */
	private Activity context;
	/**
	 * Names of the level-3 areas, in the order they appear in list.
	 */
	private List<String> group;
	/**
	 * At each index, the "name-id" strings for the group at the same index in group.
	 */
	private List<List<String>> child;
	private ArrayList<Area> list;
	private SettingsManager setting;
	private ItemSelectListener itemSelectListenner;

	public DistrictExpandableAdapter(Activity context, ArrayList<Area> list,ItemSelectListener itemSelectListenner) {
		super();
		this.context = context;
		this.list = list;
		this.itemSelectListenner = itemSelectListenner;
		setting = new SettingsManager(context);
		// Must run after list is assigned, since it reads list; it is called only here, so later
		// edits to list do not reach the groups or children.
		initializeData();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return child.get(groupPosition).get(childPosition);

	}

	/**
	 * Ids are plain positions, matching hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public int getChildrenCount(int groupPosition) {
		return child.get(groupPosition).size();
	}

	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.district_group_child, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.childLabel);
			viewHolder.ImgIco =(ImageView)convertView.findViewById(R.id.ImgIco);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Each child string must split on '-' into exactly a label at index 0 and an integer id at
		// index 1, for example "North-12" gives the label "North" and the id 12; if index 1 is not
		// an integer, Integer.valueOf throws.
		String text = child.get(groupPosition).get(childPosition);

		viewHolder.tv.setText(text.split("-")[0]);
		// The check mark is shown only for the saved district and hidden otherwise, which also
		// clears a mark left on a recycled row.
		if(Integer.valueOf(text.split("-")[1]).intValue() == setting.getmDistrictId()){
			viewHolder.ImgIco.setVisibility(View.VISIBLE);
		}else{
			viewHolder.ImgIco.setVisibility(View.GONE);
		}
		// A new listener is set on every bind so that a recycled row reports its current group and
		// child positions, not those it was first built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cid = child.get(groupPosition).get(childPosition).split("-")[1];
				// Keeps the stored load-image and remember-username values, replaces the district
				// id and passes 1 as the third argument; saving before the callback lets the
				// listener read the new id back from settings.
				setting.storeSettings(setting.getmIsLoadImg(),Integer.valueOf(cid), 1, setting.getmRememberUserName());
				itemSelectListenner.ChildItemSelectListener(Integer.valueOf(cid));
			}
		});
		return convertView;
	}

	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	public int getGroupCount() {
		return group.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		// The group row reuses the same holder class but leaves ImgIco null, since the group
		// layout is not searched for it.
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = context.getLayoutInflater().inflate(
					R.layout.district_group, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.groupLabel);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String text = group.get(groupPosition);
		viewHolder.tv.setText(text);
		return convertView;
	}

	/**
	 * Builds a stand-alone row: the layout params are in pixels, giving full width and a 40-pixel
	 * height, and the 56-pixel left padding indents the text.
	 */
	public TextView getGenericView(String text) {
		// Layout parameters for the ExpandableListView
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 40);

		TextView textView = new TextView(context);
		textView.setLayoutParams(lp);
		// Center the text vertically
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		// Set the text starting position
		textView.setPadding(56, 0, 0, 0);
		textView.setText(text);
		return textView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void initializeData() {
		group = new ArrayList<String>();
		child = new ArrayList<List<String>>();
		for (Area model : list) {
			// Only level-3 areas start a group; every other area can appear only as a child of
			// one.
			if(model.getLevel() == 3){
				addInfo(model.getArea_name(), getChildArr(model.getArea_id()));
			}
		}
	}

	private void addInfo(String groupName, String[] children) {
		group.add(groupName);
		List<String> childitem = new ArrayList<String>();
		for (int i = 0; i < children.length; i++) {
			childitem.add(children[i]);
		}
		child.add(childitem);
	}

	/**
	 * Scans the whole list once per group, so building costs groups times areas; children keep
	 * list order, and a group with no matching areas gets an empty array and shows zero children.
	 */
	private String[] getChildArr(int parentId) {
		ArrayList<Area> aList = new ArrayList<Area>();
		for (Area model : list) {
			if (model.getParent_id() == parentId)
				aList.add(model);
		}
		String[] arr = new String[aList.size()];
		int i = 0;
		for (Area model : aList) {
			arr[i] = model.getArea_name()+"-"+model.getArea_id();
			i++;
		}
		return arr;
	}
	
	/**
	 * Cached in the row's tag so that findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		TextView tv;
		ImageView ImgIco;
	}
	
	public interface ItemSelectListener{		
		public void ChildItemSelectListener(int districtId);
	}

}
