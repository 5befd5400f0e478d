/*
 * Home-page ad record holding only an image address, read through its getter.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 首页广告
 */
public class MKAd implements Serializable {
	private String ImgUrl;// 广告图片地址

	public String getImgUrl() {
		return ImgUrl;
	}
}
