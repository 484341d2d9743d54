/*
 * Lets the user choose IT skills for a resume. Locally stored DictSkill rows are split into
 * level-1 and level-2 lists for DictSkillAdapter, and the user's skills are then fetched over
 * HTTP. System skills (stype "0") go to the adapter; the rest become clickable tags in a
 * FlowLayout header. The add dialog posts a new custom name and, on success, appends it as a
 * selected tag. Save joins the static cids selection and the custom list into one id string, posts
 * it, passes the same entries to MyCVActivity and finishes; postCallBack tells the two posts apart
 * by result code.
 */
package com.valvadex.wedoli.archives;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.DictSkillAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.DictSkill;
import com.valvadex.wedoli.object.ObjGetDictCert;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the save button and every tag, and as the callback for GET
 * and POST replies from HttpConnectService.
 */
public class DictSkill2Activity extends BaseActivity implements
		OnClickListener, GetCallBack, PostCallBack {
	private TextView add_certTextView;
	private ListView	dict_cert;
	private Dialog dialog;
	private TextView dialog_button_ok,dialog_button_cancel;
	private TextView title_dialog,save;
	private EditText dialog_text;
	private DictSkillAdapter dictCertAdapter;
	/**
	 * Set by the dialog's OK button and read again when the add reply arrives, where it becomes
	 * the new tag's name, so it must stay unchanged between the post and the reply.
	 */
	private String newCert;// 新添加的证书称谓
	private View footerView;
	private	FlowLayout flowLayout;
	private Context mContext;
	private DbUtils dbUtils;
	private List<DictSkill> dataCert = new ArrayList<DictSkill>();
	/**
	 * Copies of level-1 rows from the local table, handed to the adapter.
	 */
	private List<DictSkill> dictIndustryList1 = new ArrayList<DictSkill>();
	/**
	 * Copies of level-2 rows from the local table, handed to the adapter.
	 */
	private List<DictSkill> dictIndustryList2 = new ArrayList<DictSkill>();
	/**
	 * Passed to HttpConnectService and returned in postCallBack to mark the save reply.
	 */
	private final int CODE_SAVERESUMECERT = 0;
	/**
	 * Marks the add reply; postCallBack treats any code other than the save code as this one.
	 */
	private final int CODE_ADDCERT=1;
	/**
	 * Static, so every instance and every caller of getCids/setCids share one list; save reads it
	 * as the system-skill selection with prefix "0-".
	 */
	private static List<ObjGetDictCert> cids =new ArrayList<ObjGetDictCert>();//已选择的证书
	private List<ObjGetDictCert> getDictCertListAll=new ArrayList<ObjGetDictCert>();//系统已有证书和用户自己添加的证书所有都
	/**
	 * Filled only after a successful save and handed to MyCVActivity.
	 */
	private List<ObjGetDictCert> getDictCertListForMyCV=new ArrayList<ObjGetDictCert>();
	private List<ObjGetDictCert> getDictCertList=new ArrayList<ObjGetDictCert>();//系统已有证书
	private List<ObjGetDictCert> getDictCertCustomList =new ArrayList<ObjGetDictCert>();//用户自定义证书
	/**
	 * Ids of the tags currently in the FlowLayout; onClick uses it to recognise a tag click.
	 */
	private List<Integer> labelIds=new ArrayList<Integer>();
	/**
	 * Ids of tags currently shown as selected; a click toggles membership.
	 */
	private List<Integer> labelSelectIds=new ArrayList<Integer>();
	
	public static List<ObjGetDictCert> getCids() {
		return cids;
	}

	/**
	 * Replaces the shared list reference rather than copying into the old list.
	 */
	public static void setCids(List<ObjGetDictCert> cids) {
		DictSkill2Activity.cids = cids;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_cert);
		setTitle("IT技能");
		mContext = this;
		dbUtils = DBHelp.getInstance(this);
		try {
			// If findAll throws DbException, the error is only printed, both level lists stay
			// empty and the adapter starts without local rows.
			dataCert = dbUtils.findAll(Selector.from(DictSkill.class));
			for (int i = 0; i < dataCert.size(); i++) {
				// Rows with a level other than 1 or 2 are dropped.
				if (dataCert.get(i).getLevel() == 1) {
					DictSkill dictIndustry = new DictSkill();
					dictIndustry.setId(dataCert.get(i).getId());
					dictIndustry.setLevel(dataCert.get(i).getLevel());
					dictIndustry.setName(dataCert.get(i).getName());
					dictIndustry.setUpid(dataCert.get(i).getUpid());
					dictIndustryList1.add(dictIndustry);
				} else if (dataCert.get(i).getLevel() == 2) {
					DictSkill dictIndustry = new DictSkill();
					dictIndustry.setId(dataCert.get(i).getId());
					dictIndustry.setLevel(dataCert.get(i).getLevel());
					dictIndustry.setName(dataCert.get(i).getName());
					dictIndustry.setUpid(dataCert.get(i).getUpid());
					dictIndustryList2.add(dictIndustry);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Views and the adapter must exist before the fetch, because getCallBack uses footerView
		// and dictCertAdapter.
		initVIew();
		getITSkill();
	}


	private void initVIew() {
		add_certTextView=(TextView)findViewById(R.id.add_certTextView);
		save=(TextView)findViewById(R.id.save);
		save.setOnClickListener(this);
		dict_cert=(ListView)findViewById(R.id.dict_cert);
		// The layout is inflated without a parent and added as a list header, so the tags scroll
		// above the skill rows.
		footerView=LayoutInflater.from(this).inflate(R.layout.activity_dictcert_footer, null);
		flowLayout=(FlowLayout)footerView.findViewById(R.id.flowLayout);
		
		// Added before setAdapter, which older Android versions require for header views.
		dict_cert.addHeaderView(footerView);
		// getCallBack refills getDictCertList in place rather than replacing it, then calls
		// notifyDataSetChanged.
		dictCertAdapter=new DictSkillAdapter(this, dictIndustryList1, dictIndustryList2, getDictCertList);
		dict_cert.setAdapter(dictCertAdapter);
		add_certTextView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setDialog();
			}
		});
	}


	@Override
	public void onRightClick(View view) {
		
		super.onRightClick(view);
	}

	private void setDialog() {
		// A new dialog is built on every open and overwrites the field, so postCallBack dismisses
		// the most recent one.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		// Not cancelable, so only the two buttons or a successful add close it.
		dialog.setCancelable(false);
		dialog.show();
		dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView)dialog
				.findViewById(R.id.dialog_button_cancel);
		title_dialog = (TextView) dialog
				.findViewById(R.id.title_dialog);
		dialog_text=(EditText)dialog.findViewById(R.id.dialog_text);
		// Caps the typed name at 50 characters.
		dialog_text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
		title_dialog.setText("添加新证书：");
		
		dialog_button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel clears the pending name and sends nothing.
				newCert = "";
				dialog.dismiss();
				hideSoftKeyboard(DictSkill2Activity.this);
			}
		});
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			
				// The dialog stays open after a valid name is sent and is closed only when the add
				// reply reports status 200.
				if(!IsNullUtils.isNull(dialog_text.getText().toString())){
					newCert=dialog_text.getText().toString();
					addITSkill();
				}else{
					MyToast.showToast(DictSkill2Activity.this, "证书不能为空");
				}
			}
		});
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Example: cids ids 5 and 7 with custom id 12 give "0-5,0-7" and "1-12", joined as
		// "0-5,0-7,1-12".
		case R.id.save:// 保存证书
			String cidsString = "";
			for (int i = 0; i < cids.size(); i++) {
				cidsString=cidsString+"0-"+cids.get(i).getCid()+",";
			}
			if(!IsNullUtils.isNull(cidsString)){
				// Removes the trailing comma left by the loop.
				cidsString=cidsString.substring(0,cidsString.length()-1);
			}
			
			String customIds="";
            for(int i=0;i<getDictCertCustomList.size();i++){
            	customIds=customIds+"1-"+getDictCertCustomList.get(i).getCid()+",";
			}
            if(!IsNullUtils.isNull(customIds)){
            	customIds=customIds.substring(0, customIds.length()-1);
			}
			String ids="";
			// When both parts are empty, ids stays "" and is still posted.
			if(!IsNullUtils.isNull(cidsString)&&!IsNullUtils.isNull(customIds)){
				ids=cidsString+","+customIds;
			}else if(IsNullUtils.isNull(cidsString)&&!IsNullUtils.isNull(customIds)){
				ids=customIds;
			}else if(!IsNullUtils.isNull(cidsString)&&IsNullUtils.isNull(customIds)){
				ids=cidsString;
			}
			saveResumeCert(ids);
			break;
		default:
			break;
		}
		
		// Runs after the switch for every click, so tag clicks reach here through the default
		// case.
		if (labelIds.contains(v.getId())) {
			// A selected tag is deselected: its id leaves labelSelectIds and its entry leaves the
			// custom list, so save no longer sends it.
			if (labelSelectIds.contains(v.getId())) {// 取消选中状态
				labelSelectIds.remove(Integer.valueOf(v.getId()));
				for(int i=0;i<getDictCertCustomList.size();i++){
					if(getDictCertCustomList.get(i).getCid().equals(v.getId()+"")){
						getDictCertCustomList.remove(i);
					}
				}
				v.setBackgroundColor(getResources().getColor(R.color.base));// 恢复无焦点颜色
				
			} else {// 选中
					// An unselected tag is reselected as a new custom entry with ctype "1".
					labelSelectIds.add(v.getId());
					ObjGetDictCert getDictCert=new ObjGetDictCert();
					getDictCert.setCid(v.getId()+"");
					getDictCert.setCtype("1");
					getDictCert.setName(((TextView)v).getText().toString());
					for(int i=0;i<getDictCertCustomList.size();i++){
						// This looks for the tag's name among custom entries that share its id.
						// When the tag was deselected earlier, that entry has already been removed
						// from the list, the loop finds nothing, and the name shown on the tag
						// is kept.
						if(Integer.valueOf(getDictCertCustomList.get(i).getCid())==v.getId()){
							getDictCert.setName(getDictCertCustomList.get(i).getName());
						}
					}
					getDictCertCustomList.add(getDictCert);
					v.setBackgroundColor(getResources().getColor(R.color.zaned));
					((TextView)v).setTextColor(getResources().getColor(R.color.white));
			}
		}
	}

	/**
	 * 利用textview创建标签
	 */
	private void setFlowLayout() {
		// Rebuilds every tag from the custom list, so a rebuild reselects every current entry.
		flowLayout.removeAllViews();
		labelIds.clear();
		for (int i = 0; i < getDictCertCustomList.size(); i++) {
			TextView textView = (TextView) (LayoutInflater.from(this).inflate(
					R.layout.textview_label, flowLayout, false));
			textView.setText(getDictCertCustomList.get(i).getName());
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setBackgroundColor(getResources().getColor(
					R.color.zaned));
			// The tag's view id is the cid parsed as an integer; a non-numeric cid makes
			// Integer.valueOf throw NumberFormatException.
			textView.setId(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			textView.setOnClickListener(this);
			labelIds.add(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			labelSelectIds.add(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			flowLayout.addView(textView);
		}
	}

	/**
	 * 保存简历证书
	 * @param ids
	 */
	private void saveResumeCert(String ids) {
		RequestParams params = new RequestParams();
		// Posts the user id and the joined id string as sids.
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("sids", ids);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVERESUMECERT);
		servicepost.setUrl("https://api.jobs.example/v2/saveResumeIT?access_token="
				+ GlobalVariables.access_token);
		servicepost.connectPost(DictSkill2Activity.this,
				DictSkill2Activity.this, params, getResources().getString(
						R.string.loading));
		
	}
	
	
	
	/**
	 * Posts newCert as a custom skill; the reply's sid and stype become the new tag's identity.
	 */
	protected void addITSkill() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("name", newCert);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDCERT);
		servicepost.setUrl("https://api.jobs.example/v2/addITSkill?access_token="
				+ GlobalVariables.access_token);
		servicepost.connectPost(DictSkill2Activity.this,
				DictSkill2Activity.this, params, getResources().getString(
						R.string.loading));
	}

	/**
	 * Sets no result code; getCallBack ignores resultCode and always treats the reply as the skill
	 * list.
	 */
	private void getITSkill() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobs.example/v2/getITSkill?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		
		service.connectGet(DictSkill2Activity.this, DictSkill2Activity.this,
				getResources().getString(R.string.loading));
	}


	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored and the lists keep their previous contents.
		if (!(result.equals(""))) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				
				if (status.equals("200")) {
					// All three lists are cleared before refilling, so a repeated fetch does not
					// duplicate entries.
					getDictCertList.clear();
					getDictCertListAll.clear();
					getDictCertCustomList.clear();
					JSONArray arrayCert=jsonObject.getJSONArray("data");
					for(int i=0;i<arrayCert.length();i++){
						JSONObject jsonCert=arrayCert.optJSONObject(i);
						ObjGetDictCert getDictCert=new ObjGetDictCert();
						getDictCert.setCid(jsonCert.getString("sid"));
						getDictCert.setCtype(jsonCert.getString("stype"));
						getDictCert.setName(jsonCert.getString("name"));
						getDictCertListAll.add(getDictCert);
						// Any stype other than "0" counts as custom.
						if(jsonCert.getString("stype").equals("0")){
							getDictCertList.add(getDictCert);
						}else{
							getDictCertCustomList.add(getDictCert);
						}
					}
					// The header is made visible only when custom entries exist; otherwise it
					// keeps its layout visibility.
					if(getDictCertCustomList.size()!=0){
						footerView.setVisibility(View.VISIBLE);
						setFlowLayout();
					}
					dictCertAdapter.notifyDataSetChanged();
				} else if ("407".equalsIgnoreCase(status)) {
					
					// Opens the login screen without finishing this activity.
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A malformed reply or a missing key is only printed; the screen keeps its
				// previous state.
				e.printStackTrace();
			}
		}
		
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		if (!(result.equals(""))) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				
				if (status.equals("200")) {
					// Save reply: every selected system entry and every current custom entry are
					// copied into the list passed to MyCVActivity before finishing.
					if(resultCode==CODE_SAVERESUMECERT){
						for(int i=0;i<cids.size();i++){
							ObjGetDictCert getDictCert=new ObjGetDictCert();
							getDictCert.setCid(cids.get(i).getCid());
							getDictCert.setCtype(cids.get(i).getCtype());
							getDictCert.setName(cids.get(i).getName());
							getDictCertListForMyCV.add(getDictCert);
						}
						for(int i=0;i<getDictCertCustomList.size();i++){
							ObjGetDictCert getDictCert=new ObjGetDictCert();
							getDictCert.setCid(getDictCertCustomList.get(i).getCid());
							getDictCert.setCtype(getDictCertCustomList.get(i).getCtype());
							getDictCert.setName(getDictCertCustomList.get(i).getName());
							getDictCertListForMyCV.add(getDictCert);
						}
						MyCVActivity.setListSkills(getDictCertListForMyCV);
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					}else{
						//添加证书
						dialog.dismiss();
						hideSoftKeyboard(DictSkill2Activity.this);
						ObjGetDictCert getDictCert=new ObjGetDictCert();
						getDictCert.setCid(jsonObject.getString("sid"));
						getDictCert.setCtype(jsonObject.getString("stype"));
						getDictCert.setName(newCert);
						getDictCertCustomList.add(getDictCert);
						footerView.setVisibility(View.VISIBLE);
						setFlowLayout();
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
