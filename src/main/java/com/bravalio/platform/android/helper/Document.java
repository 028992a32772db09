/*
 * Reads one leaf of the help tree from its JSON node, after DocumentObject has read its title and
 * place in the tree.
 */
package com.bravalio.platform.android.helper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A help page: its "type" is the screen title, its "content" the text under its title.
 */
public class Document extends DocumentObject {
	private final String type;
	private final String content;

	Document(JSONObject node, Menu parent, int siblingsNo) throws JSONException {
		super(node, parent, siblingsNo);
		// Missing keys give empty strings rather than failing.
		type = node.optString("type");
		content = node.optString("content");
	}

	public String getType() {
		return type;
	}

	public String getContent() {
		return content;
	}
}
