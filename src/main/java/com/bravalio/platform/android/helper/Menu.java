/*
 * Builds the help tree recursively from JSON: each Menu creates its children in order, and each
 * child knows its parent and its index.
 */
package com.bravalio.platform.android.helper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A help menu. Its "items" are, in order, Menus (nodes that have items) and Documents.
 */
public class Menu extends DocumentObject {
	private final ArrayList<DocumentObject> subObjects = new ArrayList<DocumentObject>();

	public Menu(JSONObject node, Menu parent, int siblingsNo) throws JSONException {
		super(node, parent, siblingsNo);
		// Throws when this node has no items; the has check below keeps children without items
		// from coming here.
		JSONArray items = node.getJSONArray("items");
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			// Any item with an items key, even an empty array, becomes a Menu, and index i becomes
			// its siblingsNo.
			subObjects.add(item.has("items") ? new Menu(item, this, i) : new Document(item, this, i));
		}
	}

	public ArrayList<DocumentObject> getSubObjects() {
		return subObjects;
	}
}
