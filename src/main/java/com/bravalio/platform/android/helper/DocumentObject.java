package com.bravalio.platform.android.helper;

/**
 * A node of the help list: a Menu or a Document.
 */
public abstract class DocumentObject {
	public abstract String getTitle();

	public abstract Menu getParentMenu();

	public abstract int getSiblingsNo();
}
