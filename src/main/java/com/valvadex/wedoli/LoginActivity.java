/*
 * Toggles one screen between password login and the first registration step through the
 * registering flag. Login posts the trimmed name and the raw password; postCallBack saves the
 * returned profile to the user preferences and GlobalVariables, binds the push alias, opens
 * MainActivity and finishes. An SMS code request is a GET whose reply, in getCallBack, disables
 * the code button and runs a one-second countdown on the handler. In register mode the main button
 * forwards phone, code and password to RegisterActivity without sending a request here.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.lidroid.xutils.http.RequestParams;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 登录页：手机号或用户名和密码登录；标题右边的“注册”换成注册第一步（手机号、短信验证码、密码），
 * “下一步”把三项交给 RegisterActivity
 */
public class LoginActivity extends Activity implements View.OnClickListener, PostCallBack, GetCallBack
{

	private final static int CONN_LOGIN = 1;

	private HttpConnectService serverConnection;

	private EditText loginNameEditText, passwordEditText;

	/**
	 * Captured when posting, so postCallBack stores the name that was sent even if the field
	 * changed meanwhile.
	 */
	private String loginName;

	/**
	 * False is login mode and true is register mode; the title's right text flips it and the main
	 * button reads it.
	 */
	private boolean registering;

	private TextView getCodeTextView;

	private Handler handler = new Handler();

	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);
		// Registered so ActivityManager.finishAll can close this page.
		MyApplication.getInstance().addActivity(this);
		serverConnection = new HttpConnectService();
		((TextView) findViewById(R.id.titleTextView)).setText(getResources().getText(R.string.login));
		((RelativeLayout) findViewById(R.id.backLayout)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.titleRightTextView)).setText(R.string.register);
		findViewById(R.id.titleRightTextView).setOnClickListener(this);
		getCodeTextView = (TextView) findViewById(R.id.getCodeTextView);
		getCodeTextView.setOnClickListener(this);
		loginNameEditText = (EditText) findViewById(R.id.loginNameEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		findViewById(R.id.loginTextView).setOnClickListener(this);
		findViewById(R.id.forgetPasswordTextView).setOnClickListener(this);
		findViewById(R.id.tipTextView).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.loginTextView:
			// Register mode only forwards the fields: phone and code are trimmed by text, and the
			// password is passed as typed.
			if (registering)
			{
				startActivity(new Intent(this, RegisterActivity.class).putExtra("phone", text(R.id.phoneEditText))
						.putExtra("phone_code", text(R.id.codeEditText)).putExtra("passwd", passwordEditText.getText().toString()));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else
			{
				login();
			}
			break;
		case R.id.titleRightTextView:
			// Flipped first because every change below reads the new value; two taps restore login
			// mode exactly.
			registering = !registering;
			((TextView) findViewById(R.id.titleTextView)).setText(registering ? R.string.register : R.string.login);
			((TextView) v).setText(registering ? R.string.login : R.string.register);
			((TextView) findViewById(R.id.loginTextView)).setText(registering ? R.string.next : R.string.login);
			findViewById(R.id.registerLayout).setVisibility(registering ? View.VISIBLE : View.GONE);
			loginNameEditText.setVisibility(registering ? View.GONE : View.VISIBLE);
			break;
		case R.id.getCodeTextView:
			// An invalid phone only shows a toast; no request is sent.
			if (!CheckTextFormatUtil.isMobile(text(R.id.phoneEditText)))
			{
				MyToast.showToast(this, getResources().getString(R.string.phoneError));
				return;
			}
			// A separate connection leaves the URL and result code held by serverConnection
			// untouched.
			HttpConnectService codeConnection = new HttpConnectService();
			codeConnection.setUrl("https://api.app.example/v2/getPhoneCode?access_token=&phone=" + text(R.id.phoneEditText));
			codeConnection.connectGet(this, this, getResources().getString(R.string.loading));
			break;
		case R.id.forgetPasswordTextView:
			startActivity(new Intent(this, FindPassword.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.tipTextView:
			startActivity(new Intent(this, TipActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		default:
			break;
		}
	}

	private String text(int id)
	{
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	/**
	 * 短信验证码已发出：同找回密码一样倒数 60 秒后才能再取
	 */
	@Override
	public void getCallBack(int resultCode, String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			// Only status 200 starts the countdown; other statuses toast the server message, and
			// an unparsable reply is only logged, which leaves the button enabled.
			if ("200".equalsIgnoreCase(json.getString("status")))
			{
				// Disabled before the countdown so taps cannot send more requests while it runs.
				getCodeTextView.setEnabled(false);
				count = 60;
				handler.post(countdown);
			} else
			{
				MyToast.showToast(this, json.getString("message"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Example: count starts at 60; the first tick reads 60, leaves 59 and shows 60s; the tick that
	 * reads 1 shows 1s; the next one reads 0, fails the test and re-enables the button, about 60
	 * seconds after the start.
	 */
	private Runnable countdown = new Runnable()
	{
		@Override
		public void run()
		{
			if (count-- > 0)
			{
				getCodeTextView.setText((count + 1) + "s");
				handler.postDelayed(this, 1000);
			} else
			{
				getCodeTextView.setEnabled(true);
				getCodeTextView.setText(R.string.getCode);
			}
		}
	};

	/**
	 * 登录
	 */
	private void login()
	{
		// Only the name is trimmed; spaces in the password are sent as part of it.
		loginName = loginNameEditText.getText().toString().trim();
		String password = passwordEditText.getText().toString();
		// Checks run in order, so with both fields empty only the login-name toast appears.
		if ("".equals(loginName))
		{
			MyToast.showToast(this, getResources().getString(R.string.loginNameEmpty));
			return;
		}
		if ("".equals(password))
		{
			MyToast.showToast(this, getResources().getString(R.string.passwordEmpty));
			return;
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("loginname", loginName);
		params.addBodyParameter("password", password);
		// Result code and URL are set on the shared connection before every post.
		serverConnection.setResultCode(CONN_LOGIN);
		serverConnection.setUrl("https://api.appserver.example/v2/UserLogin");
		serverConnection.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	@Override
	public void postCallBack(int resultCode, String result)
	{
		try
		{
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// Only status 200 stores a session; otherwise the message is toasted. A missing
			// required key throws, is caught and logged, and nothing is saved or opened.
			if ("200".equalsIgnoreCase(status))
			{
				// 保存用户数据
				String uid = json.getString("uid");
				String phone = json.getString("phone");
				String username = json.getString("username");
				// optString turns an absent email into an empty string instead of aborting the
				// login.
				String email = json.optString("email");
				String avatar = json.getString("avatar");
				String access_token = json.getString("access_token");
				// Same file and keys that MyApplication.loadSession reads at startup; commit
				// writes synchronously before the next screen opens.
				SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
				preferences.edit().putString("uid", uid).putString("phone", phone).putString("username", username)
						.putString("email", email).putString("avatar", avatar)
						.putString("access_token", access_token).putString("loginname", loginName).commit();
				// Set directly because loadSession only copies the preferences into these globals
				// when the application starts.
				GlobalVariables.UID = uid;
				GlobalVariables.PHONE = phone;
				GlobalVariables.AVATAR = avatar;
				GlobalVariables.USERNAME = username;
				GlobalVariables.access_token = access_token;
				GlobalVariables.EMAIL = email;
				GlobalVariables.LOGINNAME = loginName;
				// 极光Alias
				Set<String> tags = new HashSet<String>();
				// The uid is both the alias and the only tag; the callback ignores the outcome.
				tags.add(uid);
				JPushInterface.setAliasAndTags(getApplicationContext(), uid, tags, new TagAliasCallback()
				{

					@Override
					public void gotResult(int arg0, String arg1, Set<String> arg2)
					{

					}
				});
				startActivity(new Intent(this, MainActivity.class));
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				// Finishing keeps the back button from returning to the login page.
				finish();
			} else
			{
				MyToast.showToast(this, json.getString("message"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
