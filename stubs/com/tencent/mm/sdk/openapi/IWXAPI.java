// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI: the app's handle on WeChat
// (made by WXAPIFactory). There is no WeChat here, so no payment is ever made (see WXAPIFactory).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** Hands the response carried by the intent to the handler; true when it did. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Sends a request to WeChat (here: a pay request, answered unpaid); true when it was sent. */
	boolean sendReq(BaseReq req);
}
