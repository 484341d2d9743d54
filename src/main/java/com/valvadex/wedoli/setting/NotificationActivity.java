/*
 * A settings screen built on BaseActivity whose click handler ignores every view.
 */
package com.valvadex.wedoli.setting;

import android.view.View;

import com.valvadex.wedoli.BaseActivity;

/**
 * 通知设置界面
 */
public class NotificationActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }
}
