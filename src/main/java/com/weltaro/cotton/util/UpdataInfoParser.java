/*
 * Pull-parses the version XML from the stream into an UpdataInfo. It matches start tags by name at
 * any depth and skips every other event.
 */
package com.weltaro.cotton.util;

import android.util.Xml;

import com.weltaro.cotton.domain.UpdataInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * 解析服务器上的版本文件：&lt;info&gt;&lt;version/&gt;&lt;url/&gt;&lt;description/&gt;&lt;/info&gt;
 */
public class UpdataInfoParser {

	public static UpdataInfo getUpdataInfo(InputStream is) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		UpdataInfo info = new UpdataInfo();
		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if ("version".equals(name)) {
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the following next() goes on after the element.
					info.setVersion(parser.nextText());
				} else if ("url".equals(name)) {
					info.setUrl(parser.nextText());
				} else if ("description".equals(name)) {
					info.setDescription(parser.nextText());
				}
			}
			type = parser.next();
		}
		// Elements that were not found leave their fields null, while malformed XML throws to the
		// caller.
		return info;
	}
}
