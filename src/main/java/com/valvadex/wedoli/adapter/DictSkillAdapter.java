/*
 * Shows skill categories as rows, each with a flow of tappable labels for the skills under it, and
 * keeps a list of chosen skills in step with the taps. Rows come from the first list, and a skill
 * from the second list goes under a row when its upid equals that row's id. A label is highlighted
 * when its id matches a cid in the chosen list passed to the constructor. A tap adds the skill to
 * that same list or removes it, hands the list to DictSkill2Activity through setCids and asks for
 * a redraw, so getView rebuilds the highlighting from the chosen list.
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
import com.valvadex.wedoli.archives.DictSkill2Activity;
import com.valvadex.wedoli.object.DictSkill;
import com.valvadex.wedoli.object.ObjGetDictCert;
import com.valvadex.wedoli.view.FlowLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DictSkillAdapter extends BaseAdapter implements View.OnClickListener{
	private List<DictSkill> dictCertList1 = new ArrayList<DictSkill>();  // 数据集合				
	private List<DictSkill> dictCertList2 = new ArrayList<DictSkill>();  // 数据集合	
	/**
	 * Scratch list, refilled with copies of the children of the row being bound.
	 */
	private List<DictSkill> dictCertList3 = new ArrayList<DictSkill>();  // 数据集合	
													

	private Context mContext;																												
	private LayoutInflater inflater;  //视图容器
	private ViewHolder viewHolder = null;
	/**
	 * Chosen skills, shared with the caller by reference and edited in place by onClick.
	 */
	private List<ObjGetDictCert>getDictCertList =new ArrayList<ObjGetDictCert>();
	private List<ObjGetDictCert>getCerts =new ArrayList<ObjGetDictCert>();
	DisplayImageOptions options= MyApplication.getDisplayOption();
	/**
	 * Ids of every label bound so far; onClick ignores views whose id is not in here.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	/**
	 * Ids highlighted during binding; emptied after each tap.
	 */
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	public DictSkillAdapter(Context context,List<DictSkill> dictCertList1,List<DictSkill> dictCertList2 ,
								List<ObjGetDictCert> getDictCertList)
	{
		this.dictCertList1 = dictCertList1;
		this.dictCertList2 = dictCertList2;
		this.getDictCertList =getDictCertList;
		mContext = context;
		this.inflater = LayoutInflater.from(context);	
		
	}
	
	
	/**
	 * 数据集数目
	 */
	public int getCount() {
		return dictCertList1.size();
	}
	/**
	 * 项目 条目
	 */
	public Object getItem(int position) {
		return dictCertList1.get(position);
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

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.item_list_dict_cert, 
						parent, false);
				viewHolder.certType =(TextView)convertView.findViewById(R.id.certType);
				viewHolder.flowLayout =(FlowLayout)convertView.findViewById(R.id.flowLayout);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			
			}
		
		viewHolder.certType.setText(String.valueOf(dictCertList1.get(position).getName())+"：");
		
		for(int i=0 ;i<dictCertList3.size();i++){
			dictCertList3.clear();
		}
		// Gathers each child skill whose upid matches this row's id; for a row with id 4, every
		// child with upid 4 is copied.
		for(int i=0 ;i<dictCertList2.size();i++){
			if(dictCertList2.get(i).getUpid()==dictCertList1.get(position).getId()){
				DictSkill dictCert = new DictSkill();
				dictCert.setId(dictCertList2.get(i).getId());
				dictCert.setLevel(dictCertList2.get(i).getLevel());
				dictCert.setName(dictCertList2.get(i).getName());
				dictCert.setUpid(dictCertList2.get(i).getUpid());
				dictCertList3.add(dictCert);
			}
		}
		// Labels are rebuilt from scratch on each bind, because a recycled row may hold another
		// category's labels.
		viewHolder.flowLayout.removeAllViews();
		for(int i=0 ;i<dictCertList3.size();i++){

		viewHolder.textView =	(TextView) this.inflater.inflate(
				R.layout.textview_label, 
				viewHolder.flowLayout, false);
		viewHolder.textView.setText(dictCertList3.get(i).getName());
		if(getDictCertList.size()!=0){
			for(int j=0;j<getDictCertList.size();j++){
				// Skill ids are numbers and chosen cids are strings, so the id is turned into a
				// string before comparing.
				if(String.valueOf(dictCertList3.get(i).getId()).equals(getDictCertList.get(j).getCid())){
					viewHolder.textView.setTextColor(mContext.getResources().getColor(R.color.white));
					viewHolder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.zaned));
					labelSelectIds.add(dictCertList3.get(i).getId());
				}
			}
		}
		// The view id carries the skill id, so onClick can tell which skill was tapped.
		viewHolder.textView.setId(dictCertList3.get(i).getId());
		
		labelIds.add(dictCertList3.get(i).getId());
		
		viewHolder.textView.setOnClickListener(this);
		viewHolder.flowLayout.addView(viewHolder.textView);		
		}
		return convertView;
	}

	 
	
	
	
	/**
	 *  刷新数据
	 */
	public void notifyDataSetChanged() 
	{
		super.notifyDataSetChanged();

	}

	
	
	static class ViewHolder {

	    TextView  certType;
	    TextView  textView;
	    FlowLayout  flowLayout;
	}




	@Override
	public void onClick(View v) {
	
	// Drops repeated ids first, since binding the same row again adds its ids again.
	labelSelectIds =singleElement(labelSelectIds) ;	
	
		if(labelIds.contains(v.getId())){
			// Deselecting only edits the lists. The label gets its plain colours back when the
			// redraw inflates it fresh from the layout.
			if(labelSelectIds.contains(v.getId())){
				for(int i=0;i<labelSelectIds.size();i++){
					if(labelSelectIds.get(i)== v.getId()){
						labelSelectIds.remove(i);
					}
				}
				for(int i=0;i<getDictCertList.size();i++){
					if(getDictCertList.get(i).getCid().equals(String.valueOf(v.getId()))){
						getDictCertList.remove(i);
					}
				}
			}else{
			 
				labelSelectIds.add(v.getId());
				v.setBackgroundColor(mContext.getResources().getColor(R.color.zaned));
				((TextView)v).setTextColor(mContext.getResources().getColor(R.color.white));
				ObjGetDictCert objGetDictCert =new ObjGetDictCert();
				objGetDictCert.setCid(String.valueOf(v.getId()));
				// New choices are stored with ctype "0" and the name found by id among the child
				// skills.
				objGetDictCert.setCtype("0");
				for(int i=0;i<dictCertList2.size();i++){
					if(dictCertList2.get(i).getId()==v.getId()){
						objGetDictCert.setName(dictCertList2.get(i).getName());
					}
					
				}
				getDictCertList.add(objGetDictCert);		
			
			}
			
		}
		
	// The activity gets the updated list. The highlighted ids are cleared before the redraw fills
	// them again from the chosen list.
	DictSkill2Activity.setCids(getDictCertList);
	labelSelectIds.clear();
	notifyDataSetChanged();
	}
	
	
	/**
	 * Returns a new list with the first occurrence of each value in its original order, so [5, 3,
	 * 5] becomes [5, 3]; the argument itself is not changed.
	 */
	public  List<Integer> singleElement (List<Integer> labelSelectIds2) {  
		   
					List<Integer> newAl = new ArrayList<Integer>();   
		   
					Iterator<Integer> it = labelSelectIds2.iterator();  

				while (it.hasNext()) {  
									
					Object obj = it.next();   
			   
						if (newAl.contains(obj)) {  
								   
					continue;  
					    }  
		   
							newAl.add((Integer) obj);  
			   
				  }  
		   
				return newAl;
				 
	 }  

}
