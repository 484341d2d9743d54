/*
 * Lets the user pick question tags for a help request, starting from the tags passed in under
 * "tags", and returns the choice to the caller. Each tag is shown as a label in the flow layout
 * whose view id comes from a running counter starting at 1, so label id n always stands for
 * tags.get(n - 1). labelSelectIds holds the ids currently selected, and selectedTags holds the
 * matching Tag objects. Tapping a label toggles both lists and the label's style, while the add
 * button opens a dialog whose text is posted to the server, and a successful reply appends the
 * returned tag as a new label. On finish, combinateTags turns the selection into comma-joined id
 * and name strings that are sent back with the selected list.
 */
package com.valvadex.wedoli.help;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

public class QuestionTagActivity extends Activity implements
		OnClickListener, PostCallBack {

	/**
	 * Static, so the list is shared by every instance of the activity. Index i holds the tag whose
	 * label has view id i + 1.
	 */
	private static List<Tag> tags = new ArrayList<Tag>();
	private final int CODE_ADDPERSONTAG = 1;
	/**
	 * Also static; onCreate reassigns it to the list read from the intent extras, so later toggles
	 * change that list.
	 */
	private static ArrayList<Tag> selectedTags = new ArrayList<Tag>();
	private LayoutInflater inflater;

	private RelativeLayout mBackLayout;
	private TextView mTitleTextView, mTitleRightTextView, mAddTagTextView;
	private FlowLayout mFlowLayout;
	/**
	 * View ids of the selected labels, in the order they were selected; combinateTags follows this
	 * order.
	 */
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	private String mTagsId, mTagsName;
	/**
	 * Always one past the highest label id handed out, which onClick uses as the upper bound for
	 * tag labels.
	 */
	private int mCount;//为Tag的id赋值(1,2,3...),从1开始
	// dialog
	private Dialog dialog;
	private TextView dialog_button_ok, dialog_button_cancel, title_dialog;
	private EditText dialog_text;
	private String newTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_help_question_tag);

		inflater = LayoutInflater.from(this);

		mTagsName = "";
		mCount = 1;
		
		// Clearing before reading the extras matters because tags and selectedTags are static and
		// could still hold entries from an earlier instance.
		labelSelectIds.clear();
		selectedTags.clear();
		tags.clear();

		initView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Every passed tag starts selected: two tags get ids 1 and 2, labelSelectIds becomes
			// [1, 2] and mCount ends at 3.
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
		mTitleTextView = (TextView) this
				.findViewById(R.id.titleTextView);
		mTitleTextView.setText(getResources().getText(R.string.questionLabel));
		mBackLayout = (RelativeLayout) this
				.findViewById(R.id.backLayout);
		mBackLayout.setOnClickListener(this);
		mTitleRightTextView = (TextView) this
				.findViewById(R.id.titleRightTextView);
		mTitleRightTextView.setText(getResources()
				.getText(R.string.helpfinish));
		mTitleRightTextView.setOnClickListener(this);

		mFlowLayout = (FlowLayout) this.findViewById(R.id.flowLayout);
		mAddTagTextView = (TextView) this.findViewById(R.id.addTagTextView);
		mAddTagTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backLayout:
			finish();
			break;
		case R.id.titleRightTextView:
			combinateTags();
			Bundle bundle = new Bundle();
			bundle.putString("tagsId", mTagsId);
			bundle.putString("tagsName", mTagsName);
			bundle.putSerializable("tags", selectedTags);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			// Sends result code 1 with the three extras; leaving through the back layout sets no
			// result data, so the caller keeps its previous choice.
			setResult(1, intent);
			finish();

			break;

		case R.id.addTagTextView:
			setDialog();

			break;

		default:
			// Any other click comes from a tag label; only ids from 1 to mCount - 1 are treated as
			// labels.
			if (v.getId() > 0 && v.getId() < mCount) {
				// A selected id is removed from both lists; the Integer cast picks remove(Object),
				// so the id value is removed rather than the element at that index.
				if (labelSelectIds.contains(v.getId())) {
					// 存在执行删除操作
					labelSelectIds.remove((Integer) v.getId());
					selectedTags.remove(tags.get(v.getId() - 1));
					setLabelStyle(v, false);
				} else {
					// 不存在标签做添加操作
					labelSelectIds.add(v.getId());
					selectedTags.add(tags.get(v.getId() - 1));
					setLabelStyle(v, true);
				}
			}

			break;
		}
	}

	private void setLabelStyle(View v, boolean isSelect) {
		if (isSelect) {
			v.setBackgroundResource(R.drawable.bg_tag_name_two_none);
			((TextView) v).setTextColor(getResources().getColor(R.color.white));
		} else {
			v.setBackgroundResource(R.drawable.bg_job_label);
			((TextView) v).setTextColor(getResources().getColor(R.color.black));
		}
	}

	/**
	 * Builds mTagsId and mTagsName in selection order, e.g. ids [3, 1] with tags.get(2) = (9, "b")
	 * and tags.get(0) = (4, "a") give "9,4" and "b,a"; with nothing selected both are empty
	 * strings.
	 */
	private void combinateTags() {
		StringBuffer bufferId = new StringBuffer("");
		StringBuffer bufferName = new StringBuffer("");

		for (Integer id : labelSelectIds) {
			bufferId.append(tags.get(id - 1).id + ",");
			bufferName.append(tags.get(id - 1).name + ",");
		}
		
		// Drops the trailing comma, and is skipped when nothing was appended so that deleteCharAt
		// never runs on an empty buffer.
		if (bufferId.length() > 0 && bufferName.length() > 0) {
			bufferId.deleteCharAt(bufferId.length() - 1);
			bufferName.deleteCharAt(bufferName.length() - 1);
		}
		mTagsId = bufferId.toString();
		mTagsName = bufferName.toString();
	}

	private void setDialog() {
		dialog = new Dialog(QuestionTagActivity.this, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog);
		// Not cancelable, so only the two buttons close it; OK leaves it open until postCallBack
		// dismisses it after a successful reply.
		dialog.setCancelable(false);
		dialog.show();
		dialog_button_ok = (TextView) dialog.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_button_cancel);
		title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);
		dialog_text = (EditText) dialog.findViewById(R.id.dialog_text);
		title_dialog.setText("添加新标签：");
		dialog_button_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				newTag = "";
				dialog.dismiss();
			}
		});
		dialog_button_ok.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Blank input only shows a toast; every press of OK with text sends a new request.
				if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
					newTag = dialog_text.getText().toString();
					addHelpSkillTag(newTag);
				}else {
					MyToast.showToast(QuestionTagActivity.this, "标签不能为空");
				}
			}
		});

	}

	/**
	 * The id given here must equal the tag's index in tags plus one for onClick and combinateTags
	 * to find the tag.
	 */
	private void addTagToFlowLayout(String text, int id, boolean isSelect) {
		TextView tv = (TextView) inflater.inflate(R.layout.textview_label,
				mFlowLayout, false);
		setLabelStyle(tv, isSelect);
		tv.setText(text);
		tv.setId(id);
		tv.setOnClickListener(this);
		mFlowLayout.addView(tv);
	}

	private void addHelpSkillTag(String name) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("name", name);
		params.addBodyParameter("stypeid", "1"); //在求助中添加新标签，stypeid 为1
		HttpConnectService servicepost = new HttpConnectService();
		// Routes the reply to the CODE_ADDPERSONTAG branch of postCallBack.
		servicepost.setResultCode(CODE_ADDPERSONTAG);
		servicepost
				.setUrl("https://api.service.example/v2/addHelpSkillTag?access_token="
						+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading));

	}

	@Override
	public void postCallBack(int resultCode, String result) {
		// An empty reply is ignored, leaving the dialog open.
		if (result.equals("")) {
			return;
		}

		JSONObject json;
		JSONObject jsoninfo;

		try {
			json = new JSONObject(result);
			String status = json.getString("status");
			String message = json.getString("message");
			if (status.equals("200")) {
				switch (resultCode) {
				case CODE_ADDPERSONTAG:
					dialog.dismiss();
					BaseActivity.hideSoftKeyboard(this);//软键盘隐藏
					jsoninfo = new JSONObject(json.getString("tag"));
					Tag newTage = new Tag();
					newTage.name = jsoninfo.getString("name");
					newTage.id = jsoninfo.getInt("tid");
					// Appended at index mCount - 1, keeping it in step with the label id mCount
					// used below.
					tags.add(newTage);
					
					// A new tag is auto-selected only while fewer than five labels are selected;
					// this cap is checked only here, not when labels are toggled in onClick.
					if(labelSelectIds.size() >= 5){
						addTagToFlowLayout(newTage.name, mCount, false);
					}else {
						selectedTags.add(newTage);
						labelSelectIds.add(mCount);//自动选择
						addTagToFlowLayout(newTage.name, mCount, true);
					}
					mCount++;
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

					break;

				default:
					break;
				}
			} else {
				// A non-200 status shows the server message and keeps the dialog open for another
				// try.
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
