/*
 * Holds one titled message record as a mutable bean: each field has a plain getter and setter, and
 * toString prints all of them. Numeric fields are ints that default to 0, IsDeleted defaults to
 * false and the Strings default to null. None of the setters check or normalise their input. Its
 * ID, CreateDate, TypeID, Title and Content fields match TiaoKuan's in name and type, though the
 * two classes share no code.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class TongZhi implements Serializable {
	
	private int ID;
	private String CreateDate;
	private int TypeID;
	private int State;
	private int Sort;
	/**
	 * Only a stored flag; setting it to true removes nothing and leaves every other field as it
	 * was.
	 */
	private boolean IsDeleted;
	private String Title;
	private String Content;
	private String CreateUser;
	private String Offer;
	private String cgsID;
	private String SGOrder;
	private String Version;
	private String res;
	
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
	public int getState() {
		return State;
	}
	public void setState(int state) {
		State = state;
	}
	public int getSort() {
		return Sort;
	}
	public void setSort(int sort) {
		Sort = sort;
	}
	/**
	 * Named with the is prefix, so JavaBeans introspection reports the property as isDeleted.
	 */
	public boolean isIsDeleted() {
		return IsDeleted;
	}
	public void setIsDeleted(boolean isDeleted) {
		IsDeleted = isDeleted;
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
	public String getCreateUser() {
		return CreateUser;
	}
	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}
	public String getOffer() {
		return Offer;
	}
	public void setOffer(String offer) {
		Offer = offer;
	}
	public String getCgsID() {
		return cgsID;
	}
	public void setCgsID(String cgsID) {
		this.cgsID = cgsID;
	}
	public String getSGOrder() {
		return SGOrder;
	}
	public void setSGOrder(String sGOrder) {
		SGOrder = sGOrder;
	}
	public String getVersion() {
		return Version;
	}
	public void setVersion(String version) {
		Version = version;
	}
	public String getRes() {
		return res;
	}
	public void setRes(String res) {
		this.res = res;
	}
	@Override
	public String toString() {
		// Includes every field, and Content is printed in full, so a long body makes the output
		// equally long; a new object prints State=0, Sort=0 and IsDeleted=false.
		return "TongZhi [ID=" + ID + ", CreateDate=" + CreateDate
				+ ", TypeID=" + TypeID + ", State=" + State + ", Sort=" + Sort
				+ ", IsDeleted=" + IsDeleted + ", Title=" + Title
				+ ", Content=" + Content + ", CreateUser=" + CreateUser
				+ ", Offer=" + Offer + ", cgsID=" + cgsID + ", SGOrder="
				+ SGOrder + ", Version=" + Version + ", res=" + res + "]";
	}
	
	

}
