/*
 * Builds a two-column picker from an inflated layout: the left list shows first-level industry
 * names, and tapping a row refills the right list from secondDataIndustry, keyed by that row's
 * position. Tapping a right-hand row stores its name as the shown text and passes it to the
 * registered OnSelectListener. All setup happens in init, which must run after firstDataIndustry
 * is set; updateShowText later moves the left selection by name.
 */
package com.valvadex.wedoli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.adapter.TextAdapter;
import com.valvadex.wedoli.object.DictIndustry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ViewIndustrySearch extends LinearLayout implements ViewBaseAction {

	private TextAdapter earaListViewAdapter, plateListViewAdapter;
	private OnSelectListener mOnSelectListener;
	private ListView regionListView,plateListView;

	/**
	 * Row indexes of the left and right selections; both start at 0, init reads them to preselect
	 * and scroll, and only updateShowText changes tEaraPosition.
	 */
	private int tEaraPosition = 0, tBlockPosition = 0;
	private String showString = "不限";// behind the select item string
	private List<DictIndustry> firstDataIndustry = new ArrayList<DictIndustry>();
	private List<DictIndustry> secondDataIndustryItem = new ArrayList<DictIndustry>();
	private List<String> firstDataIndustryName = new ArrayList<String>();
	private List<String> secondDataIndustryName = new ArrayList<String>();
	//二级数据<一级的position, 二级列表>
	private SparseArray<LinkedList<DictIndustry>> secondDataIndustry = new SparseArray<LinkedList<DictIndustry>>();

	public interface OnSelectListener {
		public void getValue(String showText);
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	public ViewIndustrySearch(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public ViewIndustrySearch(Context context,List<DictIndustry> firstDataIndustry) {
		super(context);
		// Assigned before init because init copies the names out of this list; the AttributeSet
		// constructor keeps the empty default, so its left list has no rows.
		this.firstDataIndustry = firstDataIndustry;
		init(context);
	}

	public void show() {

	}

	public void hide() {

	}

	/**
	 * 选择区域初始化
	 * 
	 * @param showArea
	 *            一级列表显示
	 * @param showBlock
	 *            二级列表
	 */
	public void updateShowText(String showArea,String showBlock) {
		if (showArea==null||showBlock==null){
			return;
		}
		// Only showArea picks the row, by the first exact name match; showBlock need only be
		// non-null, and tBlockPosition stays as it is. With no match, only the scroll position is
		// reapplied.
		for (int i = 0; i < firstDataIndustry.size(); i++) {
			if(showArea.equals(firstDataIndustry.get(i).getName())){
				earaListViewAdapter.setSelectedPosition(i);
				secondDataIndustryItem.clear();
				if (i < secondDataIndustry.size()) {
					secondDataIndustryItem.addAll(secondDataIndustry.get(i));
				}
				plateListViewAdapter.notifyDataSetChanged();
				tEaraPosition = i;
				
				break;
			}
		}
		setDefaultSelect();
	}

	// 附加选择框
	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_region, this, true);

		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.listView2);

		// 一级选择框
		System.out.println(firstDataIndustry.size());
		for(int i=0;i<firstDataIndustry.size();i++){
			firstDataIndustryName.add(firstDataIndustry.get(i).getName());
		}
		

		earaListViewAdapter = new TextAdapter(context, firstDataIndustryName,
				R.drawable.choose_item_selected,
				R.drawable.choose_eara_item_selector);
		earaListViewAdapter.setTextSize(17);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// The map's size serves as the bound, so positions at or beyond it leave
						// the right list unchanged.
						if (position < secondDataIndustry.size()) {

							// Cleared and refilled in place rather than replaced, because
							// plateListViewAdapter was constructed with this list object.
							secondDataIndustryItem.clear();
							secondDataIndustryItem.addAll(secondDataIndustry
									.get(position));
							plateListViewAdapter.notifyDataSetChanged();
						}
					}
				});
		// 二级选择框
		if (tEaraPosition < secondDataIndustry.size()) {
			secondDataIndustryItem.addAll(secondDataIndustry.get(tEaraPosition));
		}
		
		plateListViewAdapter = new TextAdapter(context, secondDataIndustryItem,
				R.drawable.choose_item_right,
				R.drawable.choose_plate_item_selector);
		plateListViewAdapter.setTextSize(15);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter
				.setOnItemClickListener(new TextAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(View view, int position) {
						// The name is stored as is here; the 不限 removal below runs only once, in
						// init.
						showString = secondDataIndustryItem.get(position).getName();
						if (mOnSelectListener != null) {
							mOnSelectListener.getValue(showString);
							
						}
					}
				});

		if (tBlockPosition < secondDataIndustryItem.size()) {
			String temp = secondDataIndustryItem.get(tBlockPosition).getName();
			showString = temp;
		}	
		// Example: with an empty right list, showString keeps its initial 不限 and becomes an empty
		// string, so getShowText returns "" until a right-hand row is tapped.
		if(showString.contains("不限")) {
			showString = showString.replace("不限", "");
		}
		

		setDefaultSelect();
	}

	public void setDefaultSelect() {
		// Scrolls each list to its stored row index.
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	/**
	 * 得到选中项的字符串
	 */
	public String getShowText() {
		return showString;
	}
}
