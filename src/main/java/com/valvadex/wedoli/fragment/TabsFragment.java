/*
 * Draws the bottom tab bar of the main screen and forwards tab clicks to MainActivity, which owns
 * the current tab index. A static instance lets setMessageNum be called from anywhere to update
 * the unread badge from GlobalVariables.messageNum. It does nothing until the view has been
 * created.
 */
package com.valvadex.wedoli.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MainActivity;
import com.valvadex.wedoli.util.GlobalVariables;

/**
 * 主页面底部标签栏，消息标签显示未读数
 */
public class TabsFragment extends Fragment implements View.OnClickListener
{

	/**
	 * onCreate overwrites this with the fragment the framework actually created, so the static
	 * badge update reaches the fragment that is on screen.
	 */
	private static TabsFragment instance;

	/**
	 * The order matters: the index in this array is the tab index passed to MainActivity.showTab
	 * and to selectTab.
	 */
	private static final int[] TAB_IDS = { R.id.tab_job, R.id.tab_circle, R.id.tab_event, R.id.tab_message,
			R.id.tab_personal };

	private TextView[] tabs = new TextView[TAB_IDS.length];

	private TextView messageNumTextView;

	public static TabsFragment getInstance()
	{
		if (instance == null)
		{
			instance = new TabsFragment();
		}
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_tabs, container, false);
		for (int i = 0; i < TAB_IDS.length; i++)
		{
			tabs[i] = (TextView) view.findViewById(TAB_IDS[i]);
			tabs[i].setOnClickListener(this);
		}
		messageNumTextView = (TextView) view.findViewById(R.id.tab_message_num);
		// The highlighted tab is read from MainActivity, so a recreated view matches the page
		// being shown.
		selectTab(((MainActivity) getActivity()).getCurrentTab());
		setMessageNum();
		return view;
	}

	@Override
	public void onClick(View v)
	{
		for (int i = 0; i < TAB_IDS.length; i++)
		{
			if (v.getId() == TAB_IDS[i])
			{
				((MainActivity) getActivity()).showTab(i);
				selectTab(i);
			}
		}
	}

	private void selectTab(int index)
	{
		for (int i = 0; i < tabs.length; i++)
		{
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.base : R.color.unselected));
		}
	}

	/**
	 * 在消息标签上显示未读消息数
	 */
	public static void setMessageNum()
	{
		// The method returns quietly before the first onCreateView, while messageNumTextView is
		// still null.
		if (instance == null || instance.messageNumTextView == null)
		{
			return;
		}
		int num = GlobalVariables.messageNum;
		// Counts above 99 show as "99+". A count of 0 or less hides the badge entirely.
		instance.messageNumTextView.setText(num > 99 ? "99+" : String.valueOf(num));
		instance.messageNumTextView.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
	}
}
