/*
 * Shows an event's title and its HTML description, both taken from intent extras. The HTML is
 * parsed on a worker thread whose image getter downloads embedded images, and the result is set on
 * the UI thread. The back button finishes with a slide animation.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;

import java.net.URL;

/**
 * 赛事-更多说明界面
 */
public class EventMoreInstructionActivity extends Activity {

	private TextView tv_event_title, event_instruction;
	
	private ImageView back;
	private Intent intent;
	
	private String event_content,event_title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_more_instruction);
		MyApplication.getInstance().addActivity(this);
		intent=getIntent();
		
		event_content = intent.getStringExtra("event_content");
		event_title = intent.getStringExtra("event_title");
		
		initView();
		initData();
		
		
		
		
	}
	
	
	private void initView() {
		tv_event_title = (TextView)findViewById(R.id.tv_event_title);
		
		event_instruction = (TextView)findViewById(R.id.event_instruction);
		event_instruction = (TextView)findViewById(R.id.event_instruction);
		
		back = (ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}
	
	/**
	 * Downloads each img source during Html.fromHtml and sizes it to its natural dimensions; any
	 * failure returns null for that image.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  
	    @Override  
	    public Drawable getDrawable(String source) {
	        Drawable drawable=null;
	        URL url;
	        try {
	        	if (!source.startsWith("http")) {		//相对路径，需要补全
	        		url = new URL("http://www.events.example/" + source);
				}else{
					url = new URL(source);
				}
	            drawable = Drawable.createFromStream(url.openStream(),""); // 获取网路图片
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	        if (drawable != null) {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
	        return drawable;  
	    }  
	};  
	
	private void initData() {
		
		// Logs disk and network access made on the main thread; the image downloads run on a
		// worker thread, so they do not count.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		
		event_instruction.setMovementMethod(ScrollingMovementMethod.getInstance());
		// Replaces the scrolling method set just above; LinkMovementMethod also scrolls and makes
		// links tappable.
		event_instruction.setMovementMethod(LinkMovementMethod.getInstance());
		if (event_content != null) {
			// 内容中的图片在后台线程下载，取好后回到主线程显示
			new Thread(new Runnable() {
				@Override
				public void run() {
					// fromHtml calls imgGetter once per image, so this line blocks until every
					// image is downloaded or fails.
					final Spanned html = Html.fromHtml(event_content, imgGetter, null);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							event_instruction.setText(html);
						}
					});
				}
			}).start();
		}
		// Set right away, so the title can appear before the description.
		tv_event_title.setText(event_title);
	}
}
