/*
 * Loads a circle's current name, logo and introduction into editable fields, lets the user pick a
 * new logo from the gallery, and posts the edited settings. A picked image is copied into the
 * cache directory and held in logoFile. That file is sent as a multipart part only when set, is
 * replaced and deleted on a new pick, and is deleted in onDestroy. The GET reply fills the fields
 * through getCallBack, and on success the POST reply in postCallBack closes the screen with
 * RESULT_OK.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjCircleDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.ImageDisplayer;
import com.valvadex.wedoli.util.ImageUtil;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

/**
 * 圈子设置：圈子名称、logo（从相册选取）和介绍。
 */
public class CircleSettingActivity extends Activity implements
		View.OnClickListener, GetCallBack, PostCallBack {

	/**
	 * Only one kind of GET and one kind of POST are made, so each callback handles its reply
	 * without checking resultCode.
	 */
	private static final int CODE_GETCIRCLEDETAIL = 0;
	private static final int CODE_SETCIRCLESETTING = 1;
	/**
	 * Activity request code; it is separate from the HTTP result codes even though it shares the
	 * value 1.
	 */
	private static final int REQUEST_PICK_LOGO = 1;

	private Context mContext;
	private String circle_cid;
	/**
	 * Holds the last parsed reply, which the fields are filled from.
	 */
	private ObjCircleDetail circleDetail;
	// 新选的logo（复制到临时目录的文件），没选时为 null
	private File logoFile;

	private ImageView back;
	private TextView circle_setting_save;
	private RelativeLayout circle_setting_logo_layout;
	private RoundedImageView circle_setting_logo;
	private EditText circle_setting_name;
	private EditText circle_setting_content;

	private DisplayImageOptions options = MyApplication.getDisplayOption();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_setting);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// The cid is read before the detail fetch, which puts it in the request URL.
		circle_cid = getIntent().getStringExtra("circle_cid");
		initView();
		getCircleDetail();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		circle_setting_save = (TextView) findViewById(R.id.circle_setting_save);
		circle_setting_save.setOnClickListener(this);
		circle_setting_logo_layout = (RelativeLayout) findViewById(R.id.circle_setting_logo_layout);
		circle_setting_logo_layout.setOnClickListener(this);
		circle_setting_logo = (RoundedImageView) findViewById(R.id.circle_setting_logo);
		circle_setting_name = (EditText) findViewById(R.id.circle_setting_name);
		circle_setting_content = (EditText) findViewById(R.id.circle_setting_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.circle_setting_logo_layout:// 从相册选logo
			// ACTION_PICK with an image type lets the user choose from any gallery app; the result
			// arrives in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK_LOGO);
			break;
		case R.id.circle_setting_save:
			setCircleSetting();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a URI are ignored, which keeps any earlier pick.
		if (requestCode == REQUEST_PICK_LOGO && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			File file = copyToTemp(data.getData());
			if (file != null) {
				// The earlier temp file is deleted only after a new copy has succeeded, so a
				// failed copy keeps the previous choice.
				if (logoFile != null) {
					logoFile.delete();
				}
				logoFile = file;
				// Cancelling stops a pending server logo load from drawing over the picked image.
				ImageLoader.getInstance().cancelDisplayTask(circle_setting_logo);
				ImageDisplayer.getInstance(mContext).displayBmp(
						circle_setting_logo, null, file.getAbsolutePath());
			}
		}
	}

	// 把选中的图片复制到临时目录，供显示和上传
	private File copyToTemp(Uri uri) {
		// The current time in the name gives each pick its own file, so the file being replaced
		// can be deleted without touching the new one.
		File file = new File(getCacheDir(), "circle_logo_"
				+ System.currentTimeMillis() + ".jpg");
		// The caller treats a null return as a failed copy.
		return ImageUtil.copyToFile(this, uri, file);
	}

	/**
	 * 读取圈子当前的名称、logo和介绍
	 */
	private void getCircleDetail() {
		HttpConnectService httpConnectService = new HttpConnectService();
		httpConnectService.setUrl("https://api.circle.example/v2/getCircleDetail"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&cid=" + circle_cid);
		httpConnectService.setResultCode(CODE_GETCIRCLEDETAIL);
		httpConnectService.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	/**
	 * 保存圈子设置
	 */
	private void setCircleSetting() {
		// Both values are trimmed. A name of only spaces counts as empty and stops the save with a
		// toast, while an empty introduction is still sent.
		String name = circle_setting_name.getText().toString().trim();
		String content = circle_setting_content.getText().toString().trim();
		if (name.equals("")) {
			MyToast.showToast(mContext,
					getResources().getString(R.string.circle_setting_name_empty));
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", GlobalVariables.UID);
			params.addBodyParameter("cid", circle_cid);
			params.addBodyParameter("name", name);
			params.addBodyParameter("content", content);
			// The logo part goes out only when a new image was picked; its length and file name
			// come from the temp file.
			if (logoFile != null) {
				params.addBodyParameter("logo", new FileInputStream(logoFile),
						logoFile.length(), logoFile.getName());
			}
			HttpConnectService httpConnectService = new HttpConnectService();
			httpConnectService.setUrl("https://api.circle.example/v2/setCircleSetting?access_token="
					+ GlobalVariables.access_token);
			httpConnectService.setResultCode(CODE_SETCIRCLESETTING);
			// The progress text says uploading when a file is attached, and loading otherwise.
			httpConnectService.connectPost(mContext, this, params,
					getResources().getString(logoFile != null ? R.string.uploading
							: R.string.loading));
		} catch (Exception e) {
			// A temp file that cannot be opened ends up here, and nothing is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			// The reply's cid, name, logo and content are all required; a missing one throws and
			// leaves the fields as they were.
			if ("200".equalsIgnoreCase(status)) {
				JSONObject jsonDetail = jsonObject.getJSONObject("data");
				ObjCircleDetail detail = new ObjCircleDetail();
				detail.cid = jsonDetail.getString("cid");
				detail.name = jsonDetail.getString("name");
				detail.logo = jsonDetail.getString("logo");
				detail.content = jsonDetail.getString("content");
				circleDetail = detail;
				circle_setting_name.setText(circleDetail.name);
				// Puts the cursor after the loaded name.
				circle_setting_name.setSelection(circleDetail.name.length());
				circle_setting_content.setText(circleDetail.content);
				// A picked logo wins over the server logo, even when this reply arrives after the
				// pick.
				if (logoFile == null) {
					ImageLoader.getInstance().displayImage(circleDetail.logo,
							circle_setting_logo, options);
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			if ("200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				// RESULT_OK tells the caller the circle changed before the screen closes.
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The temp copy is only for display and upload, so it is removed when the screen goes
		// away.
		if (logoFile != null) {
			logoFile.delete();
		}
	}
}
