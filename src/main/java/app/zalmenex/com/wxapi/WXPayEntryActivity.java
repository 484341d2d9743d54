/*
 * Shows the outcome of a WeChat payment. The intent that opens or reopens the activity goes to the
 * WeChat API, which calls back onResp on this handler. onResp sets the result icon and text for
 * payment responses and keeps the error code. The back button then uses that code and
 * GlobalVariables.pay_what to choose which screens to close.
 */
package app.zalmenex.com.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.event.CheckEventOrderActivity;
import com.valvadex.wedoli.event.EventRegistFormActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.wallet.RechargeActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler,
        View.OnClickListener {

    private ImageView img_wxpay_result;
    private TextView tv_wxpay_result;
    private TextView tv_back;

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
    private Context mContext;
    private IWXAPI api;

    /**
     * Starts at 1000, which matches none of 0, -1 or -2, so pressing back before any payment
     * response takes the non-cancel path.
     */
    private int tempErrorCode = 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        mContext = this;
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // handleIntent dispatches to onReq or onResp, and here it runs before the views below are
        // looked up.
        api.handleIntent(getIntent(), this);

        img_wxpay_result = (ImageView) findViewById(R.id.img_wxpay_result);
        tv_wxpay_result = (TextView) findViewById(R.id.tv_wxpay_result);
        tv_back = (TextView) findViewById(R.id.tv_back);

        tv_back.setOnClickListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls return the newest one.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // The views are looked up again because onResp can run from onCreate before those fields
        // are assigned.
        img_wxpay_result = (ImageView) findViewById(R.id.img_wxpay_result);
        tv_wxpay_result = (TextView) findViewById(R.id.tv_wxpay_result);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);

        // Only payment responses change the screen, and other response types leave tempErrorCode
        // unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {

            tempErrorCode = resp.errCode;

            // 0 is success, -1 is failure and -2 is cancel; any other code is stored but leaves
            // the layout as it was.
            if (resp.errCode == 0) {
                img_wxpay_result.setImageDrawable(getResources().getDrawable(R.drawable.icon_wxpay_success));
                tv_wxpay_result.setText("支付成功");
            } else if (resp.errCode == -1) {
                img_wxpay_result.setImageDrawable(getResources().getDrawable(R.drawable.icon_wxpay_fail));
                tv_wxpay_result.setText("支付失败");
            } else if (resp.errCode == -2) {
                img_wxpay_result.setImageDrawable(getResources().getDrawable(R.drawable.icon_wxpay_fail));
                tv_wxpay_result.setText("支付取消");
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // A cancelled payment only closes this screen.
                if (tempErrorCode == -2)
                    finish();
                else {
                    // For "event", the registration form and the order-check screens are closed
                    // through their static instance fields.
                    if (GlobalVariables.pay_what.equals("event")) {
                        EventRegistFormActivity.instance.finish();
                        CheckEventOrderActivity.instance.finish();
                        finish();
                    } else if (GlobalVariables.pay_what.equals("wallet")) {
                        RechargeActivity.instance.finish();
                        finish();
                    } else {
                        // Any pay_what other than "event" or "wallet" opens MainActivity before
                        // this screen closes.
                        Intent intent = new Intent(WXPayEntryActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                break;
        }
    }
}
