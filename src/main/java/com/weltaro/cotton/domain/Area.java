/*
 * Region record that points to its parent region by id and carries a level. It is read through
 * getters only and has no setters.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 地区
 */
public class Area implements Serializable {
	private int area_id;
	private String area_name;
	private int parent_id;
	private int level;

	public int getArea_id() {
		return area_id;
	}

	public String getArea_name() {
		return area_name;
	}

	public int getParent_id() {
		return parent_id;
	}

	public int getLevel() {
		return level;
	}
}
