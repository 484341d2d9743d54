/*
 * Shows the management screen for one circle without any network request. Name, owner, member and
 * topic counts and the logo come straight from intent extras. Each of six tiles opens its own
 * management activity, passing on only circle_cid, and slides it in with the right-push animation.
 * initView must run after setContentView and before initData, because initData writes into the
 * views initView finds.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CircleManagerActivity extends Activity implements View.OnClickListener{
    private FrameLayout circle_manager_bg;
    private ImageView circle_manager_back;
    private LinearLayout circle_manager_info;
    private RoundedImageView circle_logo_icon;
    private TextView tv_circle_name;
    private TextView tv_circle_hostname;
    private TextView tv_cirlce_manager_member_num;
    private TextView tv_circle_manager_topicnum;
    private FrameLayout circle_manager_setting;
    private FrameLayout circle_manager_member_manage;
    private FrameLayout circle_manager_addfollow;
    private FrameLayout circle_manager_recommend_friends;
    private FrameLayout circle_manager_send_email;
    private FrameLayout circle_manager_black;
    
    private String circle_cid;
    private String circle_logo;
    private String circle_name;
    private String circle_owner;
    private String circle_membnum;
    private String circle_topicnum;
    private Context mContext;
    
    /**
     * Image display options shared through MyApplication, used when loading the logo.
     */
    private DisplayImageOptions options=MyApplication.getDisplayOption();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_circle_manager);
        MyApplication.getInstance().addActivity(this);
        mContext=this;
        // Views are looked up before the extras are read. initData runs last because it needs
        // both.
        initView();
        
        Intent intent=getIntent();
        circle_cid=intent.getStringExtra("circle_cid");
        circle_logo=intent.getStringExtra("circle_logo");
        circle_name=intent.getStringExtra("circle_name");
        circle_owner=intent.getStringExtra("circle_owner");//圈主
        circle_membnum=intent.getStringExtra("circle_membnum");
        circle_topicnum=intent.getStringExtra("circle_topicnum");
        
        initData();
    }
    private void initView(){
    	DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
        int width = dm.widthPixels;
    	
        circle_manager_bg=(FrameLayout) findViewById(R.id.circle_manager_bg);
        ViewGroup.LayoutParams para= circle_manager_bg.getLayoutParams();
        // The header height is two thirds of the screen width. The width is divided first in
        // integer arithmetic, so 1080 gives 360*2 = 720, and 1081 also gives 720.
        para.height=width/3*2;
        circle_manager_bg.setLayoutParams(para);
       
        circle_manager_back=(ImageView) findViewById(R.id.circle_manager_back);
        circle_manager_back.setOnClickListener(this);
        
        circle_manager_info=(LinearLayout) findViewById(R.id.circle_manager_info);
        // Alpha 25 out of 255 leaves the info panel's background nearly transparent. This changes
        // the drawable returned by getBackground.
        circle_manager_info.getBackground().setAlpha(25);
        
        circle_logo_icon=(RoundedImageView) findViewById(R.id.circle_logo);
        tv_circle_name=(TextView) findViewById(R.id.circle_name);
        tv_circle_hostname=(TextView) findViewById(R.id.circle_hostname);
        tv_cirlce_manager_member_num=(TextView) findViewById(R.id.cirlce_manager_member_num);
        tv_circle_manager_topicnum=(TextView) findViewById(R.id.circle_manager_topicnum);
        
        circle_manager_setting=(FrameLayout) findViewById(R.id.circle_manager_setting);
        circle_manager_member_manage=(FrameLayout) findViewById(R.id.circle_manager_member_manage);
        circle_manager_addfollow=(FrameLayout) findViewById(R.id.circle_manager_addfollow);
        circle_manager_recommend_friends=(FrameLayout) findViewById(R.id.circle_manager_recommend_friends);
        circle_manager_send_email=(FrameLayout) findViewById(R.id.circle_manager_send_email);
        circle_manager_black=(FrameLayout) findViewById(R.id.circle_manager_black);
        circle_manager_setting.setOnClickListener(this);
        circle_manager_member_manage.setOnClickListener(this);
        circle_manager_addfollow.setOnClickListener(this);
        circle_manager_recommend_friends.setOnClickListener(this);
        circle_manager_send_email.setOnClickListener(this);
        circle_manager_black.setOnClickListener(this);
    }
    private void initData(){
    	tv_circle_name.setText(circle_name);
    	tv_circle_hostname.setText(circle_owner);
    	tv_cirlce_manager_member_num.setText(circle_membnum);
    	tv_circle_manager_topicnum.setText(circle_topicnum);
    	
    	// circle_logo from the intent is used directly as the image URI.
    	ImageLoader.getInstance().displayImage(circle_logo, circle_logo_icon,options);
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
		case R.id.circle_manager_back:
			finish();
            // Back uses the left-push animation, the reverse of the right-push used when opening a
            // sub-screen.
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.circle_manager_setting:
			Intent intent=new Intent(mContext,CircleSettingActivity.class);
			intent.putExtra("circle_cid", circle_cid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manager_member_manage:
			Intent intent1=new Intent(mContext,CircleManagerMemberSettingActivity.class);
			intent1.putExtra("circle_cid", circle_cid);
			startActivity(intent1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manager_addfollow:
			// The add-follow tile opens the join-request list handled by
			// CircleManageApplyActivity.
			Intent intent2=new Intent(mContext,CircleManageApplyActivity.class);
			intent2.putExtra("circle_cid", circle_cid);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manager_recommend_friends:
			Intent intent3=new Intent(mContext,CircleRecommendActivity.class);
			intent3.putExtra("circle_cid", circle_cid);
			startActivity(intent3);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manager_send_email:
			Intent intent4=new Intent(mContext,CircleSendEmailActivity.class);
			intent4.putExtra("circle_cid", circle_cid);
			startActivity(intent4);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.circle_manager_black:
			Intent intent5=new Intent(mContext,CircleManagerBlackActivity.class);
			intent5.putExtra("circle_cid", circle_cid);
			startActivity(intent5);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
    }
}
