/*
 * Shows a share link for one circle as text and as a QR code, and copies the link to the clipboard
 * on request. The link is built once in onCreate from the circle id in the intent, and the QR
 * image, the link text and the copy action all use that same uri field.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.google.zxing.WriterException;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.util.BitmapUtil;

public class CircleRecommendActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private ImageView circleErweima;
	private TextView text_link,text_copy;
	private ImageView back;
	private String circle_cid;
	private Intent intent;
	ClipboardManager copy;
	String uri;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_recommend);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
		intent = getIntent();
		circle_cid = intent.getStringExtra("circle_cid");
		DisplayMetrics dm = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        // The QR side is two thirds of the screen width in pixels; a screen 1080 px wide gives
        // 720.
        int mScreenWidth = dm.widthPixels * 2 / 3;
        uri = "http://wap.circle.example/circle/" + circle_cid;
        System.out.println(uri);
        text_link.setText(uri);
        Bitmap bitmap;
		try {
			// A WriterException or a null bitmap leaves the image view empty, while the link text
			// still shows.
			bitmap = BitmapUtil.createQRCode(uri, mScreenWidth);
			if(bitmap!=null){
	        	circleErweima.setImageBitmap(bitmap);
	        }
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	private void initView() {
		circleErweima = (ImageView) findViewById(R.id.circleErweima);
		text_link = (TextView) findViewById(R.id.text_link);
		text_copy = (TextView) findViewById(R.id.text_copy);
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		text_copy.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.text_copy:
			copy = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);// 获取系统剪贴板
			// uri is always set in onCreate before any click can arrive, so the copied text
			// matches the shown link.
			copy.setText(uri);
			Toast.makeText(mContext, "已复制到剪切板", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
