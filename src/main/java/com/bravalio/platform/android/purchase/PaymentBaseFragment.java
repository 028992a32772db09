/*
 * Lists goods as buttons and turns a tap into an order. Each button captures its goods; order runs
 * the subclass's blocking createOrder on a plain thread and posts handleOrder back to the
 * activity's UI thread. The list and the label live in fields, so refreshFirstDouble can be called
 * before or after the view exists, and onCreateView draws from them.
 */
package com.bravalio.platform.android.purchase;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A payment method's goods list. A tap on goods runs createOrder on a worker thread and
 * handleOrder with its answer (null when the platform can't be reached) on the UI thread.
 */
public abstract class PaymentBaseFragment extends Fragment {
	/**
	 * Empty defaults let an instance made with the no-argument constructor draw an empty label and
	 * no buttons.
	 */
	private ArrayList<Goods> goods = new ArrayList<Goods>();
	private String lab = "";
	private LinearLayout listLayout;

	public PaymentBaseFragment() {
	}

	public PaymentBaseFragment(ArrayList<Goods> goods, String lab) {
		this.goods = goods;
		this.lab = lab;
	}

	public abstract String createOrder(Goods good) throws IOException;

	public abstract void handleOrder(String res, Goods g);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		listLayout = new LinearLayout(getActivity());
		listLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = XinydUtils.dip2px(getActivity(), 10);
		listLayout.setPadding(padding, padding, padding, padding);
		scrollView.addView(listLayout);
		refreshFirstDouble(goods, lab);
		return scrollView;
	}

	public void refreshFirstDouble() {
		refreshFirstDouble(goods, lab);
	}

	/**
	 * Draws the list again: the label, then a button per goods, marked while its first charge is
	 * doubled.
	 */
	public void refreshFirstDouble(ArrayList<Goods> goods, String lab) {
		this.goods = goods;
		this.lab = lab;
		// Before onCreateView the new list is only stored, and onCreateView draws it later.
		if (listLayout == null) {
			return;
		}
		listLayout.removeAllViews();
		TextView labText = new TextView(getActivity());
		labText.setText(lab);
		labText.setTextColor(Color.WHITE);
		listLayout.addView(labText);
		for (final Goods g : goods) {
			PaymentMethod method = XinydUtils.getPaymentMethodWithPaymentID(g.getPayment_id());
			Button button = new Button(getActivity());
			// Example: name Gems, amount 0.99 and currency USD give "Gems  0.99 USD"; an unknown
			// method leaves a trailing space.
			String text = g.getName() + "  " + g.getPay_amount() + " " + (method == null ? "" : method.getCurrency_name());
			// Constant.firstChargeId is split on commas and compared as whole entries: with
			// "3,17", package 17 is marked and package 7 is not, and a space after a comma stops a
			// match.
			if (Constant.first_double_on && Arrays.asList(String.valueOf(Constant.firstChargeId).split(",")).contains(String.valueOf(g.getPackage_id()))) {
				text += "  " + XinydUtils.getWords("firstDouble");
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					order(g);
				}
			});
			listLayout.addView(button);
		}
	}

	private void order(final Goods g) {
		// Taken on the UI thread before the worker starts, so the worker posts back through that
		// activity.
		final Activity activity = getActivity();
		new Thread() {
			@Override
			public void run() {
				String res = null;
				// An IOException is logged and leaves res null; other exceptions are not caught
				// here.
				try {
					res = createOrder(g);
				} catch (IOException e) {
					XinydUtils.logE("create order failed:" + e.getMessage());
				}
				final String answer = res;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleOrder(answer, g);
					}
				});
			}
		}.start();
	}
}
