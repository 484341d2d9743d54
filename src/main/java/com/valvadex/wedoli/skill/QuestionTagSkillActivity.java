/*
 * Lets the user pick question tags and add new ones, then returns the choice to the calling
 * screen. Each tag is a TextView in a FlowLayout whose view id is its 1-based index into tags.
 * labelSelectIds and selectedTags are kept in step as tags are toggled. A new tag name is posted
 * to the server, and the tag in the reply is appended and selected while fewer than five are
 * selected. "Finish" joins the selected ids and names with commas and returns them with result
 * code 1.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.Tag;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionTagSkillActivity extends Activity implements View.OnClickListener, PostCallBack {

	/** 返回图标 */
	private RelativeLayout mBackLayout;
	private TextView mTitleTextView;
	private TextView mTitleRightTextView;
	private TextView mAddTagTextView;
	private FlowLayout mFlowLayout;

	/**
	 * View ids of the selected tag views; id n stands for tags.get(n - 1).
	 */
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	/**
	 * Static lists, shared by every instance and cleared in onCreate. tags holds every shown tag
	 * in view-id order; selectedTags holds the chosen Tag objects that go back to the caller.
	 */
	private static List<Tag> tags = new ArrayList<Tag>();
	private static ArrayList<Tag> selectedTags = new ArrayList<Tag>();

	private String mTagsId, mTagsName;
	/**
	 * Next view id to give out. It starts at 1, and after each added tag it equals tags.size() +
	 * 1.
	 */
	private int mCount;

	/** 提示框 */
	private Dialog dialog;

	private TextView title_dialog;

	/** 确认按钮 */
	private TextView dialog_button_ok;

	/** 取消按钮 */
	private TextView dialog_button_cancel;

	/** 提示框的文本框 */
	private EditText dialog_text;

	private String newTag;

	private LayoutInflater inflater;
	private final int CODE_ADDPERSONTAG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help_question_tag);
		inflater = LayoutInflater.from(this);
		mTagsName = "";
		mCount = 1;
		labelSelectIds.clear();
		selectedTags.clear();
		tags.clear();
		initView();
		Bundle bundle =this.getIntent().getExtras(); 
			if (bundle != null){
			// The incoming list becomes selectedTags and its tags are shown selected. Two incoming
			// tags get ids 1 and 2, and mCount ends at 3.
			selectedTags = (ArrayList<Tag>) bundle.getSerializable("tags");
			tags.addAll(selectedTags);
			for (Tag tag : tags) {
				addTagToFlowLayout(tag.name, mCount, true);
				labelSelectIds.add(mCount);
				mCount++;
			}
		}

	}

	private void initView() {
		mTitleTextView = (TextView) findViewById(R.id.titleTextView);
		mTitleTextView.setText(getResources().getText(R.string.questionLabel));
		mBackLayout = (RelativeLayout) findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightTextView = (TextView) findViewById(R.id.titleRightTextView);
		mTitleRightTextView.setText(getResources().getText(R.string.helpfinish));
		mTitleRightTextView.setOnClickListener(this);
		mFlowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		mAddTagTextView = (TextView) findViewById(R.id.addTagTextView);
		mAddTagTextView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightTextView:
			// combinateTags runs first so tagsId and tagsName match the current selection.
			combinateTags();
			Bundle bundle = new Bundle();
			bundle.putString("tagsId", mTagsId);
			bundle.putString("tagsName", mTagsName);
			bundle.putSerializable("tags", selectedTags);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			break;
		case R.id.addTagTextView:
			setDialog();
			break;
		default:
			// Only ids given out by addTagToFlowLayout pass this range check. A toggle updates
			// both labelSelectIds and selectedTags. No five-tag limit is applied here.
			if (v.getId() > 0 && v.getId() < mCount) {
				if (labelSelectIds.contains(v.getId())) {
					labelSelectIds.remove(Integer.valueOf(v.getId()));
					selectedTags.remove(tags.get(v.getId() - 1));
					setLabelStyle(v, false);
				} else {
					labelSelectIds.add(v.getId());
					selectedTags.add(tags.get(v.getId() - 1));
					setLabelStyle(v, true);
				}
			}
			break;
		}
	}

	private void setLabelStyle(View v, boolean selected) {
		if (selected) {
			// Selected tags get a filled background with white text; unselected ones get the label
			// background with black text.
			v.setBackgroundResource(R.drawable.bg_tag_name_two_none);
			((TextView) v).setTextColor(getResources().getColor(R.color.white));
		} else {
			v.setBackgroundResource(R.drawable.bg_job_label);
			((TextView) v).setTextColor(getResources().getColor(R.color.black));
		}
	}

	/** 合并整理标签id与标签name */
	private void combinateTags() {
		StringBuffer bufferId = new StringBuffer("");
		StringBuffer bufferName = new StringBuffer("");
		// Follows the order in which tags were selected. With tag ids 7 and 12 selected, tagsId
		// becomes "7,12"; if none are selected, both strings are empty.
		for (Integer id : labelSelectIds) {
			bufferId.append(tags.get(id - 1).id + ",");
			bufferName.append(tags.get(id - 1).name + ",");
		}
		if (bufferId.length() > 0 && bufferName.length() > 0) {
			bufferId.deleteCharAt(bufferId.length() - 1);
			bufferName.deleteCharAt(bufferName.length() - 1);
		}
		mTagsId = bufferId.toString();
		mTagsName = bufferName.toString();
	}

	/** 增加标签至标签库 */
	private void setDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		// The dialog can't be cancelled, so only its buttons close it.
		dialog.setCancelable(false);
		dialog.show();

		dialog_button_ok = (TextView) dialog.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView) dialog.findViewById(R.id.dialog_button_cancel);

		title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);

		dialog_text = (EditText) dialog.findViewById(R.id.dialog_text);

		title_dialog.setText("添加新标签：");

		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				newTag = "";
				dialog.dismiss();
			}
		});

		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Blank text only shows a toast. Otherwise the name is posted, and the dialog
				// stays open until a successful reply dismisses it.
				if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
					newTag = dialog_text.getText().toString();
					// 加标签至标签库
					addHelpSkillTag(newTag);
				} else {
					MyToast.showToast(QuestionTagSkillActivity.this, "标签不能为空");
				}
			}
		});
	}

	/** 新添加一个标签 */
	private void addTagToFlowLayout(String name, int count, boolean selected) {
		TextView textView = (TextView) inflater.inflate(R.layout.textview_label, mFlowLayout, false);
		setLabelStyle(textView, selected);
		textView.setText(name);
		// This view id is how onClick and combinateTags find the tag in tags.
		textView.setId(count);
		textView.setOnClickListener(QuestionTagSkillActivity.this);
		mFlowLayout.addView(textView);
	}

	/** 添加标签库 */
	private void addHelpSkillTag(String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("name", name);
		params.addBodyParameter("stypeid", "2");
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDPERSONTAG);
		// The access token goes in the query; uid, name and stypeid go in the POST body.
		servicepost.setUrl("https://api.skillhub.example/v2/addHelpSkillTag" + "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	@Override
	public void postCallBack(int resultCode, String result) {

		// An empty reply is ignored, so the dialog stays open.
		if (result.equals("")) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String message = jsonObject.getString("message");
			if (status.equals("200")) {
				if (resultCode == CODE_ADDPERSONTAG) {
					dialog.dismiss();
					BaseActivity.hideSoftKeyboard(QuestionTagSkillActivity.this);
					// The "tag" field is read as a string and parsed again into an object.
					JSONObject jsoninfo = new JSONObject(jsonObject.getString("tag"));
					Tag tag = new Tag();
					tag.name = jsoninfo.getString("name");
					tag.id = jsoninfo.getInt("tid");
					tags.add(tag);
					// With five or more tags selected, the new tag is shown unselected. With 3
					// tags, mCount is 4, so the new view gets id 4, which maps to tags index 3.
					if (labelSelectIds.size() >= 5) {
						addTagToFlowLayout(tag.name, mCount, false);
					} else {
						selectedTags.add(tag);
						labelSelectIds.add(mCount);
						addTagToFlowLayout(tag.name, mCount, true);
					}
					mCount++;
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} else {
				// Any status other than "200" only shows the server's message and leaves the
				// dialog open.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
