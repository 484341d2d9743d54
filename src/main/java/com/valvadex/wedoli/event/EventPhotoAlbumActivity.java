/*
 * Shows a pull-to-refresh grid of one event's photos, with pages fetched from the server. The
 * event id and title come from the intent. onResume reloads page 1 every time the screen returns,
 * including after an upload. Pulling down resets to page 1, and pulling up advances pageindex and
 * appends the next page. getCallBack fills three lists that stay index-aligned: photo_list backs
 * the grid adapter, while the id and thumbnail lists are handed to EventImagePagerActivity
 * together with the tapped grid position.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.EventPhotoGridAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjEventPhoto;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPhotoAlbumActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<GridView>{
	private Context mContext;
	private Intent intent;
	
	private ImageView back;
	private TextView tv_upload_photo, tv_event_title;
	private String event_eid = null, event_title;
	
	/**
	 * A one-based page number shared by onRefresh, which sets it before each request, and
	 * getCallBack, which reads it to decide between replacing and appending.
	 */
	private int pageindex;
	private static final int CODE_GETEVENTPHOTOLIST = 1;
	private PullToRefreshGridView photo_album_gridview;
	
	private List<ObjEventPhoto> photo_list = new ArrayList<ObjEventPhoto>();
	private EventPhotoGridAdapter eventPhotoGridAdapter;
	/**
	 * Index i here, in photoUrl_list and in photo_list all describe the same photo and the same
	 * grid position. The three lists are appended together and cleared together.
	 */
	private ArrayList<String> photoID_list = new ArrayList<String>();
	private ArrayList<String> photoUrl_list = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_photo_album);
		mContext = this;
		
		MyApplication.getInstance().addActivity(this);
		pageindex = 1;
		
		intent = getIntent();
		event_eid = intent.getStringExtra("event_eid");
		event_title = intent.getStringExtra("event_title");
		
		initView();
		tv_event_title.setText(event_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs after onCreate, so the first page is requested from here. Coming back
		// from the upload or pager screens reloads the grid from page 1 as well.
		pageindex = 1;
		getEventPhotoAlbum();
	}

	private void initView() {
		tv_event_title = (TextView) findViewById(R.id.tv_event_title);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		tv_upload_photo = (TextView) findViewById(R.id.tv_upload_photo);
		tv_upload_photo.setOnClickListener(this);
		
		photo_album_gridview = (PullToRefreshGridView) findViewById(R.id.photo_album_gridview);
		photo_album_gridview.setMode(PullToRefreshBase.Mode.BOTH);
		photo_album_gridview.setOnRefreshListener(this);
		eventPhotoGridAdapter = new EventPhotoGridAdapter(mContext, photo_list);
		photo_album_gridview.setAdapter(eventPhotoGridAdapter);
		photo_album_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				imageBrower(position,photoID_list,photoUrl_list);
			}	
		});
	}
	
	public void getEventPhotoAlbum() {
		HttpConnectService service = new HttpConnectService();
		// The page size is fixed at 15, so pageindex 2 asks for photos 16–30.
		service.setUrl("https://api.app.example/v2/getEventPhotoList?access_token=" + GlobalVariables.access_token+"&eid="+event_eid+"&pageindex="+pageindex+"&pagesize=15");
		service.setResultCode(CODE_GETEVENTPHOTOLIST);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	public void getCallBack(int resultCode, String result) {
		// The refresh indicator is stopped before parsing, so it also ends on error statuses and
		// on parse failures.
		photo_album_gridview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {// 返回正确值
				if (resultCode == CODE_GETEVENTPHOTOLIST){
					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 replaces all three lists, and later pages append. For example,
					// pulling up twice after the first load leaves up to 45 photos in the grid.
					if(pageindex==1){
						photo_list.clear();
						photoUrl_list.clear();
						photoID_list.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonEventPhoto = jsonArray.optJSONObject(i);
						ObjEventPhoto eventPhoto = new ObjEventPhoto();
						
						eventPhoto.created = jsonEventPhoto.getString("created");
						eventPhoto.eid = jsonEventPhoto.getString("eid");
						eventPhoto.pid = jsonEventPhoto.getString("pid");
						eventPhoto.thumb = jsonEventPhoto.getString("thumb");
						eventPhoto.uid = jsonEventPhoto.getString("uid");
						
						// The thumbnail URL, not a full-size image URL, is what the pager receives
						// for each photo.
						photoUrl_list.add(eventPhoto.thumb);
						photoID_list.add(eventPhoto.pid);
						photo_list.add(eventPhoto);
					}
					// The adapter holds photo_list itself, so a single notify after the loop
					// redraws the whole grid.
					eventPhotoGridAdapter.notifyDataSetChanged();
				}
				
			} else if("407".equalsIgnoreCase(status)){
				// 用户验证错误
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				String message = jsonObject.getString("message");// 返回提示错误信息
				MyToast.showToast(mContext, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getEventPhotoAlbum();
		} else if (refreshView.isFooterShown()) {
			// The page number advances before the request is sent. getCallBack then sees pageindex
			// > 1 and appends instead of clearing.
			pageindex++;
			getEventPhotoAlbum();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
			
		case R.id.tv_upload_photo:
			Intent intent = new Intent(mContext,EventPhotoUploadActivity.class);
			// Only the event id is passed on. When the uploader closes, onResume here reloads page
			// 1 and shows the new photos.
			intent.putExtra("event_eid", event_eid);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * The full id and URL lists are sent together with the tapped position. Position indexes into
	 * both lists, which relies on their alignment with the grid.
	 */
	protected void imageBrower(int position, ArrayList<String> ids, ArrayList<String> urls) {
		Intent intent = new Intent(mContext, EventImagePagerActivity.class);
		intent.putExtra("image_ids", ids);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}
}
