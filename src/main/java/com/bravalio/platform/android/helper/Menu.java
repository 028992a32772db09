package com.bravalio.platform.android.helper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Menu extends DocumentObject {
	public Menu(JSONObject node, Menu parent, int siblingsNo) throws JSONException {
	}

	public ArrayList<DocumentObject> getSubObjects() {
		return new ArrayList<DocumentObject>();
	}

	public String getTitle() {
		return "";
	}

	public Menu getParentMenu() {
		return null;
	}

	public int getSiblingsNo() {
		return 0;
	}
}
