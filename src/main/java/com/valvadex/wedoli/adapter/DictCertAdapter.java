/*
 * Shows certificate categories as rows, with each category's certificates as tappable labels in a
 * FlowLayout, and keeps the chosen ones highlighted. dictCertList1 supplies the rows and
 * dictCertList2 the labels, matched where a label's upid equals the row's id. getDictCertList
 * holds the current picks as ObjGetDictCert entries keyed by cid text. A tap in onClick adds or
 * drops a pick, pushes the whole list to DictCertActivity.setCids and calls notifyDataSetChanged,
 * so getView rebuilds every label and recolors it from getDictCertList.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.archives.DictCertActivity;
import com.valvadex.wedoli.object.DictCert;
import com.valvadex.wedoli.object.ObjGetDictCert;
import com.valvadex.wedoli.view.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DictCertAdapter extends BaseAdapter implements View.OnClickListener {
	private List<DictCert> dictCertList1 = new ArrayList<DictCert>();
	private List<DictCert> dictCertList2 = new ArrayList<DictCert>();
	/**
	 * Scratch list refilled by each getView call with the current row's certificates.
	 */
	private List<DictCert> dictCertList3 = new ArrayList<DictCert>();
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Overwritten on every getView call, so it only refers to the row being bound during that
	 * call.
	 */
	private ViewHolder viewHolder;
	private List<ObjGetDictCert> getDictCertList = new ArrayList<ObjGetDictCert>();
	private List<ObjGetDictCert> getCerts = new ArrayList<ObjGetDictCert>();
	DisplayImageOptions options = MyApplication.getDisplayOption();
	/**
	 * labelIds gathers the id of every label bound so far and is never cleared; labelSelectIds
	 * gathers highlighted ids during binding and is cleared after each click.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Integer> labelSelectIds = new ArrayList<Integer>();

	/**
	 * getDictCertList is kept itself and changed by onClick, so the caller's list follows the
	 * picks.
	 */
	public DictCertAdapter(Context context, List<DictCert> dictCertList1,
			List<DictCert> dictCertList2, List<ObjGetDictCert> getDictCertList) {
		this.dictCertList1 = dictCertList1;
		this.dictCertList2 = dictCertList2;
		this.getDictCertList = getDictCertList;
		mContext = context;
		inflater = LayoutInflater.from(mContext);

	}

	@Override
	public int getCount() {
		return dictCertList1.size();
	}

	@Override
	public Object getItem(int position) {
		return dictCertList1.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater
					.inflate(R.layout.item_list_dict_cert, parent, false);
			viewHolder.certType = (TextView) convertView
					.findViewById(R.id.certType);
			viewHolder.flowLayout = (FlowLayout) convertView
					.findViewById(R.id.flowLayout);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The row title is the category name followed by a full-width colon.
		viewHolder.certType.setText(dictCertList1.get(position).getName() + "：");

		// Each certificate whose upid equals this row's id is copied into a new DictCert with the
		// same id, level, name and upid.
		dictCertList3.clear();
		for (int i = 0; i < dictCertList2.size(); i++) {
			if (dictCertList2.get(i).getUpid() == dictCertList1.get(position)
					.getId()) {
				DictCert dictCert = new DictCert();
				dictCert.setId(dictCertList2.get(i).getId());
				dictCert.setLevel(dictCertList2.get(i).getLevel());
				dictCert.setName(dictCertList2.get(i).getName());
				dictCert.setUpid(dictCertList2.get(i).getUpid());
				dictCertList3.add(dictCert);
			}
		}
		// All labels are removed and inflated again on each bind, so a reused row never keeps the
		// labels of an earlier category.
		viewHolder.flowLayout.removeAllViews();
		for (int i = 0; i < dictCertList3.size(); i++) {
			viewHolder.textView = (TextView) inflater.inflate(
					R.layout.textview_label, viewHolder.flowLayout, false);
			viewHolder.textView.setText(dictCertList3.get(i).getName());
			// Ids are compared as text with the picked cids: certificate id 12 matches cid "12",
			// gets white text on the zaned background, and is added to labelSelectIds; duplicate
			// cids add it more than once, which singleElement later folds.
			if (getDictCertList.size() != 0) {
				for (int j = 0; j < getDictCertList.size(); j++) {
					if (String.valueOf(dictCertList3.get(i).getId()).equals(
							getDictCertList.get(j).getCid())) {
						viewHolder.textView.setTextColor(mContext
								.getResources().getColor(R.color.white));
						viewHolder.textView.setBackgroundColor(mContext
								.getResources().getColor(R.color.zaned));
						labelSelectIds.add(dictCertList3.get(i).getId());
					}
				}

			}
			// The view id is set to the certificate id, which onClick uses to tell labels apart;
			// this adapter is the listener for all of them.
			viewHolder.textView.setId(dictCertList3.get(i).getId());
			labelIds.add(dictCertList3.get(i).getId());
			viewHolder.textView.setOnClickListener(this);
			viewHolder.flowLayout.addView(viewHolder.textView);
		}
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Works on a copy without repeats of the ids found highlighted during binding.
		List<Integer> labelSelectIds1 = singleElement(labelSelectIds);
		// A view whose id was never bound as a label skips both branches but still syncs and
		// refreshes below.
		if (labelIds.contains(v.getId())) {
			// Deselecting changes no colors here; the refresh redraws the label plain because its
			// cid has left getDictCertList.
			if (labelSelectIds1.contains(v.getId())) {
				for (int i = 0; i < labelSelectIds1.size(); i++) {
					if (labelSelectIds1.get(i) == v.getId()) {
						labelSelectIds1.remove(i);
					}
				}
				for (int i = 0; i < getDictCertList.size(); i++) {
					if (getDictCertList.get(i).getCid()
							.equals(v.getId() + "")) {
						getDictCertList.remove(i);
					}
				}
			} else {
				// Selecting highlights the label at once and appends an entry with the id as cid
				// text, ctype "0", and the name of the dictCertList2 entry with the same id.
				labelSelectIds1.add((Integer) v.getId());
				v.setBackgroundColor(mContext.getResources().getColor(
						R.color.zaned));
				((TextView) v).setTextColor(mContext.getResources().getColor(
						R.color.white));
				ObjGetDictCert objGetDictCert = new ObjGetDictCert();
				objGetDictCert.setCid(String.valueOf(v.getId()));
				objGetDictCert.setCtype("0");
				for (int i = 0; i < dictCertList2.size(); i++) {
					if (dictCertList2.get(i).getId() == v.getId()) {
						objGetDictCert.setName(dictCertList2.get(i).getName());
					}
				}
				getDictCertList.add(objGetDictCert);
			}
		}
		// The full pick list goes to DictCertActivity, then labelSelectIds is emptied so the
		// getView calls from the refresh refill it from getDictCertList.
		DictCertActivity.setCids(getDictCertList);
		labelSelectIds.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list keeping the first occurrence of each value in order, so [3, 5, 3] gives
	 * [3, 5]; the input list is not changed.
	 */
	public List<Integer> singleElement(List<Integer> labelSelectIds2) {
		List<Integer> newAl = new ArrayList<Integer>(); // 用于保存干掉重复元素后的数据
		Iterator<Integer> iterator = labelSelectIds2.iterator();// 获取迭代器
		while (iterator.hasNext()) {
			Object obj = iterator.next();
			if (!newAl.contains(obj)) { // 判断是否包含
				newAl.add((Integer) obj); // 未包含则添加
			}
		}
		return newAl;

	}

	static class ViewHolder {
		TextView certType;
		FlowLayout flowLayout;
		TextView textView;

	}

}
