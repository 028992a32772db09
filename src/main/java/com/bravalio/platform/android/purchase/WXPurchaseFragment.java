/*
 * Starts a WeChat Pay purchase for one goods item. The two-argument constructor registers the app
 * with the WeChat API and creates one reusable pay request. createOrder posts the goods, user,
 * server and channel data to the platform's create_order endpoint and returns the raw reply.
 * handleOrder parses that reply, fills the pay request from its initial_res JSON and sends it to
 * WeChat. handleOrder keeps its goods so refreshFirstDouble can clear that item's charge id. Only
 * the two-argument constructor calls initData, so handleOrder needs that constructor to have run.
 */
package com.bravalio.platform.android.purchase;

import android.text.TextUtils;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.XinydMid;
import com.bravalio.platform.android.model.Goods;
import com.bravalio.platform.android.utility.XinydToastUtil;
import com.bravalio.platform.android.utility.XinydUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPurchaseFragment extends PaymentBaseFragment {
    private IWXAPI api;
    private PayReq req;
    private Goods good;
    private String tips;
    private ArrayList<Goods> goodsList = new ArrayList<Goods>();
    
    
    public WXPurchaseFragment() {

    }
    /**
     * The list and label are kept so refreshFirstDouble can redraw with the same data later.
     */
    public WXPurchaseFragment(ArrayList<Goods> goods, String lab) {
    	super(goods, lab);
    	goodsList = goods;
    	tips = lab;
        initData();
    }
    
    private void initData() {
    	api = WXAPIFactory.createWXAPI(Constant.activity, null);
    	api.registerApp(Constant.WxAppId);
    	req = new PayReq();

    }
    @Override
    public String createOrder(Goods good) throws IOException {
    	HashMap<String, String> post = new HashMap<String, String>();
        post.put("pay_amount", String.valueOf(good.getPay_amount()));
        post.put("uid", Constant.CURRENT_USER.getUserId());
        post.put("game_id", String.valueOf(Constant.gameID));
        post.put("server_id", Constant.CURRENT_SERVER);
        post.put("payment_id", String.valueOf(good.getPayment_id()));
        post.put("currency_name", XinydUtils.getPaymentMethodWithPaymentID(good.getPayment_id()).getCurrency_name());
        post.put("product_id",
                String.valueOf(good.getProduct_id()));
        JSONObject game_data = new JSONObject();
        try {
            game_data.put("sdk_id", String.valueOf(Constant.channelID));
            // The extra key is left out entirely when Constant.purchaseExtra is empty, rather than
            // sent as an empty value.
            if(!TextUtils.isEmpty(Constant.purchaseExtra)){
                game_data.put("extra",Constant.purchaseExtra);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post.put("game_data", game_data.toString());

        JSONObject extra_data = new JSONObject();
        try {
            extra_data.put("channel", Constant.channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post.put("extra_data", extra_data.toString());
        JSONObject pay_method_data = new JSONObject();
        try {
            pay_method_data.put("third_product_id", good.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post.put("pay_method_data", pay_method_data.toString());
        return XinydUtils.makeRequest(Constant.platformURL, post,
                XinydMid.mid("create_order"));
    }
    @Override
    public void handleOrder(String res, Goods g) {
        good = g;
        XinydUtils.logE("res11111 : " + res);
        try {
        	JSONObject result = new JSONObject(res);
            int errorCode = result.getInt("error_code"); 
            if(errorCode == 0){
        		// The order number is stored globally before the prepay id is checked, so it is
        		// set even when no request is sent.
        		Constant.WxOrderId = result.getString("order_sn");
                String initialRes = result.optString("initial_res");
                XinydUtils.logE("initialRes: "+ initialRes);
                // optString gives an empty string when initial_res is absent, and parsing that
                // throws, so that case also ends in the catch.
                JSONObject extraJson = new JSONObject(initialRes);
                String prepayId = extraJson.optString("prepayid");
                XinydUtils.logE("prepayId: "+ prepayId);
                XinydUtils.logE("prepayid: "+ extraJson.optString("prepayid"));
                if (TextUtils.isEmpty(prepayId)) {
                    XinydToastUtil.showMessage(
                            Constant.purchaseActivity, XinydUtils.getWords("networkError"));
                    return;
                }
                req.appId = Constant.WxAppId;
                req.partnerId = extraJson.optString("partnerid");
                req.prepayId = prepayId;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = extraJson.optString("noncestr");            
                req.timeStamp = extraJson.optString("timestamp");
                req.sign = extraJson.optString("sign");
                // The same req from initData is reused for every order; all seven fields are
                // overwritten just above, so nothing carries over from an earlier order.
                api.sendReq(req);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            XinydToastUtil.showMessage(Constant.purchaseActivity,XinydUtils.getWords("networkError"));
            XinydUtils.SDKLog.writeLogTOFile("JSONException - WXPurchaseFragment:handleOrder " + res, 2);
        }
    }

    /**
     * good is null until handleOrder has run, so before any order only the list is redrawn.
     */
    public void refreshFirstDouble() {
        if (Constant.first_double_on) {
            if (good != null) {
                XinydUtils.removeChargeID(good);
            }
        }
        refreshFirstDouble(goodsList, tips);
    }
}
