package com.bravalio.platform.android.helper;

import android.support.v4.app.Fragment;

public class DocumentObjectFragment extends Fragment {
	DocumentObject object;

	public DocumentObjectFragment() {
	}

	public DocumentObjectFragment(DocumentObject object) {
		this.object = object;
	}
}
