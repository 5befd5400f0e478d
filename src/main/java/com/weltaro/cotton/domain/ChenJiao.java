/*
 * Holds one deal record as plain fields with getters and setters: offer and counter-offer prices,
 * cotton quality attributes, shipping terms, and read and status flags. Only ID and TypeID are
 * ints, and every other field is a String, so dates, prices and flags are neither parsed nor
 * checked here. toString prints all 34 fields, so a new field must be added there by hand to
 * appear in its output.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class ChenJiao implements Serializable {

	/**
	 * ID and TypeID default to 0 when unset, whereas every String field defaults to null.
	 */
	private int ID;
	private int TypeID;
	private String OfferedTime;   // 记录创建时间
	private String CreateDate;    // 交易创建时间
	private String BidValidity;
	private String PID;
	private String OrderID;

	/**
	 * Each side keeps an original and a latest price: the seller pair is OfferPrice and
	 * MyOfferPrice, the buyer pair is BidPrice and MyBidPrice. Nothing here updates one from the
	 * other, so callers choose which value to show or compare.
	 */
	private String OfferPrice;    // 卖家原始报价
	private String MyOfferPrice;  // 卖家最新还价
	private String BidPrice;      // 买家原始还价
	private String MyBidPrice;    // 买家最新还价
    
    /**
     * The quality and volume values are kept as raw strings with no unit or range enforced, so a
     * value that is empty or not numeric passes through unchanged.
     */
    private String Bales;
    private String Weight;
    private String Leaf;
    private String Stp;
    private String Mic;
    private String Str;
    private String CropYear;
    private String LRR;
    private String Cone;
    private String Ctwo;
    private String OfferValidity;
    
    private String MyShippingTime; // 卖家航期
    private String MyPort;         // 卖家起运港
    /**
     * IsRead is a String here, unlike the boolean in Bargain, so callers compare its text, and
     * cgsIsRead is a separate flag that is not linked to it.
     */
    private String IsRead; 
    
    private String cgsIsRead;     // 采购是否已读标记
    
    /**
     * LessMoney is stored rather than computed from the price fields, so it can disagree with them
     * if only one side is updated.
     */
    private String LessMoney; // 差价
    private String Port; // 起运港
    private String PriceMood;// 中文状态
    /**
     * Lower-case names such as nkMood, byID, ordersta and cgsIsRead keep that exact spelling in
     * any reflective field mapping, so incoming keys must match case for case.
     */
    private String nkMood;// 中文状态
    private String byID;  // byID等于MemberID说明本人付款 byID等于MemberID说明本人收货
    private String IsCIF; // 本单是否FOB交易
    private String ordersta;
    
    /**
     * Callers test YN for a specific text value; this class does not tell null apart from any
     * other non-matching text.
     */
    private String YN;    	//  明细是否删除（Y删除）
    
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		TypeID = typeID;
	}

	public String getOfferedTime() {
		return OfferedTime;
	}

	public void setOfferedTime(String offeredTime) {
		OfferedTime = offeredTime;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getBidValidity() {
		return BidValidity;
	}

	public void setBidValidity(String bidValidity) {
		BidValidity = bidValidity;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String pID) {
		PID = pID;
	}

	public String getOrderID() {
		return OrderID;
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

	public String getMyOfferPrice() {
		return MyOfferPrice;
	}

	public void setMyOfferPrice(String myOfferPrice) {
		MyOfferPrice = myOfferPrice;
	}

	public String getBidPrice() {
		return BidPrice;
	}

	public void setBidPrice(String bidPrice) {
		BidPrice = bidPrice;
	}
	
	public String getMyBidPrice() {
		return MyBidPrice;
	}

	public void setMyBidPrice(String myBidPrice) {
		MyBidPrice = myBidPrice;
	}
	
	public String getBales() {
		return Bales;
	}

	public void setBales(String bales) {
		Bales = bales;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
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

	public String getCropYear() {
		return CropYear;
	}

	public void setCropYear(String cropYear) {
		CropYear = cropYear;
	}

	public String getLRR() {
		return LRR;
	}

	public void setLRR(String lRR) {
		LRR = lRR;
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

	public String getOfferValidity() {
		return OfferValidity;
	}

	public void setOfferValidity(String offerValidity) {
		OfferValidity = offerValidity;
	}

	public String getMyShippingTime() {
		return MyShippingTime;
	}

	public void setMyShippingTime(String myShippingTime) {
		MyShippingTime = myShippingTime;
	}

	public String getMyPort() {
		return MyPort;
	}

	public void setMyPort(String myPort) {
		MyPort = myPort;
	}

	public String getIsRead() {
		return IsRead;
	}

	public void setIsRead(String isRead) {
		IsRead = isRead;
	}

	public String getLessMoney() {
		return LessMoney;
	}

	public void setLessMoney(String lessMoney) {
		LessMoney = lessMoney;
	}

	public String getPort() {
		return Port;
	}

	public void setPort(String port) {
		Port = port;
	}

	public String getPriceMood() {
		return PriceMood;
	}

	public void setPriceMood(String priceMood) {
		PriceMood = priceMood;
	}

	public String getNkMood() {
		return nkMood;
	}

	public void setNkMood(String nkMood) {
		this.nkMood = nkMood;
	}

	public String getByID() {
		return byID;
	}

	public void setByID(String byID) {
		this.byID = byID;
	}

	public String getIsCIF() {
		return IsCIF;
	}

	public void setIsCIF(String isCIF) {
		IsCIF = isCIF;
	}

	public String getOrdersta() {
		return ordersta;
	}

	public void setOrdersta(String ordersta) {
		this.ordersta = ordersta;
	}

	public String getCgsIsRead() {
		return cgsIsRead;
	}

	public void setCgsIsRead(String cgsIsRead) {
		this.cgsIsRead = cgsIsRead;
	}
	
	public String getYN() {
		return YN;
	}

	public void setYN(String yN) {
		YN = yN;
	}
	
	/**
	 * Concatenation prints a null field as the text "null": a record with only ID 5 set begins
	 * "ChenJiao [ID=5, TypeID=0, OfferedTime=null". Fields print in declaration order, except that
	 * cgsIsRead comes after ordersta.
	 */
	@Override
	public String toString() {
		return "ChenJiao [ID=" + ID + ", TypeID=" + TypeID + ", OfferedTime="
				+ OfferedTime + ", CreateDate=" + CreateDate + ", BidValidity="
				+ BidValidity + ", PID=" + PID + ", OrderID=" + OrderID
				+ ", OfferPrice=" + OfferPrice + ", MyOfferPrice="
				+ MyOfferPrice + ", BidPrice=" + BidPrice + ", MyBidPrice="
				+ MyBidPrice + ", Bales=" + Bales + ", Weight=" + Weight
				+ ", Leaf=" + Leaf + ", Stp=" + Stp + ", Mic=" + Mic + ", Str="
				+ Str + ", CropYear=" + CropYear + ", LRR=" + LRR + ", Cone="
				+ Cone + ", Ctwo=" + Ctwo + ", OfferValidity=" + OfferValidity
				+ ", MyShippingTime=" + MyShippingTime + ", MyPort=" + MyPort
				+ ", IsRead=" + IsRead + ", LessMoney=" + LessMoney + ", Port="
				+ Port + ", PriceMood=" + PriceMood + ", nkMood=" + nkMood
				+ ", byID=" + byID + ", IsCIF=" + IsCIF + ", ordersta="
				+ ordersta + ", cgsIsRead=" + cgsIsRead + ", YN=" + YN + "]";
	}
	
}
