/*
 * Hosts the tab bar and one lazily created fragment per tab in a shared content container, and
 * keeps exactly one of them visible. Each tab fragment is added once under the tag tab plus its
 * index and is afterwards only hidden or shown, so its state lives on while other tabs are active.
 * After recreation the fragments are found again by tag, and the visible one becomes current.
 */
package com.valvadex.wedoli;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import app.zalmenex.com.R;

import com.valvadex.wedoli.fragment.CircleFragment;
import com.valvadex.wedoli.fragment.EventFragment;
import com.valvadex.wedoli.fragment.JobFragment;
import com.valvadex.wedoli.fragment.MessageFragment;
import com.valvadex.wedoli.fragment.PersonalHomepageFragment;
import com.valvadex.wedoli.fragment.TabsFragment;

/**
 * 主页面：底部五个标签（职位、圈子、活动、消息、我的），职位为首页
 */
public class MainActivity extends FragmentActivity
{

	/**
	 * 各标签的页面，按标签顺序
	 */
	private Fragment[] fragments = new Fragment[5];

	/**
	 * -1 means no tab has been shown yet, so the first showTab call never returns early.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		if (savedInstanceState == null)
		{
			// The tab bar is added only on a fresh start; after recreation the fragment manager
			// restores it.
			getSupportFragmentManager().beginTransaction().add(R.id.main_tabs, new TabsFragment()).commit();
		} else
		{
			for (int i = 0; i < fragments.length; i++)
			{
				fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
				if (fragments[i] != null && !fragments[i].isHidden())
				{
					currentTab = i;
				}
			}
		}
		if (currentTab < 0)
		{
			showTab(0);
		}
	}

	/**
	 * 显示第 index 个标签的页面
	 */
	public void showTab(int index)
	{
		// Repeated taps on the current tab do nothing.
		if (index == currentTab)
		{
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (currentTab >= 0 && fragments[currentTab] != null)
		{
			transaction.hide(fragments[currentTab]);
		}
		if (fragments[index] == null)
		{
			fragments[index] = createTab(index);
			if (fragments[index] != null)
			{
				transaction.add(R.id.main_content, fragments[index], "tab" + index);
			}
		} else
		{
			transaction.show(fragments[index]);
		}
		transaction.commit();
		currentTab = index;
	}

	public int getCurrentTab()
	{
		return currentTab;
	}

	/**
	 * 创建标签页面，尚未加入的标签没有页面
	 */
	private Fragment createTab(int index)
	{
		// Only indexes 0 to 4 create a page, matching the five slots in fragments.
		switch (index)
		{
		case 0:
			return new JobFragment();
		case 1:
			return new CircleFragment();
		case 2:
			return new EventFragment();
		case 3:
			return new MessageFragment();
		case 4:
			return new PersonalHomepageFragment("");
		default:
			return null;
		}
	}
}
