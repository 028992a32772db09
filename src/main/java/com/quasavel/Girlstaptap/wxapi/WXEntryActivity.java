/*
 * Receives OpenSDK callbacks. The activity creates an API handle for the app id and hands it the
 * launching intent, and the SDK reports the decoded response back through onResp. Payment and
 * login results are only logged, except a successful login, whose auth code is passed to WXLogin
 * to fetch an access token. Sent-message results are ignored, and every response closes the
 * activity.
 */
package com.quasavel.Girlstaptap.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.bravalio.platform.android.Constant;
import com.bravalio.platform.android.utility.XinydUtils;
import com.bravalio.platform.android.wx.WXLogin;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "com.quasavel.Girlstaptap.WXEntryActivity";
	
	private static final String APP_ID = "YOUR_WX_APP_ID";
	
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	// A fresh handle is made on each creation, and onNewIntent relies on this field having
    	// been set here.
    	api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new intent rather than the
		// one that launched the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
        finish();
	}
	
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		//微信支付的返回码是5
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
        	XinydUtils.logE("in to wx pay onResp");
            switch (resp.errCode) {
	            case BaseResp.ErrCode.ERR_OK:
	            	XinydUtils.logE("resp.transaction: " + resp.transaction);
	                break;
	            case BaseResp.ErrCode.ERR_AUTH_DENIED:
	            	XinydUtils.logE("BaseResp.ErrCode.ERR_AUTH_DENIED:");
	                break;
	            case BaseResp.ErrCode.ERR_USER_CANCEL:
	            	XinydUtils.logE("BaseResp.ErrCode.ERR_USER_CANCEL:");
	                break;
		        default:
		        	break;
            }
        }else if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){

        }else if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
        	XinydUtils.logE("in to wx login onResp");
	        switch (resp.errCode) {
		        case BaseResp.ErrCode.ERR_OK:
		        	// The cast holds because a SENDAUTH response is a SendAuth.Resp. Its code goes
		        	// to getAccessToken on a WXLogin built from the activity stored in Constant.
		        	String code = ((SendAuth.Resp)resp).code;
		        	XinydUtils.logE("code:" + code);
		        	WXLogin.getInstance(Constant.activity).getAccessToken(code);
		            break;
		        case BaseResp.ErrCode.ERR_AUTH_DENIED:
		        	XinydUtils.logE("BaseResp.ErrCode.ERR_AUTH_DENIED:");
		            break;
		        case BaseResp.ErrCode.ERR_USER_CANCEL:
		        	XinydUtils.logE("BaseResp.ErrCode.ERR_USER_CANCEL:");
		            break;
		        default:
		        	break;
	        }

        }
        // Runs for every response type and error code, including ones no branch handles, so the
        // activity never stays open after a result.
        finish();
	}
}
