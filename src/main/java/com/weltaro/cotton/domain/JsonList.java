/*
 * Wraps a response as a list payload, a message and an integer error code, with accessors and a
 * toString that prints all three.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;
import java.util.List;

public class JsonList implements Serializable {
	/**
	 * content is a raw List, so element types go unchecked at compile time and callers must cast
	 * each element they read.
	 */
	private List content;      // 内容中存放List集合
	private String message;    // 错误信息
	private int error;         // 错误代码

	@Override
	public String toString() {
		return "JsonResult [content=" + content + ", messge=" + message
				+ ", error=" + error + "]";
	}

	public List getContent() {
		return content;
	}

	public void setContent(List content) {
		this.content = content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String messge) {
		this.message = messge;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

}
