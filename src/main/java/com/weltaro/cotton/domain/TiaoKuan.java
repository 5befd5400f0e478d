/*
 * Holds one titled text entry with an int ID, an int TypeID and a String CreateDate, as a mutable
 * bean whose setters store values without checks.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class TiaoKuan implements Serializable{
	
	private int ID;
	private String CreateDate;
	private int TypeID;
	private String Title;
	private String Content;
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}
	public String getCreateDate() {
		return CreateDate;
	}
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	public int getTypeID() {
		return TypeID;
	}
	public void setTypeID(int typeID) {
		TypeID = typeID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	@Override
	public String toString() {
		// Prints all five fields; an object where only setID(3) was called gives TiaoKuan [ID=3,
		// CreateDate=null, TypeID=0, Title=null, Content=null].
		return "TiaoKuan [ID=" + ID + ", CreateDate=" + CreateDate
				+ ", TypeID=" + TypeID + ", Title=" + Title + ", Content="
				+ Content + "]";
	}

}
