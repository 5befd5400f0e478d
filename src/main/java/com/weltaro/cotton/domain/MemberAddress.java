/*
 * Member delivery address record, keyed by addr_id and tied to a region through area_id.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 会员收货地址
 */
public class MemberAddress implements Serializable {
	private int addr_id;
	private int area_id;
	private String name;
	private String mobile;
	private String address;
}
