/*
 * Version record that UpdataInfoParser fills field by field from the server's XML. A field stays
 * null when its element is missing.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 服务器上的版本信息
 */
public class UpdataInfo implements Serializable {
	private String version;
	private String url;
	private String description;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
