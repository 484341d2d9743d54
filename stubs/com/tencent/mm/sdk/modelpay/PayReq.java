// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelpay.PayReq: a request asking WeChat to pay a
// prepay order the app's server made. Sent with IWXAPI.sendReq; here no WeChat takes the money
// (see WXAPIFactory), so the answer is always unpaid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return ConstantsAPI.COMMAND_PAY_BY_WX;
	}
}
