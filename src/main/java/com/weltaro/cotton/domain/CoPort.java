/*
 * Port record that pairs an ID with a port name and can only be read through getters.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 港口
 */
public class CoPort implements Serializable {
	private String ID;
	private String Port;

	public String getID() {
		return ID;
	}

	public String getPort() {
		return Port;
	}
}
