/*
 * Supplies fixed filter categories and their option lists. getFilterArray lists nine categories,
 * each a FilterObj with a numeric type code. getChildListByFilterObj maps that code to the
 * category's options, and getChildFilterObjWithFilterObjAndChildValue finds one option by its
 * hidden value. Each call builds new objects, so changes made to a returned list or item are lost
 * on the next call.
 */
package com.weltaro.cotton.util;

import android.content.Context;

import java.util.ArrayList;

/*********
 * 条件筛选帮助类
 * 
 ********/
public class FilterHelper {
    
	private Context context;
	private FileHelper fileHelper;

	/**
	 * This constructor leaves context and fileHelper null; the list methods below work without
	 * them.
	 */
	public FilterHelper() {
	}

	public FilterHelper(Context context) {
		this.context = context;
		this.fileHelper = new FileHelper(context);
	}

	/**
	 * Each category starts with the value 全部 (all), and its code must match a branch in
	 * getChildListByFilterObj to get any options.
	 */
	public ArrayList<FilterObj> getFilterArray() {
		ArrayList<FilterObj> data = new ArrayList<FilterObj>();
		data.add(new FilterObj(1001,"c1","棉花等级","全部"));
		data.add(new FilterObj(1002,"c2","颜色等级","全部"));
		data.add(new FilterObj(1003,"Leaf","叶屑等级","全部"));
		data.add(new FilterObj(1004,"stp","长度","全部"));
		data.add(new FilterObj(1005,"Mic","马克隆值","全部"));
		data.add(new FilterObj(1006,"Str","强力","全部"));
		data.add(new FilterObj(1007,"Loan","标准差","全部"));
		data.add(new FilterObj(1008,"Bales","包数","全部"));
		data.add(new FilterObj(1009,"CropYear","年份","全部"));
		return data;
	}
	
	/**
	 * A filter category: columntype selects its option list, column is a short key, name is the
	 * label shown and value is the current choice.
	 */
	public class FilterObj{
		private int columntype;
		private String column;
		private String name;
		private String value;
		
		
		
		public int getColumntype() {
			return columntype;
		}

		public void setColumntype(int columntype) {
			this.columntype = columntype;
		}

		public String getColumn() {
			return column;
		}

		public void setColumn(String column) {
			this.column = column;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public FilterObj(int columntype,String column, String name, String value) {
			this.columntype=columntype;
			this.column= column;
			this.name = name;
			this.value = value;
		}	
	}
	
	/**
	 * Returns the first option whose hidValue equals val, or null. For example, type 1005 with "3"
	 * matches the option with v1 "37-42" and v2 "A", shown as "37-42/A". The value "" finds the
	 * all entry for types 1001 to 1004, but gives null for 1005 to 1009, where that entry uses
	 * "0". A null val also gives null.
	 */
	public ChildFilterObj getChildFilterObjWithFilterObjAndChildValue(FilterObj filterobj,String val){
		ChildFilterObj tmpobj = null;
		ArrayList<ChildFilterObj> tmplist=this.getChildListByFilterObj(filterobj);
		for (ChildFilterObj childFilterObj : tmplist) {
			if(childFilterObj.getHidValue().equals(val)){
				tmpobj = childFilterObj;
				break;
			}
		}
		return tmpobj;
	}
	
	public ArrayList<ChildFilterObj> getChildListByFilterObj(FilterObj obj){
		ArrayList<ChildFilterObj> list = new ArrayList<ChildFilterObj>();
		// A code with no branch below gives an empty list, and then the lookup above returns null.
		int columnType=obj.getColumntype();
		if (columnType == 1001) {
			// Every list begins with the 全部 (all) entry; here and up to type 1004 its hidValue is
			// "", and each other hidValue equals its label.
			list.add(new ChildFilterObj("", "全部","","",false));
			list.add(new ChildFilterObj("1", "1","","",false));
			list.add(new ChildFilterObj("2", "2","","",false));
			list.add(new ChildFilterObj("3", "3","","",false));
			list.add(new ChildFilterObj("4", "4","","",false));
			list.add(new ChildFilterObj("5", "5","","",false));
			list.add(new ChildFilterObj("6", "6","","",false));
			list.add(new ChildFilterObj("7", "7","","",false));
			list.add(new ChildFilterObj("8", "8","","",false));
			
		} else if (columnType == 1002) {
			list.add(new ChildFilterObj("", "全部","","",false));
			list.add(new ChildFilterObj("1", "1","","",false));
			list.add(new ChildFilterObj("2", "2","","",false));
			list.add(new ChildFilterObj("3", "3","","",false));
			list.add(new ChildFilterObj("4", "4","","",false));
			list.add(new ChildFilterObj("5", "5","","",false));
		} else if (columnType == 1003) {
			list.add(new ChildFilterObj("", "全部","","",false));
			list.add(new ChildFilterObj("1", "1","","",false));
			list.add(new ChildFilterObj("2", "2","","",false));
			list.add(new ChildFilterObj("3", "3","","",false));
			list.add(new ChildFilterObj("4", "4","","",false));
			list.add(new ChildFilterObj("5", "5","","",false));
			list.add(new ChildFilterObj("6", "6","","",false));
			list.add(new ChildFilterObj("7", "7","","",false));
		} else if (columnType == 1004) {
			list.add(new ChildFilterObj("", "全部","","",false));
			// Length options also fill v2 and v3, so "32", "1", "25.4" is shown as "32/1/25.4".
			list.add(new ChildFilterObj("29", "29","29/32","23",false));
			list.add(new ChildFilterObj("30", "30","15/16","23.81",false));
			list.add(new ChildFilterObj("31", "31","31/32","24.61",false));
			list.add(new ChildFilterObj("32", "32","1","25.4",false));
			list.add(new ChildFilterObj("33", "33","1-1/32","26.19",false));
			list.add(new ChildFilterObj("34", "34","1-1/16","27",false));
			list.add(new ChildFilterObj("35", "35","1-3/32","27.78",false));
			list.add(new ChildFilterObj("36", "36","1-1/8","28.58",false));
			list.add(new ChildFilterObj("37", "37","1-5/32","29.37",false));
			list.add(new ChildFilterObj("38", "38","1-3/16","30.16",false));
		} else if (columnType == 1005) {
			// From type 1005 onward, hidValue is the entry's position starting at "0" for all, not
			// its label, so "3" here means the "37-42" range.
			list.add(new ChildFilterObj("0", "全部","","",false));
			list.add(new ChildFilterObj("1", "-34","C1","",false));
			list.add(new ChildFilterObj("2", "35-36","B1","",false));
			list.add(new ChildFilterObj("3", "37-42","A","",false));
			list.add(new ChildFilterObj("4", "43-49","B2","",false));
			list.add(new ChildFilterObj("5", "50+","C2","",false));
		} else if (columnType == 1006) {
			list.add(new ChildFilterObj("0", "全部","","",false));
			list.add(new ChildFilterObj("1", "-23","","",false));
			list.add(new ChildFilterObj("2", "24-25","","",false));
			list.add(new ChildFilterObj("3", "26-28","","",false));
			list.add(new ChildFilterObj("4", "29-30","","",false));
			list.add(new ChildFilterObj("5", "31+","","",false));
		} else if (columnType == 1007) {
			list.add(new ChildFilterObj("0", "全部","","",false));
			list.add(new ChildFilterObj("1", "-0.4","","",false));
			list.add(new ChildFilterObj("2", "0.4-0.5","","",false));
			list.add(new ChildFilterObj("3", "0.5+","","",false));
		} else if (columnType == 1008) {
			list.add(new ChildFilterObj("0", "全部","","",false));
			list.add(new ChildFilterObj("1", "0-100","","",false));
			list.add(new ChildFilterObj("2", "100-500","","",false));
			list.add(new ChildFilterObj("3", "500-1000","","",false));
			list.add(new ChildFilterObj("4", "1000+","","",false));
		} else if (columnType == 1009) {
			list.add(new ChildFilterObj("0", "全部","","",false));
			list.add(new ChildFilterObj("1", "2014","","",false));
			list.add(new ChildFilterObj("2", "2015","","",false));
			list.add(new ChildFilterObj("3", "2016","","",false));
			// The last year entry is 其他 (other), with hidValue "4".
			list.add(new ChildFilterObj("4", "其他","","",false));
		} 
		return list;
	}
	
	

	/**
	 * One selectable option: hidValue is the key the lookup matches, v1 is the main label, and v2
	 * and v3 are optional extra labels. Every list built here sets isHead to false.
	 */
	public class ChildFilterObj {
		private String hidValue;
		private String v1;
		private String v2;
		private String v3;
		private boolean isHead;

		public String getHidValue() {
			return hidValue;
		}

		public void setHidValue(String hidValue) {
			this.hidValue = hidValue;
		}

		public String getV1() {
			return v1;
		}

		public void setV1(String v1) {
			this.v1 = v1;
		}

		public String getV2() {
			return v2;
		}

		public void setV2(String v2) {
			this.v2 = v2;
		}

		public String getV3() {
			return v3;
		}

		public void setV3(String v3) {
			this.v3 = v3;
		}
		
		public boolean getIsHead() {
			return isHead;
		}
		
		public void setIsHead(boolean isHead) {
			this.isHead = isHead;
		}

		/**
		 * The text shown for this entry: v2 and v3 are appended with "/" only when they are
		 * non-empty. For example, "A", "" and "C" show as "A/C". v1 is always used.
		 */
		public String getShowStr() {
			String showStr=v1;
			// v2 and v3 must not be null here; every constructor call in this class passes "" for
			// an empty label.
			if(!v2.equals("")){
				showStr+="/"+v2;
			}
			if(!v3.equals("")){
				showStr+="/"+v3;
			}
			return showStr;
		}
		
		
		public ChildFilterObj(String hidValue,String v1,String v2,String v3,boolean isHead){
			this.hidValue=hidValue;
			this.v1=v1;
			this.v2=v2;
			this.v3=v3;
			this.isHead=isHead;
		}
	
	}
}
