/*
 * Builds a slide-in filter panel with two levels: a list of filter columns, and a child list of
 * choices that slides over it when a column is tapped. Committed choices live in map, which maps
 * each column name to a hidden value. Picks made in the child list go into tmpMap and are copied
 * into map only when OK is pressed. The context must be Cotton_IndexAct, because the close, OK and
 * clear buttons cast it and call toggleRight or onSearch. The child panel rests off the right edge
 * at x = filterWidth and is animated in and out by openChild and closeChild.
 */
package com.weltaro.cotton.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaro.cotton.adapter.ChildFilterListAdapter;
import com.weltaro.cotton.adapter.FilterListAdapter;
import com.weltaro.cotton.util.FilterHelper;
import com.weltaro.cotton.util.FilterHelper.ChildFilterObj;
import com.weltaro.cotton.util.FilterHelper.FilterObj;
import com.weltaro.cotton.util.LD;
import com.weltaro.cottonphone.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Filter 视图
 * 
 */
@SuppressLint("NewApi")
public class Cotton_FilterView extends LinearLayout {

	private Button btnFilterClose;
	private TextView btnFilterTitle;
	private Button btnFilterOK;
	private ListView lvFilter;

	private LinearLayout linChildFilter;
	private Button btnChildFilterClose;
	private TextView tvChildFilterTitle;
	private Button btnChildFilterOK;
	private ListView lvChildFilter;
	private Button btnClear;

	/**
	 * Committed selection, keyed by column name. When the caller passes selMap, this field holds
	 * that same map, so the caller sees every change.
	 */
	private Map<String, String> map; 
	/**
	 * Pending child picks; they are merged into map on OK and are never cleared here.
	 */
	private Map<String, String >tmpMap; 

	private FilterHelper filterHelper;
	/**
	 * True from openChild until closeChild is called.
	 */
	private boolean isShowChild;

	/**
	 * Panel width in pixels; it also serves as the child panel's off-screen x position.
	 */
	private int filterWidth;
	private Context context;

	private FilterObj curClickFilterObj;
	private ArrayList<ChildFilterObj> childList;
	
	private ArrayList<FilterObj> filterArray;

	private ChildFilterListAdapter childAdapter;
	private FilterListAdapter filterListAdapter;
	
	private Cotton_FilterView Instance;

	@SuppressLint("NewApi")
	public Cotton_FilterView(Context con, int width,Map<String, String> selMap) {
		super(con);
		filterWidth = width;
		context = con;
		Instance = this;
		filterHelper = new FilterHelper(context);
		if(selMap!=null){
			map = selMap;
		}else{
			map = new HashMap<String, String>();
			resetMap();
		}
		
		tmpMap = new HashMap<String, String>();
		
		
		RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.cotton_filterview, null);
		addView(rootView);

		btnFilterClose = (Button) rootView.findViewById(R.id.btnFilterClose);
		btnFilterTitle = (TextView) rootView.findViewById(R.id.btnFilterTitle);
		btnFilterOK = (Button) rootView.findViewById(R.id.btnFilterOK);
		lvFilter = (ListView) rootView.findViewById(R.id.lvFilter);

		linChildFilter = (LinearLayout) rootView.findViewById(R.id.linChildFilter);
		btnChildFilterClose = (Button) rootView.findViewById(R.id.btnChildFilterClose);
		tvChildFilterTitle = (TextView) rootView.findViewById(R.id.btnChildFilterTitle);
		btnChildFilterOK = (Button) rootView.findViewById(R.id.btnChildFilterOK);
		lvChildFilter = (ListView) rootView.findViewById(R.id.lvChildFilter);
		
		// Parks the child panel just past the right edge before it is ever opened.
		linChildFilter.setX(filterWidth);
		
		initList();

		btnFilterClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// This throws ClassCastException if the view was created with any context other
				// than Cotton_IndexAct.
				Cotton_IndexAct act = (Cotton_IndexAct) Cotton_FilterView.this.context;
				act.toggleRight();

			}
		});

		btnFilterOK.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				
				// Pending picks overwrite committed ones column by column, and the merged map is
				// sent to the host's search.
				if(tmpMap!=null){
					for (Entry<String, String> entry : tmpMap.entrySet()) {
						LD.d(entry.getKey() + "--->" + entry.getValue());
						Cotton_FilterView.this.map.put(entry.getKey(), entry.getValue());
					}
				}

				Cotton_IndexAct act = (Cotton_IndexAct) Cotton_FilterView.this.context;
				act.onSearch(map);
			}
		});
		
		
		btnChildFilterClose.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				closeChild(200);
			}
		});

		// The child OK button stays hidden, since tapping a child row applies the pick directly.
		btnChildFilterOK.setVisibility(View.GONE);

		btnClear = (Button) findViewById(R.id.btnClear);
		btnClear.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Restores the default choice for every column in map and searches at once; tmpMap
				// is left as it is.
				resetMap();
				Cotton_IndexAct act = (Cotton_IndexAct) Cotton_FilterView.this.context;
				act.onSearch(map);
			}
		});
	}

	/**
	 * Returns the live map rather than a copy.
	 */
	public Map<String, String> getSelectMap(){
		return map;
	}
	
	public boolean getIsShowChild(){
		return this.isShowChild;
	}
	
	private void resetMap(){
		ArrayList<FilterObj> list =  getFilterArray();
		for(FilterObj filterObj:list){
		ArrayList<ChildFilterObj> tmpList = getChildListByFilterObj(filterObj);
			// Each filter's default is its first child, so every child list must be non-empty, or
			// get(0) throws IndexOutOfBoundsException.
			map.put(filterObj.getColumn(), tmpList.get(0).getHidValue());
		}
	}
	
	private void openChild() {
		isShowChild = true;
		linChildFilter.setVisibility(View.VISIBLE);
		// The real position is set to 0 first, and the animation then runs from a delta of
		// filterWidth to 0, so the panel slides in from the right edge; fillAfter keeps it in its
		// final place.
		linChildFilter.setX(0);

		Animation translateAnimation = new TranslateAnimation(filterWidth, 0, 0, 0);
		translateAnimation.setDuration(200);
		translateAnimation.setFillAfter(true);

		translateAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				LD.d(" thream   -------------------------->" + Thread.currentThread().getName());
				linChildFilter.postInvalidate();
			}
		});

		linChildFilter.startAnimation(translateAnimation);

	}

	/**
	 * s is the animation length in milliseconds. When the animation ends the real x is moved to
	 * filterWidth, so the view's position matches where it was drawn.
	 */
	public void closeChild(int s) {
		isShowChild = false;

		Animation translateAnimation = new TranslateAnimation(0, filterWidth, 0, 0);
		translateAnimation.setDuration(s);
		translateAnimation.setFillAfter(true);

		translateAnimation.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation arg0) {

			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				linChildFilter.setX(filterWidth);
			}
		});

		linChildFilter.startAnimation(translateAnimation);
	}

	private void initList() {
		filterArray = getFilterArray();
		filterListAdapter = new FilterListAdapter(context, filterArray);
		filterListAdapter.setSelectMap(map);
		lvFilter.setAdapter(filterListAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				FilterObj obj = filterArray.get(position);
				curClickFilterObj = obj;
				tvChildFilterTitle.setText(obj.getName());
				ArrayList<ChildFilterObj> tmpList = getChildListByFilterObj(obj);
				LD.d("tmpList count  -->"+tmpList.size());
				// Later taps refill the existing list in place, because the child adapter was
				// built on that list object; assigning a new list would leave the adapter showing
				// the old one.
				if(childList!=null){
					childList.clear();
					for(ChildFilterObj tmpObj:tmpList){
						childList.add(tmpObj);
					}
				}else{
					childList = tmpList;
				}
				
				// The child adapter is created only once, on the first tap, and is then reused for
				// every column.
				if(childAdapter == null){
					childAdapter = new ChildFilterListAdapter(context, childList);
					lvChildFilter.setAdapter(childAdapter);
				}
				
				
				// The child rows are marked from the committed map for the tapped column.
				childAdapter.setSelectMap(map);
				childAdapter.setCurColumnName(obj.getColumn());
				childAdapter.notifyDataSetChanged();
				
				openChild();
			}
		});

		lvChildFilter.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ChildFilterObj obj = childList.get(position);
				closeChild(200);
				
				// The panel closes even if no column was tapped first, but then nothing is
				// recorded.
				if(curClickFilterObj == null) return;
				
					// Committed values are copied into tmpMap only for keys not yet pending, so
					// earlier picks win. For example, map {A:1, B:2} and tmpMap {A:3}, with a tap
					// on value 5 under B, give tmpMap {A:3, B:5}.
					if(map!=null){
						for (Entry<String, String> entry : map.entrySet()) {
							LD.d(entry.getKey() + "--->" + entry.getValue());
							if(!tmpMap.containsKey(entry.getKey())){
								tmpMap.put(entry.getKey(), entry.getValue());
							}
						}
					}
					tmpMap.put(curClickFilterObj.getColumn(), obj.getHidValue());
					// The main list now shows the pending selection instead of the committed one.
					filterListAdapter.setSelectMap(tmpMap);
					filterListAdapter.notifyDataSetChanged();
				
			}
		});
	}

	private void toggleChildFilter() {
		if (linChildFilter.getVisibility() == View.GONE) {

		} else {

		}
	}

	private ArrayList<FilterObj> getFilterArray() {
		return filterHelper.getFilterArray();
	}

	/**
	 * Looks up one child choice of a filter by its value, using FilterHelper.
	 */
	public ChildFilterObj getChildFilterObjWithFilterObjAndChildValue(FilterObj filterObj, String val) {
		return filterHelper.getChildFilterObjWithFilterObjAndChildValue(filterObj, val);
	}

	private ArrayList<ChildFilterObj> getChildListByFilterObj(FilterObj obj) {
		return filterHelper.getChildListByFilterObj(obj);
	}

}
