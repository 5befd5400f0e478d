/*
 * Article record of an id, a title and content, with no accessors.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 文章
 */
public class Article implements Serializable {
	private int art_id;
	private String title;
	private String content;
}
