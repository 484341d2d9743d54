/*
 * Shows the intro screen for one evaluation. onCreate reads eval_id from the launching intent,
 * binds the views, then requests the evaluation detail over HTTP. getCallBack receives the
 * response, stores firstid, total, title, description and picture in fields, and fills the views
 * through initData. The start button forwards eval_id plus those fields to EvalTestingActivity and
 * closes this screen, while a 407 status opens LoginActivity instead.
 */
package com.valvadex.wedoli.eval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * ClassName: EvalBeginActivity
 * Function: 测试开始的页面
 *
 */
public class EvalBeginActivity extends Activity implements View.OnClickListener,GetCallBack{
	private Context mContext;
	
	private Intent intent;
	
	private TextView tv_eval_title;
	private TextView tv_eval_disc;
	private ImageView eval_logo;
	private ImageView back;
	private Button eval_begin;
	
	/**
	 * Request code handed to HttpConnectService; this screen sends only this one request, and
	 * getCallBack does not check resultCode.
	 */
	private final static int CODE_GETMYJOINEVAL = 0;
	
	/**
	 * These fields are set only by a 200 response and stay null until then; onClick forwards
	 * whatever they hold at the moment start is tapped.
	 */
	private String firstid ;
	private String total ;
	private String eval_title;
	private String eval_pic;
	private String eval_descp;
	private String eval_id;
	//图片下载显示的工具类
	private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eval_begin);
		MyApplication.getInstance().addActivity(EvalBeginActivity.this);
		mContext = this;
		intent = this.getIntent();
		eval_id = intent.getStringExtra("eval_id");
		
		// initView runs first so the views exist whenever the callback fills them through
		// initData.
		initView();
		getEvalDetail();
	}

	/**
	 * initView - 初始化界面
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		eval_begin = (Button) findViewById(R.id.eval_begin);
		eval_begin.setOnClickListener(this);

		tv_eval_title = (TextView) findViewById(R.id.eval_title);
		tv_eval_disc = (TextView) findViewById(R.id.eval_disc);
		tv_eval_disc.setMovementMethod(ScrollingMovementMethod.getInstance());
		eval_logo = (ImageView) findViewById(R.id.eval_logo);
		
		DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率
        ViewGroup.LayoutParams para; 
        para = eval_logo.getLayoutParams();  
        int width = dm.widthPixels; 
        // Logo height follows screen width at a 261:1440 ratio, multiplied before dividing so
        // integer division truncates only once, e.g. width 1080 gives 281880/1440 = 195 pixels.
        para.height = width*261/1440;
        eval_logo.setLayoutParams(para); 
	}
	
	/**
	 * initData - 初始化数据
	 */
	private void initData(){
		tv_eval_title.setText(eval_title);
		tv_eval_disc.setText(eval_descp);	
		ImageLoader.getInstance().displayImage(eval_pic,eval_logo,options);
	}

	/**
	 * getEvalDetail - 获取评测详细内容
	 */
	public void getEvalDetail(){
		HttpConnectService service = new HttpConnectService();
		// The access token and eval_id are appended as they are; a null eval_id becomes the text
		// "null" in the query.
		service.setUrl("https://api.demo-host.example/v2/getEvalDetail?access_token=" + GlobalVariables.access_token +"&id=" +eval_id);
		service.setResultCode(CODE_GETMYJOINEVAL);
		// connectGet is given the loading text, and the reply is delivered to this activity's
		// getCallBack.
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			// Called after finish so the exit uses the leftward slide instead of the default
			// transition.
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.eval_begin:
			// This local intent shadows the field that holds the launching intent.
			Intent intent = new Intent(mContext,EvalTestingActivity.class);
			intent.putExtra("eval_id", eval_id);
			intent.putExtra("firstid", firstid);
			intent.putExtra("eval_title", eval_title);
			intent.putExtra("total", total);
			intent.putExtra("eval_pic", eval_pic);
			startActivity(intent);
			EvalBeginActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Finishing after startActivity keeps this intro screen off the back stack; the result
			// screen's retake button starts a fresh one.
			finish();
			break;
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try{
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			// getString throws JSONException when a key is missing, and the catch below only
			// prints it.
			String status = jsonObject.getString("status");
			if("200".equalsIgnoreCase(status)){
				JSONObject jsonData = jsonObject.getJSONObject("data");
				// Each key must exist; if a later one is missing, the earlier fields are already
				// overwritten and initData is skipped.
				firstid = jsonData.getString("firstid");
				total = jsonData.getString("total");
				eval_title = jsonData.getString("title");
				eval_descp = jsonData.getString("descp");
				eval_pic = jsonData.getString("pic");
				initData();
			}else if("407".equalsIgnoreCase(status)){
				// LoginActivity is started on top, and this screen stays open underneath.
				Intent intent = new Intent(mContext, LoginActivity.class);  
				mContext.startActivity(intent);
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			else{
				// Any other status shows the server's message text as a toast.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
