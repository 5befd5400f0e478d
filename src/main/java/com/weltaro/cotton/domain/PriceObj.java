/*
 * Holds one record of offer and bid data as a mutable bean: each private field is read and written
 * only through its own getter and setter, and toString renders most of them as text for logging.
 * Nothing here validates, converts or links fields. Prices, weights, dates and counts are kept as
 * the exact text they were given, so any parsing or comparison has to happen in the caller. Unset
 * String fields stay null, the single int field stays 0 and the boolean fields stay false. Many
 * field names match Product's, but no code here copies values between the two classes.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives the stream version from the
 * class shape; adding, removing or retyping a field makes earlier serialized instances fail to
 * deserialize.
 */
public class PriceObj implements Serializable {

	private String CheckDel;
	/**
	 * The only int field here, so it reads 0 rather than null until set, and a caller cannot tell
	 * an unset value from an explicit 0.
	 */
	private int StarStatus;
	private String Reduced;
	private String WareHouse;
	private String Level;
	/**
	 * Price values in this class (this one, BidPrice, OfferPrice and MyBidPrice) are Strings
	 * stored as given; arithmetic needs parsing first, and Double.parseDouble throws on null or
	 * non-numeric text.
	 */
	private String OfferPriceShow;
	private String ID;
	private String OrderID;
	private String OfferTypeID;
	private String Whir_U_Bargain_PID;
	private String CreateDate;
	private String BidValidity;
	/**
	 * Primitive boolean, so it defaults to false and cannot hold an unknown state; the same holds
	 * for IsRead and HasLine.
	 */
	private boolean cgsIsRead;
	private String Bales;
	private String Weight;
	private String CounterTime;
	private String Offer;
	private String nkMood;
	private String BidPrice;
	private String OfferValidity;
	private String Leaf;
	private String Stp;
	private String Mic;
	private String Str;
	private String CropYear;
	private String LRR;
	private String Cone;
	private String Ctwo;
	private boolean IsRead;
	private String LessMoney;
	private String Port;
	private String PriceMood;
	private String byID;
	/**
	 * Kept as a String rather than a boolean, so any test on it is a string comparison against
	 * whatever text was set.
	 */
	private String IsCIF;
	private String ordersta;
	private String YN;
	private String NotifyStatus;
	private boolean HasLine;
	private String OfferPrice;
	
	private String MyBidPrice;

	public String getCheckDel() {
		return CheckDel;
	}

	public void setCheckDel(String checkDel) {
		// Works without this. only because the parameter differs in case from the field; a
		// parameter named CheckDel would shadow the field and the assignment would change nothing.
		CheckDel = checkDel;
	}

	public int getStarStatus() {
		return StarStatus;
	}

	public void setStarStatus(int starStatus) {
		StarStatus = starStatus;
	}

	public String getReduced() {
		return Reduced;
	}

	public void setReduced(String reduced) {
		Reduced = reduced;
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

	public String getOfferPriceShow() {
		return OfferPriceShow;
	}

	public void setOfferPriceShow(String offerPriceShow) {
		OfferPriceShow = offerPriceShow;
	}

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getOrderID() {
		return OrderID;
	}
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}
	public String getOfferTypeID() {
		return OfferTypeID;
	}
	public void setOfferTypeID(String offerTypeID) {
		OfferTypeID = offerTypeID;
	}
	public String getWhir_U_Bargain_PID() {
		return Whir_U_Bargain_PID;
	}
	public void setWhir_U_Bargain_PID(String whir_U_Bargain_PID) {
		Whir_U_Bargain_PID = whir_U_Bargain_PID;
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
	/**
	 * Boolean accessors here use the get prefix, which JavaBeans introspection also accepts for
	 * primitive booleans, so the property is named cgsIsRead; renaming the method renames that
	 * property.
	 */
	public boolean getCgsIsRead() {
		return cgsIsRead;
	}
	public void setCgsIsRead(boolean cgsIsRead) {
		// Here the parameter has the field's exact name, so this. is required to reach the field.
		this.cgsIsRead = cgsIsRead;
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
	public String getCounterTime() {
		return CounterTime;
	}
	public void setCounterTime(String counterTime) {
		CounterTime = counterTime;
	}
	public String getOffer() {
		return Offer;
	}
	public void setOffer(String offer) {
		Offer = offer;
	}
	public String getNkMood() {
		return nkMood;
	}
	public void setNkMood(String nkMood) {
		this.nkMood = nkMood;
	}
	public String getBidPrice() {
		return BidPrice;
	}
	public void setBidPrice(String bidPrice) {
		BidPrice = bidPrice;
	}
	public String getOfferValidity() {
		return OfferValidity;
	}
	public void setOfferValidity(String offerValidity) {
		OfferValidity = offerValidity;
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
	public boolean getIsRead() {
		return IsRead;
	}
	public void setIsRead(boolean isRead) {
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
	public String getYN() {
		return YN;
	}
	public void setYN(String yN) {
		YN = yN;
	}
	public String getNotifyStatus() {
		return NotifyStatus;
	}
	public void setNotifyStatus(String notifyStatus) {
		NotifyStatus = notifyStatus;
	}
	public boolean getHasLine() {
		return HasLine;
	}
	public void setHasLine(boolean hasLine) {
		HasLine = hasLine;
	}
	
	public String getOfferPrice() {
		return OfferPrice;
	}
	public void setOfferPrice(String offerPrice) {
		OfferPrice = offerPrice;
	}
	
	public String getMyBidPrice() {
		return MyBidPrice;
	}
	public void setMyBidPrice(String myBidPrice) {
		MyBidPrice = myBidPrice;
	}
	@Override
	public String toString() {
		// Lists fields from ID through MyBidPrice; CheckDel, StarStatus, Reduced, WareHouse, Level
		// and OfferPriceShow are left out. Null fields print as null, so a fresh object yields
		// text starting PriceObj [ID=null, OrderID=null and showing cgsIsRead=false.
		return "PriceObj [ID=" + ID + ", OrderID=" + OrderID
				+ ", OfferTypeID=" + OfferTypeID + ", Whir_U_Bargain_PID="
				+ Whir_U_Bargain_PID + ", CreateDate=" + CreateDate
				+ ", BidValidity=" + BidValidity + ", cgsIsRead=" + cgsIsRead
				+ ", Bales=" + Bales + ", Weight=" + Weight + ", CounterTime="
				+ CounterTime + ", Offer=" + Offer + ", nkMood=" + nkMood
				+ ", BidPrice=" + BidPrice + ", OfferValidity=" + OfferValidity
				+ ", Leaf=" + Leaf + ", Stp=" + Stp + ", Mic=" + Mic + ", Str="
				+ Str + ", CropYear=" + CropYear + ", LRR=" + LRR + ", Cone="
				+ Cone + ", Ctwo=" + Ctwo + ", IsRead=" + IsRead
				+ ", LessMoney=" + LessMoney + ", Port=" + Port
				+ ", PriceMood=" + PriceMood + ", byID=" + byID + ", IsCIF="
				+ IsCIF + ", ordersta=" + ordersta + ", YN=" + YN
				+ ", NotifyStatus=" + NotifyStatus + ", HasLine=" + HasLine
				+ ", OfferPrice=" + OfferPrice + ", MyBidPrice=" + MyBidPrice
				+ "]";
	}
	
	
}
