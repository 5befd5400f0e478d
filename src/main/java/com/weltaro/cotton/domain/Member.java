/*
 * Holds one member account as plain fields with getters and setters: login details, contact and
 * company data, session cookie and token, deposit settings, bank account fields and referral data.
 * Only ID and CurManager are ints, and every other field is a String. That includes yes/no flags
 * such as IsDeleted, IsLogin, IsVirtual, IsPay and IsUSA, so callers compare their text values.
 * toString is not overridden, so printing a Member shows only Object's class name and hash code.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

public class Member implements Serializable {

	/**
	 * ID defaults to 0 when unset, so a 0 here cannot be told apart from a record that never
	 * received an ID.
	 */
	private int ID;
	private String LoginName;
	/**
	 * Password, Token and Cookie are ordinary non-transient fields, so Java serialization of a
	 * Member writes them together with the rest of the fields.
	 */
	private String Password;
	private String Email;
	private String CreateDate;

	private String Address;
	private String Company;
	private String MemberType;
	private String IsVirtual;

	private String Question;
	private String Answer;
	private String TelePhone;
	private String Fax;

	private String LinkMan;
	private String ComUseTotal;
	private String IsDeleted;
	private String Employees;
	private String IsLogin;

	/**
	 * CurManager is a primitive int that reads as 0 when absent, unlike the neighbouring String
	 * fields, which stay null.
	 */
	private int CurManager;

	private String RGB;
	private String RealName;
	private String Sex;
	private String Mobile;
	/**
	 * Integral is kept as text, so any numeric use needs the caller to parse it and handle null or
	 * non-numeric values.
	 */
	private String Integral;

	private String Cookie;
	private String Token;
	private String IsPay; // 保证金是否付费

	/**
	 * BzjRate is text as well; converting it for a deposit calculation is left to callers, and a
	 * null or malformed rate only surfaces there.
	 */
	private String BzjRate; // 保证金利率
	private String IsUSA;   // 是否美国会员
	/**
	 * The bank fields are independent strings, and nothing requires them to be set together, so a
	 * partly filled set is possible.
	 */
	private String BankAccountType;
	private String AccountName;
	private String BankBranch;
	private String BSB;
	private String AccountNo;
	private String ABN;

	/**
	 * RandomID is separate from the numeric ID, and this class keeps no link between the two, so
	 * either can change without the other.
	 */
	private String RandomID;   // 随机会员ID
	private String CreateUser; // 推荐人
	private String CN;         // 国家

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public int getCurManager() {
		return CurManager;
	}

	public void setCurManager(int curManager) {
		CurManager = curManager;
	}

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getLoginName() {
		return LoginName;
	}

	public void setLoginName(String loginName) {
		LoginName = loginName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCompany() {
		return Company;
	}

	public void setCompany(String company) {
		Company = company;
	}

	public String getIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		IsDeleted = isDeleted;
	}

	public String getMemberType() {
		return MemberType;
	}

	public void setMemberType(String memberType) {
		MemberType = memberType;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public String getTelePhone() {
		return TelePhone;
	}

	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}

	public String getFax() {
		return Fax;
	}

	public void setFax(String fax) {
		Fax = fax;
	}

	public String getLinkMan() {
		return LinkMan;
	}

	public void setLinkMan(String linkMan) {
		LinkMan = linkMan;
	}

	public String getComUseTotal() {
		return ComUseTotal;
	}

	public void setComUseTotal(String comUseTotal) {
		ComUseTotal = comUseTotal;
	}

	public String getEmployees() {
		return Employees;
	}

	public void setEmployees(String employees) {
		Employees = employees;
	}

	public String getIsLogin() {
		return IsLogin;
	}

	public void setIsLogin(String isLogin) {
		IsLogin = isLogin;
	}

	public String getRGB() {
		return RGB;
	}

	public void setRGB(String rGB) {
		RGB = rGB;
	}

	public String getRealName() {
		return RealName;
	}

	public void setRealName(String realName) {
		RealName = realName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getMobile() {
		return Mobile;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public String getIntegral() {
		return Integral;
	}

	public void setIntegral(String integral) {
		Integral = integral;
	}

	public String getCookie() {
		return Cookie;
	}

	public void setCookie(String cookie) {
		Cookie = cookie;
	}

	public String getIsPay() {
		return IsPay;
	}

	public void setIsPay(String isPay) {
		IsPay = isPay;
	}

	public String getBzjRate() {
		return BzjRate;
	}

	public void setBzjRate(String bzjRate) {
		BzjRate = bzjRate;
	}

	public String getIsUSA() {
		return IsUSA;
	}

	public void setIsUSA(String isUSA) {
		IsUSA = isUSA;
	}

	public String getBankAccountType() {
		return BankAccountType;
	}

	public void setBankAccountType(String bankAccountType) {
		BankAccountType = bankAccountType;
	}

	public String getAccountName() {
		return AccountName;
	}

	public void setAccountName(String accountName) {
		AccountName = accountName;
	}

	public String getBankBranch() {
		return BankBranch;
	}

	public void setBankBranch(String bankBranch) {
		BankBranch = bankBranch;
	}

	public String getBSB() {
		return BSB;
	}

	public void setBSB(String bSB) {
		BSB = bSB;
	}

	public String getAccountNo() {
		return AccountNo;
	}

	public void setAccountNo(String accountNo) {
		AccountNo = accountNo;
	}

	public String getABN() {
		return ABN;
	}

	public void setABN(String aBN) {
		ABN = aBN;
	}

	public String getRandomID() {
		return RandomID;
	}

	public void setRandomID(String randomID) {
		RandomID = randomID;
	}

	public String getCreateUser() {
		return CreateUser;
	}

	public void setCreateUser(String createUser) {
		CreateUser = createUser;
	}

	public String getIsVirtual() {
		return IsVirtual;
	}

	public void setIsVirtual(String isVirtual) {
		IsVirtual = isVirtual;
	}

	public String getCN() {
		return CN;
	}

	public void setCN(String cN) {
		CN = cN;
	}

}
