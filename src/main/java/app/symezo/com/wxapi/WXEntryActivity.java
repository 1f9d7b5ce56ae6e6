/*
 * Receives callbacks from the OpenSDK: onCreate hands the launching intent to the app-wide API
 * object, which calls back into onReq or onResp. onResp turns the response's error code into one
 * result call on ThirdUtils, flags whether it came from a share, passes the login code on success,
 * and then finishes the activity.
 */
package app.symezo.com.wxapi;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.symezo.com.YueLuApp;
import app.symezo.com.utils.ThirdUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {


    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Relies on YueLuApp having created mWxApi before this activity starts.
        YueLuApp.instance().mWxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("xdcheng","wahah");
    }

    @Override
    public void onResp(BaseResp resp) {
        Boolean isShare = resp.getType() == RETURN_MSG_TYPE_SHARE;
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast is made only for the login type, so other successful responses report
                // an empty code.
                String code = resp.getType() == RETURN_MSG_TYPE_LOGIN ? ((SendAuth.Resp) resp).code : "";
                ThirdUtils.INSTANCE.weixinResult(isShare,true,code,"");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                ThirdUtils.INSTANCE.weixinResult(isShare,false,"","您已取消");
                break;
            // Denied authorization is reported with the same message as a user cancel.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                ThirdUtils.INSTANCE.weixinResult(isShare,false,"","您已取消");
                break;
            // A common error makes no result call at all, though the activity still finishes
            // below.
            case BaseResp.ErrCode.ERR_COMM:
                break;
            default:
                ThirdUtils.INSTANCE.weixinResult(isShare,false,"","");
                break;
        }
        // Finishing after every response keeps this entry screen from staying open once the
        // response is handled.
        finish();
    }
}
