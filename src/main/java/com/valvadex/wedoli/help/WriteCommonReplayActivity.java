/*
 * Posts a text reply to the comment whose id arrives in the "comid" extra, which defaults to 0.
 * initViews sets the fixed title and the release button. Release goes to replyHelpSkillAnswer,
 * which posts "comid" and "replycontent" through HttpConnectService with this activity as the
 * callback. postCallBack finishes with result 1 on status "200" and toasts the server's message in
 * every parsed case.
 */
package com.valvadex.wedoli.help;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class WriteCommonReplayActivity extends Activity implements OnClickListener,PostCallBack {
	
	/**
	 * Tag set on the connection and echoed back in postCallBack; it is the only request this
	 * screen makes.
	 */
	private static final int CONN_REPLYHELPSKILLANSWER = 1;
	
	private RelativeLayout backLayout;
	private TextView titleRightTextView,titleTextView;
	
	private EditText mContentEditText;
	
	private int mComid;
	
	
	private HttpConnectService mServerConnection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_write_common);
		mServerConnection = new HttpConnectService();
		mComid = getIntent().getIntExtra("comid", 0);
		initViews();
	}
	
	private void initViews(){
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.writeCommon));
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		titleRightTextView = (TextView)findViewById(R.id.titleRightTextView);
		titleRightTextView.setText(getResources().getText(R.string.release));
		titleRightTextView.setOnClickListener(this);
		mContentEditText = (EditText)findViewById(R.id.contentEditText);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightTextView:
			replyHelpSkillAnswer();
			break;
		}
		
	}
	
	private void replyHelpSkillAnswer(){
		String content = mContentEditText.getText().toString();
		// Only exact empty text is blocked; whitespace-only replies are sent.
		if ("".equals(content)) {
			MyToast.showToast(WriteCommonReplayActivity.this,
					getResources().getString(R.string.contentEmpty));
		} else {
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid", "1");
				params.addBodyParameter("uid", GlobalVariables.UID);
				params.addBodyParameter("comid", String.valueOf(mComid));
				params.addBodyParameter("replycontent", content);
				// The tag has to be set before connectPost so the reply can be matched.
				mServerConnection.setResultCode(CONN_REPLYHELPSKILLANSWER);
				mServerConnection.setUrl("https://api.helpdesk.example/v2/replyHelpSkillAnswer?access_token="
						+ GlobalVariables.access_token);
				mServerConnection.connectPost(WriteCommonReplayActivity.this,
						WriteCommonReplayActivity.this, params, getResources()
								.getString(R.string.loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String resultString) {
		try {
			JSONObject json = new JSONObject(resultString);
			String status = json.getString("status");
			// With resultCode 1 and status "200", setResult(1) and finish() run, and the toast
			// below still shows because finish() does not return early.
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CONN_REPLYHELPSKILLANSWER:
					setResult(1);
					finish();
					break;
				default:
					break;
				}
			}
			// Shown for success and failure alike; a reply without a "message" key throws here and
			// is only logged.
			MyToast.showToast(WriteCommonReplayActivity.this, json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
