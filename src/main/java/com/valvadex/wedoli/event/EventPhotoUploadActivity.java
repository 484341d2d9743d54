/*
 * Collects images picked for an event album and posts them in one multipart request. Each gallery
 * pick is copied into a cache subdirectory, and the copy's path is appended to mDataList, which
 * the grid adapter displays; the cell after the last photo acts as the add button. Upload sends
 * each file as photo0, photo1 and so on, together with the uid and event id, and a 200 reply
 * finishes with RESULT_OK. The copies are deleted in onDestroy whatever the upload outcome.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.EventImagePublishAdapter;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.CustomConstants;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.ImageItem;
import com.valvadex.wedoli.util.ImageUtil;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传照片到活动相册：从相册逐张选取（最多 9 张），一次上传。
 */
public class EventPhotoUploadActivity extends Activity implements
		View.OnClickListener, PostCallBack {
	/**
	 * Public static field reassigned on every initView, so it holds the adapter of the most
	 * recently created screen.
	 */
	public static EventImagePublishAdapter imagePublishAdapter;

	private static final int CODE_ADDEVENTPHOTO = 0;
	private static final int REQUEST_PICK_PHOTO = 1;

	private Context mContext;
	private String event_eid;

	private ImageView back;
	private TextView tv_upload;
	private GridView gridview;
	/**
	 * Paths of the cached copies in pick order; the index gives the upload field name, so the
	 * first pick is sent as photo0.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_photo_upload);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		event_eid = getIntent().getStringExtra("event_eid");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		tv_upload.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		imagePublishAdapter = new EventImagePublishAdapter(mContext, mDataList);
		gridview.setAdapter(imagePublishAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 末尾的添加格（位置等于已选张数）
				if (position == mDataList.size()
						&& mDataList.size() < CustomConstants.MAX_IMAGE_SIZE) {
					// Tapping an existing photo does nothing. The picker opens only from the add
					// cell and only while fewer than MAX_IMAGE_SIZE images are held, and each
					// round trip adds one image.
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_PICK_PHOTO);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and results without a Uri are ignored, and a failed copy (null file)
		// adds nothing to the grid.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			File file = copyToTemp(data.getData());
			if (file != null) {
				ImageItem item = new ImageItem();
				item.sourcePath = file.getAbsolutePath();
				mDataList.add(item);
				imagePublishAdapter.notifyDataSetChanged();
			}
		}
	}

	// 把选中的图片复制到临时目录，供显示和上传
	private File copyToTemp(Uri uri) {
		File dir = new File(getCacheDir(), CustomConstants.EVENT_TEMP_IMAGES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name joins the current time and the list size. For example, a third pick at time T
		// gives T_2.jpg, so two picks in the same millisecond still differ. The .jpg ending is
		// used whatever the source type.
		File file = new File(dir, System.currentTimeMillis() + "_"
				+ mDataList.size() + ".jpg");
		// Returns whatever ImageUtil.copyToFile gives back; onActivityResult treats null as a
		// failed copy.
		return ImageUtil.copyToFile(this, uri, file);
	}

	// 上传照片
	private void addEventPhoto() {
		// An empty selection only shows a toast and sends no request.
		if (mDataList.size() == 0) {
			MyToast.showToast(mContext,
					getResources().getString(R.string.event_photo_empty));
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", GlobalVariables.UID);
			params.addBodyParameter("eid", event_eid);
			for (int i = 0; i < mDataList.size(); i++) {
				File file = new File(mDataList.get(i).sourcePath);
				// Each file is added as a stream with its length and file name under the field
				// photo plus its index.
				FileInputStream fis = new FileInputStream(file);
				params.addBodyParameter("photo" + i, fis, file.length(),
						file.getName());
			}
			HttpConnectService service = new HttpConnectService();
			service.setUrl("https://api.app.example/v2/addEventPhoto?access_token="
					+ GlobalVariables.access_token);
			service.setResultCode(CODE_ADDEVENTPHOTO);
			service.connectPost(mContext, this, params,
					getResources().getString(R.string.uploading));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// Success closes the screen with RESULT_OK. 407 opens LoginActivity and keeps the
			// selection and its cached files in place.
			if ("200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				setResult(RESULT_OK);
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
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
		// 删除临时图片
		for (ImageItem item : mDataList) {
			new File(item.sourcePath).delete();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.tv_upload:
			addEventPhoto();
			break;
		default:
			break;
		}
	}
}
