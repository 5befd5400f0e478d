/*
 * Holds one bargaining record as plain fields with getters and setters and no logic. Prices, the
 * price difference, bale count and date are all strings, so any parsing or arithmetic falls to the
 * caller.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class Bargain implements Serializable {

	/**
	 * Field names keep their capitalised spelling, and a reflective field-based mapper such as
	 * Gson matches keys to these exact names, so renaming a field changes which key fills it.
	 */
	private String ID;
	private String Offer;
	private String Whir_U_Bargain_PID;
	/**
	 * IsRead and HasLine are primitive booleans: when unset they read as false, whereas the String
	 * fields stay null.
	 */
	private boolean IsRead;
	private String OfferPrice; // 最近一次的报价
	private boolean HasLine;
	private String SellerPrice;
	private String BuyerPrice;
	/**
	 * LessMoney is stored as given, not derived from SellerPrice and BuyerPrice, and nothing in
	 * this class keeps the three consistent.
	 */
	private String LessMoney; // 差价
	private String Bales;
	private String PriceMood;// 中文状态
	private String CurrentStatus; // 英文状态
	private String Deal; // 是否完成（Y/N) 是否还可以继续还价Y：可以 N：不可以
	private String CreateDate;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getOffer() {
		return Offer;
	}

	public void setOffer(String offer) {
		Offer = offer;
	}

	public String getWhir_U_Bargain_PID() {
		return Whir_U_Bargain_PID;
	}

	public void setWhir_U_Bargain_PID(String whir_U_Bargain_PID) {
		Whir_U_Bargain_PID = whir_U_Bargain_PID;
	}

	public boolean isIsRead() {
		return IsRead;
	}

	public void setIsRead(boolean isRead) {
		IsRead = isRead;
	}

	public String getOfferPrice() {
		return OfferPrice;
	}

	public void setOfferPrice(String offerPrice) {
		OfferPrice = offerPrice;
	}

	public String getSellerPrice() {
		return SellerPrice;
	}

	public void setSellerPrice(String sellerPrice) {
		SellerPrice = sellerPrice;
	}

	public String getBuyerPrice() {
		return BuyerPrice;
	}

	public void setBuyerPrice(String buyerPrice) {
		BuyerPrice = buyerPrice;
	}

	public boolean isHasLine() {
		return HasLine;
	}

	public void setHasLine(boolean hasLine) {
		HasLine = hasLine;
	}

	public String getLessMoney() {
		return LessMoney;
	}

	public void setLessMoney(String lessMoney) {
		LessMoney = lessMoney;
	}

	public String getBales() {
		return Bales;
	}

	public void setBales(String bales) {
		Bales = bales;
	}

	public String getPriceMood() {
		return PriceMood;
	}

	public void setPriceMood(String priceMood) {
		PriceMood = priceMood;
	}

	public String getCurrentStatus() {
		return CurrentStatus;
	}

	public void setCurrentStatus(String currentStatus) {
		CurrentStatus = currentStatus;
	}

	public String getDeal() {
		return Deal;
	}

	public void setDeal(String deal) {
		Deal = deal;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

}
