/*
 * Wraps one XmlPullParser reading the given stream as UTF-8. Callers loop on next() and read
 * getType(), getName() and getText() for the current event, and every call passes straight to the
 * platform parser, which holds all the state.
 */
package com.sellelix.Protocol;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Thin reader over the platform pull parser. It starts on START_DOCUMENT; next() moves to the
 * next start tag, text or end tag, with entities already replaced.
 */
public class XmlV {
	private XmlPullParser parser;

	public XmlV(InputStream in) throws Exception {
		parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
	}

	public int getType() throws Exception {
		return parser.getEventType();
	}

	public int next() throws Exception {
		return parser.next();
	}

	/**
	 * The tag name on START_TAG and END_TAG, null otherwise.
	 */
	public String getName() {
		return parser.getName();
	}

	/**
	 * The text on TEXT, null on a tag.
	 */
	public String getText() {
		return parser.getText();
	}
}
