/*
 * Generic holder for a server answer. Content is an untyped Object, so callers cast it themselves;
 * after Gson parsing the tests read it as a Map.
 */
package com.weltaro.cotton.domain;

import java.io.Serializable;

/**
 * 接口返回的通用结果：error 为 0 表示成功，message 为提示信息，content 为内容
 */
public class JsonModel implements Serializable {
	private Object content;    // 内容
	private String message;    // 提示信息
	/**
	 * Only error and message have setters, which MKAppHelper uses to build a failure result when
	 * parsing fails.
	 */
	private int error;         // 错误代码

	public Object getContent() {
		return content;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}
}
