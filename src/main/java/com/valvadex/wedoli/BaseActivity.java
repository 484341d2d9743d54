/*
 * Supplies a shared screen frame for activities. onCreate installs the base layout, which has a
 * header bar (left area, title text, and a right area showing text or an image) and a rel_main
 * container. Every later setContentView call from a subclass is inflated into that container
 * instead of replacing the frame. Clicks on the left and right areas go to overridable hooks; by
 * default the left one closes the screen and hides the keyboard. Subclasses must call
 * super.onCreate before their own setContentView, because rel_main and the header views are only
 * looked up there.
 */
package com.valvadex.wedoli;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

public class BaseActivity extends Activity
{
	/**
	 * Static, so it holds whichever BaseActivity ran onCreate most recently, shared by all
	 * instances.
	 */
	public static Context context;
	// the base layout on activity
	public RelativeLayout rel_main, title, left, right;
	public View contentView;
	public TextView title_text, right_textview;
	public ImageView left_imageview, right_imageview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_base);

		MyApplication.getInstance().addActivity(this);
		context = this;
		initViewBase();
		addViewListener();

	}

	public void initViewBase()
	{
		rel_main = (RelativeLayout) findViewById(R.id.rel_main);

		title = (RelativeLayout) findViewById(R.id.title);

		left = (RelativeLayout) findViewById(R.id.left);
		right = (RelativeLayout) findViewById(R.id.right);

		title_text = (TextView) findViewById(R.id.title_text);
		right_textview = (TextView) findViewById(R.id.right_textview);

		right_imageview = (ImageView) findViewById(R.id.right_imageview);

		left.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Both overloads run. The View form is an empty hook, and the no-argument form
				// finishes the activity unless a subclass overrides it.
				onLeftClick(left);
				onLeftClick();
			}
		});

		right.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onRightClick(right);
			}
		});
	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Only the base layout goes through the real setContentView. Any other id is inflated and
		// added to rel_main filling its size, so a second call adds another view over the first
		// rather than replacing it.
		if (layoutResID == R.layout.activity_base)
		{
			super.setContentView(layoutResID);
		} else
		{
			contentView = getLayoutInflater().inflate(layoutResID, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			rel_main.addView(contentView, params);
		}
	}

	public void addViewListener()
	{

	}

	public void onLeftClick()
	{
		finish();
		// Runs after finish. If no view has focus, getCurrentFocus returns null, and the resulting
		// exception is caught and only logged in hideSoftKeyboard.
		hideSoftKeyboard(BaseActivity.this);
	}

	public void onLeftClick(View v)
	{

	}

	public void onRightClick(View v)
	{

	}

	public void setHeaderGone()
	{
		title.setVisibility(View.GONE);
	}

	public void setHeaderShow()
	{
		title.setVisibility(View.VISIBLE);
	}

	public void setTitleTextGone()
	{
		title_text.setVisibility(View.GONE);
	}

	public void setTitleTextShow()
	{
		title_text.setVisibility(View.VISIBLE);
	}

	public void setTitle(String t)
	{
		title_text.setText(t);
	}

	@Override
	public void setTitle(int resId)
	{
		title_text.setText(getResources().getString(resId));
	}

	public void setLeftInvisible()
	{
		left.setVisibility(View.INVISIBLE);
	}

	public void setRightInvisible()
	{
		right.setVisibility(View.INVISIBLE);
	}

	public void setRightVisible()
	{
		right.setVisibility(View.VISIBLE);
	}

	/**
	 * The mode string "image" treats i as a drawable id shown in right_imageview. Any other string
	 * treats i as a string resource for right_textview. s must be non-null because equals is
	 * called on it.
	 */
	public void setRightResource(int i, String s)
	{
		if (s.equals("image"))
		{
			right_textview.setVisibility(View.GONE);
			right_imageview.setVisibility(View.VISIBLE);
			right_imageview.setBackgroundResource(i);
		} else
		{
			right_textview.setVisibility(View.VISIBLE);
			right_imageview.setVisibility(View.GONE);
			right_textview.setText(getResources().getString(i));
		}
	}

	protected void tokenWrong(String errorcode)
	{

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

	}

	public static void hideSoftKeyboard(Activity activity)
	{
		try
		{

			InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any failure here, including having no focused view, is caught and logged, so callers
			// never see an exception.
			inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e)
		{
			Log.d("Keyboard", "Not visible");
		}
	}

	public static void showSoftKeyboard(Activity activity, EditText ev)
	{
		try
		{
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(ev, 0);

		} catch (Exception e)
		{
			Log.d("Keyboard", "visible");

		}
	}
}
