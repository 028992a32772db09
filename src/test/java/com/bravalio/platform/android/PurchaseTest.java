/*
 * Exercises purchases made through Xinyd against the platform stub: the recharge view with WeChat
 * and Google Play goods, direct Google Play billing, and the CN channel hand-off. Tests sign in a
 * fixed user, start a purchase, and read the resulting order request from platform.last. They then
 * answer the payment the way WeChat or Google Play would (InAppBillingService.setPaid and answer
 * shape the billing result). Finally they check the toast, the checkout request and the
 * first-charge state.
 */
package com.bravalio.platform.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.bravalio.platform.android.model.XinydUser;
import com.cnchannel.sdk.CNChannelSdk;
import com.quasavel.Girlstaptap.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Arrays;
import java.util.Map;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class PurchaseTest extends AppTestCase {
	private AppActivity app;

	/**
	 * The user ID 10001 set here is what create_order later sends as uid.
	 */
	private void startAsUser() {
		app = startApp();
		XinydUser user = new XinydUser();
		user.setUserId("10001");
		Constant.CURRENT_USER = user;
	}

	/**
	 * Calls doPurchase with sdk 7, server 3, token {2} and extra lv9; isOn decides whether the
	 * Google Play tab appears, and packages chooses the goods. The call must start
	 * PurchaseActivity, which is then built from that intent.
	 */
	private PurchaseActivity openRechargeView(boolean isOn, int[] packages) throws Exception {
		Xinyd.doPurchase(app, "7", "3", isOn, true, new int[] {2}, packages, "lv9", "1");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
		PurchaseActivity view = Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
		waitFor(() -> true);
		return view;
	}

	/** The shown text view whose text starts with the prefix, or null. */
	private static TextView find(View view, String prefix) {
		// A view that is not VISIBLE hides its whole subtree, so matches inside it are never
		// returned.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), prefix);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static View root(Activity activity) {
		return activity.getWindow().getDecorView();
	}

	/**
	 * Waits until exactly helpers purchase helpers exist, then checks the billing start. The
	 * request code must be 10001, and developerPayload must equal the newest helper's order ID,
	 * index 1 when helpers is 2.
	 */
	private ShadowActivity.IntentForResult billingStarted(Activity activity, int helpers) {
		waitFor(() -> Constant.GooglePlayPurchaseHelpers.size() == helpers);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(10001, started.requestCode);
		assertEquals(Constant.GooglePlayPurchaseHelpers.get(helpers - 1).getOrderId(), started.intent.getStringExtra("developerPayload"));
		return started;
	}

	/**
	 * With isOn false only the WeChat goods show, and the first package carries the first-charge
	 * note. Clicking 60 gems creates order 1 for user 10001 on server 3 at 6 CNY, payment 1,
	 * product 101. game_data holds sdk 7 and extra lv9, and pay_method_data holds the WeChat
	 * product ID.
	 */
	@Test
	public void rechargeViewListsGoodsAndMakesWeChatOrder() throws Exception {
		startAsUser();
		PurchaseActivity view = openRechargeView(false, new int[] {1});
		assertSame(view, Constant.purchaseActivity);
		Intent intent = view.getIntent();
		assertTrue(intent.getBooleanExtra("isNeedToken", false));
		assertArrayEquals(new int[] {2}, intent.getIntArrayExtra("token"));
		assertEquals("60 gems  6 CNY  First charge doubled!", find(root(view), "60 gems").getText());
		assertEquals("300 gems  30 CNY", find(root(view), "300 gems").getText());
		assertNull(find(root(view), "Google Play"));

		find(root(view), "60 gems").performClick();
		waitFor(() -> !Constant.WxOrderId.isEmpty());
		Map<String, String> order = platform.last("create_order").params;
		assertEquals("1", Constant.WxOrderId);
		assertEquals(Arrays.asList("10001", "3", "6", "1", "CNY", "101"), Arrays.asList(order.get("uid"), order.get("server_id"),
				order.get("pay_amount"), order.get("payment_id"), order.get("currency_name"), order.get("product_id")));
		JSONObject gameData = new JSONObject(order.get("game_data"));
		assertEquals("7", gameData.getString("sdk_id"));
		assertEquals("lv9", gameData.getString("extra"));
		assertEquals("wx.gems60", new JSONObject(order.get("pay_method_data")).getString("third_product_id"));
	}

	/** WeChat's answer that the player paid, as its app hands it to WXPayEntryActivity. */
	private void weChatAnswersPaid() {
		// Wraps an ERR_OK PayResp with the SDK token and sends it to WXPayEntryActivity, then
		// builds that activity from the started intent so it handles the answer.
		PayResp resp = new PayResp();
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle bundle = new Bundle();
		resp.toBundle(bundle);
		bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = app.getPackageName();
		args.targetClassName = WXPayEntryActivity.class.getName();
		args.content = "weixin://sendresp";
		args.bundle = bundle;
		MMessageActV2.send(app, args);
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
	}

	/**
	 * A paid answer arriving before the platform knows of the payment is refused with "purchase
	 * not paid", and the first-charge ID stays 1. Once platform.weChatPaid marks the order, the
	 * same answer checks it out by order_sn and clears firstChargeId, and the 60 gems label drops
	 * its first-charge note.
	 */
	@Test
	public void weChatPayResponseChecksOutOrderOnlyOncePaid() throws Exception {
		startAsUser();
		PurchaseActivity view = openRechargeView(false, new int[] {1});
		find(root(view), "60 gems").performClick();
		waitFor(() -> !Constant.WxOrderId.isEmpty());
		weChatAnswersPaid();
		waitFor(() -> "purchase not paid".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", Constant.firstChargeId);

		platform.weChatPaid(Constant.WxOrderId);
		weChatAnswersPaid();
		waitFor(() -> find(root(view), "60 gems").getText().toString().equals("60 gems  6 CNY"));
		assertEquals(Constant.WxOrderId, platform.last("checkout_order").params.get("order_sn"));
		assertEquals("", Constant.firstChargeId);
	}

	/**
	 * open_recharge_view false makes doGooglePurchase go straight to billing. A cancelled result
	 * only toasts "Purchase not completed" and sends no checkout. The second purchase adds a
	 * second helper for gems300 at 4.99 USD, payment 2, product 202. Once paid and answered OK, it
	 * toasts Success, sets the app events logger and checks out its order.
	 */
	@Test
	public void googlePurchaseEndsUnpaidUnlessPaid() throws Exception {
		platform.data.getJSONObject("package_info").put("open_recharge_view", false);
		startAsUser();
		Xinyd.doGooglePurchase(app, "7", "3", "0.99", "1", "lv9", "r1");
		ShadowActivity.IntentForResult started = billingStarted(app, 1);
		assertEquals("gems60", started.intent.getStringExtra("sku"));
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, InAppBillingService.answer(started.intent));
		waitFor(() -> "Purchase not completed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(platform.last("checkout_order"));

		Xinyd.doPurchaseWithDefaultMethod(app, "7", "3", true, false, null, new int[] {2}, "lv9", "", "4.99", "r2");
		started = billingStarted(app, 2);
		assertEquals("gems300", started.intent.getStringExtra("sku"));
		String orderSn = Constant.GooglePlayPurchaseHelpers.get(1).getOrderId();
		Map<String, String> order = platform.last("create_order").params;
		assertEquals(Arrays.asList("2", "USD", "202", "4.99", "gems300"), Arrays.asList(order.get("payment_id"), order.get("currency_name"),
				order.get("product_id"), order.get("pay_amount"), new JSONObject(order.get("pay_method_data")).getString("third_product_id")));
		InAppBillingService.setPaid(orderSn);
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, InAppBillingService.answer(started.intent));
		waitFor(() -> "Success".equals(ShadowToast.getTextOfLatestToast()) && Constant.fbAppEventsLogger != null);
		assertEquals(orderSn, platform.last("checkout_order").params.get("order_sn"));
	}

	/**
	 * Package 9 has no Google Play goods, so nothing is ordered. A refused create_order toasts the
	 * platform's message and leaves no helper, which is why the next purchase is helper 1. A
	 * refused checkout after payment toasts its message and leaves the app events logger null.
	 */
	@Test
	public void googlePurchaseFailuresAtThePlatform() throws Exception {
		startAsUser();
		Xinyd.doGooglePurchase(app, "7", "3", "0.99", "9", "", "");
		waitFor(() -> "Purchase not completed".equals(ShadowToast.getTextOfLatestToast()));
		assertNull("no Google Play goods in package 9", platform.last("create_order"));
		platform.failNext("create_order", 10, "no such payment method");
		Xinyd.doGooglePurchase(app, "7", "3", "0.99", "1", "", "");
		waitFor(() -> "no such payment method".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Constant.GooglePlayPurchaseHelpers.isEmpty());

		// paid, but the platform refuses the checkout: nothing is logged as bought
		Xinyd.doGooglePurchase(app, "7", "3", "0.99", "1", "", "");
		ShadowActivity.IntentForResult started = billingStarted(app, 1);
		InAppBillingService.setPaid(started.intent.getStringExtra("developerPayload"));
		platform.failNext("checkout_order", 14, "purchase not paid");
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_OK, InAppBillingService.answer(started.intent));
		waitFor(() -> "purchase not paid".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(Constant.fbAppEventsLogger);
	}

	/**
	 * With isOn true the Google Play tab shows, and choosing it hides the CNY goods. Billing
	 * starts from the recharge view itself, so the result goes back to that activity, after which
	 * the label loses its first-charge note.
	 */
	@Test
	public void rechargeViewGoogleTabOnlyWhenOnAndBuysThroughGooglePlay() throws Exception {
		startAsUser();
		PurchaseActivity view = openRechargeView(true, new int[] {1});
		find(root(view), "Google Play").performClick();
		waitFor(() -> true);
		assertNull(find(root(view), "300 gems  30 CNY"));
		find(root(view), "60 gems  0.99 USD  First charge doubled!").performClick();
		ShadowActivity.IntentForResult started = billingStarted(view, 1);
		assertEquals("gems60", started.intent.getStringExtra("sku"));
		assertEquals("3", platform.last("create_order").params.get("server_id"));
		InAppBillingService.setPaid(started.intent.getStringExtra("developerPayload"));
		shadowOf(view).receiveResult(started.intent, Activity.RESULT_OK, InAppBillingService.answer(started.intent));
		waitFor(() -> find(root(view), "60 gems").getText().toString().equals("60 gems  0.99 USD"));
	}

	/**
	 * Setting CN channel mode creates the CNChannelSdk, which then records each purchase instead
	 * of ordering from the platform. doTpPurchase records server, amount, product and an empty
	 * last field; doPurchase records server, amount, token 2 and r. Back in normal mode nothing
	 * more is recorded.
	 */
	@Test
	public void cnChannelTakesPurchasesOnceItsModeIsSet() throws Exception {
		app = startApp();
		assertNull(Constant.CURRENT_CNCHANNEL);
		Xinyd.setMode(Xinyd.Mode.MODE_CN_CHANNEL);
		CNChannelSdk channel = (CNChannelSdk) Constant.CURRENT_CNCHANNEL;
		Xinyd.doTpPurchase(app, "7", "3", "6", "101", "lv9", null);
		Xinyd.doPurchase(app, "7", "3", false, false, null, new int[] {2}, "", "", "30", "r");
		assertArrayEquals(new String[] {"3", "6", "101", ""}, channel.payments.get(0));
		assertArrayEquals(new String[] {"3", "30", "2", "r"}, channel.payments.get(1));

		Xinyd.setMode(Xinyd.Mode.MODE_NORMAL);
		Xinyd.doTpPurchase(app, "7", "3", "6", "101", "", "");
		assertEquals(2, channel.payments.size());
	}
}
