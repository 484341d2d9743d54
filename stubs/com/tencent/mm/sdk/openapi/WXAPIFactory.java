// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The IWXAPI it makes answers for
// a WeChat that never takes money:
// - sendReq(PayReq) opens the app's <package>.wxapi.WXPayEntryActivity, as WeChat does after a payment,
//   with a PayResp of errCode -2 (cancelled, unpaid) in the intent's extras; it never reports a payment.
// - handleIntent gives the handler the PayResp found in the intent's extras (put there with
//   PayResp.toBundle: by sendReq, always unpaid, or by a test's own code, the only way to a paid result);
//   without one, a PayResp with errCode -2 (cancelled, unpaid).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final int ERR_USER_CANCEL = -2;

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		// appId is ignored here; the SDK's factory binds the API it makes to that app id.
		return new Api(context);
	}

	private static final class Api implements IWXAPI {

		private final Context context;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			// Always true here; the SDK's registerApp can return false.
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			PayResp resp = new PayResp();
			Bundle extras = intent.getExtras();
			// Only onResp is ever called here, never onReq, which the SDK calls for requests that
			// come from WeChat.
			if (extras != null && extras.getInt(BaseResp.KEY_COMMAND_TYPE) == ConstantsAPI.COMMAND_PAY_BY_WX) {
				resp.fromBundle(extras);
			} else {
				resp.errCode = ERR_USER_CANCEL;
			}
			handler.onResp(resp);
			return true;
		}

		/**
		 * A pay request: no money is taken; the app's pay entry screen opens with the unpaid
		 * (cancelled) answer, as WeChat returns to it when the user does not pay.
		 */
		@Override
		public boolean sendReq(BaseReq req) {
			if (req == null || context == null) {
				return false;
			}
			if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
				// Requests other than pay do nothing here but still report success; the SDK passes
				// them to WeChat.
				return true;
			}
			PayResp resp = new PayResp();
			resp.errCode = ERR_USER_CANCEL;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
			intent.putExtras(extras);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		}
	}
}
