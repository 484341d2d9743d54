// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp: WeChat's answer to a request.
// errCode 0 = done, -1 = failed, -2 = cancelled by the user. A response travels to the app's entry
// activity inside the Intent's extras: toBundle writes it there and fromBundle reads it back.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

	/** Extras key holding the response's type; IWXAPI.handleIntent looks for it. */
	public static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
	private static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";

	public int errCode;

	/** The response's type, one of the ConstantsAPI codes. */
	public abstract int getType();

	/**
	 * Only type and errCode travel; the SDK's BaseResp also carries errStr.
	 */
	public void toBundle(Bundle bundle) {
		bundle.putInt(KEY_COMMAND_TYPE, getType());
		bundle.putInt(KEY_ERR_CODE, errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt(KEY_ERR_CODE);
	}
}
