/*
 * Collects the last registration details (nickname, gender and an optional avatar) and posts them
 * together with the phone, code and password handed over in the launching intent. The avatar comes
 * from a bottom popup that starts the gallery or the camera. Either result goes to the system crop
 * screen, whose output path is kept in filePath and attached to the upload if a file exists there.
 * The server reply arrives in postCallBack. On status 200 it stores the user in preferences and
 * GlobalVariables, binds the push alias and opens the success screen.
 */
package com.valvadex.wedoli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Serves as the click listener for both the page views and the popup rows, and as the PostCallBack
 * that receives the registration reply.
 */
public class RegisterActivity extends Activity implements View.OnClickListener,
		PostCallBack {

	private ImageView back, avatorImageView, img_male, img_female;
	private TextView compleTextView, tv_male, tv_female;
	private EditText userNameEditText;
	private LinearLayout maleLayout, femaleLayout;
	private RelativeLayout takePhotoLayout, selectPictureLayout,
			photo_cancelLayout;
	private View popView;
	private PopupWindow popupWindow;
	private Intent intent;
	private HttpConnectService serverConnection;
	/**
	 * Phone, code and password come only from the intent extras read in onCreate. The nickname is
	 * read from the field on each register() call.
	 */
	private String userNameString, phoneString, codeString, passwordString;
	private Context mContext;
	/**
	 * CONN_* values are only handed to HttpConnectService and come back as resultCode in
	 * postCallBack. They are separate from the activity request codes further down, so sharing the
	 * numbers 1 and 2 with PHOTO and CUT does not clash.
	 */
	private static final int CONN_REGISTER = 2;
	private static final int CONN_GETCODE = 1;
	/**
	 * 1 means male and 2 means female, as set by the two gender layouts. The value starts as male
	 * and is sent as a string in the gender field.
	 */
	private int gender = 1;
	/**
	 * Set by crop() to the crop output path. register() attaches the avatar only when a file
	 * exists at this path.
	 */
	private String filePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		serverConnection = new HttpConnectService();
		intent = getIntent();
		phoneString = intent.getStringExtra("phone");
		codeString = intent.getStringExtra("phone_code");
		passwordString = intent.getStringExtra("passwd");
		initViews();

	}

	@SuppressLint({ "NewApi", "InflateParams" })
	private void initViews() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		compleTextView = (TextView) findViewById(R.id.completeTextView);
		compleTextView.setOnClickListener(this);
		avatorImageView = (ImageView) findViewById(R.id.avatorImageView);
		avatorImageView.setOnClickListener(this);
		maleLayout = (LinearLayout) findViewById(R.id.maleLayout);
		maleLayout.setOnClickListener(this);
		femaleLayout = (LinearLayout) findViewById(R.id.femaleLayout);
		femaleLayout.setOnClickListener(this);
		tv_male = (TextView) findViewById(R.id.tv_male);
		tv_female = (TextView) findViewById(R.id.tv_female);
		img_male = (ImageView) findViewById(R.id.img_male);
		img_female = (ImageView) findViewById(R.id.img_female);

		// The popup content is inflated without a parent, so its rows are looked up on popView
		// rather than through the activity's findViewById.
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

		// The popup is focusable, outside-touchable and has a transparent ColorDrawable
		// background, so a tap outside it or the back key closes it. The take-photo, gallery and
		// cancel rows also dismiss it themselves in onClick.
		popupWindow = new PopupWindow();
		popupWindow.setContentView(popView);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.popwin_anim_style);
		popupWindow.update();
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.completeTextView:
			register();
			break;
		case R.id.avatorImageView:
			// Hides the soft keyboard before showing the picture popup anchored to the bottom of
			// the window.
			GlobalUtil.hideSoftKeyboard(this);
			popupWindow.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			break;
		// Each gender branch acts only when switching, so tapping the gender that is already
		// selected does nothing. Text colours and tick images swap together with the stored value.
		case R.id.maleLayout:
			// 若不是男性
			if (gender == 2) {
				tv_male.setTextColor(getResources().getColor(R.color.base));
				tv_female.setTextColor(getResources().getColor(
						R.color.unselected));
				img_male.setVisibility(View.VISIBLE);
				img_female.setVisibility(View.INVISIBLE);
				gender = 1;
			}
			break;
		case R.id.femaleLayout:
			// 若不是女性
			if (gender == 1) {
				tv_male.setTextColor(getResources().getColor(R.color.unselected));
				tv_female.setTextColor(getResources().getColor(R.color.base));
				img_male.setVisibility(View.INVISIBLE);
				img_female.setVisibility(View.VISIBLE);
				gender = 2;
			}
			break;
		// Both picture choices dismiss the popup before starting another activity, so it is closed
		// when this screen returns.
		case R.id.take_photo:
			// 拍照
			popupWindow.dismiss();
			camera();
			break;
		case R.id.select_picture:
			popupWindow.dismiss();
			gallery();
			break;
		case R.id.photo_cancel:
			popupWindow.dismiss();
			break;
		}
	}

	/**
	 * 注册用户
	 */
	public void register() {

		// Checks run in order and stop at the first failure with a toast: nickname, phone empty,
		// phone format, code, then password. Only the nickname is entered on this screen; the
		// other values come from the previous step's intent.
		userNameString = userNameEditText.getText().toString();
		if ("".equals(userNameString)) {
			MyToast.showToast(this,
					getResources().getString(R.string.nameEmpty));
		} else if ("".equals(phoneString)) {
			MyToast.showToast(this,
					getResources().getString(R.string.phoneEmpty));
		} else if (!CheckTextFormatUtil.isMobile(phoneString)) {
			MyToast.showToast(this,
					getResources().getString(R.string.phoneError));
		} else if ("".equals(codeString)) {
			MyToast.showToast(this,
					getResources().getString(R.string.codeEmpty));
		} else if ("".equals(passwordString)) {
			MyToast.showToast(this,
					getResources().getString(R.string.passwordEmpty));
		} else {
			// 账户注册
			try {
				// All fields are posted as multipart body parameters; gender goes as "1" or "2".
				RequestParams params = new RequestParams();
				params.addBodyParameter("gender", String.valueOf(gender));
				params.addBodyParameter("username", userNameString);
				params.addBodyParameter("phone", phoneString);
				params.addBodyParameter("phonecode", codeString);
				params.addBodyParameter("password", passwordString);
				// filePath names a fresh crop target once a crop has been started. If that crop
				// was cancelled the path may have no file, and exists() then leaves the avatar
				// out.
				File file = new File(filePath);
				if (file.exists()) {
					// 设置上传图片头像
					FileInputStream fis = new FileInputStream(file);
					// The stream's available() count is passed as the part length and the file's
					// own name as the upload name.
					params.addBodyParameter("avatar", fis, fis.available(),
							file.getName());
				}
				// The result code is set before connectPost so that postCallBack can recognise the
				// registration reply. The loading string is passed along with the request.
				serverConnection.setResultCode(CONN_REGISTER);
				serverConnection.setUrl("https://api.appserver.example/v2/UserRegister");
				serverConnection.connectPost(this, this, params,
						getResources().getString(R.string.loading));
			} catch (Exception e) {
				// Any failure while building or sending the request, such as the avatar file
				// failing to open, is only printed; the user gets no toast.
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			// Status is read as a string and compared with "200", ignoring case. Any other value
			// shows the server's message field, whatever the resultCode. A missing key or
			// malformed JSON throws and ends in the catch below.
			JSONObject json = new JSONObject(result);
			String status = json.getString("status");
			System.out.println(status);
			if ("200".equalsIgnoreCase(status)) {
				// Only the registration reply is acted on; a 200 carrying any other result code
				// does nothing.
				if (resultCode == CONN_REGISTER) {
					// 获得用户数据
					String uid = json.getString("uid");
					String phone = json.getString("phone");
					String username = json.getString("username");
					String avatar = json.getString("avatar");
					String access_token = json.getString("access_token");
					// Stores the returned user in the private "user" preferences with email set to
					// empty, using commit() so the write finishes before the next step. The same
					// values are then copied into GlobalVariables.
					SharedPreferences preferences = getSharedPreferences(
							"user", Context.MODE_PRIVATE);
					preferences.edit().putString("uid", uid)
							.putString("phone", phone)
							.putString("username", username)
							.putString("email", "").putString("avatar", avatar)
							.putString("access_token", access_token).commit();
					// 添加全局用户信息
					GlobalVariables.UID = uid;
					GlobalVariables.PHONE = phone;
					GlobalVariables.AVATAR = avatar;
					GlobalVariables.USERNAME = username;
					GlobalVariables.access_token = access_token;
					GlobalVariables.EMAIL = "";
					//极光Alias
					  Set<String> tags = new HashSet<String>();    
				     tags.add(uid);    
				     // Registers the uid both as the push alias and as the only tag in the set;
				     // the result callback does nothing.
				     JPushInterface.setAliasAndTags(getApplicationContext(), uid, tags, new TagAliasCallback() {
						
						@Override
						public void gotResult(int arg0, String arg1, Set<String> arg2) {
							
						}
					});
					// 注册成功并进入注册成功页面
					Intent intent = new Intent(this,
							RegisterSuccessActivity.class);
					// The success screen is started with a slide-in transition before this
					// activity finishes.
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					finish();
				}
			} else {
				// 注册失败
				MyToast.showToast(this, json.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Activity request codes: a gallery pick returns under PICTURE, the camera under PHOTO and the
	 * crop screen under CUT. onActivityResult routes on these codes.
	 */
	private static final int PHOTO = 1;
	private static final int CUT = 2;
	private static final int PICTURE = 0;
	/**
	 * The camera output file, set by camera() only when storage is mounted. It is deleted once the
	 * crop result comes back.
	 */
	private File tempFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery result without a data intent is skipped. Otherwise the picked URI goes to
		// crop().
		if (requestCode == PICTURE) {
			if (data != null) {
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO) {
			// 调用相机拍照时SDcard是否存在
			if (hasSdcard()) {
				// The camera wrote to tempFile through EXTRA_OUTPUT, so that file's URI is cropped
				// rather than anything in data. Storage is checked again because camera() sets
				// tempFile only when storage is mounted.
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(
						RegisterActivity.this,
						getResources().getString(R.string.noSdcard),
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == CUT) {
			// 获得SD卡上图片
			if (data != null) {
				ImageLoader.getInstance().displayImage(
						ImageDownloader.Scheme.FILE.wrap(filePath),
						avatorImageView, MyApplication.getDisplayOption());
			}
			try {
				// 删除产生的临时图片
				if (tempFile != null) {
					// The camera temp file is removed once cropping returns, whatever the crop
					// outcome. The cropped copy at filePath is kept for the upload.
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 打开相册
	 */
	public void gallery() {
		// Opens an image picker; the chosen item's URI comes back under PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image///");
		startActivityForResult(intent, PICTURE);
	}

	/**
	 * 打开相机
	 * 
	 */
	public void camera() {
		// 调用系统的拍照功能
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MediaStore.ACTION_IMAGE_CAPTURE :表示拍照返回图片
		// 指定调用相机拍照后照片的储存路径
		if (hasSdcard()) {
			// Creates the wedoli folder on external storage if needed and points the camera at a
			// fixed userPicture.png there, so each shot overwrites the previous temp file.
			File dirc = new File(Environment.getExternalStorageDirectory()
					+ "/wedoli/");
			if (!dirc.exists()) {
				dirc.mkdirs();
			}
			tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/wedoli/", "userPicture.png");
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		// Without mounted storage the camera still starts but has no output path. onActivityResult
		// then shows the no-SD-card toast.
		startActivityForResult(intent, PHOTO);
	}

	/**
	 * 剪切图片
	 */

	private void crop(Uri uri) {
		// 裁剪图片
		String sdCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// Each crop gets a new file named with the current time in milliseconds; for example,
		// 123456 gives userpicture123456.png in the wedoli folder. filePath is updated before the
		// crop screen runs.
		File dirc = new File(Environment.getExternalStorageDirectory()
				+ "/wedoli/");
		if (!dirc.exists()) {
			dirc.mkdirs();
		}
		filePath = sdCardRoot + "/wedoli/userpicture"
				+ Calendar.getInstance().getTimeInMillis() + ".png";
		Uri cropuri = Uri.fromFile(new File(filePath));
		// Asks the crop screen for a square 800 by 800 image written to cropuri, with face
		// detection off. The result arrives under CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image///");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 800);
		intent.putExtra("outputY", 800);
		intent.putExtra("output", cropuri);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);// 取消人脸识别
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CUT);// 这里就将裁剪后的图片的Uri返回了
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public static boolean hasSdcard() {
		// Returns true only for the fully mounted state; read-only or removed storage counts as no
		// card.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}
}
