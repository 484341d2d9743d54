/*
 * Lets the user pick personal tags, add new ones and save the selection. Tags come from the static
 * personaltagList, which callers fill through setPersonaltagList; setFlowLayout turns each tag
 * into a clickable label whose view id is the tag's tid. labelIds and labelSelectIds record which
 * tids are shown and which are selected, and onClick toggles them. Adding a tag posts its name,
 * appends the returned tag and rebuilds the layout; saving posts the selected tids as a comma list
 * and finishes with RESULT_OK. Both successful posts set ArchivesActivity.isRefresh.
 */
package com.valvadex.wedoli.archives;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjPersonaltag;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditTagActivity extends Activity implements View.OnClickListener,
		PostCallBack {
	private FlowLayout flowLayout;
	private ImageView back;
	private TextView save, title_dialog, add_tagTextView;
	private LayoutInflater inflater;
	/**
	 * Static, so the list outlives this activity and is shared with callers of the getter and
	 * setter; tags added here are appended to it.
	 */
	private static List<ObjPersonaltag> personaltagList = new ArrayList<ObjPersonaltag>();
	/**
	 * Tids of every label currently in the flow layout; a click whose view id is in this list is
	 * treated as a tag toggle.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	/**
	 * Tids currently selected; its size is checked against the 50-tag cap, and its contents are
	 * what editPersonTag sends.
	 */
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	private Dialog dialog;
	private TextView dialog_button_ok;
	private TextView dialog_button_cancel;
	private EditText dialog_text;
	/**
	 * Text of the tag being added; cleared on cancel and read by addPersonTag.
	 */
	private String newTag;
	private final int CODE_EDITPERSONTAG = 0, CODE_ADDPERSONTAG = 1;

	public static List<ObjPersonaltag> getPersonaltagList() {
		return personaltagList;
	}

	public static void setPersonaltagList(List<ObjPersonaltag> personaltagList) {
		EditTagActivity.personaltagList = personaltagList;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_tag);
		inflater = LayoutInflater.from(this);
		initView();
		setFlowLayout();
	}

	private void initView() {
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		add_tagTextView = (TextView) findViewById(R.id.add_tagTextView);
		add_tagTextView.setOnClickListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.save:
			// At most 50 selected tags may be saved; larger selections only show a toast.
			if (labelSelectIds.size() <= 50) {
				editPersonTag();
			} else {//如果超过50个，不让其保存
				Toast.makeText(EditTagActivity.this, "个人标签，最多50个",
						Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.add_tagTextView:
			setDialog();
			break;
		}
		// 点击tag切换
		if (labelIds.contains(v.getId())) {
			if (labelSelectIds.contains(v.getId())) {
				labelSelectIds.remove(Integer.valueOf(v.getId()));
				v.setBackgroundColor(getResources().getColor(R.color.base));
			} else {
				labelSelectIds.add(Integer.valueOf(v.getId()));
				v.setBackgroundColor(getResources().getColor(R.color.zaned));
			}
		}
	}

	private void setDialog() {
		// A new dialog is built on each tap; it cannot be cancelled by back or by an outside
		// touch, so only its two buttons close it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();
		dialog_button_ok = (TextView) dialog
				.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_button_cancel);
		title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);
		dialog_text = (EditText) dialog.findViewById(R.id.dialog_text);
		dialog_text.setFocusable(true);
		dialog_text.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Forces the soft keyboard up once the field gains focus.
					dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

			}
		});
		dialog_button_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newTag = "";
				dialog.dismiss();
			}
		});
		dialog_button_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Blank input shows a toast and keeps the dialog open; otherwise the dialog stays
				// up until the add post succeeds and postCallBack dismisses it.
				if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
					newTag = dialog_text.getText().toString();
					addPersonTag();
				} else {
					MyToast.showToast(EditTagActivity.this, "标签不能为空");
				}
			}
		});
	}

	private void setFlowLayout() {
		// Snapshots of the previous ids let a rebuild keep the user's choices, since both lists
		// are cleared below.
		List<Integer> oldIds = new ArrayList<Integer>(labelIds);
		List<Integer> oldSelectIds = new ArrayList<Integer>(labelSelectIds);
		flowLayout.removeAllViews();
		labelIds.clear();
		labelSelectIds.clear();
		for (int i = 0; i < personaltagList.size(); i++) {
			Integer tid = Integer.valueOf(personaltagList.get(i).getTid());
			// A tag is selected if it was not shown before or was selected before. On the first
			// build oldIds is empty, so every tag starts selected. Rebuilding after adding tid 42,
			// with shown [3, 7] and selected [3], leaves 3 selected, leaves 7 unselected and marks
			// 42 selected.
			boolean selected = !oldIds.contains(tid)
					|| oldSelectIds.contains(tid);
			TextView textView = (TextView) inflater.inflate(
					R.layout.textview_label, flowLayout, false);
			textView.setText(personaltagList.get(i).getName());
			textView.setBackgroundColor(getResources()
					.getColor(selected ? R.color.zaned : R.color.base));
			// The tid becomes the view id; Integer.valueOf throws NumberFormatException on a
			// non-numeric tid.
			textView.setId(Integer.valueOf(personaltagList.get(i).getTid()));
			textView.setOnClickListener(EditTagActivity.this);
			labelIds.add(tid);
			if (selected) {
				labelSelectIds.add(tid);
			}
			flowLayout.addView(textView);
		}
	}

	/**
	 * Posts the new tag's name; the reply, which carries the new tid, is handled under
	 * CODE_ADDPERSONTAG.
	 */
	protected void addPersonTag() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("name", newTag);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDPERSONTAG);
		servicepost.setUrl("https://api.jobs.example/v2/addPersonTag?access_token="
				+ GlobalVariables.access_token);
		servicepost
				.connectPost(this, this, params, getResources().getString(
						R.string.loading));

	}

	private void editPersonTag() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		String tids = "";
		// Joins the selected tids with a trailing comma, so [3, 42] builds "3,42,".
		for (int i = 0; i < labelSelectIds.size(); i++) {
			tids += labelSelectIds.get(i) + ",";
		}
		if (!IsNullUtils.isNull(tids)) {
			// Drops the trailing comma, giving "3,42"; the trim is skipped when IsNullUtils.isNull
			// flags the string.
			tids = tids.substring(0, tids.length() - 1);
		}
		params.addBodyParameter("tids", tids);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_EDITPERSONTAG);
		servicepost.setUrl("https://api.jobs.example/v2/editPersonTag?access_token="
				+ GlobalVariables.access_token);
		servicepost
				.connectPost(this, this, params, getResources().getString(
						R.string.loading));
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == CODE_EDITPERSONTAG) {
						// Returns RESULT_OK with the launching intent so the caller can react to
						// the saved tags.
						setResult(RESULT_OK, getIntent());
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					} else if (resultCode == CODE_ADDPERSONTAG) {
						dialog.dismiss();//隐藏对话框
						BaseActivity.hideSoftKeyboard(this);
						// The "tag" value is read as a string and parsed again, so it works
						// whether the server sends an object or its JSON text.
						JSONObject jsoninfo = new JSONObject(jsonObject
								.getString("tag"));
						ObjPersonaltag personaltag = new ObjPersonaltag();
						// A freshly created tag gets a blank num.
						personaltag.setNum("");
						personaltag.setName(jsoninfo.getString("name"));
						personaltag.setTid(jsoninfo.getString("tid"));
						personaltagList.add(personaltag);
						// The rebuild keeps earlier selections and marks the new tag selected,
						// since its tid was not shown before.
						setFlowLayout();
					}
					// Set after either successful post so that ArchivesActivity reloads.
					ArchivesActivity.isRefresh = true;
				} else {
					// A non-200 status shows the server's message; an open add dialog stays open.
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
