/*
 * Holds one product listing as a mutable bean with a getter and a setter for each field and no
 * validation or conversion. Most values, prices included, are Strings stored exactly as set. bid
 * and StarStatus are ints that default to 0, IsRead and HasLine are primitive booleans that
 * default to false, and read is a Boolean wrapper that stays null until set. Several field names
 * match PriceObj's, but no conversion between the two classes appears here.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class Product implements Serializable {
	
	private String ID;
	private String OrderID;
	private String Offer;
    private String OfferPrice;
    private String TopBidPrice;
    private String Bales;
    private String Cone;
    private String Ctwo;
    private String Leaf;
    private String Stp;
    private String Mic;
    private String Str;
    private String LRR;
    private String Reduced;
    /**
     * Two separate read flags exist: this nullable Boolean and the primitive IsRead below; setting
     * one does not change the other, so callers must pick the one they rely on.
     */
    private Boolean read;
    private int bid;
    private boolean IsRead;
    private boolean HasLine;
    private String OfferPriceShow;
    private int StarStatus;
    private String WareHouse;
    private String Level;
    private String CropYear;
    
    public String getCropYear() {
		return CropYear;
	}

	public void setCropYear(String cropYear) {
		CropYear = cropYear;
	}

    public String getWareHouse() {
		return WareHouse;
	}

	public void setWareHouse(String wareHouse) {
		WareHouse = wareHouse;
	}

	public String getLevel() {
		return Level;
	}

	public void setLevel(String level) {
		Level = level;
	}

	public int getBid() {
		return bid;
	}

	public void setBid(int bid) {
		this.bid = bid;
	}

	/**
	 * Returns null when setRead was never called; assigning that straight to a boolean unboxes it
	 * and throws NullPointerException.
	 */
	public Boolean getRead() {
		return read;
	}

	public void setRead(Boolean read) {
		this.read = read;
	}

	/**
	 * Uses the is prefix, so JavaBeans introspection derives the property name isRead from
	 * isIsRead; PriceObj reaches the same property name through getIsRead.
	 */
	public boolean isIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}

	public boolean isHasLine() {
		return HasLine;
	}

	public void setHasLine(boolean hasLine) {
		HasLine = hasLine;
	}

	public String getOfferPriceShow() {
		return OfferPriceShow;
	}

	public void setOfferPriceShow(String offerPriceShow) {
		OfferPriceShow = offerPriceShow;
	}

	public int getStarStatus() {
		return StarStatus;
	}

	public void setStarStatus(int starStatus) {
		StarStatus = starStatus;
	}

	public String getOffer() {
		return Offer;
	}

	public void setOffer(String offer) {
		Offer = offer;
	}

	public String getOrderID() {
		return OrderID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getOfferPrice() {
		return OfferPrice;
	}

	public void setOfferPrice(String offerPrice) {
		OfferPrice = offerPrice;
	}

	public String getTopBidPrice() {
		return TopBidPrice;
	}

	public void setTopBidPrice(String topBidPrice) {
		TopBidPrice = topBidPrice;
	}

	public String getBales() {
		return Bales;
	}

	public void setBales(String bales) {
		Bales = bales;
	}

	public String getCone() {
		return Cone;
	}

	public void setCone(String cone) {
		Cone = cone;
	}

	public String getCtwo() {
		return Ctwo;
	}

	public void setCtwo(String ctwo) {
		Ctwo = ctwo;
	}

	public String getLeaf() {
		return Leaf;
	}

	public void setLeaf(String leaf) {
		Leaf = leaf;
	}

	public String getStp() {
		return Stp;
	}

	public void setStp(String stp) {
		Stp = stp;
	}

	public String getMic() {
		return Mic;
	}

	public void setMic(String mic) {
		Mic = mic;
	}

	public String getStr() {
		return Str;
	}

	public void setStr(String str) {
		Str = str;
	}

	public String getLRR() {
		return LRR;
	}

	public void setLRR(String lRR) {
		LRR = lRR;
	}

	public String getReduced() {
		return Reduced;
	}

	public void setReduced(String reduced) {
		Reduced = reduced;
	}

	@Override
	public String toString() {
		// Prints only ID, OrderID, OfferPrice, TopBidPrice and the fields Bales through LRR;
		// Offer, Reduced, read, bid, IsRead, HasLine, OfferPriceShow, StarStatus, WareHouse, Level
		// and CropYear do not appear, so two objects differing only in those print the same.
		return "Product [ID=" + ID + ", OrderID=" + OrderID + ", OfferPrice="
				+ OfferPrice + ", TopBidPrice=" + TopBidPrice + ", Bales="
				+ Bales + ", Cone=" + Cone + ", Ctwo=" + Ctwo + ", Leaf="
				+ Leaf + ", Stp=" + Stp + ", Mic=" + Mic + ", Str=" + Str
				+ ", LRR=" + LRR + "]";
	}
}
