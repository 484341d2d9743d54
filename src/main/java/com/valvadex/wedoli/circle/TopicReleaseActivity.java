/*
 * Lets the user write a topic for the circle whose id arrives as circle_cid and attach up to
 * CustomConstants.MAX_IMAGE_SIZE images. Each pick copies the chosen image into a cache
 * subdirectory and records that file's path in mDataList, which backs the grid adapter. Sending
 * checks the text, uploads all files in one multipart POST, and on success returns RESULT_OK and
 * finishes. onDestroy deletes the copied files whether or not the topic was sent.
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.CircleImagePublishAdapter;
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
 * 在圈子里发话题：标题、内容，从相册逐张选取最多 9 张图片，一次发布。
 */
public class TopicReleaseActivity extends Activity implements
		View.OnClickListener, PostCallBack {
	/**
	 * Static, so it can be reached without an instance; onCreate replaces it with an adapter over
	 * this activity's mDataList.
	 */
	public static CircleImagePublishAdapter imagePublishAdapter;

	private static final int CODE_ADDCIRCLETOPIC = 0;
	private static final int REQUEST_PICK_PHOTO = 1;

	private Context mContext;
	private String circle_cid;

	private ImageView back;
	private TextView topic_send;
	private EditText topic_title_edit;
	private EditText topic_content_edit;
	private GridView gridview;
	/**
	 * Paths of the copied image files in pick order, which is also the order of the pic0, pic1,
	 * ... upload fields.
	 */
	private List<ImageItem> mDataList = new ArrayList<ImageItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_release);
		MyApplication.getInstance().addActivity(this);
		mContext = this;

		circle_cid = getIntent().getStringExtra("circle_cid");
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		topic_send = (TextView) findViewById(R.id.topic_send);
		topic_send.setOnClickListener(this);
		topic_title_edit = (EditText) findViewById(R.id.topic_title_edit);
		topic_content_edit = (EditText) findViewById(R.id.topic_content_edit);
		gridview = (GridView) findViewById(R.id.gridview);
		imagePublishAdapter = new CircleImagePublishAdapter(mContext, mDataList);
		gridview.setAdapter(imagePublishAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 末尾的添加格（位置等于已选张数）
				if (position == mDataList.size()
						&& mDataList.size() < CustomConstants.MAX_IMAGE_SIZE) {
					// One image per pick; the size limit is checked again when the result arrives.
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
		// Cancelled picks, missing data and a full list are all ignored, and a null copy result
		// adds nothing.
		if (requestCode == REQUEST_PICK_PHOTO && resultCode == RESULT_OK
				&& data != null && data.getData() != null
				&& mDataList.size() < CustomConstants.MAX_IMAGE_SIZE) {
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
		File dir = new File(getCacheDir(), CustomConstants.TOPIC_TEMP_IMAGES);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name is the current time plus the count before adding, so the third pick becomes
		// <millis>_2.jpg; two picks in the same millisecond still get different names.
		File file = new File(dir, System.currentTimeMillis() + "_"
				+ mDataList.size() + ".jpg");
		// ImageUtil.copyToFile's result is returned unchanged; onActivityResult adds an item only
		// when it is not null.
		return ImageUtil.copyToFile(this, uri, file);
	}

	// 发布话题
	private void addCircleTopic() {
		String title = topic_title_edit.getText().toString().trim();
		String content = topic_content_edit.getText().toString().trim();
		// Text that is empty after trimming stops here with a toast, and nothing is sent.
		if (title.equals("")) {
			MyToast.showToast(mContext,
					getResources().getString(R.string.topic_title_empty));
			return;
		}
		if (content.equals("")) {
			MyToast.showToast(mContext,
					getResources().getString(R.string.topic_content_empty));
			return;
		}
		try {
			RequestParams params = new RequestParams();
			params.addBodyParameter("uid", GlobalVariables.UID);
			params.addBodyParameter("cid", circle_cid);
			params.addBodyParameter("title", title);
			params.addBodyParameter("content", content);
			// Files are attached as pic0 to picN-1 with their length and name. If any file cannot
			// be opened, the catch below skips the request entirely.
			for (int i = 0; i < mDataList.size(); i++) {
				File file = new File(mDataList.get(i).sourcePath);
				FileInputStream fis = new FileInputStream(file);
				params.addBodyParameter("pic" + i, fis, file.length(),
						file.getName());
			}
			HttpConnectService service = new HttpConnectService();
			service.setUrl("https://api.circle-app.example/v2/addCircleTopic?access_token="
					+ GlobalVariables.access_token);
			service.setResultCode(CODE_ADDCIRCLETOPIC);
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
			if ("200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				// RESULT_OK tells the starting activity that a topic was published.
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
			// Only the copied files in the cache directory are removed; the picked source images
			// are not touched.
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
		case R.id.topic_send:
			addCircleTopic();
			break;
		default:
			break;
		}
	}
}
