/*
 * Runs the password reset screen: the user enters a phone number, requests an SMS code, then
 * submits the code with a new password. Both requests go through one HttpConnectService, tagged
 * with CONN_GETCODE or CONN_FINDPASSWORD so the shared getCallBack can tell the replies apart. A
 * successful code request starts a 60-second countdown on the get-code button, run by a Runnable
 * that reposts itself on handler. A successful reset closes the screen.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import org.json.JSONObject;

import java.net.URLEncoder;

public class FindPassword extends Activity implements View.OnClickListener, GetCallBack
{

	/**
	 * Passed to setResultCode and echoed back as resultCode in getCallBack, so the two values must
	 * stay distinct.
	 */
	private final static int CONN_GETCODE = 1;

	private final static int CONN_FINDPASSWORD = 2;

	private HttpConnectService serverConnection;

	private TextView titleTextView, loginTextView, getCodeTextView, compleTextView;

	private EditText phoneEditText, codeEditText, passwordEditText;

	private RelativeLayout backLayout;

	private Context mContext;

	private String phoneString, codeString, passwordString;
	
	private Handler handler = new Handler();
	
	/**
	 * Seconds left in the countdown; only meaningful while getCodeTextView is disabled.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_findpassword);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		serverConnection = new HttpConnectService();
		initViews();
	}

	private void initViews()
	{
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.findPassword));
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		codeEditText = (EditText) findViewById(R.id.codeEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		loginTextView = (TextView) findViewById(R.id.titleRightTextView);
		loginTextView.setVisibility(View.GONE);
		getCodeTextView = (TextView) findViewById(R.id.getCodeTextView);
		getCodeTextView.setOnClickListener(this);
		compleTextView = (TextView) findViewById(R.id.completeTextView);
		compleTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.getCodeTextView:
			phoneString = phoneEditText.getText().toString();
			getPhoneCode();
			break;
		case R.id.completeTextView:
			passwordString = passwordEditText.getText().toString();
			codeString = codeEditText.getText().toString();
			phoneString = phoneEditText.getText().toString();
			findPassword();
			break;
		case R.id.backLayout:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 获取短信验证码
	 */
	private void getPhoneCode()
	{
		System.out.println(phoneString);
		// A number that fails the mobile check shows a toast and sends no request.
		if (CheckTextFormatUtil.isMobile(phoneString) == false)
		{
			MyToast.showToast(this, getResources().getString(R.string.phoneError));
		} else
		{
			serverConnection.setResultCode(CONN_GETCODE);
			System.out.println("https://api.app.example/v2/getPhoneCode?access_token=" + GlobalVariables.access_token + "&phone=" + phoneString);
			serverConnection.setUrl("https://api.app.example/v2/getPhoneCode?access_token=" + GlobalVariables.access_token + "&phone=" + phoneString);
			serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
		}
	}

	/**
	 * 找回密码
	 */
	private void findPassword()
	{
		if (CheckTextFormatUtil.isMobile(phoneString) == false)
		{
			MyToast.showToast(this, getResources().getString(R.string.phoneError));
		} else
		{
			// "".endsWith(x) is true only when x is empty, so this rejects an empty password. The
			// code field is not checked here.
			if ("".endsWith(passwordString))
			{
				MyToast.showToast(this, getResources().getString(R.string.passwordEmpty));
				return;
			}
			try
			{
				serverConnection.setResultCode(CONN_FINDPASSWORD);
				// URLEncoder.encode with UTF-8 turns spaces and reserved characters in the
				// password into percent escapes. Its checked exception lands in the catch below,
				// which only prints it.
				serverConnection.setUrl("https://api.app.example/v2/UserResetPassword?access_token=" + GlobalVariables.access_token + "&phone=" + phoneString + "&phonecode=" + codeString + "&password=" + URLEncoder.encode(passwordString, "UTF-8"));
				serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			// An enabled button marks the first tick: the button is disabled to block repeat
			// requests and count starts at 60.
			if(getCodeTextView.isEnabled())
			{
				getCodeTextView.setEnabled(false);
				count = 60;
			}
			
			getCodeTextView.setText(count+"s");
			count--;
			// Trace: ticks show 60s down to 1s at one-second gaps. The tick that shows 0s drops
			// count to -1, so the button is re-enabled and its text restored at once, about 60
			// seconds after the start.
			if(count>=0)
			{
				handler.postDelayed(this, 1000);
			}else
			{
				getCodeTextView.setEnabled(true);
				getCodeTextView.setText(getResources().getString(R.string.getCode));
			}		
		}
	};

	@Override
	public void getCallBack(int resultCode, String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// Status is compared as a string. "200" is success; "407" opens LoginActivity without
			// closing this screen; any other status shows the server's message.
			if ("200".equalsIgnoreCase(status))
			{
				if (resultCode == CONN_GETCODE)
				{
					 codeString = jsonObject.getString("code");
					 // A delay of 0 queues the first tick on the handler, which belongs to the
					 // thread that built this activity.
					 handler.postDelayed(runnable, 0);
				} else if (resultCode == CONN_FINDPASSWORD)
				{
					this.finish();
				}
			} else if ("407".equalsIgnoreCase(status))
			{

				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

			} else
			{
				MyToast.showToast(this, jsonObject.getString("message"));
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
