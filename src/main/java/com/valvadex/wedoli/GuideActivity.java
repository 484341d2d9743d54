/*
 * Shows a swipeable guide. onCreate requests guide image URLs sized to the screen, and a
 * successful reply builds one ViewPager page and one indicator dot per URL. The last page carries
 * an enter button, and page changes move the enabled dot through setCurrentDot. If the reply is
 * not a success or cannot be handled, the guide is skipped and the user goes to LoginActivity or
 * MainActivity, depending on whether GlobalVariables.access_token is empty. A successful reply
 * also stores the app's versionCode under "version" in the default shared preferences.
 */
package com.valvadex.wedoli;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.zalmenex.com.R;

import com.valvadex.wedoli.adapter.ViewPagerAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.GlobalVariables;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class GuideActivity extends Activity implements ViewPager.OnPageChangeListener, GetCallBack
{

	private ViewPager viewPager;

	private List<View> views = new ArrayList<View>();

	private ViewPagerAdapter pagerAdapter;

	/**
	 * 引导图片资源
	 */
	private int[] pictures = { R.drawable.start, R.drawable.start, R.drawable.start };

    /**
     * Filled from the reply's data array and null until a successful callback. Every page and dot
     * index is bounded by its length.
     */
    private String [] imgurls;
	
	/**
	 * 底部小启动圆点布局
	 */
	private LinearLayout dotLayout;

	private ImageView[] dots;

	/**
	 * Index of the single enabled dot.
	 */
	private int currentIndex;

	private HttpConnectService serverConnection;

	/**
	 * The only request this screen makes, so getCallBack does not check resultCode.
	 */
	private final static int CONN_GETGUIDEIMAGE = -1;

	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_guide);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		serverConnection = new HttpConnectService();
		getGuideImage();
		initViews();
	}

	/**
	 * 获取引导页图片
	 */
	private void getGuideImage()
	{
		try
		{
			// The default display's current pixel width and height are sent as the width and
			// height query parameters.
			int width = getWindowManager().getDefaultDisplay().getWidth();
			int height = getWindowManager().getDefaultDisplay().getHeight();
			serverConnection.setResultCode(CONN_GETGUIDEIMAGE);
			StringBuffer urlBuffer = new StringBuffer("");
			urlBuffer.append("https://api.app.example/v2/getGuideImg?type=2&width=" + width + "&height=" + height);
			serverConnection.setUrl(urlBuffer.toString());
			System.out.println(urlBuffer.toString());
			serverConnection.connectGet(GuideActivity.this, this, getResources().getString(R.string.loading));
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 初始化各个引导界面图片, ImagView添加到list
	 */
	private void initViewPaper()
	{
		android.widget.LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Example with three URLs: pages 0 and 1 are plain ImageViews cropped to fill, page 2 is
		// the inflated guide layout with the enter button, and three dots are added to dotLayout.
		for (int i = 0; i < imgurls.length; i++)
		{
			if (i == imgurls.length - 1)
			{
				View view = LayoutInflater.from(this).inflate(R.layout.layout_guideview, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
				ImageLoader.getInstance().displayImage(imgurls[i], imageView);
				ImageView textView = (ImageView) view.findViewById(R.id.intoAppTextView);
				textView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						// An empty access token opens LoginActivity, anything else opens
						// MainActivity; the guide is finished either way.
						if (GlobalVariables.access_token.equals(""))
						{
							{
								startActivity(new Intent(GuideActivity.this, LoginActivity.class));
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}
						} else
						{
							startActivity(new Intent(GuideActivity.this, MainActivity.class));
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}
						GuideActivity.this.finish();
					}
				});
				views.add(view);
			} else
			{
				ImageView imageView = new ImageView(this);
				imageView.setLayoutParams(mParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				ImageLoader.getInstance().displayImage(imgurls[i], imageView);
				views.add(imageView);
			}
			// 同时添加小点
			ImageView dot = new ImageView(this);
			dot.setBackgroundResource(R.drawable.selectour_dot);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			dotLayout.addView(dot, layoutParams);
		}
		pagerAdapter = new ViewPagerAdapter(mContext, views);
		viewPager.setAdapter(pagerAdapter);
	}

	private void initViews()
	{
		viewPager = (ViewPager) findViewById(R.id.viewPaper);
		viewPager.setOnPageChangeListener(this);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
	}

	private void initDots()
	{
		// Relies on dotLayout holding exactly the dots added by initViewPaper, in page order, so
		// child i is the dot for page i. If imgurls is empty, dots[0] throws here, and the
		// callback's catch block skips the guide.
		dots = new ImageView[imgurls.length];
		for (int i = 0; i < imgurls.length; i++)
		{
			dots[i] = (ImageView) dotLayout.getChildAt(i);
			dots[i].setEnabled(false);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(true);
	}

	private void setCurrentDot(int positon)
	{
		// Ignores positions outside the page range and repeats of the current one. Moving from
		// page 0 to 2 enables dots[2], disables dots[0] and sets currentIndex to 2.
		if (positon < 0 || positon > imgurls.length - 1 || currentIndex == positon)
		{
			return;
		}
		dots[positon].setEnabled(true);
		dots[currentIndex].setEnabled(false);
		currentIndex = positon;
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int arg0)
	{
		setCurrentDot(arg0);
	}

	@Override
	public void getCallBack(int resultCode, String result)
	{
		try
		{
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status))
			{
				int currentVersion;
				try
				{
					PackageInfo infoPackage = this.getPackageManager().getPackageInfo(getPackageName(), 0);
					currentVersion = infoPackage.versionCode;
				} catch (Exception e)
				{
					// If the package lookup fails, version 0 is stored instead.
					currentVersion = 0;
					e.printStackTrace();
				}
				// commit writes the preference synchronously, before the pages are built.
				PreferenceManager.getDefaultSharedPreferences(GuideActivity.this).edit().putInt("version", currentVersion).commit();
				JSONArray datas = jsonObject.getJSONArray("data");
				imgurls = new String[datas.length()];
				for(int i=0;i<datas.length();i++)
				{
					// optJSONObject returns null for a non-object entry, so getString then throws
					// and the whole reply falls to the catch block, which skips the guide.
					JSONObject json = datas.optJSONObject(i);
					imgurls[i] = json.getString("imgurl");
				}
				initViewPaper();
				initDots();
			} else if ("407".equalsIgnoreCase(status))
			{
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else
			{
				if (GlobalVariables.access_token.equals(""))
				{
					startActivity(new Intent(GuideActivity.this, LoginActivity.class));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else
				{
					startActivity(new Intent(GuideActivity.this, MainActivity.class));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}
				finish();
			}
		} catch (Exception e)
		{
			// Any parse error, missing key or failure while building the pages ends up here and
			// leaves the guide the same way as an unknown status.
			e.printStackTrace();
			if (GlobalVariables.access_token.equals(""))
			{
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			} else
			{
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
			}
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}

	}
}
