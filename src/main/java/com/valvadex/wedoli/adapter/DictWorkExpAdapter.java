/*
 * Binds work-experience entries to swipeable rows showing the company and the date range. Each
 * row's content part is set to the width passed in. When the finger lifts, the row settles closed
 * or fully open depending on how far its action area was dragged. Taps on the delete button or on
 * the content are passed with the row position to the OnClickListener given to the constructor.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjGetDictWorkExp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class DictWorkExpAdapter extends BaseAdapter{
	/**
	 * Entries shown, one per row, stored by reference so the owner's edits appear after
	 * notifyDataSetChanged.
	 */
	private List<ObjGetDictWorkExp> dictWorkExpList;				
		
	private OnClickListener onClickListener;						

	private Context mcontext;																				
	/**
	 * Width given to each row's content part at inflation.
	 */
	private int mScreentWidth;
	private LayoutInflater inflater;  //视图容器
	DisplayImageOptions options= MyApplication.getDisplayOption();
	public DictWorkExpAdapter(Context context,List<ObjGetDictWorkExp> dictWorkExpList,
								int ScreentWidth ,OnClickListener onClickListener)
	{
		this.dictWorkExpList = dictWorkExpList;
		this.onClickListener = onClickListener;
		this.mScreentWidth = ScreentWidth;
		this.inflater = LayoutInflater.from(context);	
		
	}
	
	
	/**
	 * 数据集数目
	 */
	public int getCount() {
		return dictWorkExpList.size();
	}
	/**
	 * 项目 条目
	 */
	public Object getItem(int position) {
		return dictWorkExpList.get(position);
	}
	/**
	 * item id 等于 position
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * item显示view <br/>
	 * convertView history
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is local here; the touch handler reads its row's holder from the view tag.
		ViewHolder viewHolder=null;
			if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.item_list_dictworkexp_del, 
						parent, false);
			viewHolder.companyTextView = (TextView)convertView.findViewById(R.id.companyTextView);
			viewHolder.itemHorizontalScrollView = (HorizontalScrollView)convertView.findViewById(R.id.itemHorizontalScrollView);
			viewHolder.actionLayout =convertView.findViewById(R.id.ll_action);
			viewHolder.delButton = (Button)convertView.findViewById(R.id.delButton);
			viewHolder.delButton.setTag(position);
			viewHolder.dateTextView = (TextView)convertView.findViewById(R.id.dateTextView);
			viewHolder.normalItemContentLayout = convertView.findViewById(R.id.ll_content);
			android.view.ViewGroup.LayoutParams lp = viewHolder.normalItemContentLayout.getLayoutParams();
			// Changed in place before the new view is first laid out, so the content part takes
			// this width.
			lp.width = mScreentWidth;
			convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
		
		viewHolder.companyTextView.setText(dictWorkExpList.get(position).getCompany());
		viewHolder.dateTextView.setText(dictWorkExpList.get(position).getDatescope());
		
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@SuppressWarnings("deprecation")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch( event.getAction() )
				{

					case MotionEvent.ACTION_UP:
						ViewHolder viewHolder =(ViewHolder) v.getTag();
						int scrollX = viewHolder.itemHorizontalScrollView.getScrollX();
						// item action layout width
						int actionLayoutWidth = viewHolder.actionLayout.getWidth();
						// Half the action width decides the snap: with 160 pixels, a lift at
						// scrollX 70 closes the row and a lift at 90 opens it to 160.
						if( scrollX < actionLayoutWidth/2)
							viewHolder.itemHorizontalScrollView.smoothScrollTo(0, 0);
						else
							viewHolder.itemHorizontalScrollView.smoothScrollTo(actionLayoutWidth,0);
						// Consumes the lift event; other actions return false.
						return true;

				}
				return false;
			}
		});
		// A reused row is reset to closed at once, so an open row does not reappear at another
		// position.
		if(viewHolder.itemHorizontalScrollView.getScrollX() != 0)
			viewHolder.itemHorizontalScrollView.scrollTo(0, 0);


		// Set again on every bind so the callback gets the position this view now shows.
		viewHolder.delButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onClickListener.onDelItem(position);

			}
		});

		viewHolder.normalItemContentLayout.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				onClickListener.onNormalItem(position);
	
			}
		});
	

		return convertView;
	}

	 
	
	
	
	/**
	 *  刷新数据
	 */
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();

	}
	/**
	 * Implemented by the owner, which changes the list and refreshes; the adapter only reports
	 * positions.
	 */
	public static interface OnClickListener
	{

		/**
		 * 删除
		 * 
		 * @param position
		 */
		void onDelItem(int position);
		void onNormalItem(int position);

	}
	
	static class ViewHolder{
		public TextView companyTextView;
		public TextView dateTextView;
		public HorizontalScrollView itemHorizontalScrollView;
		public View actionLayout;
		public Button delButton;
		public View normalItemContentLayout;	
	}
	
}
