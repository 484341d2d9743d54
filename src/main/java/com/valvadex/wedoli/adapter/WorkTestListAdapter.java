/*
 * Fills each item_my_worktest row for one test with the small picture (loaded asynchronously),
 * title, description, participant count and a fixed start label. A click anywhere on the row opens
 * WorktestBeginActivity with the test's cid as "worktest_id".
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjWorkTest;
import com.valvadex.wedoli.worktest.WorktestBeginActivity;

import java.util.ArrayList;

/**
 * 某一类的工作测评列表：图片、标题、简介、参加人数；点一行进入该测评的介绍页。
 */
public class WorkTestListAdapter extends BaseCommonAdapter<ObjWorkTest> {

	public WorkTestListAdapter(Context context, ArrayList<ObjWorkTest> worktest_list) {
		super(context, worktest_list, R.layout.item_my_worktest);
	}

	@Override
	public void convert(ViewHolder viewHolder, final ObjWorkTest workTest, int position) {
		ImageLoader.getInstance().displayImage(workTest.picsmall, (ImageView) viewHolder.getView(R.id.worktest_logo),
				MyApplication.getDisplayDefaultOption());
		viewHolder.setTextView(R.id.worktest_title, workTest.title);
		viewHolder.setTextView(R.id.worktest_disc, workTest.descp);
		viewHolder.setTextView(R.id.worktest_join_num, workTest.joinum + "人已测试");
		viewHolder.setTextView(R.id.worktest_join_again, "开始测评");
		// The listener is set on every bind and replaces the one left on a recycled row, so a
		// click always uses the test that is shown now.
		viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, WorktestBeginActivity.class).putExtra("worktest_id", workTest.cid));
			}
		});
	}
}
