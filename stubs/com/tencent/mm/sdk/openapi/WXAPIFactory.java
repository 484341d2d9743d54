// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes answers for
// a WeChat that never takes money:
// - handleIntent gives the handler the PayResp found in the intent's extras (put there with
//   PayResp.toBundle, which only a test's own code does); without one, a PayResp with errCode -2
//   (cancelled, unpaid).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final int ERR_USER_CANCEL = -2;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api();
	}

	private static final class Api implements IWXAPI {

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			PayResp resp = new PayResp();
			Bundle extras = intent.getExtras();
			if (extras != null && extras.getInt(BaseResp.KEY_COMMAND_TYPE) == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp.fromBundle(extras);
			} else {
				resp.errCode = ERR_USER_CANCEL;
			}
			handler.onResp(resp);
			return true;
		}
	}
}
