// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp: the outcome of a payment, as
// WXPayEntryActivity receives it through IWXAPI.handleIntent. Only WeChat (here: a test's own code,
// putting a PayResp's toBundle() into the Intent's extras) can report a payment as done.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
