/*
 * Screen for writing a reply to the comment whose id arrives as the "comid" extra, 0 if absent.
 * Publishing POSTs the reply text, the user's UID and a constant stypeid, with the access token in
 * the query string. postCallBack finishes with result 1 when the status is 200. This is the same
 * request and response flow as AddCommonActivity, without an image.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

public class AddCommonReplayActivity extends Activity implements View.OnClickListener,PostCallBack {
	private TextView titleTextView,titleRightTextView;
	private RelativeLayout backLayout;
	private EditText mContentEditText;
	
	private int mComid;
	
	/**
	 * Serves as both the HTTP request tag and the activity result code returned on success.
	 */
	private static final int CONN_REPLYHELPSKILLANSWER = 1;
	private HttpConnectService mServerConnection;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_add_common_replay);
		
		this.mServerConnection = new HttpConnectService();
		this.mComid = getIntent().getIntExtra("comid",0);
		initViews();
	}

	private void initViews() {
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.writeReplay));
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		titleRightTextView = (TextView)findViewById(R.id.titleRightTextView);
		titleRightTextView.setText(getResources().getText(R.string.release));
		titleRightTextView.setOnClickListener(this);
		
		mContentEditText = (EditText)findViewById(R.id.contentEditText);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.titleRightTextView:
			replyHelpSkillAnswer();
			break;

		}
		
	}
	
	private void replyHelpSkillAnswer(){
		String content = mContentEditText.getText().toString();
		// Only an exactly empty string is blocked; whitespace-only replies are posted.
		if("".equals(content)){
			MyToast.showToast(this,getResources().getString(R.string.contentEmpty));
		}else{
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid" , String.valueOf(2));
				params.addBodyParameter("uid" , GlobalVariables.UID);
				params.addBodyParameter("comid" , String.valueOf(mComid));
				// The reply text is sent under "replycontent", and the target comment under
				// "comid".
				params.addBodyParameter("replycontent" , content);
				mServerConnection.setResultCode(CONN_REPLYHELPSKILLANSWER);
				mServerConnection.setUrl("https://api.app-service.example/v2/replyHelpSkillAnswer?access_token="
                +GlobalVariables.access_token);
				mServerConnection.connectPost(this, this, params, getResources().getString(R.string.loading));
				
			} catch (Exception e) {
				// A failure while building or sending is only logged; the user gets no message.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// The screen closes only on a "200" status for the reply request, so the caller sees
			// result 1.
			if("200".equalsIgnoreCase(status) && resultCode == CONN_REPLYHELPSKILLANSWER){
				setResult(CONN_REPLYHELPSKILLANSWER);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// The server message is shown on every status. A missing key throws and is caught and
			// logged.
			MyToast.showToast(this,json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
