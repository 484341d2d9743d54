/*
 * Shows a statement page: a WebView loads the policy address passed through
 * HttpConnectService.apiUrl, under a title from R.string.tip, with the right title item hidden.
 * The back layout closes the page with a slide-left transition.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.HttpConnectService;

/**
 * 特例声明页
 * 
 */
public class TipActivity extends Activity implements View.OnClickListener {

	private TextView titleTextView, titleRightTextView;
	private RelativeLayout backLayout;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tip);
		MyApplication.getInstance().addActivity(this);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.loadUrl(HttpConnectService.apiUrl("http://www.appserver.example/policy"));
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.tip));
		backLayout = (RelativeLayout) findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		titleRightTextView = (TextView) findViewById(R.id.titleRightTextView);
		titleRightTextView.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Only the back layout has a listener here, so any other id falls to the empty default.
		// Back finishes the activity and then applies the push-left animation.
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
	
	
	
	
}
