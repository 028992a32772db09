package com.bravalio.platform.android.purchase;

import android.support.v4.app.Fragment;

import com.bravalio.platform.android.model.Goods;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A payment method's goods list.
 */
public abstract class PaymentBaseFragment extends Fragment {
	public PaymentBaseFragment() {
	}

	public PaymentBaseFragment(ArrayList<Goods> goods, String lab) {
	}

	public abstract String createOrder(Goods good) throws IOException;

	public abstract void handleOrder(String res, Goods g);

	public void refreshFirstDouble(ArrayList<Goods> goods, String lab) {
	}
}
