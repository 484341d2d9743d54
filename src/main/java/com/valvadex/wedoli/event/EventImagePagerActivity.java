/*
 * Shows a swipeable pager of event photos passed in as parallel URL and ID lists, and lets the
 * user like, delete or download the photo on screen. Each page change fetches that photo's details
 * from the server, and getCallBack stores the description, like count, like state and owner, then
 * initData refreshes the overlay. The like and delete buttons POST through HttpConnectService, and
 * postCallBack handles the reply: a like refetches the details, a delete closes the screen. Every
 * action picks its target through ImageIndex, the last page reported by the pager listener.
 */
package com.valvadex.wedoli.event;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.HackyViewPager;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class EventImagePagerActivity extends FragmentActivity implements GetCallBack,PostCallBack {
    private static final String STATE_POSITION = "STATE_POSITION";
    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_IDS = "image_ids";
    public static final String EXTRA_IMAGE_INDEX = "image_index";
    public static RelativeLayout layout_event_photo_control;
    public static FrameLayout layout_top_event_photo;
    TextView tv_event_photo_zan;
    ArrayList<String> ids;
    /**
     * Index into ids and urls for the delete, like and download buttons; it starts at 0 and only
     * onPageSelected changes it.
     */
    private int ImageIndex = 0;
    private HackyViewPager mPager;
    private int pagerPosition;
    private TextView tv_photo_num;
    ArrayList<String> urls;
    private LinearLayout layout_event_photo_info;
    private ImageView back;		//返回
    private TextView event_photo_desc;
    private Context mContext;
    ImagePagerAdapter mAdapter;
    private String mImageUrl,mImageId,mImageDesc,laudnum,islaud;
    /**
     * Null until the first detail reply reaches initData, then "del" when the photo is already
     * liked and "add" otherwise; laudEventPhoto sends it as the request's type so one button
     * toggles the like.
     */
    private String eventZanFlag=null;		//点赞标志
    private String uid;
    private static final int CODE_GETEVENTPHOTODETAIL=0;
    private static final int CODE_DELEVEVTPHOTO=1;
    private static final int CODE_LAUDEVEVTPHOTO=2;
    private ImageView img_event_photo_zan,img_event_photo_del,img_event_photo_download;
    LinearLayout layout_event_photo_zan;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_image_detail_pager);
        mContext=this;
        initView();
        // The ids and urls extras are read as parallel lists, so position n in one must describe
        // the same photo as position n in the other.
        pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
        ids = getIntent().getStringArrayListExtra(EXTRA_IMAGE_IDS);
        urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        mPager = (HackyViewPager)findViewById(R.id.pager);
        // Keeps up to three pages on each side of the current one alive, so nearby images do not
        // reload when swiping back.
        mPager.setOffscreenPageLimit(3);		//预加载3页
        mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
        mPager.setAdapter(mAdapter);
        //初始化数据头部文字内容
        CharSequence text = getString(R.string.viewpager_indicator,
        		1, mPager.getAdapter().getCount());
        tv_photo_num.setText(text);
        // Loads the details for the photo at the index passed in the intent, so the overlay is
        // filled before any swipe.
        getEventPhotoDetail(ids.get(pagerPosition));
        // Update the page number text view when scrolling
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            	// Kept so the buttons act on the photo now shown; the indicator is one-based, so
            	// page 0 of 5 reads as 1 of 5.
            	ImageIndex = arg0;
                CharSequence text = getString(R.string.viewpager_indicator,
                		arg0 + 1, mPager.getAdapter().getCount());
                tv_photo_num.setText(text);
                getEventPhotoDetail(ids.get(arg0));
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        // A saved position from onSaveInstanceState overrides the intent index when the activity
        // is recreated.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        mPager.setCurrentItem(pagerPosition);
        
    }

    private void initView() {
    	layout_top_event_photo = (FrameLayout)findViewById(R.id.layout_top_event_photo);
    	// Alpha runs from 0 to 255, so 48 leaves the bar background about 19% opaque.
    	layout_top_event_photo.getBackground().setAlpha(48);	//半透明背景
    	
    	tv_photo_num = (TextView)findViewById(R.id.tv_photo_num);
    	back = (ImageView)findViewById(R.id.back);
    	back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	layout_event_photo_control = (RelativeLayout)findViewById(R.id.layout_event_photo_control);
    	layout_event_photo_control.getBackground().setAlpha(48);	//半透明背景
    	
    	event_photo_desc = (TextView)findViewById(R.id.event_photo_desc);
    	layout_event_photo_info = (LinearLayout)findViewById(R.id.layout_event_photo_info);
    	
    	img_event_photo_download = (ImageView)findViewById(R.id.img_event_photo_download);
    	tv_event_photo_zan = (TextView)findViewById(R.id.tv_event_photo_zan);
    	img_event_photo_zan = (ImageView)findViewById(R.id.img_event_photo_zan);
    	img_event_photo_del=(ImageView)findViewById(R.id.img_event_photo_del);
    	img_event_photo_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks the server to delete the current photo; postCallBack closes the screen once
				// the reply reports status 200.
				delEventPhoto(ids.get(ImageIndex));
			}
		});
    	layout_event_photo_zan = (LinearLayout)findViewById(R.id.layout_event_photo_zan);
    	layout_event_photo_zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				laudEventPhoto(ids.get(ImageIndex));
			}
		});
    	img_event_photo_download.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The URL is read on the UI thread before the worker starts, so a later swipe
				// cannot change which image is saved.
				final String url = urls.get(ImageIndex);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The download runs off the main thread; a null bitmap from saveImage
						// means a failed download or decode, shown as the failure toast.
						final boolean saved = saveImage(url) != null;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mContext, saved ? "已保存" : "保存失败", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}).start();
			}
		});
    }
    /* 保存图片 */
    private Bitmap saveImage(String url) {
        // Opens the URL, decodes the stream into a bitmap and hands it to saveImageToGallery when
        // decoding worked; an IOException is printed and leaves the result null.
        URL fileUrl = null;
        Bitmap bitmap = null;
        try {
            fileUrl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) fileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            if (bitmap != null) {
                saveImageToGallery(mContext, bitmap);
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;

    }
    
    /**
     * Writes the bitmap as a JPEG at quality 100 into a folder named zalmenex in external storage,
     * creating the folder if needed, then registers the file with the media store and asks the
     * scanner to index it.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "zalmenex");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // The current time in milliseconds names the file, so saves made at different moments do
        // not overwrite each other.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 其次把文件插入到系统图库
        try {
            // Runs even if the JPEG write failed; insertImage then gets a missing file, and its
            // FileNotFoundException is printed.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),
                    file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ file.getAbsolutePath())));
    }
    /**
     * Reads the fields set by getCallBack, so it must run only after a successful detail reply;
     * all of them must be non-null.
     */
    private void initData(){
    	if (!mImageDesc.equals("")) {
			event_photo_desc.setVisibility(View.VISIBLE);
			event_photo_desc.setText(mImageDesc);
		}else{
			event_photo_desc.setVisibility(View.GONE);
		}
    	// The like count is hidden when it is "0" or empty; "3" shows the text 3.
    	if (laudnum.equals("0")||laudnum.equals("")) {
			tv_event_photo_zan.setVisibility(View.GONE);
		}else{
			tv_event_photo_zan.setVisibility(View.VISIBLE);
			tv_event_photo_zan.setText(laudnum);
		}
    	// An islaud of "1" marks the photo as already liked, so the next tap sends "del"; any
    	// other value sends "add".
    	if (islaud.equals("1")) {
			//已赞
    		eventZanFlag="del";
    		img_event_photo_zan.setImageDrawable(getResources().getDrawable(R.drawable.icon_event_photo_zaned));
	    	tv_event_photo_zan.setTextColor(getResources().getColor(R.color.base));
		}else{
			img_event_photo_zan.setImageDrawable(getResources().getDrawable(R.drawable.icon_event_photo_zan));
	    	tv_event_photo_zan.setTextColor(getResources().getColor(R.color.white));
			eventZanFlag="add";         //赞
		}
    	// The delete button appears only when the photo's owner uid equals the signed-in user's
    	// UID.
    	if (uid.equals(GlobalVariables.UID)) {
    		img_event_photo_del.setVisibility(View.VISIBLE);
		}else{
			img_event_photo_del.setVisibility(View.GONE);
		}
    }
    
  //点赞图片
  	private void laudEventPhoto(String pid) {
  		// The body carries the user, the photo id and the toggle type; if no detail reply has
  		// arrived yet, type is null.
  		RequestParams params = new RequestParams();
  		params.addBodyParameter("uid", GlobalVariables.UID);
  		params.addBodyParameter("pid", pid);
  		params.addBodyParameter("type", eventZanFlag);
  		
  		HttpConnectService service = new HttpConnectService();
  		service.setResultCode(CODE_LAUDEVEVTPHOTO);
  		service.setUrl("https://api.events.example/v2/laudEventPhoto?access_token="+GlobalVariables.access_token);
  		service.connectPost(EventImagePagerActivity.this,this,params,getResources().getString(R.string.loading));
  	}
  	//获取图片详情
  	private void getEventPhotoDetail(String pid){
  		// A GET request tagged CODE_GETEVENTPHOTODETAIL; the reply comes back through getCallBack,
  		// which reads the result code.
  		HttpConnectService service=new HttpConnectService();
		service.setUrl("https://api.events.example/v2/getEventPhotoDetail?access_token="+GlobalVariables.access_token+"&pid="+pid+"&uid="+GlobalVariables.UID);
		System.out.println("https://api.events.example/v2/getEventPhotoDetail?pid="+pid+"&uid="+GlobalVariables.UID);
		service.setResultCode(CODE_GETEVENTPHOTODETAIL);
		service.connectGet(mContext, EventImagePagerActivity.this,getResources().getString(R.string.loading));
    }
    //删除图片
    private void delEventPhoto(String pid){
    	// A POST tagged CODE_DELEVEVTPHOTO; postCallBack uses the code to tell it apart from a
    	// like.
    	RequestParams params=new RequestParams();
		params.addBodyParameter("uid",GlobalVariables.UID);
		params.addBodyParameter("pid",pid);
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_DELEVEVTPHOTO);
		service.setUrl("https://api.events.example/v2/delEventPhoto?access_token="+GlobalVariables.access_token);
		service.connectPost(EventImagePagerActivity.this,this, params,getResources().getString(R.string.loading));
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the pager's current item so onCreate can reopen on the same photo.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    /**
     * Builds one EventImageDetailFragment per URL. The state adapter drops and recreates fragments
     * for pages beyond the off-screen limit.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {

        public ArrayList<String> fileList;

        public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
            super(fm);
            this.fileList = fileList;
        }

        @Override
        public int getCount() {
            // A missing URL list gives an empty pager instead of an exception.
            return fileList == null ? 0 : fileList.size();
        }

        @Override
        public Fragment getItem(int position) {
            String url = fileList.get(position);
            return EventImageDetailFragment.newInstance(url);
        }

    }
    /**
     * Handles GET replies: status "200" stores the photo details, "407" opens LoginActivity, and
     * any other status shows the server's message. A JSON error is printed and leaves the screen
     * unchanged.
     */
    @Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) { //判断返回数据是否成功
				if (resultCode == CODE_GETEVENTPHOTODETAIL) {
					JSONObject jsonPhotoDetail=jsonObject.getJSONObject("photo");
					mImageUrl=jsonPhotoDetail.getString("thumb");
					mImageDesc=jsonPhotoDetail.getString("descp");
					islaud=jsonPhotoDetail.getString("islaud");
					uid=jsonPhotoDetail.getString("uid");
					laudnum=jsonPhotoDetail.getString("laudnum");
					// The fields are assigned before initData runs, because it reads them
					// directly.
					mAdapter.notifyDataSetChanged();
					initData();
				}
			}else if ("407".equalsIgnoreCase(status)) { //用户账号不符
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles POST replies with the same status rules as getCallBack, choosing between like and
	 * delete by result code.
	 */
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) { //判断返回数据是否成功
				if (resultCode == CODE_LAUDEVEVTPHOTO) {
					img_event_photo_zan.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.dianzan_anim));
					// Refetches the details so the like count, the icon and eventZanFlag reflect
					// the toggled state.
					getEventPhotoDetail(ids.get(ImageIndex));
				}else if (resultCode==CODE_DELEVEVTPHOTO) {
					// Closes the pager after a delete, since the current photo no longer exists;
					// the server's message is still shown as a toast.
					finish();
					MyToast.showToast(mContext, jsonObject.getString("message"));
				}
			}else if ("407".equalsIgnoreCase(status)) { //用户账号不符
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    

}
