/*
 * DatePickerDialog that only passes a theme resource, the callback and the initial date to its
 * parent; monthOfYear counts from 0, so May is 4.
 */
package com.valvadex.wedoli.util;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * 日期选择对话框（使用指定主题的 DatePickerDialog），月份从 0 开始。
 */
public class MyUtilDatePickerDialog extends DatePickerDialog {

	public MyUtilDatePickerDialog(Context context, int theme, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, theme, callBack, year, monthOfYear, dayOfMonth);
	}
}
