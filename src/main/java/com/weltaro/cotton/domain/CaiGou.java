/*
 * Carries one purchase record as plain fields with accessors: trade status, the dates of each
 * shipping step, contract and bill numbers, price, weight, grade and attachments. Every date is a
 * String with no parsing or ordering check, so this class does not enforce that arrival follows
 * shipping. ID is the only numeric field.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class CaiGou implements Serializable {

	/**
	 * ID is an int, so a missing value reads as 0 rather than null, while DetailPID and MemberID
	 * are strings and stay null when absent.
	 */
	private int ID;
	private String Details;         //交易状况
	private String DetailPID;
	/**
	 * IsFinish is a primitive boolean that defaults to false, and nothing here ties it to whether
	 * ArriveDate or any other date is set.
	 */
	private boolean IsFinish;
	
	private String ShippingDate;   // 开船日期
	private String VisaDate;       // USDA签证日期
	private String ReceiveDate;    // CCIC收货日期
	private String ArriveDate;     // 全部到货日期
	/**
	 * Two separate contract-number fields are kept, and setting one never updates the other, so
	 * callers must pick the right one.
	 */
	private String ContrackNumber; // 合同号
	private String MemberID;
	private String Price;       // 价格
	private String Weight;      // 重量
	private String CottonLevel; // 等级
	private String ContrackNo; // 合同号（A、B、C、D..手动录入）
	private String BillNumber; // 提单号（手动录入）
	/**
	 * UpFiles is a single String, and no list structure is imposed here on what it holds.
	 */
	private String UpFiles;    // 附件（手动录入)
	
	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getDetailPID() {
		return DetailPID;
	}

	public void setDetailPID(String detailPID) {
		DetailPID = detailPID;
	}

	public boolean isIsFinish() {
		return IsFinish;
	}

	public void setIsFinish(boolean isFinish) {
		IsFinish = isFinish;
	}

	public String getShippingDate() {
		return ShippingDate;
	}

	public void setShippingDate(String shippingDate) {
		ShippingDate = shippingDate;
	}
	
	public String getVisaDate() {
		return VisaDate;
	}

	public void setVisaDate(String visaDate) {
		VisaDate = visaDate;
	}

	public String getReceiveDate() {
		return ReceiveDate;
	}

	public void setReceiveDate(String receiveDate) {
		ReceiveDate = receiveDate;
	}

	public String getArriveDate() {
		return ArriveDate;
	}

	public void setArriveDate(String arriveDate) {
		ArriveDate = arriveDate;
	}

	public String getContrackNumber() {
		return ContrackNumber;
	}

	public void setContrackNumber(String contrackNumber) {
		ContrackNumber = contrackNumber;
	}

	public String getMemberID() {
		return MemberID;
	}

	public void setMemberID(String memberID) {
		MemberID = memberID;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getWeight() {
		return Weight;
	}

	public void setWeight(String weight) {
		Weight = weight;
	}

	public String getCottonLevel() {
		return CottonLevel;
	}

	public void setCottonLevel(String cottonLevel) {
		CottonLevel = cottonLevel;
	}

	public String getContrackNo() {
		return ContrackNo;
	}

	public void setContrackNo(String contrackNo) {
		ContrackNo = contrackNo;
	}

	public String getBillNumber() {
		return BillNumber;
	}

	public void setBillNumber(String billNumber) {
		BillNumber = billNumber;
	}

	public String getUpFiles() {
		return UpFiles;
	}

	public void setUpFiles(String upFiles) {
		UpFiles = upFiles;
	}

	public String getDetails() {
		return Details;
	}

	public void setDetails(String details) {
		Details = details;
	}
	
}
