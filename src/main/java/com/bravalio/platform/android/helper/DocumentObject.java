/*
 * Holds what every help node shares: the title, which must exist or the JSONException aborts the
 * whole build, the parent Menu and the index among siblings.
 */
package com.bravalio.platform.android.helper;

import com.bravalio.platform.android.Constant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A node of the help list: a Menu or a Document. The node whose title is
 * Constant.helperTargetTiele becomes Constant.targetDocumentObject, the one the screen opens on.
 */
public abstract class DocumentObject {
	private final String title;
	private final Menu parentMenu;
	private final int siblingsNo;

	DocumentObject(JSONObject node, Menu parentMenu, int siblingsNo) throws JSONException {
		this.title = node.getString("title");
		this.parentMenu = parentMenu;
		this.siblingsNo = siblingsNo;
		// An empty title never matches; when several nodes match, the last one built wins because
		// each reassigns the shared field.
		if (title.length() > 0 && title.equals(Constant.helperTargetTiele)) {
			Constant.targetDocumentObject = this;
		}
	}

	public String getTitle() {
		return title;
	}

	public Menu getParentMenu() {
		return parentMenu;
	}

	public int getSiblingsNo() {
		return siblingsNo;
	}
}
