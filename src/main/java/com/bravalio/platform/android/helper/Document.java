package com.bravalio.platform.android.helper;

public class Document extends DocumentObject {
	public String getType() {
		return "";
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
