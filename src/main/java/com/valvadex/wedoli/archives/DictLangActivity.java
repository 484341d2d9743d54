/*
 * Shows and edits the list of a résumé's language skills. On creation it reads the language and
 * level dictionaries from the local database on a background thread. It then parses, on the UI
 * thread, the JSON list passed in the intent and binds it to the list view. The add button or a
 * tap on an item opens a three-column picker popup whose choices land in the lanid, language,
 * readlevel and speaklevel fields. Confirming either posts a new entry or, when isChange holds a
 * row position, deletes that row and re-adds it. Server replies arrive in getCallBack and
 * postCallBack, which update listLang and the adapter and pass the list on to MyCVActivity.
 */
package com.valvadex.wedoli.archives;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.DictLangAdapter;
import com.valvadex.wedoli.adapter.SelectLangAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.DictLang;
import com.valvadex.wedoli.object.DictLangLevel;
import com.valvadex.wedoli.object.ObjGetDictLang;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.ScrollerNumberPicker;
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
 * Receives GET replies through getCallBack and POST replies through postCallBack; the result code
 * set on each POST tells postCallBack which action finished.
 */
public class DictLangActivity extends BaseActivity implements GetCallBack,
		PostCallBackWithMessageId {

	private TextView addLang;
	private ListView langList;

	private SelectLangAdapter<DictLang> adapterLang; // 基础数据
	private SelectLangAdapter<DictLangLevel> adapterLangLevelsMid,
			adapterLangLevelsRight; // 基础数据

	/**
	 * Result codes handed back to postCallBack; an edit also calls the delete endpoint but carries
	 * CODE_CHANGERESUMELANG, so the callback re-adds the entry afterwards.
	 */
	private final int CODE_DELRESUMELANG = 0;
	private final int CODE_CHANGERESUMELANG = 2;// 留着做修改
	private final int CODE_SAVERESUMELANG = 1;

	/**
	 * All four are sent as POST fields; initLangPopu clears them, the pickers' endSelect handlers
	 * fill them, and postCallBack reads them again when a save succeeds.
	 */
	private String lanid, // 新增语言 的类型
			language,// 语言
			readlevel, // 读写能力
			speaklevel; // 口语能力
	private PopupWindow popuLang;
	/**
	 * Filled in initView; its pixel width is handed to every DictLangAdapter built here.
	 */
	private DisplayMetrics dm;
	private ScrollerNumberPicker listViewLangLeft, listViewLangMid,
			listViewLangRight;

	private WindowManager.LayoutParams lp;
	private Context mContext;

	private DictLangAdapter dictLangAdapter;

	/**
	 * Dictionary rows loaded from the local database in onCreate; the pickers show their names in
	 * this order, and saveResumeLang falls back to row 0 of each.
	 */
	private List<DictLang> dataLang = new ArrayList<>();
	private List<DictLangLevel> dataLangLevel = new ArrayList<>();
	private String firstResult;

	/**
	 * The résumé's current language entries; replaced when a whole list arrives, edited in place
	 * by postCallBack, and passed to MyCVActivity after each change.
	 */
	private List<ObjGetDictLang> listLang = new ArrayList<>();
	private DbUtils dbUtils;

	/**
	 * -1 means confirming adds a new entry; any other value is the list position being edited, set
	 * by onNormalItem and cleared by the confirm button or on dismiss.
	 */
	private int isChange = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_lang);
		setTitle("语言能力");
		mContext = this;
		// This same attributes object is changed later to dim and restore the window behind the
		// popup.
		lp = getWindow().getAttributes();
		dbUtils = DBHelp.getInstance(this);
		initView();
		firstResult = getIntent().getStringExtra("result");
		// Both dictionary tables are loaded before initFirstData runs on the main thread, because the
		// list adapter built there takes dataLangLevel.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dataLangLevel = dbUtils.findAll(Selector.from(DictLangLevel.class));
					dataLang = dbUtils.findAll(Selector.from(DictLang.class));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							initFirstData(firstResult);
						}
					});
				} catch (DbException e) {
					// On a database failure nothing is posted to the UI thread, so no list is
					// shown.
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initView() {
		addLang = (TextView) findViewById(R.id.addLang);
		langList = (ListView) findViewById(R.id.langList);

		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		addLang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				initLangPopu();
				// With isChange at -1 here, confirming this popup adds an entry.
				popuLang.showAtLocation(langList, Gravity.CENTER, 0, 0);
			}
		});

	}

	/**
	 * Fetches the entry list again; the reply goes to getCallBack, which builds a new adapter.
	 */
	private void getResumeLang() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobapp.example/v2/getResumeLang?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this,
				getResources().getString(R.string.loading));
	}

	@SuppressWarnings("unused")
	public void delResumeLang(int i) {
		// The position i also travels as the message id string, so postCallBack removes that same
		// position only once the server answers 200.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("id", listLang.get(i).getId());
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_DELRESUMELANG);
		servicepost
				.setUrl("https://api.jobapp.example/v2/delResumeLang?access_token="
						+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading), i + "");
	}

	// 修改语言水平
	@SuppressWarnings("unused")
	public void changeResumeLang(int position) {
		// The new language may not be another entry's, or the re-add would be refused after the delete.
		for (int i = 0; i < listLang.size(); i++) {
			// Example: with entries of lanid "1" and "3", editing position 0 to "3" matches
			// position 1 and stops here; editing it to "2" goes on.
			if (i != position && lanid.equals(listLang.get(i).getLanid())) {
				MyToast.showToast(this,
						getResources().getString(R.string.doubleAdd));
				return;
			}
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		// Only the id is posted; the new values stay in the fields until postCallBack calls
		// saveResumeLang.
		params.addBodyParameter("id", listLang.get(position).getId());
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_CHANGERESUMELANG);
		servicepost
				.setUrl("https://api.jobapp.example/v2/delResumeLang?access_token="
						+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading), position + "");

	}

	// 添加语言水平
	public void saveResumeLang() {

		// An empty field means no picker choice was reported since initLangPopu cleared it, so the
		// value from dictionary row 0 is used, the row each picker starts on when adding.
		if (IsNullUtils.isNull(lanid)) {
			lanid = dataLang.get(0).getId() + "";
		}
		if (IsNullUtils.isNull(language)) {
			language = dataLang.get(0).getName();
		}
		if (IsNullUtils.isNull(readlevel)) {
			readlevel = dataLangLevel.get(0).getValue() + "";
		}
		if (IsNullUtils.isNull(speaklevel)) {
			speaklevel = dataLangLevel.get(0).getValue() + "";
		}
		// A language already in the list is refused with a toast and nothing is sent; during an
		// edit the old entry was already removed, so its own language passes.
		for (int i = 0; i < listLang.size(); i++) {
			if (lanid.equals(listLang.get(i).getLanid())) {
				MyToast.showToast(this,
						getResources().getString(R.string.doubleAdd));
				return;
			}
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		// Id "0" asks for a new entry; the server's id for it comes back in the reply's top-level
		// id field.
		params.addBodyParameter("id", "0");
		params.addBodyParameter("lanid", lanid);
		params.addBodyParameter("language", language);
		params.addBodyParameter("readlevel", readlevel);
		params.addBodyParameter("speaklevel", speaklevel);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVERESUMELANG);
		servicepost
				.setUrl("https://api.jobapp.example/v2/saveResumeLang?access_token="
						+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading), "");

	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored silently, and a JSON error is only logged.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					JSONArray arrayinfo = jsonObject.getJSONArray("data");

					Gson gson = new Gson();
					// The list object is replaced, so a new adapter is built around it rather than
					// notifying the old one.
					listLang = gson
							.fromJson(
									arrayinfo.toString(),
									new TypeToken<List<ObjGetDictLang>>() {
									}.getType());

					dictLangAdapter = new DictLangAdapter(this, listLang,
							dataLangLevel, dm.widthPixels, new OnClickListener());

					langList.setAdapter(dictLangAdapter);
					MyCVActivity.setListLang(listLang);
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == CODE_DELRESUMELANG) {

						// Integer.valueOf turns the message id back into the position that
						// delResumeLang sent.
						listLang.remove(listLang.get(Integer
								.valueOf(messageId)));

						dictLangAdapter.notifyDataSetChanged();
					} else if (resultCode == CODE_SAVERESUMELANG) {

						// Built locally from the fields that were posted plus the id from the
						// reply, then appended at the end.
						ObjGetDictLang getDictLang = new ObjGetDictLang();
						getDictLang.setId(jsonObject.getString("id"));
						getDictLang.setLanguage(language);
						getDictLang.setLanid(lanid);
						getDictLang.setReadlevel(readlevel);
						getDictLang.setSpeaklevel(speaklevel);
						listLang.add(getDictLang);
						dictLangAdapter.notifyDataSetChanged();

					} else if (resultCode == CODE_CHANGERESUMELANG) {

						// Example: editing position 0 of entries ["1", "3"] to "2" removes entry 0
						// here, leaving ["3"]; the save below then appends "2", giving ["3", "2"],
						// so an edited entry moves to the end.
						listLang.remove(listLang.get(Integer
								.valueOf(messageId)));
						dictLangAdapter.notifyDataSetChanged();
						saveResumeLang(); // 现在是 先删除再添加 另一种方式是直接修改
					}
					// Runs after each successful POST so that MyCVActivity holds the list as
					// changed here.
					MyCVActivity.setListLang(listLang);
				} else {

					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void initLangPopu() {
		// Clearing these makes saveResumeLang fall back to row 0 unless a picker reports a choice;
		// onNormalItem refills them after this call.
		lanid = "";
		language = "";
		speaklevel = "";
		readlevel = "";

		View selectLang = LayoutInflater.from(this).inflate(
				R.layout.pop_selector_three, null);

		listViewLangLeft = (ScrollerNumberPicker) selectLang
				.findViewById(R.id.list_three_left);

		listViewLangMid = (ScrollerNumberPicker) selectLang
				.findViewById(R.id.list_three_mid);
		listViewLangRight = (ScrollerNumberPicker) selectLang
				.findViewById(R.id.list_three_right);

		// The pickers take names only; the endSelect handlers map a name back to its dictionary
		// row.
		ArrayList<String> dataLangList = new ArrayList<String>();
		for (int i = 0; i < dataLang.size(); i++) {
			dataLangList.add(dataLang.get(i).getName());
		}
		ArrayList<String> dataLangLevelList = new ArrayList<String>();
		for (int i = 0; i < dataLangLevel.size(); i++) {
			dataLangLevelList.add(dataLangLevel.get(i).getName());
		}

		listViewLangLeft.setData(dataLangList);
		listViewLangLeft.setDefault(0);
		listViewLangMid.setData(dataLangLevelList);
		listViewLangMid.setDefault(0);
		listViewLangRight.setData(dataLangLevelList);
		listViewLangRight.setDefault(0);

		listViewLangLeft
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						String selectLangLeft = listViewLangLeft
								.getSelectedText();
						// The loop does not stop at a match, so if two rows share a name the last
						// one wins.
						for (int i = 0; i < dataLang.size(); i++) {
							if (dataLang.get(i).getName()
									.equals(selectLangLeft)) {
								lanid = dataLang.get(i).getId() + "";
								language = dataLang.get(i).getName();
							}
						}
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		listViewLangMid
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						String selectLangMid = listViewLangMid
								.getSelectedText();
						for (int i = 0; i < dataLangLevel.size(); i++) {
							if (dataLangLevel.get(i).getName()
									.equals(selectLangMid)) {

								// The middle column feeds speaklevel and the right column
								// readlevel; onNormalItem sets their starting rows the same way
								// round.
								speaklevel = dataLangLevel.get(i).getValue();
							}
						}
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		listViewLangRight
				.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {

					@Override
					public void endSelect(int id, String text) {
						String selectLangRight = listViewLangRight
								.getSelectedText();
						for (int i = 0; i < dataLangLevel.size(); i++) {
							if (dataLangLevel.get(i).getName()
									.equals(selectLangRight)) {

								readlevel = dataLangLevel.get(i).getValue();
							}
						}
					}

					@Override
					public void selecting(int id, String text) {

					}
				});

		TextView sure = (TextView) selectLang.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// changeResumeLang must run before dismiss, whose listener resets isChange to -1;
				// in the other order an edit would be sent as an add.
				if (isChange != -1) {
					changeResumeLang(isChange);
					isChange = -1;
				} else {
					saveResumeLang();
				}
				popuLang.dismiss();
			}
		});
		popuLang = new PopupWindow(selectLang);
		popuLang.setWidth(LayoutParams.MATCH_PARENT);
		popuLang.setHeight(LayoutParams.WRAP_CONTENT);
		popuLang.setOutsideTouchable(false);
		popuLang.setFocusable(true);

		// The window behind is dimmed as soon as the popup is built and is restored only by the
		// dismiss listener.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuLang.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				isChange = -1;
			}
		});

		// A non-null background lets the focusable popup be closed with the back key on older
		// platform versions.
		popuLang.setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * Parses the list the same way as getCallBack but with no status check; it is called once from
	 * onCreate, after both dictionaries are loaded.
	 */
	private void initFirstData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONArray arrayinfo = jsonObject.getJSONArray("data");

			Gson gson = new Gson();
			listLang = gson
					.fromJson(arrayinfo.toString(),
							new TypeToken<List<ObjGetDictLang>>() {
							}.getType());
			dictLangAdapter = new DictLangAdapter(this, listLang,
					dataLangLevel, dm.widthPixels, new OnClickListener());
			langList.setAdapter(dictLangAdapter);
			MyCVActivity.setListLang(listLang);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private class OnClickListener implements
			DictLangAdapter.OnClickListener {

		@Override
		public void onNormalItem(int position) {
			// initLangPopu runs first because it clears the selection fields, which are then
			// filled from the tapped entry, so confirming without scrolling resends the current
			// values.
			initLangPopu();
			isChange = position;
			lanid = listLang.get(position).getLanid();
			language = listLang.get(position).getLanguage();
			speaklevel = listLang.get(position).getSpeaklevel();
			readlevel = listLang.get(position).getReadlevel();
			// The picker row is the stored lanid minus one, so lanid "3" shows row 2, which lines
			// up only while dictionary ids run 1, 2, 3 in row order; level values below are used
			// as row indexes directly.
			listViewLangLeft.setDefault(Integer.valueOf(listLang.get(position)
					.getLanid()) - 1);
			listViewLangMid.setDefault(Integer.valueOf(listLang.get(position)
					.getSpeaklevel()));
			listViewLangRight.setDefault(Integer.valueOf(listLang
					.get(position).getReadlevel()));
			popuLang.showAtLocation(langList, Gravity.CENTER, 0, 0);

		}

		@Override
		public void onDelItem(int position) {
			// The delete request is sent at once, with no confirmation step here.
			delResumeLang(position);
		}

	}

}
