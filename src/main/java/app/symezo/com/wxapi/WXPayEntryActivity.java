/*
 * Receives payment callbacks: it builds its own OpenSDK API from the app id string resource and
 * passes each incoming intent to it, which then calls onReq or onResp. Only responses of type 5
 * are forwarded, with their error code, to BuyUtils.wxPayCode.
 */
package app.symezo.com.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.symezo.com.R;
import app.symezo.com.page.other.pay.BuyUtils;
import app.symezo.com.utils.FunUtils;

import com.blankj.utilcode.util.LogUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String appId = FunUtils.INSTANCE.getResourceString(R.string.weixin_appid);
    	api = WXAPIFactory.createWXAPI(this, appId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the latest delivery, and handling the new intent
		// lets a reused instance report another payment result.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		LogUtils.e("resp", "");
	}

	@Override
	public void onResp(BaseResp resp) {
		LogUtils.e("resp"+resp.getType(),resp.errCode);
		//type 5 支付
		if(resp.getType()==5){
			BuyUtils.INSTANCE.wxPayCode(this,resp.errCode);
		}
	}
}
