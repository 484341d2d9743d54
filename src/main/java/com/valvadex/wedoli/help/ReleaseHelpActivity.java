/*
 * Collects a help request's title, content, tags, invited users and an optional picture, then
 * posts them to the addHelpSkill endpoint. Tags come back from QuestionTagActivity and invitees
 * from InviteAnswerActivity, both through onActivityResult, as id and name strings. The picture,
 * whether from the gallery or the camera, is always compressed into the single tempFile on
 * external storage, so a later pick replaces an earlier one. addHelpSkill checks the title,
 * content and tags before building the multipart request, and postCallBack finishes with result 1
 * once the server reports status 200.
 */
package com.valvadex.wedoli.help;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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

public class ReleaseHelpActivity extends Activity implements
		OnClickListener, PostCallBack {

	/**
	 * Request codes for startActivityForResult, told apart in onActivityResult.
	 */
	private final static int CODE_QUESTIONTAG = 0;
	private final static int CODE_INVITEDANSWER = 1;
	private final static int CODE_PICTURE = 2;
	private final static int CODE_PHOTO = 3;

	/**
	 * Result code for the HTTP reply; its value equals CODE_INVITEDANSWER, but it is only ever
	 * compared inside postCallBack.
	 */
	private static final int CONN_ADDHELPSKILL = 1;

	private HttpConnectService mServerConnection;

	private TextView releaseTextView, titleTextView, titleRightTextView,
			mQuestionTagTextView, mUploadPictureTextView,
			mInvitedAnswerTextView;
	private EditText mTitleEditText, mContentEditText;
	private RelativeLayout mQuestionTagLayout, mUploadPictureLayout,
			mInvitedAnswerLayout, backLayout ;

	// 上传照片
	private View bgView, popView;
	private RelativeLayout selectPictureLayout, takePhotoLayout,
			photo_cancelLayout;
	private PopupWindow mPopupWindow;

	/**
	 * Target for both gallery and camera pictures, created lazily as wedoli/helpPicture.jpg under
	 * external storage; null means no picture has been prepared.
	 */
	private File tempFile;

	/**
	 * Id and name strings returned by the pickers; mTagsId starts as an empty string so that
	 * addHelpSkill refuses to send until tags are chosen.
	 */
	private String mTagsId, mTagsName, mFollowsName, mFollowsId;
	/**
	 * Last tag list returned by QuestionTagActivity, passed back to it so that earlier choices
	 * show as selected.
	 */
	private ArrayList<Tag> mSelectedTags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_release_help);

		mServerConnection = new HttpConnectService();
		
		mTagsId = "";

		initViews();
	}

	@SuppressLint("NewApi")
	private void initViews() {
		titleTextView = (TextView) this.findViewById(R.id.titleTextView);
		titleTextView.setText(getResources()
				.getText(R.string.releaseNewHelp));
		backLayout = (RelativeLayout) this.findViewById(R.id.backLayout);
		backLayout.setOnClickListener(this);
		titleRightTextView = (TextView) this
				.findViewById(R.id.titleRightTextView);
		titleRightTextView.setText(getResources().getText(R.string.release));
		titleRightTextView.setOnClickListener(this);

		releaseTextView = (TextView) this.findViewById(R.id.releaseTextView);
		releaseTextView.setOnClickListener(this);

		mTitleEditText = (EditText) this.findViewById(R.id.titleEditText);
		mContentEditText = (EditText) this.findViewById(R.id.contentEditText);

		mQuestionTagLayout = (RelativeLayout) this
				.findViewById(R.id.queLabelLayout);
		mQuestionTagLayout.setOnClickListener(this);

		mUploadPictureLayout = (RelativeLayout) this
				.findViewById(R.id.uploadPictureLayout);
		mUploadPictureLayout.setOnClickListener(this);

		mInvitedAnswerLayout = (RelativeLayout) this
				.findViewById(R.id.invitedAnswerLayout);
		mInvitedAnswerLayout.setOnClickListener(this);

		mQuestionTagTextView = (TextView) this
				.findViewById(R.id.queLabelRightTextView);

		mUploadPictureTextView = (TextView) this
				.findViewById(R.id.uploadPictureRightTextView);

		mInvitedAnswerTextView = (TextView) this
				.findViewById(R.id.invitedAnswerRightTextView);

		// 选择图片
		bgView = (View) findViewById(R.id.bgView);
		// Inflated without a parent because it becomes the popup's content, not part of the
		// activity layout.
		popView = LayoutInflater.from(this).inflate(
				R.layout.pop_selector_picture, null);
		selectPictureLayout = (RelativeLayout) popView
				.findViewById(R.id.select_picture);
		takePhotoLayout = (RelativeLayout) popView
				.findViewById(R.id.take_photo);
		photo_cancelLayout = (RelativeLayout) popView
				.findViewById(R.id.photo_cancel);
		selectPictureLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		photo_cancelLayout.setOnClickListener(this);

		mPopupWindow = new PopupWindow();
		mPopupWindow.setContentView(popView);
		mPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		mPopupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touchable popup reacts to taps outside it
		// and closes.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setFocusable(true);

		mPopupWindow.setAnimationStyle(R.style.popwin_anim_style);
		mPopupWindow.update();
		// bgView is dimmed to 0.5 alpha when the popup opens and is reset here on every dismissal,
		// whether a button or an outside tap closed it.
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				bgView.setAlpha(0F);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightTextView:
		case R.id.releaseTextView:
			addHelpSkill();
			break;
		case R.id.uploadPictureLayout:
			// Hides the keyboard and dims the background before showing the picture chooser at the
			// bottom of the screen.
			GlobalUtil.hideSoftKeyboard(this);//软键盘隐藏
			bgView.setAlpha(0.5F);
			mPopupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);// 把布局文件显示到activity
			break;
		case R.id.queLabelLayout:
			Intent feedbackIntent = new Intent(this,
					QuestionTagActivity.class);
			// Passes the previous selection only once a tag result has come back; otherwise the
			// picker starts with no selection.
			if (mSelectedTags != null) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("tags", mSelectedTags);
				feedbackIntent.putExtras(bundle);
			}
			startActivityForResult(feedbackIntent, CODE_QUESTIONTAG);
			break;
		case R.id.invitedAnswerLayout:
			Intent intent = new Intent(this, InviteAnswerActivity.class);
			startActivityForResult(intent, CODE_INVITEDANSWER);
			break;

		// Each choice closes the popup first, which also runs the dismiss listener and clears the
		// dim.
		case R.id.take_photo:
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

	@SuppressLint("NewApi")
	private void addHelpSkill() {

		String title = mTitleEditText.getText().toString();
		String content = mContentEditText.getText().toString();

		// The checks run in this order and only the first failure is reported; an empty mTagsId,
		// including a picker result with nothing selected, blocks the release.
		if (title.isEmpty()) {
			MyToast.showToast(this, getResources().getString(R.string.titleEmpty));
		} else if (content.isEmpty()) {
			MyToast.showToast(this, getResources().getString(R.string.contentEmpty));
		} else if("".equals(mTagsId)){
			MyToast.showToast(this, getResources().getString(R.string.emptyTag));
		} else {
			try {
				RequestParams params = new RequestParams();
				params.addBodyParameter("stypeid", "1");
				params.addBodyParameter("uid", GlobalVariables.UID);
				params.addBodyParameter("title", title);
				params.addBodyParameter("content", content);
				params.addBodyParameter("tids", mTagsId);// 标签
				// Invitees are optional; uids is sent only after the invite picker has returned an
				// id string.
				if(mFollowsId != null) {
					params.addBodyParameter("uids", mFollowsId);// 邀请好友打ID
				}

				// The picture is attached only if a file was prepared and still exists; its length
				// is taken from available() on the freshly opened stream.
				if (tempFile != null && tempFile.exists()) {
					FileInputStream fis = new FileInputStream(tempFile);
					params.addBodyParameter("imageurl", fis, fis.available(),
							tempFile.getName());
				}

				mServerConnection.setResultCode(CONN_ADDHELPSKILL);
				mServerConnection
						.setUrl("https://api.service.example/v2/addHelpSkill?access_token="
								+ GlobalVariables.access_token);
				mServerConnection.connectPost(ReleaseHelpActivity.this, this,
						params, getResources().getString(R.string.uploading));

			} catch (Exception e) {
				// Any exception while building the request, such as an I/O error on the picture,
				// is only printed, and no request is sent.
				e.printStackTrace();
			}
		}

	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			// On status 200 for this request the activity returns result 1 and finishes; the
			// server message is toasted in every parsed case, success or not.
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CONN_ADDHELPSKILL:
					setResult(1);
					finish();
					break;
				default:
					break;
				}
			}
			MyToast.showToast(ReleaseHelpActivity.this,
					json.getString("message"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == CODE_QUESTIONTAG) {

			// data is null when the picker finishes without setting a result, for example through
			// its back layout, so the previous choice is kept.
			if (data != null) {
				Bundle bundle = data.getExtras();
				mTagsId = bundle.getString("tagsId");
				mTagsName = bundle.getString("tagsName");
				mSelectedTags = (ArrayList<Tag>) bundle.getSerializable("tags");
				// An empty name string means nothing is selected, so the placeholder text is
				// restored.
				if ("".equals(mTagsName)) {
					mQuestionTagTextView.setText(getResources().getString(
							R.string.mselect));
				} else {
					mQuestionTagTextView.setText(mTagsName);
				}
			}

		}else if (requestCode == CODE_INVITEDANSWER) {

			if (data != null) {
				Bundle bundle = data.getExtras();
				mFollowsId = bundle.getString("followsId");
				mFollowsName = bundle.getString("followsName");
				
				mInvitedAnswerTextView.setText(mFollowsName);
				
			}

		}else if (requestCode == CODE_PICTURE) {
			if (data != null) {
				Uri infoUri = data.getData();

				// tempFile is created once and reused, with the directory made if missing; without
				// mounted storage the pick is dropped with a toast.
				if (tempFile == null) {
					if (hasSdcard()) {
						File dirc = new File(
								Environment.getExternalStorageDirectory()
										+ "/wedoli/");
						if (!dirc.exists()) {
							dirc.mkdirs();
						}
						tempFile = new File(Environment
								.getExternalStorageDirectory() + "/wedoli/",
								"helpPicture.jpg");
					} else {
						Toast.makeText(this,
								getResources().getString(R.string.noSdcard),
								Toast.LENGTH_SHORT).show();
						return;
					}
				}

				try {
					// The picked image is decoded through the content resolver and written
					// compressed into tempFile, overwriting any earlier picture.
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), infoUri);
					ImageUtil.compressAndGenImage(bitmap, tempFile.getPath(),
							1000);
					setUploadPictureTextView();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else if (requestCode == CODE_PHOTO) {
			// The camera writes straight into tempFile through EXTRA_OUTPUT and returns no image
			// data, so only the result code is checked.
			if (resultCode != RESULT_OK) {
				return;
			}
			if (hasSdcard()) {
				if (tempFile == null) {
					tempFile = new File(Environment.getExternalStorageDirectory()
							+ "/wedoli/", "helpPicture.jpg");
				}
				try {
					// Compresses the captured file in place, reading from and writing to the same
					// path.
					ImageUtil.compressAndGenImage(tempFile.getAbsolutePath(),
							tempFile.getAbsolutePath(), 1500, false);
					setUploadPictureTextView();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(this,
						getResources().getString(R.string.noSdcard),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/**
	 * 从相册得到图片
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为CODE_PICTURE
		startActivityForResult(intent, CODE_PICTURE);
	}

	/**
	 * 从相机获取图片
	 */
	public void camera() {
		// tempFile must exist before launching, because its Uri is handed to the camera as the
		// output location.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可以用，可用进行存储
		if (tempFile == null) {
			if (hasSdcard()) {
				File dirc = new File(Environment.getExternalStorageDirectory()
						+ "/wedoli/");
				if (!dirc.exists()) {
					dirc.mkdirs();
				}
				tempFile = new File(Environment.getExternalStorageDirectory()
						+ "/wedoli/", "helpPicture.jpg");
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.noSdcard),
						Toast.LENGTH_SHORT).show();
				return;
			}
		}

		// 照片每次都写入 tempFile
		Uri uri = Uri.fromFile(tempFile);
		// With EXTRA_OUTPUT set, the photo goes to tempFile, which onActivityResult then
		// compresses in place.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

		// 开启照相的Activity，请求码为CODE_PHOTO
		startActivityForResult(intent, CODE_PHOTO);
	}

	/**
	 * 判断sdcard是否可用
	 */
	public static boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		// Only the mounted state counts; read-only or absent storage gives false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setUploadPictureTextView() {
		mUploadPictureTextView.setText("已选");
		// The relative variant places the drawables at start and end following layout direction,
		// and needs API 17, hence the TargetApi annotation.
		mUploadPictureTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
				getResources().getDrawable(R.drawable.file_checkon), null,
				getResources().getDrawable(
						R.drawable.sign_success_arrow_r01), null);
	}

}
