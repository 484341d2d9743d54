/*
 * Shows and edits the signed-in user's account settings: the bound phone number, an editable
 * email, and visibility levels for phone and email. initView fills the screen from GlobalVariables
 * and maps the stored privacy codes "2", "1" and "0" to three labels. Saving a changed,
 * well-formed email sends a GET request. Its reply arrives in getCallBack, which writes the email
 * to the "user" preferences and to the global only on status "200". Choosing a privacy level in
 * the bottom dialog updates the global and the label at once and posts the change, and
 * postCallBack then persists both privacy globals to the "privacy_state" preferences when the
 * server answers "200".
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置
 */
public class AccountSettingActivity extends Activity implements View.OnClickListener, GetCallBack, PostCallBackWithMessageId {
    //修改密码
    private RelativeLayout change_psd;
    //修改手机号
    private RelativeLayout change_phone;
    //设置邮箱
    private RelativeLayout email_setting;
    //保存email
    private TextView save;
    //返回按钮
    private ImageView back;
    //手机隐私设置
    private RelativeLayout phone_privacy;
    //邮箱隐私设置
    private RelativeLayout email_privacy;
    //手机隐私状态
    private TextView phone_privacy_text;
    //邮箱隐私状态
    private TextView email_privacy_text;
    //修改手机号码文本
    private TextView change_phone_edit;
    //设置邮箱
    private EditText email_setting_edit;
    /**
     * Kept so getCallBack can launch LoginActivity when a reply carries status "407".
     */
    private Context mContext;
    /**
     * Result code attached to the email reset request so getCallBack can recognise its reply; it
     * is the only code this activity sets on a request.
     */
    private int CODE_EMAIL = 2;
    //判断是手机隐私还是邮箱隐私
    private String phone_email_flag = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
    }

    private void initView() {
        change_psd = (RelativeLayout) findViewById(R.id.chang_psd);
        change_phone = (RelativeLayout) findViewById(R.id.change_phone);
        email_setting = (RelativeLayout) findViewById(R.id.email_setting);
        phone_privacy = (RelativeLayout) findViewById(R.id.phone_privacy);
        email_privacy = (RelativeLayout) findViewById(R.id.email_privacy);
        phone_privacy_text = (TextView) findViewById(R.id.phone_privacy_text);
        email_privacy_text = (TextView) findViewById(R.id.email_privacy_text);

        change_phone_edit = (TextView) findViewById(R.id.change_phone_edit);
        email_setting_edit = (EditText) findViewById(R.id.email_setting_edit);
        save = (TextView) findViewById(R.id.save);

        back = (ImageView) findViewById(R.id.back);

        // One listener, this activity's onClick, handles every tappable view and branches on the
        // view id.
        email_setting.setOnClickListener(this);
        back.setOnClickListener(this);
        save.setOnClickListener(this);
        change_psd.setOnClickListener(this);
        change_phone.setOnClickListener(this);
        phone_privacy_text.setOnClickListener(this);
        email_privacy_text.setOnClickListener(this);

        //文本内容变化时显示save按钮
        email_setting_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                save.setVisibility(View.VISIBLE);
            }
        });

        // IsNullUtils.isNull picks between the stored number and a prompt; the prompt is display
        // text only and is never sent anywhere.
        if (!IsNullUtils.isNull(GlobalVariables.PHONE)) {
            change_phone_edit.setText(GlobalVariables.PHONE);
        } else {
            change_phone_edit.setText("你还没有绑定手机");
        }
        if (!IsNullUtils.isNull(GlobalVariables.EMAIL)) {
            email_setting_edit.setText(GlobalVariables.EMAIL);
        } else {
            // The placeholder becomes real EditText content, so pressing save without editing runs
            // it through checkEmail in onClick.
            email_setting_edit.setText("未填写");
        }
        // Maps codes to labels: "2" others, "1" friends, "0" only me. Any other value leaves the
        // layout's default text. equals is called on the global, so it must not be null here.
        if (GlobalVariables.mobile_privacy_state.equals("2")) {
            phone_privacy_text.setText("他人可见");
        } else if (GlobalVariables.mobile_privacy_state.equals("1")){
            phone_privacy_text.setText("好友可见");
        }else if (GlobalVariables.mobile_privacy_state.equals("0")){
            phone_privacy_text.setText("仅自己可见");
        }
        if (GlobalVariables.email_privacy_state.equals("2")) {
            email_privacy_text.setText("他人可见");
        } else if (GlobalVariables.email_privacy_state.equals("1")){
            email_privacy_text.setText("好友可见");
        }else if (GlobalVariables.email_privacy_state.equals("0")){
            email_privacy_text.setText("仅自己可见");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Backward navigation uses the push_left animations, and forward navigation uses
            // push_right.
            case R.id.back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.save:
                if ("".equals(email_setting_edit.getText().toString())) {
                    Toast.makeText(this, "请输入邮箱", Toast.LENGTH_SHORT).show();
                } else {
                    if (!CheckTextFormatUtil.checkEmail(email_setting_edit.getText().toString())) {
                        Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
                    } else {
                        //判断再次保存的邮箱和之前保存的邮箱是否相同
                        if (!email_setting_edit.getText().toString().equals(GlobalVariables.EMAIL)) {
                            resetEmail(email_setting_edit.getText().toString());
                        } else {
                            finish();
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                }
                break;
            case R.id.chang_psd:
                Intent intent = new Intent(this, ChagePwdActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.change_phone:
                Intent intent0 = new Intent(this, BoundPhoneNumActivity.class);
                startActivity(intent0);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            // Tapping the email row only reveals the save button; the address itself is edited in
            // the EditText.
            case R.id.email_setting:
                save.setVisibility(View.VISIBLE);
                break;
            // showDialog returns right after dialog.show, before any dialog button can be pressed.
            // Setting the flag afterwards therefore still happens before the listeners that read
            // it.
            case R.id.phone_privacy_text:
                showDialog();
                phone_email_flag = "phone";
                break;
            case R.id.email_privacy_text:
                showDialog();
                phone_email_flag = "email";
                break;
        }
    }

    private void showDialog() {
        // The dialog is shown first so that AlertDialog installs its own window content before
        // setContentView replaces it with the custom layout.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();

        Window window = dialog.getWindow();
        // 设置窗口里的内容
        window.setContentView(R.layout.alertdialog);
        // Full width, with height wrapped to the buttons; together with the AnimBottom animation
        // this makes a bottom sheet of choices.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // 设置窗口弹出动画
        window.setWindowAnimations(R.style.AnimBottom);

        Button visible_to_others = (Button) window.findViewById(R.id.visible_to_others);
        Button visible_to_friends = (Button) window.findViewById(R.id.visible_to_friends);
        Button visible_to_me = (Button) window.findViewById(R.id.visible_to_me);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);

        // Each choice dismisses the dialog and sends its code through privacySet, using "mobile"
        // or "email" as op. It then updates the global and the label without waiting for the
        // reply. If the flag is neither "phone" nor "email", only the dismiss happens.
        visible_to_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (phone_email_flag.equals("phone")) {
                    privacySet("mobile", "2");
                    GlobalVariables.mobile_privacy_state = "2";
                    phone_privacy_text.setText("他人可见");
                } else if (phone_email_flag.equals("email")) {
                    privacySet("email", "2");
                    GlobalVariables.email_privacy_state = "2";
                    email_privacy_text.setText("他人可见");
                }
            }
        });

        // Same pattern with code "1", friends only.
        visible_to_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (phone_email_flag.equals("phone")) {
                    privacySet("mobile", "1");
                    GlobalVariables.mobile_privacy_state = "1";
                    phone_privacy_text.setText("好友可见");
                } else if (phone_email_flag.equals("email")) {
                    privacySet("email", "1");
                    GlobalVariables.email_privacy_state = "1";
                    email_privacy_text.setText("好友可见");
                }
            }
        });

        // Same pattern with code "0", visible only to the user.
        visible_to_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (phone_email_flag.equals("phone")) {
                    privacySet("mobile", "0");
                    GlobalVariables.mobile_privacy_state = "0";
                    phone_privacy_text.setText("仅自己可见");
                } else if (phone_email_flag.equals("email")) {
                    privacySet("email", "0");
                    GlobalVariables.email_privacy_state = "0";
                    email_privacy_text.setText("仅自己可见");
                }
            }
        });

        // Cancel leaves the flag, the globals and the labels untouched.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    /**
     * 邮箱设置
     */
    private void resetEmail(String email) {
        // Sends the new email as GET query parameters together with the token and uid; the reply
        // returns through getCallBack with CODE_EMAIL.
        HttpConnectService connect = new HttpConnectService();
        connect.setUrl("https://api.service.example/v2/UserResetEmail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID + "&email=" + email);
        connect.setResultCode(CODE_EMAIL);
        connect.connectGet(this, this, getResources().getString(R.string.loading));
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        // An empty result is ignored with no message. The JSON must contain "status" and
        // "message"; a missing key throws JSONException, which is only printed.
        try {
            if (!result.equals("")) {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("200")) {
                    if (resultCode == CODE_EMAIL) {
                        // The stored value is read from the field when the reply arrives, not
                        // taken from the request that was sent.
                        String email = email_setting_edit.getText().toString();
                        SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("email", email).commit();
                        //更新全局变量
                        GlobalVariables.EMAIL = email;
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                    }

                } else if ("407".equalsIgnoreCase(status)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //隐私设置
    private void privacySet(String op, String value) {
        // Posts uid, op ("mobile" or "email") and the value code as a form body, with the token in
        // the URL. op is also passed as the message id that comes back to postCallBack.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        params.addBodyParameter("op", op);
        params.addBodyParameter("value", value);
        HttpConnectService connect = new HttpConnectService();
        connect.setUrl("https://api.service.example/v2/usersetting?access_token=" + GlobalVariables.access_token);
        connect.connectPost(AccountSettingActivity.this, AccountSettingActivity.this, params, getResources().getString(R.string.loading), op);
    }

    @Override
    public void postCallBack(int resultCode, String result, String messageId) {
        // resultCode and messageId are not consulted. On "200" both privacy globals, not only the
        // one just changed, are written under "mobile_privacy" and "email_privacy". Any other
        // status, "407" included, only shows the message as a toast.
        if (!result.equals("")) {
            try {
                //如果是文本，先转换成json
                JSONObject jsonObject = new JSONObject(result);
                System.out.println(jsonObject);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("200")) {
                    SharedPreferences sharedPreferences = getSharedPreferences("privacy_state", Context.MODE_PRIVATE);
                    sharedPreferences.edit().putString("mobile_privacy", GlobalVariables.mobile_privacy_state).
                            putString("email_privacy", GlobalVariables.email_privacy_state).commit();
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
