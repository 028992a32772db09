/*
 * Builds its view in code on each onCreateView: a vertical list inside a scroll view, filled
 * according to the node type. Taps on menu entries go back to the hosting
 * GameHelperDocumentActivity's loadDocumentObject, so the fragment has to live in that activity.
 */
package com.bravalio.platform.android.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.utility.XinydUtils;

/**
 * Shows one help node: a Menu as the list of its entries (a tap opens the entry), a Document as its
 * title and text. The instances FragmentTabHost makes have no object and show nothing.
 */
public class DocumentObjectFragment extends Fragment {
	/**
	 * Package-visible and not kept in the fragment's arguments, so only the constructor or
	 * same-package code sets it.
	 */
	DocumentObject object;

	public DocumentObjectFragment() {
	}

	public DocumentObjectFragment(DocumentObject object) {
		this.object = object;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		ScrollView scrollView = new ScrollView(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(layout);
		if (object instanceof Menu) {
			for (final DocumentObject o : ((Menu) object).getSubObjects()) {
				TextView item = textView(context, o.getTitle(), 18, Color.BLACK);
				item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						((GameHelperDocumentActivity) getActivity()).loadDocumentObject(o);
					}
				});
				layout.addView(item);
			}
		} else if (object instanceof Document) {
			TextView title = textView(context, object.getTitle(), 20, Color.BLACK);
			title.setTypeface(Typeface.DEFAULT_BOLD);
			layout.addView(title);
			layout.addView(textView(context, ((Document) object).getContent(), 16, Color.DKGRAY));
		}
		return scrollView;
	}

	private static TextView textView(Context context, String text, float sp, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		// Tablets get half again the size: 18 sp becomes 27, and 16 sp becomes 24.
		tv.setTextSize(XinydUtils.isTablet(context) ? sp * 1.5f : sp);
		tv.setTextColor(color);
		// The 12 dp padding is converted to pixels for this screen, so spacing looks the same at
		// any density.
		int padding = XinydUtils.dip2px(context, 12);
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}
}
