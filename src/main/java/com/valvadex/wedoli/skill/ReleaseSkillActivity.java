/*
 * Runs a form for publishing a skill: a title, content text, tags picked on
 * QuestionTagSkillActivity, and an optional picture from the gallery or camera chosen in a bottom
 * popup. Every click goes through onClick, and results from the tag, gallery and camera screens
 * come back through onActivityResult, which updates the shared fields mTagsId, mTagsName,
 * mSelectedTags and tempFile. addHelpSkill reads those fields, checks them and sends a multipart
 * POST through HttpConnectService. The reply arrives in postCallBack, which closes the screen on
 * status "200". initViews must run before any click, since it creates the popup and its views.
 */
package com.valvadex.wedoli.skill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.Tag;
import com.valvadex.wedoli.util.GlobalUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.ImageUtil;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi") 
public class ReleaseSkillActivity extends Activity implements OnClickListener, PostCallBack{
	
	private RelativeLayout backLayout;
	private TextView titleTextView;
	private TextView titleRightTextView;
	
	private TextView releaseTextView;
	//标题
	private EditText mTitleEditText;
	//发表内容
	private EditText mContentEditText;
	//标签
	private RelativeLayout mQuestionTagLayout;
	//上传图片
	private RelativeLayout mUploadPictureLayout;
	//已选的问题标签Id
	private String mTagsId;
	//已选的问题标签
	private String mTagsName;
	//已选的问题标签
	private ArrayList<Tag> mSelectedTags;
	//已选标签显示
	private TextView mQuestionTagTextView;
	//上传图片
	private TextView mUploadPictureTextView;
	
	private HttpConnectService mServerConnection;
	
	/**
	 * The three CODE_ values tell onActivityResult which launched screen is returning.
	 * CONN_ADDHELPSKILL tags the HTTP request so postCallBack can tell which reply it is handling.
	 */
	private final static int CODE_QUESTIONTAG = 0;
	//请求添加发布技能
	private final static int CONN_ADDHELPSKILL = 1;
	//相册 
	private final static int CODE_PICTURE = 2;
	//拍照
	private final static int CODE_PHOTO = 3;
	// 文件
	private File tempFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_release_skill);
		mServerConnection = new HttpConnectService();
		// Starts as "" rather than null. addHelpSkill treats "" as "no tag chosen", so publishing
		// is blocked until the tag screen returns a value.
		mTagsId = "";
		// Called after setContentView because the findViewById lookups need the inflated layout.
		initViews();
	}

	
	@SuppressLint("NewApi")
	private void initViews() {
		titleTextView = (TextView)findViewById(R.id.titleTextView);
		titleTextView.setText(getResources().getText(R.string.releaseNewSkill));
		
		backLayout = (RelativeLayout)findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		
		titleRightTextView = (TextView)findViewById(R.id.titleRightTextView);
		titleRightTextView.setText(getResources().getText(R.string.release));
		titleRightTextView.setOnClickListener(this);
		
		releaseTextView = (TextView)findViewById(R.id.releaseTextView);
		releaseTextView.setOnClickListener(this);

		mTitleEditText = (EditText)findViewById(R.id.titleEditText);
		mContentEditText = (EditText)findViewById(R.id.contentEditText);
		
		mQuestionTagLayout = (RelativeLayout)findViewById(R.id.queLabelLayout);
		mQuestionTagLayout.setOnClickListener(this);
		
		mUploadPictureLayout = (RelativeLayout)findViewById(R.id.uploadPictureLayout);
		mUploadPictureLayout.setOnClickListener(this);
		
		mQuestionTagTextView = (TextView) findViewById(R.id.queLabelRightTextView);
		
		mUploadPictureTextView = (TextView) findViewById(R.id.uploadPictureRightTextView);
		
		//弹出选择添加图片的方式
		bgView = findViewById(R.id.bgView);
		// The popup layout is inflated without a parent. Its three rows share this activity's
		// onClick, so their ids are handled beside the form's ids.
		popView = LayoutInflater.from(this).inflate(R.layout.pop_selector_picture, null);
		selectPictureLayout = (RelativeLayout) popView.findViewById(R.id.select_picture);
		takePhotoLayout = (RelativeLayout) popView.findViewById(R.id.take_photo);
		photo_cancelLayout = (RelativeLayout) popView.findViewById(R.id.photo_cancel);
		selectPictureLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		photo_cancelLayout.setOnClickListener(this);
		
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow可触摸点击外部消失
		mPopupWindow.setOutsideTouchable(true);
		//设置背景颜色
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		//设置PopupWindow可获取焦点
		mPopupWindow.setFocusable(true);
		//设置弹出动画
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update(); 
		
		// 设置PopupWindow的OnDismissListener方法
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				bgView.setAlpha(0.f);
			}
		});
	}


	@Override
	public void onClick(View v) {
		// The header "release" text and the bottom release button map to the same case, so both
		// submit the same way.
		switch (v.getId()) {
		case R.id.backLayout: {
			finish();
		}
			break;
		case R.id.titleRightTextView: 
		case R.id.releaseTextView: {
			addHelpSkill();
		}
			break;
		case R.id.uploadPictureLayout: {
			//显示
			GlobalUtil.hideSoftKeyboard(ReleaseSkillActivity.this);
			// Dims the screen behind the popup. onDismiss resets it.
			bgView.setAlpha(0.5f);
			mPopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
		}
			break;
		case R.id.queLabelLayout: {
			Intent intent = new Intent(this, QuestionTagSkillActivity.class);
			// On the first visit nothing is selected, so no extra is sent. On later visits the
			// previous selection is passed back so the tag screen can show it.
			if(mSelectedTags!=null){
				Bundle bundle = new Bundle();
				bundle.putSerializable("tags", mSelectedTags);
				intent.putExtras(bundle);
			}
			startActivityForResult(intent, CODE_QUESTIONTAG);
		}
			break;
		case R.id.take_photo: {
			// The popup is closed before the camera starts, which also fires onDismiss and clears
			// the dim overlay.
			mPopupWindow.dismiss();
			camera() ;
		}
			break;
		case R.id.select_picture: {
			mPopupWindow.dismiss();
			gallery();
		}
			break;
		case R.id.photo_cancel: {
			mPopupWindow.dismiss();
		}
			break;
		default:
			break;
		}
		
	}

	
	/**
	 * 检查并发布内容
	 */
	@SuppressLint("NewApi")
	private void addHelpSkill(){
		// The checks run in order: title, then content, then tags. Only the first failing check
		// shows a toast, and nothing is sent in that case.
		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();
		if(title.isEmpty()){
			MyToast.showToast(ReleaseSkillActivity.this, getResources().getString(R.string.titleEmpty));
		}else if(content.isEmpty()){
			MyToast.showToast(ReleaseSkillActivity.this, getResources().getString(R.string.contentEmpty));
		}else if("".equals(mTagsId)){
			MyToast.showToast(ReleaseSkillActivity.this, getResources().getString(R.string.emptyTag));
		}else{
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid",String.valueOf(2));
				params.addBodyParameter("uid", GlobalVariables.UID);
				params.addBodyParameter("title",title);
				params.addBodyParameter("content",content);
				params.addBodyParameter("tids", mTagsId);
				// A picture is attached only when a file was produced by the gallery or camera
				// flow. Otherwise the post carries text and tags only.
				if (tempFile != null && tempFile.exists()) {
					FileInputStream fi = new FileInputStream(tempFile);  
					// The stream's available() value is passed as the part length.
					params.addBodyParameter("imageurl", fi, fi.available(),
							tempFile.getName());
				}
				// The result code is set before connectPost, so the callback receives
				// CONN_ADDHELPSKILL for this request.
				mServerConnection.setResultCode(CONN_ADDHELPSKILL);
				mServerConnection.setUrl("https://api.app.example/v2/addHelpSkill?access_token="+GlobalVariables.access_token);
				mServerConnection.connectPost(ReleaseSkillActivity.this, ReleaseSkillActivity.this, params, 
						getResources().getString(R.string.uploading));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			// status is compared as a string. For example, {"status":"200","message":"ok"} sets
			// result 1 and finishes, while any other status keeps the form open. In both cases the
			// server's message is toasted.
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			if("200".equalsIgnoreCase(status)){
				if(resultCode == CONN_ADDHELPSKILL){
					setResult(1);
					finish();
				}
			}
			MyToast.showToast(ReleaseSkillActivity.this,json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returned resultCode is not checked. A null data intent, such as after pressing back,
		// leaves the earlier tag selection unchanged.
		if(requestCode == CODE_QUESTIONTAG){
			if(data!=null){
				Bundle b = data.getExtras();
				//问题标签
				mTagsId = b.getString("tagsId");
				mTagsName = b.getString("tagsName");
				mSelectedTags = (ArrayList<Tag>) b.getSerializable("tags");
				// An empty name means every tag was cleared, so the label goes back to the default
				// prompt.
				if("".equals(mTagsName)){
					mQuestionTagTextView.setText(getResources().getString(R.string.mselect));
				}else{
					mQuestionTagTextView.setText(mTagsName);
				}
			}
		}else if(requestCode == CODE_PICTURE){
			if(data!=null){
				Uri picdata = data.getData();
				  // The file is created once and then reused, so each new pick overwrites the same
				  // image.
				  if (tempFile == null) {
					    if (!hasSdcard()) {
					      Toast.makeText(ReleaseSkillActivity.this, getResources().getString(R.string.noSdcard), Toast.LENGTH_SHORT).show();
					      return;
					    }
					    File dirc = new File(Environment.getExternalStorageDirectory()+ "/wedoli/");
					    if (!dirc.exists()) {dirc.mkdirs();}
					    tempFile = new File(Environment.getExternalStorageDirectory() + "/wedoli/" , "helpPicture.jpg");
				}
			    try {  
			        // Decodes the chosen image into a full bitmap, then ImageUtil writes a
			        // compressed copy to tempFile with 1000 as its size argument.
			        Bitmap bitMap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), picdata);  
			        //压缩图片并生成
			        ImageUtil.compressAndGenImage(bitMap, tempFile.getPath(), 1000);
			        setUploadPictureTextView();
			    } catch (IOException e) {  
			    	e.printStackTrace();  
			    }  
			}
		}else if(requestCode == CODE_PHOTO){
			// The camera has already written to tempFile through EXTRA_OUTPUT, so this branch
			// reads no data from the intent. It recompresses the file in place using 1500.
			if (hasSdcard()) {
		        try {
		        	ImageUtil.compressAndGenImage(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), 1500, false);
		        } catch (IOException e) {
		          e.printStackTrace();
		        }
		        setUploadPictureTextView();
		      } else {
		        Toast.makeText(ReleaseSkillActivity.this, getResources().getString(R.string.noSdcard), Toast.LENGTH_SHORT).show();
		    }
		}
	}
	
	
	
	// 相册
	public void gallery(){
		Intent intent = new Intent(Intent.ACTION_PICK);
	    intent.setType("image/*");
	    startActivityForResult(intent, CODE_PICTURE);
	}
	
	// 拍照
	public void camera(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    if (tempFile == null) {
		    if (!hasSdcard()) {
		      Toast.makeText(ReleaseSkillActivity.this, getResources().getString(R.string.noSdcard), Toast.LENGTH_SHORT).show();
		      return;
		    }
		    File dirc = new File(Environment.getExternalStorageDirectory()+ "/wedoli/");
		    if (!dirc.exists()) {dirc.mkdirs();}
		    tempFile = new File(Environment.getExternalStorageDirectory(), "helpPicture.jpg");
	    }
	    // With EXTRA_OUTPUT set, the camera writes the full image to this file instead of
	    // returning it in the result intent.
	    Uri imageUri = Uri.fromFile(tempFile);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    startActivityForResult(intent, CODE_PHOTO);
	}
	  
	  
	public static boolean hasSdcard() {
		// Returns true only for the MEDIA_MOUNTED state. A read-only mount counts as no card.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	
	/**
	 * 已添加图片
	 */
	private void setUploadPictureTextView(){
		// Marks the picture row as chosen by changing only its label and icons. No preview of the
		// image is shown.
		mUploadPictureTextView.setText("已选");
		Drawable leftDrawable = getResources().getDrawable(R.drawable.file_checkon);
		Drawable rightDrawable = getResources().getDrawable(R.drawable.sign_success_arrow_r01);
		// The relative variant puts the check icon at the start edge and the arrow at the end
		// edge, which follows right-to-left layouts.
		mUploadPictureTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(leftDrawable, null, rightDrawable,null);
	}
	
	
	//弹出层实现
	private RelativeLayout selectPictureLayout;
	/**
	 * The popup fields are assigned in initViews and read in onClick. The mPopupWindow and bgView
	 * fields are also used by the dismiss listener.
	 */
	private RelativeLayout takePhotoLayout;
	private RelativeLayout photo_cancelLayout;
	
	private PopupWindow mPopupWindow;
	private View bgView;
	private View popView;
	
}
