/*
 * Shows a person's profile page. The header holds the avatar, a blurred backdrop, contact fields
 * and a collapsible tag cloud, and a list of work and education entries follows, with actions to
 * share, add a friend, send a private letter, like tags or add tags. onCreate reads the "flag" and
 * "type" extras to decide whether the page is the signed-in user's ("mine") or someone else's
 * ("other"), then requests the person's detail. Every network call goes through HttpConnectService
 * and carries one of the CODE_ constants, so getCallBack and postCallBack can tell which reply
 * arrived. The parsed reply fills the shared personDetail object, which initData, setFlowLayout,
 * the adapter and the share and like code all read afterwards. Layout changes that must wait are
 * posted from short-lived threads to mHandler or handler, whose messages run on the main thread.
 */
package com.valvadex.wedoli.archives;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.ExperienceAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.notifi.PrvletterNotifyDetailActivity;
import com.valvadex.wedoli.object.ObjPersonDetail;
import com.valvadex.wedoli.object.ObjPersonalEdu;
import com.valvadex.wedoli.object.ObjPersonaltag;
import com.valvadex.wedoli.object.ObjPersonalwork;
import com.valvadex.wedoli.util.FastBlur;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesActivity extends Activity implements View.OnClickListener,GetCallBack,PostCallBackWithMessageId {
	
	/**
	 * Static so another screen can set it; onResume then discards personDetail, refetches the
	 * detail and clears the flag.
	 */
	public static boolean isRefresh=false;
	/**
	 * Result codes handed to HttpConnectService and returned to the callbacks; each reply branch
	 * in getCallBack and postCallBack is chosen by comparing against these values.
	 */
	private final int GETRESUME_CODE=10;
	private final int CODE_PERSONDETAIL = 1;
	private final int CODE_AGREEPERSONTAG = 2;
	private final int CODE_ADDOTHERPERSONTAG = 3;
	private final int CODE_DORELATION=4;
	private Context mContext;
	private ImageView back;
	private TextView arhives_share;
	private String flags;
	private ExperienceAdapter expAdapter;
	private WindowManager.LayoutParams lp;
	private ListView experienceList;
	private LayoutInflater inflater;
	private LinearLayout bottomLayout;
	private TextView prvletter_to;
	private View bottom_line;
	private TextView arch_do_relation;
	private View view_foot;

	private TextView edit_tagTextView;
	private FlowLayout flowLayout;
	//text on head view
	private TextView myExperience;
	private View headerView;
	private ImageView people_img;
	private TextView nameTextView;
	private TextView postTextView;
	private TextView companyTextView;
	private ImageView archives_bg_picture;
	private LinearLayout archives_info_layout;
	private TextView phoneTextView;
	private TextView mailboxTextView;
	private TextView archives_qqTextView;
	private PopupWindow  popuShare;
	private View shareView;
	private RelativeLayout popWechatMoments;
	private RelativeLayout popWechat;
	private RelativeLayout popQQ;
	private RelativeLayout popSinaWeibo;
	private TextView popcancel;
	private TextView tagName;
	private TextView tagLikeNum;
	private LinearLayout tag_all;
	private RelativeLayout tag_moreLayout;
	private ImageView tag_moreImageView;
	private boolean isTagMore=false;
	/**
	 * Static and read only by mHandler message 0; when it is more than 3 the tag cloud starts
	 * collapsed to a fixed height with the expand control visible.
	 */
	private static int linenum;	
	private Dialog dialog;
	private EditText dialog_text;
	private TextView dialog_button_cancel;
	private TextView dialog_button_ok;
	private TextView title_dialog;
	private String newOtherTag;

	
	
	public static int getLinenum() {
		return linenum;
	}
	public static void setLinenum(int linenum) {
		ArchivesActivity.linenum = linenum;
	}
	//接口参数，传递的用户ID
	private String touid;	
	//接口参数，传递的用户name
	private String username;	
	/**
	 * Overwritten in onCreate by the "type" extra; Bundle.getInt yields 0 when the extra is
	 * absent, so a missing type still loads the member detail.
	 */
	private int type = 3;
	
	/**
	 * Filled by getCallBack and read by every display, share and tag method; onResume swaps in a
	 * new instance before a refresh.
	 */
	private ObjPersonDetail personDetail =new ObjPersonDetail();
	
	//头像图片的显示配置
	DisplayImageOptions options =MyApplication.getDisplayOption();
	DisplayImageOptions optionsDefault = MyApplication.getDisplayOptionByBlur();
	
	/**
	 * Views are bound in initView before the extras are read, because the "other" and "mine"
	 * branches change texts and visibility on them. An "other" request whose touid equals
	 * GlobalVariables.UID is turned into "mine", so the second if also runs for it and hides the
	 * bottom action bar. Only type 0 starts the network request; type 1 shows a toast, and any
	 * other value leaves the page unfilled.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ShareSDK.initSDK(this);
		setContentView(R.layout.activity_archives);		
		mContext=this;		
		inflater = LayoutInflater.from(this);
		lp=getWindow().getAttributes();	
		initView();
		
		Bundle bundle=this.getIntent().getExtras();
		flags=bundle.getString("flag");
		type = bundle.getInt("type");
		
		if(flags.equals("other")){
			touid=bundle.getString("touid");
			username=bundle.getString("username");
			edit_tagTextView.setText("给Ta贴标签");
			view_foot.setVisibility(View.GONE);
			myExperience.setText("Ta的经历");
			if(touid.equals(GlobalVariables.UID)){
				flags="mine";
			}
			
		}
		
		if(flags.equals("mine")){
			touid=GlobalVariables.UID;
			username=GlobalVariables.USERNAME;
			edit_tagTextView.setText("编辑标签");
			bottomLayout.setVisibility(View.GONE);
		}
		if (type==0) {//member

			getPersonDetail();
			
		}else if (1==type) {//company
			MyToast.showToast(mContext,"企业详情暂未开放");
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isRefresh) {
			personDetail=new ObjPersonDetail();
			getPersonDetail();
			isRefresh=false;
		}
	}
	
	//退出时停止ShareSDK
	@Override
	protected void onDestroy() {
		// Paired with ShareSDK.initSDK in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
	
	/**
	 * Binds the activity views, the list header and the share popup content, and registers this
	 * activity as their click listener so onClick can dispatch on view id. The header, which holds
	 * the avatar, contact fields and tag cloud, is added to experienceList here, before
	 * getCallBack sets the adapter, so it scrolls with the experience rows.
	 */
	private void initView() {
		bottomLayout =(LinearLayout) findViewById(R.id.bottomLayout);
		experienceList =(ListView) findViewById(R.id.experienceList);		
		arch_do_relation = (TextView) findViewById(R.id.arch_do_relation);	
		bottom_line = findViewById(R.id.bottom_line);
		prvletter_to = (TextView) findViewById(R.id.prvletter_to);
		arhives_share =(TextView) findViewById(R.id.arhives_share);
		back =(ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		arch_do_relation.setOnClickListener(this);
		prvletter_to.setOnClickListener(this);
		
		headerView  = inflater.inflate(R.layout.activity_archives_header, null);
		experienceList.addHeaderView(headerView);
		myExperience =(TextView) headerView.findViewById(R.id.myExperience);
		
		people_img =(ImageView) headerView.findViewById(R.id.people_img);
		nameTextView =(TextView) headerView.findViewById(R.id.nameTextView);
		postTextView = (TextView) headerView.findViewById(R.id.postTextView);
		companyTextView =(TextView) headerView.findViewById(R.id.companyTextView);

		archives_bg_picture = (ImageView) headerView.findViewById(R.id.archives_bg_picture);
		archives_info_layout =(LinearLayout) headerView.findViewById(R.id.archives_info_layout);
		phoneTextView = (TextView) headerView.findViewById(R.id.phoneTextView);
		mailboxTextView =(TextView) headerView.findViewById(R.id.mailboxTextView);
		archives_qqTextView =(TextView) headerView.findViewById(R.id.archives_qqTextView);		
	
		flowLayout =(FlowLayout) headerView.findViewById(R.id.flowLayout);
		edit_tagTextView = (TextView) headerView.findViewById(R.id.edit_tagTextView);		
		tag_moreLayout =(RelativeLayout) headerView.findViewById(R.id.tag_moreLayout);
		tag_moreImageView =(ImageView) headerView.findViewById(R.id.tag_moreImageView);
		view_foot = findViewById(R.id.view_foot);
		
		
		arhives_share.setOnClickListener(this);
		tag_moreLayout.setOnClickListener(this);
		edit_tagTextView.setOnClickListener(this);
		
		
		// The share content view is inflated once and reused; showPopShare wraps it in a new
		// PopupWindow on each call.
		shareView =inflater.inflate(R.layout.popu_share, null);
		popWechatMoments =(RelativeLayout) shareView.findViewById(R.id.WechatMoments);
		popWechat = (RelativeLayout) shareView.findViewById(R.id.Wechat);
		popQQ =(RelativeLayout) shareView.findViewById(R.id.QQ);
		popSinaWeibo =(RelativeLayout) shareView.findViewById(R.id.SinaWeibo);
		popcancel = (TextView) shareView.findViewById(R.id.cancel);
		
		popWechatMoments.setOnClickListener(this);
		popWechat.setOnClickListener(this);
		popQQ.setOnClickListener(this);
		popSinaWeibo.setOnClickListener(this);
		popcancel.setOnClickListener(this);
		
	}
	
	/**
	 * 加载网络图片方法
	 * @param url
	 * @return
	 */
	public Bitmap returnBitMap(String url) {
		// Blocking download, so it must run off the main thread; initData calls it from a new
		// Thread. A malformed URL returns null without posting anything. After a connection
		// attempt MSG_RETURNBITMAP_OK is posted whether or not decoding succeeded, and the handler
		// skips the update while the bitmap field is null.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		handler.sendEmptyMessage(MSG_RETURNBITMAP_OK);

		return bitmap;
	}
	
	/**
	 * Message code used only between returnBitMap and handler.
	 */
	private static final int MSG_RETURNBITMAP_OK = 5;
	   /**
	    * Written by the background thread started in initData and read by handler on the main
	    * thread.
	    */
	   Bitmap bitmap = null;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
	            // Shows the downloaded avatar as the header backdrop, then schedules applyBlur so
	            // archives_info_layout gets a blurred copy of the area behind it.
	            case MSG_RETURNBITMAP_OK:
	            	if (bitmap !=null) {
						archives_bg_picture.setImageBitmap(bitmap);
						applyBlur(archives_bg_picture,archives_info_layout);
					}
	                break;
	            default:
	                break;
	        }
	    }
	};
	
	/**
	 * Copies personDetail into the header. The avatar is shown through ImageLoader, while a second
	 * download fetches the same image for the blurred backdrop. Each text field falls back to "-"
	 * when IsNullUtils.isNull reports the value as empty, so a blank profile field never leaves an
	 * empty row.
	 */
	private void initData(){

		ImageLoader.getInstance().displayImage(personDetail.getAvatar(),people_img,options);
		 new Thread(new Runnable(){
				public void run() {
				bitmap = returnBitMap(personDetail.getAvatar());
			}}).start();

		if (!IsNullUtils.isNull(personDetail.getUsername())) {
			nameTextView.setText(personDetail.getUsername());
		}else {
			nameTextView.setText("-");
		}
		if (!IsNullUtils.isNull(personDetail.getPosition())) {
			postTextView.setText(personDetail.getPosition());
		}else {
			postTextView.setText("-");
		}
		if (!IsNullUtils.isNull(personDetail.getCompany())) {
			companyTextView.setText(personDetail.getCompany());
		}else {
			companyTextView.setText("-");
		}
		if (!IsNullUtils.isNull(personDetail.getPhone())) {
			phoneTextView.setText(personDetail.getPhone());
		}else {
			phoneTextView.setText("-");
		}
		if (!IsNullUtils.isNull(personDetail.getEmail())) {
			mailboxTextView.setText(personDetail.getEmail());
		}else {
			mailboxTextView.setText("-");
		}
		if (!IsNullUtils.isNull(personDetail.getQq())) {
			archives_qqTextView.setText(personDetail.getQq());
		}else {
			archives_qqTextView.setText("-");
		}
	}

	
	/**
	 * The share buttons close the popup after starting the share, and the tag toggle hands its
	 * layout change to mHandler after a 100 ms pause on a worker thread. After the switch, any
	 * view whose id is in labelIds is treated as a tag, because setFlowLayout gives each tag view
	 * its numeric tid as its id.
	 */
	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back:
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case R.id.arhives_share:{
				// 分享
				showPopShare();
			}
				break;
			case R.id.arch_do_relation:{
				requestFriend(touid);
			}
				break;
			case R.id.prvletter_to:
				
				Intent intent = new Intent(mContext,PrvletterNotifyDetailActivity.class);
				intent.putExtra("touid", touid);
				mContext.startActivity(intent);
				
				break;	
			case R.id.edit_tagTextView:				
				// On one's own page the tag list is handed to EditTagActivity through a static
				// setter before that activity starts; on another person's page a text dialog adds
				// a tag instead.
				if(flags.equals("mine")){
					EditTagActivity.setPersonaltagList(personDetail.getPersonaltagList());	
					Intent intent1 = new Intent(this,EditTagActivity.class);
					startActivityForResult(intent1, 101);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else{
					setDialog();
				}
				
				break;
			case R.id.tag_moreLayout:
				//标签栏 伸缩事件
				if (!isTagMore) {
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(100);
								mHandler.sendEmptyMessageDelayed(1, 0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					
				}else {

					new Thread(){
						@Override
						public void run() {
							try {
								sleep(100);
								mHandler.sendEmptyMessageDelayed(2, 0);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
					
					
				}
				break;
			case R.id.cancel:
					popuShare.dismiss();
				break;
			case R.id.WechatMoments:
				showShare(false, "WechatMoments",false);
				popuShare.dismiss();
				break;
			case R.id.Wechat:
				showShare(false,"Wechat",false);
				popuShare.dismiss();
				break;
			case R.id.QQ:
				showShare(false, "QQ",false);
				popuShare.dismiss();
				break;
			case R.id.SinaWeibo:
				showShare(false, "SinaWeibo",false);
				popuShare.dismiss();
				break;
			default:
				break;
					
			}
			// The loop keeps the last index whose id matches. Because labelIds is filled in the
			// same order as personDetail's tag list, that index is the tag's position there, and
			// it travels to postCallBack as the messageId. Example: tids 12, 7, 30 and a tap on id
			// 7 give position 1.
			if(labelIds.contains(v.getId())){
				int position = 0;
				for (int i = 0; i < labelIds.size(); i++) {
					if (labelIds.get(i).equals(v.getId())) {
						position = i;
					}
				}
				AgreePersonTag(v.getId(),position);
			}
	}
	
	
	/**
	 * Builds a new non-cancelable dialog on each call. OK proceeds only when IsNullUtils finds the
	 * text non-empty; the dialog stays open while the request runs, and postCallBack dismisses it
	 * on a 200 reply. Cancel clears newOtherTag and closes the dialog.
	 */
	private void setDialog() {		
		dialog=new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();
		
		dialog_button_ok=(TextView) dialog.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel=(TextView) dialog.findViewById(R.id.dialog_button_cancel);
		title_dialog=(TextView) dialog.findViewById(R.id.title_dialog);
		dialog_text=(EditText) dialog.findViewById(R.id.dialog_text);
		dialog_text.setFocusable(true); 
		dialog_text.setOnFocusChangeListener( new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            // Forces the soft keyboard to show once the input gains focus.
	            if (hasFocus) {
	                dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	            }
	        }
	    });
		title_dialog.setText("给Ta贴标签:");
		dialog_button_cancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				newOtherTag="";
				dialog.dismiss();
			}
			
		});
		dialog_button_ok.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
					newOtherTag = dialog_text.getText().toString();
					addOtherPersonTag();
					
				}else{
					MyToast.showToast(ArchivesActivity.this, "标签不能为空");
				}
			}
			
		});
		
		
	}
	
	
	
	/**
	 * Runs tag-cloud layout changes on the main thread. Message 0 follows setFlowLayout: it makes
	 * the cloud visible and, depending on linenum, either lets it wrap its content with no expand
	 * control or caps it at height_13_80 with the control shown. Messages 1 and 2 expand and
	 * collapse the cloud and swap the arrow image.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:				
				flowLayout.setVisibility(View.VISIBLE);
				if (linenum<=3) {
					tag_moreLayout.setVisibility(View.GONE);
					flowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}else {
					tag_moreLayout.setVisibility(View.VISIBLE);
					flowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							getResources().getDimensionPixelSize(R.dimen.height_13_80)));
				
				}				
				break;
			case 1:
				tag_moreImageView.setBackgroundResource(R.drawable.post_arrowup);
				flowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				isTagMore=true;
				break;
			case 2:
				tag_moreImageView.setBackgroundResource(R.drawable.post_arrowdown);
				flowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						getResources().getDimensionPixelSize(R.dimen.height_13_80)));
				isTagMore=false;
				break;

			}
		}
	};

	/**
	 * Dims the activity window to alpha 0.4 while the popup is shown, and the dismiss listener
	 * restores it to 1. The empty ColorDrawable background lets the outside-touchable popup close
	 * on a touch outside it.
	 */
	private void showPopShare() {
		popuShare =new PopupWindow(shareView);
		popuShare.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		popuShare.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		popuShare.setOutsideTouchable(true);
		popuShare.setFocusable(true);
		
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);

			}
		});
		popuShare.setBackgroundDrawable(new ColorDrawable());
		popuShare.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
		
	}
	
	/**
	 * Shares personDetail's url, its avatar and a text made of name, position and company;
	 * platform names the single target. Every caller passes silent as false.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		 OnekeyShare oks = new OnekeyShare();
	        oks.setTitle("【真才实聘】档案分享");
	        oks.setTitleUrl(personDetail.getUrl());
	        oks.setUrl(personDetail.getUrl());
	        oks.setText("姓名："+personDetail.getUsername()+"\n职位："+personDetail.getPosition()
	        		+"\n公司："+personDetail.getCompany());
	        oks.setImageUrl(personDetail.getAvatar());
	        if (platform != null) {
				oks.setPlatform(platform);
			}
	        oks.setSilent(silent);
	        oks.show(this);	        
	}
	
	/**
	 * Tag ids in display order; index i matches the i-th entry of personDetail's tag list, which
	 * onClick and postCallBack rely on.
	 */
	private List<Integer> labelIds =new ArrayList<Integer>();
	/**
	 * Rebuilds the tag cloud from personDetail. Old views and ids are cleared first, so repeated
	 * calls after a like or an added tag do not duplicate entries. The cloud stays INVISIBLE while
	 * it is rebuilt; after 500 ms a worker thread posts message 0, whose handler sets visibility
	 * and height. Each tid must parse as an int because it becomes the view id.
	 */
	private void setFlowLayout(){
		flowLayout.removeAllViews();
		labelIds.clear();
		flowLayout.setVisibility(View.INVISIBLE);
		for (int i = 0; i <personDetail.getPersonaltagList().size(); i++) {

			View tagView = inflater.inflate(R.layout.personal_tag_zan, flowLayout, false);
			tagName = (TextView) tagView.findViewById(R.id.tag_name);
			tagLikeNum = (TextView) tagView.findViewById(R.id.tag_likenum);
			tag_all =(LinearLayout) tagView.findViewById(R.id.tag_all);
			tagName.setText(personDetail.getPersonaltagList().get(i).getName());
			// A like count shows only when it is present and not "0"; it is displayed as stored,
			// which may be "1K" or "1K+".
			if(!IsNullUtils.isNull(personDetail.getPersonaltagList().get(i).getNum())
					&&!personDetail.getPersonaltagList().get(i).getNum().equals("0")){
				tagLikeNum.setVisibility(View.VISIBLE);
				tagLikeNum.setText(personDetail.getPersonaltagList().get(i).getNum());
			}else{
				tagLikeNum.setVisibility(View.GONE);
			}
			
			tag_all.setId(Integer.valueOf(personDetail.getPersonaltagList().get(i).getTid()));
			tag_all.setOnClickListener(this);
			labelIds.add(Integer.valueOf(personDetail.getPersonaltagList().get(i).getTid()));

			flowLayout.addView(tagView);
		}
		new Thread(){
			public void run() {
				try {
					sleep(500);
					mHandler.sendEmptyMessageDelayed(0, 0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		
		}.start();
		 
	}
	/**
	 * A result code of 100 refreshes the experience list in place; other results are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==100) {
			expAdapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Posts the dialog text as a new tag for touid on behalf of the signed-in user; the reply
	 * reaches postCallBack under CODE_ADDOTHERPERSONTAG with an empty messageId.
	 */
	protected void addOtherPersonTag(){
		RequestParams params =new RequestParams();
		params.addBodyParameter("uid",GlobalVariables.UID);
		params.addBodyParameter("touid",touid);
		params.addBodyParameter("name",newOtherTag);
	
		
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDOTHERPERSONTAG);
		servicepost.setUrl("https://api.recruit.example/v2/addOtherPersonTag?access_token="+GlobalVariables.access_token);
		
		servicepost.connectPost(this,this, params, getResources().getString(R.string.loading),"");
		
	}
	 
	/**
	 * GET for the detail of touid; the reply reaches getCallBack under CODE_PERSONDETAIL. The
	 * logged URL masks the token.
	 */
	private void getPersonDetail(){
	
		HttpConnectService service =new HttpConnectService();
		service.setUrl("https://api.recruit.example/v2/getPersonDetail?access_token="
				+ GlobalVariables.access_token + "&uid=" + touid);
		System.out.println("https://api.recruit.example/v2/getPersonDetail?access_token=***"
				+ "&uid=" + touid );
		
		service.setResultCode(CODE_PERSONDETAIL);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	
				
	}
		//请求加好友
	public void requestFriend(String fid) {
		// Posts a friend request for fid; on a 200 reply postCallBack relabels the button and
		// makes it unclickable.
		RequestParams params = new RequestParams();
		params.addBodyParameter("fuid", fid);

		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_DORELATION);
		service.setUrl("https://api.recruit.example/v2/requestFriend"
				+ "?access_token="
				+ GlobalVariables.access_token);

		service.connectPost(this, this, params, getResources()
				.getString(R.string.loading), "");
	}
	

	 /**
	  * Likes are refused on one's own page. Otherwise the tag's position is sent as the messageId,
	  * so the callback can update the matching entry without a refetch.
	  */
	 protected void AgreePersonTag(int tid,int position) {
		 if (flags.equals("mine")) {
			 MyToast.showToast(this,"本人不可以点赞");
		}else {
				RequestParams params =new RequestParams();
				params.addBodyParameter("uid",GlobalVariables.UID);
				params.addBodyParameter("tid",tid+"");
				
				HttpConnectService servicepost = new HttpConnectService();
				servicepost.setResultCode(CODE_AGREEPERSONTAG);
				servicepost.setUrl("https://api.recruit.example/v2/AgreePersonTag?access_token="+GlobalVariables.access_token);		
				servicepost.connectPost(this,this, params, getResources().getString(R.string.loading),position+"");
		}
				
		}
	 /**
	  * Handles POST replies. A non-empty body is parsed, and only status "200" changes state; any
	  * other status shows the server message. For a like, the count at position messageId is
	  * raised locally: empty or "0" becomes "1", text starting with "1K" becomes "1K+", 999
	  * becomes "1K", any number above 999 becomes "1K+", and other numbers gain one, so "41"
	  * becomes "42". The tag cloud is then rebuilt.
	  */
	 @Override
		public void postCallBack(int resultCode, String result,String messageId) {
			if (!result.equals("")) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					System.out.println(jsonObject);
					String status=jsonObject.getString("status");
		            String message=jsonObject.getString("message");
		            
		            if(status.equals("200")){
		            	if (resultCode==CODE_AGREEPERSONTAG) {
			            	if(IsNullUtils.isNull(personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).getNum())||personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).getNum().equals("0")){
			            		personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).setNum("1");
			            	}else if(personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).getNum().startsWith("1K")){
			            		personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).setNum("1K+");
			            	}else{
			            		if(Integer.valueOf(personDetail.getPersonaltagList().get(Integer.valueOf((messageId))).getNum())+1==1000){
			            			personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).setNum("1K");
			            		}else if(Integer.valueOf(personDetail.getPersonaltagList().get(Integer.valueOf((messageId))).getNum())+1>1000){
			            			personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).setNum("1K+");
			            		}else{
			            			personDetail.getPersonaltagList().get(Integer.valueOf(messageId)).setNum((Integer.parseInt(personDetail.getPersonaltagList().get(Integer.valueOf((messageId))).getNum())+1)+"");
			            		}
			            		
			            	}
			            	setFlowLayout();
						}else if(resultCode==CODE_ADDOTHERPERSONTAG){
							// An added tag is appended to the local list only on one's own page;
							// on another person's page only a toast is shown and the list is left
							// unchanged.
							dialog.dismiss();
						
							JSONObject jsoninfo = new JSONObject(jsonObject.getString("tag"));
							if (flags.equals("mine")) {
								ObjPersonaltag personaltag =new ObjPersonaltag();
								personaltag.setNum("");
								personaltag.setName(jsoninfo.getString("name"));
								personaltag.setTid(jsoninfo.getString("tid"));
								personDetail.getPersonaltagList().add(personaltag);
								setFlowLayout();
							}else {
			            		Toast.makeText(this,"贴标签成功，等待对方确认", Toast.LENGTH_SHORT).show();

							}
						}else if(CODE_DORELATION==resultCode){
							Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

							arch_do_relation.setText("已请求");
							arch_do_relation.setClickable(false);
							
						}
		            
		            	
					}else{
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				e.printStackTrace();
			}
	 }
}//callback end
	/**
	 * Handles GET replies. For the detail on one's own page, contact data is saved to the "user"
	 * preferences and copied into GlobalVariables before personDetail is filled. The tag, work and
	 * education arrays are parsed with Gson, and education entries become work entries appended
	 * after the real ones, so a single adapter shows both. initData and setFlowLayout run after
	 * the adapter is set. Status "407" opens LoginActivity; any other non-200 status shows the
	 * message.
	 */
	@Override
	public void getCallBack(int resultCode, String result) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				
				String status=jsonObject.getString("status");
	            String message=jsonObject.getString("message");
	            System.out.println(jsonObject);
	            if(status.equals("200")){
	            	if(resultCode==CODE_PERSONDETAIL){
//	            		拿到个人信息
	            		JSONObject jsoninfo = new JSONObject(jsonObject.getString("personinfo"));
	            		if(flags.equals("mine")){
	            		SharedPreferences sharedPreferences = getSharedPreferences("user",
	        					Context.MODE_PRIVATE);
						sharedPreferences.edit()
								.putString("uid", GlobalVariables.UID)
								.putString("phone", jsoninfo.getString("phone"))
								.putString("username", jsoninfo.getString("username"))
								.putString("email", jsoninfo.getString("email"))
								.putString("avatar", jsoninfo.getString("avatar"))
								.putString("loginname", GlobalVariables.LOGINNAME).commit();
						GlobalVariables.PHONE=jsoninfo.getString("phone");
						GlobalVariables.AVATAR=jsoninfo.getString("avatar");
						GlobalVariables.USERNAME=jsoninfo.getString("username");
						GlobalVariables.EMAIL=jsoninfo.getString("email");
						GlobalVariables.COMPANY=jsoninfo.getString("company");
						GlobalVariables.POSITION=jsoninfo.getString("position");
	            		}
						
						personDetail.setCompany(jsoninfo.getString("company"));
	            		personDetail.setCredit(jsoninfo.getString("credit"));
	            		personDetail.setEmplauth(jsoninfo.getString("emplauth"));
	            		personDetail.setPosition(jsoninfo.getString("position"));
	            		personDetail.setQq(jsoninfo.getString("qq"));
	            		personDetail.setEmail(jsoninfo.getString("email"));
	            		personDetail.setPhone(jsoninfo.getString("phone"));
	            		personDetail.setAvatar(jsoninfo.getString("avatar"));
	            		personDetail.setUsername(jsoninfo.getString("username"));
	            		personDetail.setUrl(jsoninfo.getString("url"));
	            		personDetail.setIsfriend(jsoninfo.getInt("isfriend"));
						
						// An isfriend value of 1 locks the button as already friends; any other
						// value allows a request.
						if (personDetail.getIsfriend()==1) {
							arch_do_relation.setText("互为好友");
							arch_do_relation.setClickable(false);
						}else{
							arch_do_relation.setText("加好友");
							arch_do_relation.setClickable(true);
						}
	            		JSONArray arrayTag = jsoninfo.getJSONArray("personaltag");		            		
	            		List<ObjPersonaltag> listTag = new Gson().fromJson(arrayTag.toString(),
	            			    new TypeToken<List<ObjPersonaltag>>(){}.getType());
	            		
	            		JSONArray arrayWork = jsoninfo.getJSONArray("personalwork");
	            		List<ObjPersonalwork> listWork = new Gson().fromJson(arrayWork.toString(),
	            				new TypeToken<List<ObjPersonalwork>>(){}.getType());
	            		
	            		JSONArray arrayEdu = jsoninfo.getJSONArray("personaledu");
	            		List<ObjPersonalEdu> listEdu = new Gson().fromJson(arrayEdu.toString(),
	            				new TypeToken<List<ObjPersonalEdu>>(){}.getType());
	            		
	            		listWork.addAll(eduListToWorkList(listEdu));
	            		
	           
	            		
	            		personDetail.setPersonaltagList(listTag);
	            		personDetail.setPersonalworkList(listWork);
	            		
	            		expAdapter =  new ExperienceAdapter(this, personDetail.getPersonalworkList(),new OnClickListen(),flags);
	            		experienceList.setAdapter(expAdapter);
	            		expAdapter.notifyDataSetChanged();
	            		initData();;
	            		setFlowLayout();
					}else if (resultCode==GETRESUME_CODE) {
						// 简历
						Intent it = new Intent(this,MyCVActivity.class);
						it.putExtra("result",result);
						startActivity(it);		
						overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}				
				
	            }else if("407".equalsIgnoreCase(status)){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);	
	            }else{
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	            }
	            
			} catch (JSONException e) {
				e.printStackTrace();
			}				
		}
	}
	/**
	 * Converts each education entry in order; an empty list yields an empty list.
	 */
	private List<ObjPersonalwork> eduListToWorkList(List<ObjPersonalEdu> listEdu){
		List<ObjPersonalwork> list = new ArrayList<ObjPersonalwork>();
		for (int i = 0; i < listEdu.size(); i++) {
			list.add(eduListToWorkList(listEdu.get(i)));
		}
		return list;
	}
	/**
	 * Maps school to company and specialty to position so education rows fill the work-entry
	 * fields the adapter reads; type and the remaining fields are copied as they are.
	 */
	private ObjPersonalwork eduListToWorkList(ObjPersonalEdu objPersonalEdu){
		ObjPersonalwork objPersonalwork = new ObjPersonalwork();
		objPersonalwork.setType(objPersonalEdu.getType());
		objPersonalwork.setComnum(objPersonalEdu.getComnum());
		objPersonalwork.setCompany(objPersonalEdu.getSchool());
		objPersonalwork.setContent(objPersonalEdu.getContent());
		objPersonalwork.setEndmonth(objPersonalEdu.getEndmonth());
		objPersonalwork.setEndyear(objPersonalEdu.getEndyear());
		objPersonalwork.setPosition(objPersonalEdu.getSpecialty());
		objPersonalwork.setStartmonth(objPersonalEdu.getStartmonth());
		objPersonalwork.setStartyear(objPersonalEdu.getStartyear());
		objPersonalwork.setWeid(objPersonalEdu.getWeid());
		objPersonalwork.setIscomment(objPersonalEdu.getIscomment());
		return objPersonalwork;
	}
	
	/**
	 * Fetches the signed-in user's resume rather than touid's; the reply opens MyCVActivity
	 * through the GETRESUME_CODE branch.
	 */
	private void getResume(){
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.recruit.example/v2/getResume?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.setResultCode(GETRESUME_CODE);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}
	
	/**
	 * Receives row actions from ExperienceAdapter; position indexes personDetail's work list,
	 * which holds work entries followed by converted education entries.
	 */
	private class OnClickListen implements ExperienceAdapter.OnClickListener{

		@Override
		public void onComment(int position) {			
				Intent intent = new Intent(ArchivesActivity.this, ExpCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("touid",touid);
				bundle.putString("username", username);
				bundle.putString("Weid",personDetail.getPersonalworkList().get(position).getWeid());
				bundle.putString("Company",personDetail.getPersonalworkList().get(position).getCompany());
				bundle.putString("Position",personDetail.getPersonalworkList().get(position).getPosition());
				bundle.putString("Type",personDetail.getPersonalworkList().get(position).getType());
				bundle.putInt("isComment",personDetail.getPersonalworkList().get(position).getIscomment());
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		/**
		 * On one's own page this opens InviteCommentActivity. Otherwise WriteCommentActivity is
		 * started for a result, and a result code of 100 refreshes the list in onActivityResult.
		 */
		@Override
		public void onRecommendComment(int position) {
			if (touid.equals(GlobalVariables.UID)) {
				Intent intent = new Intent(ArchivesActivity.this, InviteCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Weid",personDetail.getPersonalworkList().get(position).getWeid());
				bundle.putString("Company",personDetail.getPersonalworkList().get(position).getCompany());
				bundle.putString("Position",personDetail.getPersonalworkList().get(position).getPosition());
				bundle.putString("Type",personDetail.getPersonalworkList().get(position).getType());				
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else {
				Intent intent = new Intent(ArchivesActivity.this, WriteCommentActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("uid",touid);
				bundle.putString("username", username);
				bundle.putString("Weid",personDetail.getPersonalworkList().get(position).getWeid());
				bundle.putString("Company",personDetail.getPersonalworkList().get(position).getCompany());
				bundle.putString("Position",personDetail.getPersonalworkList().get(position).getPosition());
				bundle.putString("Type",personDetail.getPersonalworkList().get(position).getType());				
				intent.putExtras(bundle);
				startActivityForResult(intent,100);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}			
		}	
	}
	
  /**
   * Waits for the next pre-draw so the image has been laid out with its new bitmap, then removes
   * the listener so the blur runs only once per call.
   */
  private void applyBlur(final ImageView image, final View view) {
	    image.getViewTreeObserver().addOnPreDrawListener(
	      new ViewTreeObserver.OnPreDrawListener() {

			@Override
	        public boolean onPreDraw() {
	          image.getViewTreeObserver().removeOnPreDrawListener(this);
	          image.buildDrawingCache();
	          Bitmap bmp = image.getDrawingCache();
	          blur(bmp,view);
	          return true;
	        }
	    });
	  }
  /**
   * Draws the part of bkg that lies behind view into a bitmap 32 times smaller, then blurs it.
   * Example: a view of 1080x640 at left 0 and top 200 gives a 33x20 overlay. The canvas is shifted
   * by -6.25 vertically and scaled by 1/32, so bkg drawn at 0,0 puts its row 200 at the overlay's
   * top. FILTER_BITMAP_FLAG smooths the downscale.
   */
  private void blur(Bitmap bkg, View view) {
	    float radius = 2;
	    float scaleFactor = 32;  
	    Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth()/scaleFactor), (int) (view.getMeasuredHeight()/scaleFactor), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(overlay);
	    canvas.translate(-view.getLeft()/scaleFactor, -view.getTop()/scaleFactor);                    
	    canvas.scale(1 / scaleFactor, 1 / scaleFactor);
	    Paint paint = new Paint();
	    paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	    canvas.drawBitmap(bkg, 0, 0, paint);
	    
    // The radius of 2 acts on the reduced bitmap, so once the background is stretched back over
    // the view the blur spans far more screen pixels.
    overlay = FastBlur.doBlur(overlay, (int)radius, true);
    view.setBackground(new BitmapDrawable(getResources(), overlay));
	  }
  
}
