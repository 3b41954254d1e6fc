/*
 * Receives WeChat SDK response intents, shows a pay-outcome text in its layout, forwards the error
 * code and the response text to WechatPay.INSTANCE, and then closes. Both onCreate and onNewIntent
 * hand the intent to the IWXAPI, which calls back into onResp.
 */
package com.dravitia.gleesdk.apiwrapper.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.dravitia.sdk.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatPayResult extends Activity implements IWXAPIEventHandler
{

	private static final String TAG = "WechatPay";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

		// Built with WechatPay.mAppId, so that value has to be set before this activity starts.
		api = WXAPIFactory.createWXAPI(this, WechatPay.mAppId);
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the latest response.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		// Responses that are not pay results leave the text unchanged and the activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			TextView tv = (TextView)findViewById(R.id.pay_text_tip);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				tv.setText(R.string.pay_result_ok);
			}
			else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				tv.setText(R.string.pay_result_cancel);
			}
			else {
				tv.setText(R.string.pay_result_failed);
			}

			// The raw errCode is forwarded unchanged, so cancel and failure stay distinct for
			// WechatPay.
			WechatPay.INSTANCE.onResp(resp.errCode, resp.toString());

			finish();
		}
	}
}
