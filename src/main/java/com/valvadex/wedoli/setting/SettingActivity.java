/*
 * Settings screen that shows the combined size of the app's internal and external cache
 * directories and opens a sub-screen for each settings row. Taps arrive in onClick(View). Logout
 * is a GET request, and its JSON reply comes back through getCallBack. Only a "200" status on the
 * logout request blanks the stored profile and the global UID, then opens LoginActivity. The
 * confirm dialog built in initView reports back through onClick(DialogInterface, int), where the
 * positive button opens BoundPhoneNumActivity.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.CacheCleanManager;
import com.valvadex.wedoli.util.FileSizeUtil;
import com.valvadex.wedoli.util.GlobalVariables;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends Activity implements View.OnClickListener,GetCallBack,DialogInterface.OnClickListener{
	private ImageView back;
	private Context mContext;
	private RelativeLayout account_setting,notice_setting,about,user_feedback,clear_cache,recommend;
	private Button loginout;
	/**
	 * CODE_LOGOUT tags the logout request so getCallBack can tell that reply apart from others.
	 */
	private int CODE_LOGOUT = 1,CODE_EMAIL = 2;
	private TextView cache_size_text ;
	/**
	 * Stays 0 if sizing throws. If the internal size succeeds but the external one throws, the sum
	 * is never assigned, so the label shows formatted zero.
	 */
	long cacheSize = 0;
	private AlertDialog dialog;
	private String message;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
	}
	
	
	
	private void initView() {
		back = (ImageView) findViewById(R.id.setting_back);
		account_setting = (RelativeLayout) findViewById(R.id.account_setting);
		notice_setting = (RelativeLayout) findViewById(R.id.notice_setting);
		about = (RelativeLayout) findViewById(R.id.about);
		user_feedback = (RelativeLayout) findViewById(R.id.user_feedback);
		clear_cache = (RelativeLayout) findViewById(R.id.clear_cache);
		recommend = (RelativeLayout) findViewById(R.id.recommend);
		loginout = (Button) findViewById(R.id.loginout);
		cache_size_text = (TextView) findViewById(R.id.cache_size_text);
		try {
			// getExternalCacheDir can return null when external storage is unavailable. Any
			// exception here is caught so the screen still opens.
			cacheSize = FileSizeUtil.getFileSizes(getApplicationContext().getCacheDir()) + FileSizeUtil.getFileSizes(getApplicationContext().getExternalCacheDir());
		} catch (Exception e) {
			e.printStackTrace();
		}
		cache_size_text.setText(FileSizeUtil.FormetFileSize(cacheSize));
		back.setOnClickListener(this);
		account_setting.setOnClickListener(this);
		notice_setting.setOnClickListener(this);
		about.setOnClickListener(this);
		user_feedback.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		recommend.setOnClickListener(this);
		loginout.setOnClickListener(this);
		// Built once with whatever message holds at this point. Both buttons send their clicks to
		// this activity's DialogInterface onClick.
		dialog = new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
				.setMessage(message)
				.setPositiveButton(getResources().getString(R.string.confirm),this)
				.setNegativeButton(R.string.cancel,this)
				.create();
		
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Forward navigation uses the push_right animations and back uses push_left, so the
		// transitions run in opposite directions.
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.account_setting:
			intent = new Intent(this,AccountSettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
		case R.id.notice_setting:
			intent = new Intent(this, SetNotificationActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			break;
			case R.id.about:
				intent = new Intent(this, AboutActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.user_feedback:
				intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.clear_cache:
				// Only the internal cache is cleaned, and the label is set to fixed text rather
				// than measured again with FileSizeUtil.
				CacheCleanManager.cleanInternalCache(getApplicationContext());
				cache_size_text.setText("0 MB");
				Toast.makeText(mContext, "已清除缓存", Toast.LENGTH_SHORT).show();
				break;
			case R.id.recommend:
				intent = new Intent(this, RecommendActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				break;
			case R.id.loginout:
				// No local state is cleared here; that waits for the server reply handled in
				// getCallBack.
				userLogout();
				break;
		default:
			break;
		}
		
	}

	/**
	 * 注销
	 */
	private void userLogout() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.app-service.example/v2/UserLogout?access_token="+GlobalVariables.access_token+"&uid="+GlobalVariables.UID);
		service.setResultCode(CODE_LOGOUT);
		// The reply arrives in getCallBack with CODE_LOGOUT as its result code.
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}


	
	@Override
	public void getCallBack(int resultCode, String result) {
		//执行注销操作的回调方法
		if(!result.equals("")){
			// An empty reply is ignored. A body without "status" or "message" throws
			// JSONException, which is only logged, so nothing changes on screen.
			try {
				JSONObject jsonObject = new JSONObject(result);
				String code = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if(code.equals("200")){
					if(resultCode == CODE_LOGOUT){
						SharedPreferences preferences = getSharedPreferences("user", Context.MODE_PRIVATE);
						// The five keys are overwritten with empty strings, not removed. commit
						// writes them before the global UID is cleared.
						preferences.edit().putString("uid", "").putString("phone", "").putString("email", "").putString("avatar", "").putString("username", "").commit();
						GlobalVariables.UID = "";
						Intent intent = new Intent(this, LoginActivity.class);
						// This activity is not finished, so it stays on the back stack beneath
						// LoginActivity.
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				}else if ("407".equalsIgnoreCase(code)){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					// Any other status just shows the server's message.
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}



	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive, such as the negative one, only dismisses the dialog.
		if(which == dialog.BUTTON_POSITIVE){
			Intent intent = new Intent(SettingActivity.this, BoundPhoneNumActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			dialog.dismiss();
		}
		
	}
}
