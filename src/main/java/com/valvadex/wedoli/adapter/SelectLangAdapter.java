/*
 * Works the same as the SelectAdapter single-choice list, but rows use item_select_lang, which
 * must also contain a select_text TextView.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;

import java.util.List;

import app.zalmenex.com.R;

/**
 * 弹出菜单中的单选文字列表（文字居中）：每行显示 item.toString()，选中的行高亮。
 */
public class SelectLangAdapter<T> extends SelectAdapter<T> {

	public SelectLangAdapter(Context context, List<T> list) {
		super(context, list, R.layout.item_select_lang);
	}
}
