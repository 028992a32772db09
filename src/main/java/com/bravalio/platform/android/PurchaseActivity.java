/*
 * Builds the recharge screen in code: a title bar with a close button, a row of tabs, and a
 * content frame. One fragment per usable payment method is added to the frame in a single
 * transaction, and the tabs then show or hide the fragments. Goods from XinydUtils.getGoods are
 * grouped by payment id and filtered by the package ids in the intent. A method with no matching
 * goods, or of a type not handled here, gets no tab. The activity registers itself in
 * Constant.purchaseActivity while it lives and hands activity results to
 * Xinyd.xinydOnActivityResult, so results of flows started from this screen reach the SDK.
 */
package com.bravalio.platform.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.model.PaymentMethod;
import com.bravalio.platform.android.purchase.PaymentBaseFragment;
import com.bravalio.platform.android.purchase.WXPurchaseFragment;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The recharge view: a tab per payment method with the goods of the packages in the extras
 * package_id (and token, when isNeedToken; all goods when none are named). WeChat Pay goods go
 * through WXPurchaseFragment; Google Play goods, shown only when Constant.is_on, through
 * XinydUtils.doGooglePurchase.
 */
public class PurchaseActivity extends FragmentActivity {
	/**
	 * The id of the frame that holds every fragment. Fragments are added to it by this id.
	 */
	private static final int CONTENT_ID = 32800;
	/**
	 * Parallel lists: tabs.get(i) belongs to fragments.get(i), and each tab's listener captures
	 * its position in both.
	 */
	private final ArrayList<PaymentBaseFragment> fragments = new ArrayList<PaymentBaseFragment>();
	private final ArrayList<Button> tabs = new ArrayList<Button>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The lists are built from the extras each time, so no saved fragments are restored.
		super.onCreate(null);
		Constant.purchaseActivity = this;
		ArrayList<Integer> packages = new ArrayList<Integer>();
		addAll(packages, getIntent().getIntArrayExtra("package_id"));
		// Token ids go into the same list, so a token package is filtered exactly like a named
		// package.
		if (getIntent().getBooleanExtra("isNeedToken", false)) {
			addAll(packages, getIntent().getIntArrayExtra("token"));
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.rgb(40, 40, 60));
		int padding = XinydUtils.dip2px(this, 8);
		root.setPadding(padding, padding, padding, padding);
		LinearLayout titleBar = new LinearLayout(this);
		TextView title = new TextView(this);
		title.setText(XinydUtils.getWords("recharge"));
		title.setTextColor(Color.WHITE);
		titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button close = new Button(this);
		close.setText(XinydUtils.getWords("close"));
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleBar.addView(close);
		root.addView(titleBar);
		LinearLayout tabBar = new LinearLayout(this);
		root.addView(tabBar);
		FrameLayout content = new FrameLayout(this);
		content.setId(CONTENT_ID);
		// Zero height with weight 1 lets the content fill whatever space the title bar and tab bar
		// leave.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(root);

		ArrayList<Goods> allGoods = XinydUtils.getGoods();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (PaymentMethod method : XinydUtils.getPaymentMethods()) {
			ArrayList<Goods> goods = new ArrayList<Goods>();
			for (Goods g : allGoods) {
				// For example, with packages [3, 5], a good of this method with package id 5 is
				// kept and one with package id 4 is dropped. An empty list keeps every good of the
				// method.
				if (g.getPayment_id() == method.getPayment_id() && (packages.isEmpty() || packages.contains(g.getPackage_id()))) {
					goods.add(g);
				}
			}
			PaymentBaseFragment fragment;
			if (goods.isEmpty()) {
				continue;
			} else if ("wx".equals(method.getType())) {
				fragment = new WXPurchaseFragment(goods, method.getName());
			} else if ("google".equals(method.getType()) && Constant.is_on) {
				fragment = new GooglePlayFragment(goods, method.getName());
			} else {
				continue;
			}
			// Taken before the add, so it equals this fragment's position once it is added.
			final int index = fragments.size();
			Button tab = new Button(this);
			tab.setText(method.getName());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
			tabBar.addView(tab);
			tabs.add(tab);
			fragments.add(fragment);
			transaction.add(CONTENT_ID, fragment);
		}
		transaction.commit();
		// Runs the adds now so that the fragments exist before showTab shows and hides them. With
		// no fragments, showTab(0) does nothing and the content area stays empty.
		getSupportFragmentManager().executePendingTransactions();
		showTab(0);
	}

	/**
	 * getIntArrayExtra gives null for an extra that was not sent, and a null array adds nothing.
	 */
	private static void addAll(ArrayList<Integer> list, int[] ids) {
		for (int i = 0; ids != null && i < ids.length; i++) {
			list.add(ids[i]);
		}
	}

	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.size(); i++) {
			if (i == index) {
				transaction.show(fragments.get(i));
			} else {
				transaction.hide(fragments.get(i));
			}
			// Marks the selected tab in orange and every other tab in grey.
			tabs.get(i).setBackgroundColor(i == index ? Color.rgb(230, 140, 40) : Color.GRAY);
		}
		transaction.commit();
	}

	/**
	 * After a checkout: WXPurchaseFragment drops its paid goods' charge id (a Google Play checkout
	 * has dropped its own), then every list is drawn again.
	 */
	public void refreshFirstDouble() {
		for (PaymentBaseFragment fragment : fragments) {
			fragment.refreshFirstDouble();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			Xinyd.xinydOnActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {
			XinydUtils.logE(e.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points here, so a newer recharge activity that has already
		// registered is not dropped.
		if (Constant.purchaseActivity == this) {
			Constant.purchaseActivity = null;
		}
	}

	/**
	 * Google Play goods: XinydUtils.doGooglePurchase makes the order itself.
	 */
	public static class GooglePlayFragment extends PaymentBaseFragment {
		public GooglePlayFragment() {
		}

		public GooglePlayFragment(ArrayList<Goods> goods, String lab) {
			super(goods, lab);
		}

		@Override
		public String createOrder(Goods good) throws IOException {
			// Gives an empty order id. handleOrder never reads its res argument.
			return "";
		}

		@Override
		public void handleOrder(String res, Goods g) {
			// The package id is passed as a string. Channel, server and extra come from Constant,
			// and the last argument is empty.
			XinydUtils.doGooglePurchase(getActivity(), Constant.channelID, Constant.CURRENT_SERVER, g.getPay_amount(),
					String.valueOf(g.getPackage_id()), Constant.purchaseExtra, "");
		}
	}
}
