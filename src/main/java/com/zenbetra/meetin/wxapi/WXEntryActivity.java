/*
 * Receives WeChat SDK callbacks through the shared IWXAPI and, on a successful auth response,
 * exchanges the returned code with the server for registration data. Intents arriving at creation
 * and through onNewIntent are both passed to handleIntent, with this activity as the handler for
 * onReq and onResp. A Volley request posts the code, and its listeners save the data, open the
 * info-input or home screen, post a UIWXLoginResult on the event bus and close this activity.
 */
package com.zenbetra.meetin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenbetra.meetin.MeetInActivityNavigation;
import com.zenbetra.meetin.MeetInApplication;
import com.zenbetra.meetin.R;
import com.zenbetra.meetin.http.MIGsonRequest;
import com.zenbetra.meetin.http.model.HDCheckRegSms;
import com.zenbetra.meetin.http.model.HDData;
import com.zenbetra.meetin.login.UIWXLoginResult;
import com.zenbetra.meetin.service.UrlManager;
import com.zenbetra.meetin.utils.CommonMethod;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
	Button wxLogin;
	Button phoneLogin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wechat);

		api = MeetInApplication.getWXAPI();
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are not handled: every request type falls to default, and the activity simply
		// finishes.
		switch (req.getType()) {
		default:
			break;
		}
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		
		// Only ERR_OK starts the server request; any other error code just finishes.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			try {
				// The cast expects an auth response; if it or the request setup throws, the
				// exception is printed and the activity still finishes below.
				SendAuth.Resp sendResp = (SendAuth.Resp) resp;
				requestReg(sendResp.code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			
			break;
		}

		// The activity finishes right away, while the request listeners run later and still use
		// WXEntryActivity.this as their context.
		finish();
	}

	private void requestReg(String code){
		Type type = new TypeToken<HDData<HDCheckRegSms>>(){}.getType();
		String url = UrlManager.getWXRegUrl();
		MIGsonRequest<HDData<HDCheckRegSms>> request = new MIGsonRequest<HDData<HDCheckRegSms>>(Method.POST, url, type, 
				new Response.Listener<HDData<HDCheckRegSms>>() {

					@Override
					public void onResponse(HDData<HDCheckRegSms> response) {
						// This listener posts the result on the event bus in every outcome.
						int result = UIWXLoginResult.FAILED;
						// A code of 0 means success: the registration data is saved before
						// navigation, and the user info completeness check picks the next screen.
						if(response.getCode() == 0){
							WXEntryActivity.this.finish();
							CommonMethod.saveRegData(response.getData(), WXEntryActivity.this);
							if(!CommonMethod.isUserInfoComplete(response.getData().getUser(), response.getData().getUserDetail())){
								MeetInActivityNavigation.startInputInfoActivity(WXEntryActivity.this,response.getData().getUser());
							}else {
								MeetInActivityNavigation.startHomeActivity(WXEntryActivity.this);
							}
							MeetInApplication.closeLoginSelectActivity();
							result = UIWXLoginResult.SUCCESS;
						}else {
							CommonMethod.showToast(response.getDesc());
							WXEntryActivity.this.finish();
						}
						MeetInApplication.getEventBus().post(new UIWXLoginResult(result));
					}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error, the FAILED result is posted before the toast is shown.
				MeetInApplication.getEventBus().post(new UIWXLoginResult(UIWXLoginResult.FAILED));
				CommonMethod.showToast(WXEntryActivity.this.getResources().getString(R.string.net_error));
				WXEntryActivity.this.finish();
			}
		});
		// The auth code is sent as the single body parameter named code, and then the request is
		// queued.
		Map<String, String> body = new HashMap<String, String>();
		body.put("code", code);
		request.addBody(body);
		MeetInApplication.getRequestQueue().add(request);
	}
}
