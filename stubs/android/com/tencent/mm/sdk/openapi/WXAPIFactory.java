// Stands in for the WeChat SDK's WXAPIFactory, whose IWXAPI here plays the WeChat app's part in sign-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * No WeChat app is here: a SendAuth.Req is answered at once with an ERR_OK SendAuth.Resp (a new random
 * code, the request's state) that starts the app's &lt;package&gt;.wxapi.WXEntryActivity, where
 * handleIntent reads it back. Other requests go nowhere.
 */
public class WXAPIFactory {
	private static final String CODE = "_wxapi_sendauth_resp_code";
	private static final String STATE = "_wxapi_sendauth_resp_state";

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (req instanceof SendAuth.Req) {
					Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
							.putExtra(CODE, UUID.randomUUID().toString().replace("-", ""))
							.putExtra(STATE, ((SendAuth.Req) req).state);
					context.startActivity(intent);
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = BaseResp.ErrCode.ERR_OK;
				resp.code = intent.getStringExtra(CODE);
				resp.state = intent.getStringExtra(STATE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
