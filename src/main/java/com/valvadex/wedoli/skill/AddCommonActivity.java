/*
 * Screen for posting a text comment, with an optional image, about the item whose id and title
 * come in the launching intent. A bottom popup offers gallery, camera or cancel, and dims bgView
 * while it is open. Both image sources end up in the single file held by tempFile: a gallery pick
 * is decoded and compressed into it, and a camera shot is written there directly, then compressed
 * in place. replyHelpSkillAnswer attaches that file if it exists. postCallBack finishes the screen
 * with result 1 when the status is 200.
 */
package com.valvadex.wedoli.skill;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.ImageUtil;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AddCommonActivity extends Activity implements View.OnClickListener,PostCallBack{
	private TextView mTitleTextView,mTitleCompleteTextView,titleRightTextView,mPictureTextView;
	private RelativeLayout mBackLayout,mPictureLayout;
	private FrameLayout mTitleDetailLayout;
	private EditText mContentEditText;
	
	private PopupWindow mPopupWindow;
	private View popView,bgView;
	private RelativeLayout photo_cancelLayout,selectPictureLayout,takePhotoLayout;
	
	/**
	 * Created lazily by camera() or by the gallery branch of onActivityResult, always as
	 * wedoli/helpPicture.jpg on external storage. Both sources overwrite this one file, so only
	 * the latest image is sent.
	 */
	private File tempFile;
	
	/**
	 * Defaults to 0 when the intent has no "id" extra.
	 */
	private int mId;
	private String mTitle;
	
	/**
	 * Used as the HTTP request tag and, on success, as the activity result code, so the caller
	 * receives 1.
	 */
	private static final int CONN_ADDHELPSKILLANSWERCOMMENT = 1;
	/**
	 * Request codes for startActivityForResult. They are separate from the HTTP tag above even
	 * though CODE_PHOTO has the same value.
	 */
	private static final int CODE_PICTURE = 0,CODE_PHOTO = 1;
	private HttpConnectService mServerConnection;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_skill_add_common);
		this.mServerConnection = new HttpConnectService();
		this.mId = getIntent().getIntExtra("id",0);
		this.mTitle = getIntent().getStringExtra("title");
		initViews();
	}

	private void initViews() {
		mTitleTextView = (TextView)findViewById(R.id.titleTextView);
		// The same title goes into both views; only mTitleCompleteTextView is toggled by
		// titleDetailLayout.
		mTitleTextView.setText(mTitle);
		mTitleDetailLayout = (FrameLayout)findViewById(R.id.titleDetailLayout);
		mTitleDetailLayout.setOnClickListener(this);
		mTitleCompleteTextView = (TextView)findViewById(R.id.titleCompleteTextView);
		mTitleCompleteTextView.setText(mTitle);
		
		mBackLayout = (RelativeLayout)findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		titleRightTextView = (TextView)findViewById(R.id.titleRightTextView);
		titleRightTextView.setText(getResources().getText(R.string.release));
		titleRightTextView.setOnClickListener(this);
		
		mContentEditText = (EditText)findViewById(R.id.contentEditText);

		mPictureLayout = (RelativeLayout)findViewById(R.id.pictureLayout);
		mPictureLayout.setOnClickListener(this);
		mPictureTextView = (TextView)findViewById(R.id.pictureTextView);
		
		
		//上传图片
		bgView = (View) findViewById(R.id.bgView);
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
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable, transparent here, is what lets outside touches dismiss the popup
		// along with setOutsideTouchable.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			 @Override
			 public void onDismiss() {
				 // Clears the dim set when the popup opened, however the popup was closed.
				 bgView.setAlpha(0);
			 }
		});

	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backLayout:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.titleDetailLayout:
			// Toggles the full title and swaps the arrow drawable below the short title to match.
			if(mTitleCompleteTextView.getVisibility() == View.VISIBLE){
				mTitleCompleteTextView.setVisibility(View.GONE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.help_open));
			}else{
				mTitleCompleteTextView.setVisibility(View.VISIBLE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.help_close));
			}
			break;
		case R.id.titleRightTextView:
			replyHelpSkillAnswer();
			break;
		case R.id.pictureLayout:
			// Hides the keyboard first so it does not stay over the bottom-anchored popup.
			GlobalUtil.hideSoftKeyboard(AddCommonActivity.this);
			bgView.setAlpha(0.5f);
			mPopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.take_photo:
			// Dismissing first runs onDismiss, which clears the dim, before the camera activity
			// starts.
			mPopupWindow.dismiss();
			camera();
			break;
		case R.id.select_picture:
			mPopupWindow.dismiss();
			gallery();
			break;
		case R.id.photo_cancel:
			mPopupWindow.dismiss();
			break;
		}
	}
	
	private void replyHelpSkillAnswer(){
		String content = mContentEditText.getText().toString();
		// Only an exactly empty string is rejected; whitespace-only content is sent.
		if("".equals(content)){
			MyToast.showToast(this,getResources().getString(R.string.contentEmpty));
		}else{
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid" , String.valueOf(2));
				params.addBodyParameter("uid" , GlobalVariables.UID);
				params.addBodyParameter("id" , String.valueOf(mId));
				params.addBodyParameter("content" , content);
				// Attached only if a temp file was created and exists. If the camera was opened
				// but cancelled before writing, no file exists and no image is sent.
				if(tempFile !=null && tempFile.exists()){
					FileInputStream fis = new FileInputStream(tempFile);
					// The length passed is what available() reports for the freshly opened file
					// stream.
					params.addBodyParameter("imageurl", fis, fis.available(), tempFile.getName());
				}
				
				mServerConnection.setResultCode(CONN_ADDHELPSKILLANSWERCOMMENT);
				mServerConnection.setUrl("https://api.app-service.example/v2/addHelpSkillAnswerComment?access_token="
                +GlobalVariables.access_token);
				mServerConnection.connectPost(this, this, params, getResources().getString(R.string.loading));
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// Finishing needs both a "200" status and the comment request tag.
			if("200".equalsIgnoreCase(status) && resultCode == CONN_ADDHELPSKILLANSWERCOMMENT){
				setResult(CONN_ADDHELPSKILLANSWERCOMMENT);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			// Runs for every status, including right after finish on success. A missing "message"
			// key is caught and logged.
			MyToast.showToast(this,json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void gallery(){
		//调用图片库
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		 
		// The picked image comes back in onActivityResult under CODE_PICTURE.
		startActivityForResult(intent, CODE_PICTURE);
	}
	public void camera(){
		//打开相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		
		// 判断存储卡是否可以用，可用进行存储  
		 if(tempFile == null){
			 // Storage is checked and the directory created only on the first call; later calls
			 // reuse tempFile without checking.
			 if (hasSdcard()) {
				 // 指定动态调用摄像功能，并设置图片的储存目录和名字    
				 File dirc = new File(Environment.getExternalStorageDirectory() + "/wedoli/");
				 if (!dirc.exists()) {
					 dirc.mkdirs();
				 }
				 tempFile = new File(Environment.getExternalStorageDirectory() + "/wedoli/",
						 "helpPicture.jpg");  
				 Uri uri = Uri.fromFile(tempFile);  
				 intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
			 } else {
				 Toast.makeText(this, getResources().getString(R.string.noSdcard),
						  Toast.LENGTH_SHORT).show(); 
				 return;
			}
		 }
		// Repeats the output Uri so reused calls also write the shot into tempFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, CODE_PHOTO);
	}
	
	public static boolean hasSdcard() {   
		return Environment.MEDIA_MOUNTED.equals(Environment
		  .getExternalStorageState());   
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. The gallery branch relies on data being null when the pick
		// was cancelled.
		if(requestCode == CODE_PICTURE) {
			//选择图片返回的data
			if (data != null){
				Uri uri = data.getData();
				// Creates the temp file exactly as camera() does when no photo has been taken yet.
				if(tempFile == null){
					if (hasSdcard()) {
						// 指定动态的存储位置  
						File dirc = new File(Environment.getExternalStorageDirectory() + "/wedoli/");
						if (!dirc.exists()) {
							dirc.mkdirs();
						}
						tempFile = new File(Environment.getExternalStorageDirectory() + "/wedoli/",
								"helpPicture.jpg");  
					} else {
						Toast.makeText(this, getResources().getString(R.string.noSdcard),
								  Toast.LENGTH_SHORT).show(); 
						return;
					}
				}
				
				try {
					Bitmap orbitma = Media.getBitmap(getContentResolver(), uri);
					// The label is updated only if decoding and compression both finish without an
					// IOException.
					ImageUtil.compressAndGenImage(orbitma, tempFile.getPath(), 1000);//路径下的文件就是压缩后的文件  
					setUploadPictureTextView();
				} catch (IOException e) {
					e.printStackTrace();

				}
			}
		} else if(requestCode == CODE_PHOTO) {
			//用相机拍照返回的data
			if(hasSdcard()){
				// Compresses the camera output in place, reading and writing the same path with
				// 1500 as the limit argument.
				try {
					ImageUtil.compressAndGenImage(tempFile.getAbsolutePath(),tempFile.getAbsolutePath(), 1500,false);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Outside the try, so the label says an image is chosen even when compression
				// failed.
				setUploadPictureTextView();
			}else {
				Toast.makeText(this, getResources().getString(R.string.noSdcard),
						  Toast.LENGTH_SHORT).show(); 
			}
		}
	}

	private void setUploadPictureTextView() {
		// Marks only that an image was picked; no file name is shown.
		mPictureTextView.setText("已选");
		mPictureTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.file_checkon),null,null,null);
	}

	
}
