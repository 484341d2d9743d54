/*
 * Shows one image, loaded from the "url" intent extra, full screen; tapping the image closes the
 * screen.
 */
package com.valvadex.wedoli.help;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageViewActivity extends BaseActivity {
	private ImageView mImageView;
	private String mUrl;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imgaview);
		setRightInvisible();
		setTitle("图片详情");
		mUrl = getIntent().getStringExtra("url");
		mImageView = (ImageView) findViewById(R.id.imageView);
		// Any tap on the image finishes the activity.
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Loading uses the app-wide display options from MyApplication.
		ImageLoader.getInstance().displayImage(mUrl, mImageView, MyApplication.getDisplayDefaultOption());
	}

}
