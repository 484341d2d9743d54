/*
 * Shows the user's IT skill tags as toggleable labels in a flow layout, lets the user add a custom
 * tag on the server, and posts the selected set back. The launching intent's "result" JSON fills
 * two lists: getDictSkillListAll holds every tag drawn, and getDictSkillList holds the selected
 * ones. Both start with the same entries. Label clicks move entries in and out of the selected
 * list by view id, which is set to the tag's sid. Server replies come back through postCallBack or
 * getCallBack, which tell requests apart by their result codes. A successful add sets isAdd, so
 * leaving the screen afterwards asks for confirmation.
 */
package com.valvadex.wedoli.archives;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjGetDictSkill;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictSkillActivity extends Activity implements View.OnClickListener,
		 PostCallBack, GetCallBack {

	private FlowLayout flowLayout;
	private LayoutInflater inflater;
	private RelativeLayout left_skill,title_skill,right_skill;
	private TextView add_tagTextView;
	private Dialog dialog;
	private TextView title_dialog;
	private EditText dialog_text;
	private TextView dialog_button_ok;
	private TextView dialog_button_cancel;
	private String firstResult;
	private Context mContext;
	private String newTag;
	/**
	 * Result codes are handed to HttpConnectService and returned unchanged to the callbacks, which
	 * use them to tell the three requests apart.
	 */
	private final int CODE_GETITSKILL = 0;
	private final int CODE_SAVERESUMEIT = 1;
	private final int CODE_ADDITSKILL = 2;
	/**
	 * Both id lists are cleared and rebuilt by setFlowLayout, so they always mirror the labels
	 * currently drawn; labelSelectIds holds the subset drawn as selected.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	/**
	 * Selected skills only; this list is what saveResumeIT posts and what isSelectedSkill
	 * searches.
	 */
	private List<ObjGetDictSkill> getDictSkillList = new ArrayList<ObjGetDictSkill>();
	/**
	 * Every skill drawn as a label, including tags added in this session.
	 */
	private List<ObjGetDictSkill> getDictSkillListAll = new ArrayList<ObjGetDictSkill>();
	private List<ObjGetDictSkill> getDictSkillListForMyCV = new ArrayList<ObjGetDictSkill>();
	private Dialog alertDialog;
	/**
	 * Set to "Y" only after a tag is added successfully; any other value lets back or the left
	 * button leave without a prompt.
	 */
	private String isAdd = "";
	
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_tag);
		mContext = this;
		inflater = LayoutInflater.from(this);
		
		// initView runs before initFirstData because setFlowLayout needs flowLayout and inflater
		// to be set.
		initView();
		firstResult = getIntent().getStringExtra("result");
		initFirstData(firstResult);
	}

	private void initView() {
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);

		title_skill = (RelativeLayout) findViewById(R.id.title_skill);
		left_skill = (RelativeLayout) findViewById(R.id.left_skill);
		right_skill = (RelativeLayout) findViewById(R.id.right_skill);
		add_tagTextView = (TextView) findViewById(R.id.add_tagTextView);
		left_skill.setOnClickListener(this);
		right_skill.setOnClickListener(this);
		add_tagTextView.setOnClickListener(this);
		title_skill.setVisibility(View.VISIBLE);
	}

	/**
	 * The positive button finishes with the slide animation; the negative button only dismisses,
	 * leaving the user on this screen.
	 */
	private void dialog() {
		alertDialog = new AlertDialog.Builder(this)
				.setTitle("提示")// 设置对话框的标题
				.setMessage("你编辑的标签还没有保存，确定要放弃编辑吗?")// 设置对话框的内容
				// 设置对话框的按钮
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
					}
				}).create();// 创建对话框
		alertDialog.show();// 显示对话框

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_skill: // 返回
			if(isAdd.equals("Y")){
				dialog();
			}else{
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		case R.id.right_skill: 
			// The count of selected skills is checked here: with exactly 10 selected the save goes
			// ahead, while 11 only shows the toast.
			if (getDictSkillList.size() <= 10) {
				saveResumeIT();
			}else{
				Toast.makeText(DictSkillActivity.this, "IT技能，最多10个", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.add_tagTextView: // 添加新的技能标签
			setDialog();
			break;
		default:
			break;
		}
		// This runs after the switch for every click, so any view whose id is in labelIds is
		// handled as a label toggle.
		if(labelIds.contains(v.getId())) {
			if (labelSelectIds.contains(v.getId()))  {
				labelSelectIds.remove(labelSelectIds.indexOf((Integer)v.getId()));
				// getDictSkillList中=v.getId()的要删除掉
				for(int i=0;i<getDictSkillList.size();i++){
					// The sid is compared as a string against the view id, because setFlowLayout
					// assigned the parsed sid as the id.
					if(getDictSkillList.get(i).getSid().equals(String.valueOf(v.getId()))){
						getDictSkillList.remove(i);
					}
				}
				((View)v).setBackgroundResource(R.drawable.bg_job_label);
				((TextView)v).setTextColor(getResources().getColor(R.color.black_four));
			}else  {  
				labelSelectIds.add(v.getId());
				//从getDictSkillListAll中取出id对应的项，封装成实体类，添加到getDictSkillList
				ObjGetDictSkill getDictSkill = new ObjGetDictSkill();
				getDictSkill.setSid(String.valueOf(v.getId()));
				for(int i=0;i<getDictSkillListAll.size();i++){
					// Integer compared with == against an int unboxes, so this is a numeric
					// comparison.
					if(Integer.valueOf(getDictSkillListAll.get(i).getSid())==v.getId()){
						getDictSkill.setName(getDictSkillListAll.get(i).getName());
						getDictSkill.setStype(getDictSkillListAll.get(i).getStype());
						getDictSkill.setAddNew(getDictSkillListAll.get(i).getAddNew());
					}
				}
				getDictSkillList.add(getDictSkill);
				((View)v).setBackgroundResource(R.drawable.bg_tag_name_two_none);
				((TextView)v).setTextColor(getResources().getColor(R.color.white));
			} 
		}
	}

	private void setDialog() {
		// Not cancelable, so only the two buttons close it. OK stays open until the add request
		// succeeds, because postCallBack dismisses it.
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();

		dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_button_cancel);
		title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);
		dialog_text = (EditText) dialog.findViewById(R.id.dialog_text);

		title_dialog.setText("添加新技能标签：");
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				newTag = "";
				dialog.dismiss();
				BaseActivity.hideSoftKeyboard(DictSkillActivity.this);

			}
		});
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank input never reaches the server; newTag is stored first because
				// postCallBack reads it for the new label's name.
				if(!IsNullUtils.isNull(dialog_text.getText().toString())){
				newTag = dialog_text.getText().toString();
				addITSkill();
				}else{
					MyToast.showToast(DictSkillActivity.this,"技能标签不能为空");
				}
			}
		});
	}

	/**
	 * Rebuilds every label from getDictSkillListAll, taking each one's selected look from
	 * getDictSkillList, so current selections survive a redraw after an add.
	 */
	private void setFlowLayout() {
		flowLayout.removeAllViews();
		labelIds.clear();
		labelSelectIds.clear();
		for (int i = 0; i < getDictSkillListAll.size(); i++) {
			TextView textView = (TextView) inflater.inflate(
					R.layout.textview_label, flowLayout, false);
			textView.setText(getDictSkillListAll.get(i).getName());
			// The sid must parse as an int, or Integer.valueOf throws NumberFormatException; using
			// it as the view id is how onClick maps a label back to its skill.
			textView.setId(Integer.valueOf(getDictSkillListAll.get(i).getSid()));
			textView.setOnClickListener(this);
			labelIds.add(Integer.valueOf(getDictSkillListAll.get(i).getSid())); 
			if(!isSelectedSkill(getDictSkillListAll.get(i).getSid())){//未选中的标签显示为未选中，已选中的显示为选中
				textView.setTextColor(getResources().getColor(R.color.black_four));
				textView.setBackgroundResource(R.drawable.bg_job_label);
			}else{
				textView.setBackgroundResource(R.drawable.bg_tag_name_two_none);
				textView.setTextColor(getResources().getColor(R.color.white));
				labelSelectIds.add(Integer.valueOf(getDictSkillListAll.get(i).getSid())); 
			}
			
			flowLayout.addView(textView);
		}
	}

	/**
	 * A linear search by string sid through the selected list.
	 */
	private boolean isSelectedSkill(String sid) {
		for (int i = 0; i < getDictSkillList.size(); i++) {
			if (getDictSkillList.get(i).getSid().equals(sid)) {
				return true;
			}
		}
		return false;
	}

	/*
	 * 获取IT技能
	 */
	private void getITSkill() {
		// This GET request is answered in getCallBack under CODE_GETITSKILL.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.service.example/v2/getITSkill?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_GETITSKILL);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}
	
	/*
	 * 添加IT技能
	 */
	protected void addITSkill() {
		// Posts the typed name; the reply is handled in postCallBack under CODE_ADDITSKILL, and
		// that reply must carry the new sid and stype.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("id", "0");
		params.addBodyParameter("name", newTag);
		
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDITSKILL);
		servicepost.setUrl("https://api.service.example/v2/addITSkill"
				+ "?access_token=" + GlobalVariables.access_token);

		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	/*
	 * 修改-删除自己的IT技能
	 */
	private void saveResumeIT() {

		// Builds comma-separated "prefix-sid" pairs: entries with stype "0" get prefix "0", and
		// any other stype gets "1". For example, sids 5 and 9 with stype "0" and 42 with stype "2"
		// give "0-5,0-9" and "1-42", which join to "0-5,0-9,1-42".
		String sidsString = "";
		String customIds = "";
		
		for (int i = 0; i < getDictSkillList.size(); i++) {
			if(getDictSkillList.get(i).getStype().equals("0")){
				sidsString = sidsString + "0"+ "-"
						+ getDictSkillList.get(i).getSid() + ",";
			}else{
				customIds = customIds + "1"+ "-"
						+ getDictSkillList.get(i).getSid() + ",";
			}	 
		}
		
		// Each non-empty string ends in a comma from the loop, so one trailing character is cut.
		if (!IsNullUtils.isNull(sidsString)) {
			sidsString = sidsString.substring(0, sidsString.length() - 1);//去掉末尾的逗号
		}
		if (!IsNullUtils.isNull(customIds)) {
			customIds = customIds.substring(0, customIds.length() - 1);//去掉末尾的逗号
		}
		
		// ids stays "" when nothing is selected, so an empty sids value is posted.
		String ids="";
		if(!IsNullUtils.isNull(sidsString)&&!IsNullUtils.isNull(customIds)){
			ids = sidsString+","+customIds;
		}else if(IsNullUtils.isNull(sidsString)&&!IsNullUtils.isNull(customIds)){
			ids = customIds;
		}else if(!IsNullUtils.isNull(sidsString)&&IsNullUtils.isNull(customIds)){
			ids = sidsString;
		}
		
		// 上传 参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("sids", ids);
		
		// Url
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVERESUMEIT);
		servicepost.setUrl("https://api.service.example/v2/saveResumeIT?access_token="
				+ GlobalVariables.access_token);

		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		// An empty reply is ignored without any message, and a JSON error is only printed.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
 
				if (status.equals("200")) {
					// Copies of the saved selection go into getDictSkillListForMyCV, and then the
					// screen closes with the server's message.
					if(resultCode==CODE_SAVERESUMEIT){//修改-删除自己的IT技能
						for(int i=0;i<getDictSkillList.size();i++){
							ObjGetDictSkill getDictSkill = new ObjGetDictSkill();
							getDictSkill.setSid(getDictSkillList.get(i).getSid());
							getDictSkill.setStype(getDictSkillList.get(i).getStype());
							getDictSkill.setName(getDictSkillList.get(i).getName());
							
							getDictSkillListForMyCV.add(getDictSkill);
						}
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
						.show();
					}else if(resultCode==CODE_ADDITSKILL){
						// After a successful add, the input dialog and keyboard are closed and the
						// confirm-on-leave prompt is armed.
						isAdd = "Y";
						dialog.dismiss();
						BaseActivity.hideSoftKeyboard(DictSkillActivity.this);
						//创建添加新增的实体类	
						ObjGetDictSkill getDictSkill = new ObjGetDictSkill();
						// The sid and stype come from the reply, but the name comes from newTag.
						// The entry goes into getDictSkillListAll only, so the new label appears
						// unselected until it is tapped.
						getDictSkill.setSid(jsonObject.getString("sid"));
						getDictSkill.setStype(jsonObject.getString("stype"));
						getDictSkill.setAddNew("Y");
						getDictSkill.setName(newTag);
						
						//将添加新增的实体类添加到getDictSkillListAll中
						getDictSkillListAll.add(getDictSkill);
						// 刷新列表，设置新增的颜色
						setFlowLayout();
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");

				if (status.equals("200")) {
					// Entries are appended to both lists without clearing them first, and each
					// object is shared between the two lists.
					if(resultCode==CODE_GETITSKILL){
						JSONArray arrayCert = jsonObject.getJSONArray("data");
						for (int i = 0; i < arrayCert.length(); i++) {
							JSONObject jsonCert = arrayCert.optJSONObject(i);
							
							//将该项封装成实体类
							ObjGetDictSkill getDictSkill = new ObjGetDictSkill();
							getDictSkill.setSid(jsonCert.getString("sid"));
							getDictSkill.setStype(jsonCert.getString("stype"));
							getDictSkill.setName(jsonCert.getString("name"));
							getDictSkill.setAddNew("N");
							
							getDictSkillList.add(getDictSkill);
							getDictSkillListAll.add(getDictSkill);
						}
						setFlowLayout();
					}
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Checking for a repeat count of 0 makes a held back key act once. Returning true consumes
		// the event, so the default back handling never runs here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(isAdd.equals("Y")){
				dialog();
			}else{
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Parses the same "data" array shape as getCallBack. If parsing fails partway, the error is
	 * only printed, the entries read so far remain, and setFlowLayout is skipped, so no labels are
	 * drawn.
	 */
	private void initFirstData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray arrayCert = jsonObject.getJSONArray("data");
			for (int i = 0; i < arrayCert.length(); i++) {
				JSONObject jsonCert = arrayCert.optJSONObject(i);
				
				//将该项封装成实体类
				ObjGetDictSkill getDictSkill = new ObjGetDictSkill();
				getDictSkill.setSid(jsonCert.getString("sid"));
				getDictSkill.setStype(jsonCert.getString("stype"));
				getDictSkill.setName(jsonCert.getString("name"));
				getDictSkill.setAddNew("N");
				
				getDictSkillList.add(getDictSkill);
				getDictSkillListAll.add(getDictSkill);
			}
			setFlowLayout();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
