/*
 * Registers the app with WeChat each time this receiver gets a broadcast, with the app id from
 * Constants.
 */
package app.zalmenex.com.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 将该app注册到微信
 */
public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 将该app注册到微信
		IWXAPI api = WXAPIFactory.createWXAPI(context, null);
		// The API object was created with a null app id, so the id is supplied here at
		// registration.
		api.registerApp(Constants.APP_ID);
	}
}
