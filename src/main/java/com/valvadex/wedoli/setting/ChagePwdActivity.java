/*
 * Resets the account password through phone verification. getPhoneCode checks the number's format
 * and requests a code, and TimeCount locks the send button for 60 seconds after the server accepts
 * that request. UserResetPassword sends the phone number, code and new password, each URL-encoded
 * by encodeParam. getCallBack routes replies by VER_CODECODE and SUBMITCODE. A successful reset
 * starts LoginActivity and then calls MyApplication.finishAll. Status "407" also opens
 * LoginActivity.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ChagePwdActivity extends Activity implements View.OnClickListener, GetCallBack {
    private Context mContext;
    //返回
    private ImageView back;
    //验证码
    private RelativeLayout ver_code;
    //验证码文本
    private TextView ver_code_text;
    private EditText edit_phone;
    //输入验证码
    private EditText enter_ver_code;
    //修改密码
    private EditText edit_new_pwd;
    //提交
    private Button submit;

    //接收过来的验证码
    private String codeString;
    //倒计时
    private TimeCount time;

    /**
     * Result codes that let getCallBack tell the code request's reply from the reset request's
     * reply.
     */
    private final static int VER_CODECODE = 1;
    private final static int SUBMITCODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chagepwd);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
    }

    private void initView() {
        // Total of 60000 ms with a tick every 1000 ms, giving a one-minute resend lockout.
        time = new TimeCount(60000, 1000);
        back = (ImageView) findViewById(R.id.back);
        ver_code = (RelativeLayout) findViewById(R.id.ver_code);
        ver_code_text = (TextView) findViewById(R.id.ver_code_text);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        enter_ver_code = (EditText) findViewById(R.id.enter_ver_code);
        edit_new_pwd = (EditText) findViewById(R.id.edit_new_pwd);
        submit = (Button) findViewById(R.id.submit);

        back.setOnClickListener(this);
        ver_code.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.ver_code:
                //获取验证码
                getPhoneCode();
                break;
            case R.id.submit:
                //修改密码
                UserResetPassword();
                break;
        }
    }

    //获取验证码
    private void getPhoneCode() {
        // Only the phone number is checked before asking for a code.
        if (!CheckTextFormatUtil.isMobile(edit_phone.getText().toString())) {
            MyToast.showToast(this, getResources().getString(R.string.phoneError));
        } else {
            HttpConnectService serverConnection = new HttpConnectService();
            serverConnection.setResultCode(VER_CODECODE);
            serverConnection.setUrl("https://api.service.example/v2/getPhoneCode?" + "access_token=" + GlobalVariables.access_token + "&phone=" + edit_phone.getText().toString());
            serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
        }
    }

    /**
     * 忘记密码、修改密码
     */
    private void UserResetPassword() {
        HttpConnectService serverConnection = new HttpConnectService();
        serverConnection.setResultCode(SUBMITCODE);
        // The three user-entered values go through encodeParam, while the token is appended as it
        // is. Characters such as "&" or "+" in a password therefore arrive intact; for example,
        // "a&b" is sent as "a%26b".
        serverConnection.setUrl("https://api.service.example/v2/UserResetPassword" + "?access_token=" + GlobalVariables.access_token + "&phone=" + encodeParam(edit_phone.getText().toString()) + "&phonecode=" + encodeParam(enter_ver_code.getText().toString()) + "&password=" + encodeParam(edit_new_pwd.getText().toString()));
        serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
    }

    /**
     * URL-encodes a value as UTF-8 for a query string, so a space becomes "+". Java guarantees
     * UTF-8 support, so the fallback to the raw value does not run in practice.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        try {
            // A malformed or empty reply throws here; the exception is only printed and the user
            // sees nothing.
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if ("200".equalsIgnoreCase(status)) {
                if (resultCode == VER_CODECODE) {
                    //获取验证码返回200
                    codeString = jsonObject.getString("code");
                    time.start();
                } else if (resultCode == SUBMITCODE) {
                    //修改密码成功
                    Intent intent0 = new Intent(this, LoginActivity.class);
                    startActivity(intent0);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    MyApplication.getInstance().finishAll();
                }
            } else if ("407".equalsIgnoreCase(status)) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                MyToast.showToast(ChagePwdActivity.this, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Controls the resend button: ticks disable and grey it with the seconds remaining, and
     * onFinish restores the clickable white state.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            ver_code_text.setText("发送验证码");
            ver_code.setBackgroundResource(R.drawable.bg_setting_submit);
            ver_code_text.setTextColor(getResources().getColor(R.color.white));
            ver_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            ver_code.setClickable(false);
            // For example, 30999 ms remaining shows "(30)s", because the division discards the
            // fraction.
            ver_code_text.setText("(" + millisUntilFinished / 1000 + ")s后重新发送");
            ver_code_text.setTextColor(getResources().getColor(R.color.black));
            ver_code.setBackgroundResource(R.drawable.bg_unclick);
        }
    }

}
