package com.bravalio.platform.android;

import android.support.v4.app.FragmentActivity;

/**
 * The recharge view.
 */
public class PurchaseActivity extends FragmentActivity {
}
