/*
 * Lets the user write a text answer for the item whose id arrives in the "id" extra, optionally
 * with one image, and posts it as a multipart request. onCreate reads the extras, and initViews
 * wires the click handlers and builds a bottom popup for choosing the image source. Gallery and
 * camera results both end up as a compressed JPEG in the shared tempFile, and the picture label is
 * then marked as chosen. The release button builds the body and posts it through
 * HttpConnectService, which reports back to postCallBack. On status "200" that callback returns
 * result 1 and closes the screen.
 */
package com.valvadex.wedoli.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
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

public class WriteAnswerActivity extends Activity implements OnClickListener,PostCallBack{
	
	/**
	 * Tag handed to HttpConnectService.setResultCode and echoed back as resultCode in
	 * postCallBack; this screen sends only this one request.
	 */
	private static final int CONN_ADDHELPSKILLANSWERCOMMENT = 1;
	
	private RelativeLayout mBackLayout;
	private FrameLayout mTitleDetailLayout;
	private TextView titleRightTextView,mPictureTextView;
	private PopupWindow mPopupWindow;
	
	/**
	 * bgView is a dimming overlay: its alpha is 0.5 while the popup shows and 0 after any
	 * dismissal.
	 */
	private View bgView,popView;
	
	private TextView mTitleTextView,mTitleCompleteTextView;

	private EditText mContentEditText;
	private RelativeLayout mPictureLayout,selectPictureLayout,takePhotoLayout,photo_cancelLayout;
	
	private HttpConnectService mServerConnection;
	
	/**
	 * Target id from the "id" extra, 0 when the extra is absent; it is sent as the "id" body
	 * parameter.
	 */
	private int mId;
	private String mTitle;
	
	
	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they are separate
	 * from the CONN_ tag even though CODE_PHOTO has the same value 1.
	 */
	private static final int CODE_PICTURE = 0;
    private static final int CODE_PHOTO = 1;
    
    /**
     * One image file shared by the camera and gallery paths, created lazily as
     * wedoli/helpPicture.jpg under external storage; a later pick overwrites it, and the upload
     * attaches it only when it is non-null and exists on disk.
     */
    private File tempFile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_add_answer);
		mServerConnection = new HttpConnectService();
		mId = getIntent().getIntExtra("id", 0);
		mTitle = getIntent().getStringExtra("title");
		initViews();
	}
	
	private void initViews(){
		mTitleTextView = (TextView)findViewById(R.id.titleTextView);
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
		bgView = findViewById(R.id.bgView);
		// Inflated with a null parent because the PopupWindow, not the activity layout, hosts this
		// view.
		popView = LayoutInflater.from(this).inflate(R.layout.pop_selector_picture, null);
		selectPictureLayout = (RelativeLayout)popView.findViewById(R.id.select_picture);
		takePhotoLayout = (RelativeLayout)popView.findViewById(R.id.take_photo);
		photo_cancelLayout = (RelativeLayout)popView.findViewById(R.id.photo_cancel);
		selectPictureLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		photo_cancelLayout.setOnClickListener(this);
		
		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x000000));
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		// Any dismissal, whether by item tap or outside touch, clears the dim overlay, so the
		// callers below do not reset bgView themselves.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				bgView.setAlpha(0);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleDetailLayout:
			// Toggles the full-title view: if it is visible it is hidden and the arrow becomes
			// help_open; otherwise it is shown with help_close.
			if(mTitleCompleteTextView.getVisibility()==View.VISIBLE){
				mTitleCompleteTextView.setVisibility(View.GONE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.help_open));
			}else{
				mTitleCompleteTextView.setVisibility(View.VISIBLE);
				mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.help_close));
			}
			break;
		case R.id.titleRightTextView:
			replyHelpSkillAnswer();
			break;
		case R.id.pictureLayout:
			// Hides the keyboard, dims the background, then shows the popup at the bottom of the
			// window; the anchor view only supplies the window token.
			GlobalUtil.hideSoftKeyboard(WriteAnswerActivity.this);
			bgView.setAlpha(0.5f);
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.take_photo:
			// Dismisses before launching so the dim overlay is cleared while the other activity is
			// in front.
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
		// Only an exactly empty string is rejected; whitespace-only text is still posted.
		if ("".equals(content)) {
			MyToast.showToast(WriteAnswerActivity.this,
					getResources().getString(R.string.contentEmpty));
		} else {
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid", "1");
				params.addBodyParameter("uid", GlobalVariables.UID);
				params.addBodyParameter("id", String.valueOf(mId));
				params.addBodyParameter("content", content);
				// The image is streamed, with its length taken from available() and its name
				// helpPicture.jpg.
				if(tempFile!=null&&tempFile.exists()){
					FileInputStream fis = new FileInputStream(tempFile);
					params.addBodyParameter("imageurl", fis, fis.available(),tempFile.getName());
				}
				// The tag must be set before connectPost so the reply arrives with resultCode 1.
				mServerConnection.setResultCode(CONN_ADDHELPSKILLANSWERCOMMENT);
				mServerConnection.setUrl("https://api.helpdesk.example/v2/addHelpSkillAnswerComment?access_token="
						+ GlobalVariables.access_token);
				mServerConnection.connectPost(WriteAnswerActivity.this,
						WriteAnswerActivity.this, params, getResources()
								.getString(R.string.loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String resultString) {
		try {
			// For example, {"status":"200","message":"ok"} with resultCode 1 sets the result,
			// finishes, then still toasts "ok". Status "500" only toasts and keeps the screen
			// open.
			JSONObject json = new JSONObject(resultString);
			String status = json.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CONN_ADDHELPSKILLANSWERCOMMENT:
					setResult(1);
					finish();
					break;
				default:
					break;
				}
			}
			MyToast.showToast(WriteAnswerActivity.this, json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打开图片库
    public void gallery() {
        Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
        openAlbumIntent.setType("image/*");
        startActivityForResult(openAlbumIntent, CODE_PICTURE);
    }
    
  //拍照
    public void camera() {
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // An existing tempFile, possibly from an earlier gallery pick, is reused as the capture
        // target.
        if (tempFile == null) {
            if (WriteAnswerActivity.hasSdcard()) {
            	File dirc = new File(
						Environment.getExternalStorageDirectory()
								+ "/wedoli/");
				if (!dirc.exists()) {
					dirc.mkdirs();
				}
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ "/wedoli/", "helpPicture.jpg");
            } else {
                Toast.makeText(WriteAnswerActivity.this, getResources().getString(R.string.noSdcard),
                        Toast.LENGTH_SHORT).show();
                // Without mounted storage the camera is never launched.
                return;
            }
        }
        // 照片始终写入临时文件
        Uri uri = Uri.fromFile(tempFile);
        // EXTRA_OUTPUT makes the camera write the full image to tempFile instead of returning it
        // in the result Intent, which is why the CODE_PHOTO branch reads the file and not data.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(takePhotoIntent, CODE_PHOTO);
    }
    
    //判断内存中是否有sd卡
    public static boolean hasSdcard() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        } else return false;
    }

  //返回结果处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CODE_PICTURE) {//返回图片结果
            // A null Intent leaves tempFile and the label untouched.
            if (data != null) {
                Uri dataUri = data.getData();
                // The same lazy creation as in camera(), so a gallery pick works before any photo
                // has been taken.
                if (tempFile == null) {
                    if (WriteAnswerActivity.hasSdcard()) {
                    	File dirc = new File(
        						Environment.getExternalStorageDirectory()
        								+ "/wedoli/");
        				if (!dirc.exists()) {
        					dirc.mkdirs();
        				}
        				tempFile = new File(Environment.getExternalStorageDirectory()
        						+ "/wedoli/", "helpPicture.jpg");
                    } else {
                        Toast.makeText(WriteAnswerActivity.this, getResources().getString(R.string.noSdcard),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                try {
                    // Decodes the picked image through the content resolver, then ImageUtil writes
                    // a compressed copy to tempFile, replacing any earlier photo.
                    Bitmap bitMap0 = MediaStore.Images.Media.getBitmap(getContentResolver(), dataUri);
                    ImageUtil.compressAndGenImage(bitMap0, tempFile.getPath(), 1000);
                    setUploadPictureTextView();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == CODE_PHOTO) {//返回拍照结果
            if (WriteAnswerActivity.hasSdcard()) {
                try {
                    // Compresses the captured file in place, using the same path as source and
                    // destination; the label below is set even when this throws.
                    ImageUtil.compressAndGenImage(tempFile.getAbsolutePath(), tempFile.getAbsolutePath(), 1500, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                setUploadPictureTextView();
            } else {
                Toast.makeText(WriteAnswerActivity.this, getResources().getString(R.string.noSdcard),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17, hence the lint suppression.
     */
    @SuppressLint("NewApi")
	private void setUploadPictureTextView(){
		mPictureTextView.setText("已选");
		mPictureTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.file_checkon), null, null, null);
	}
}
