/*
 * Shows a form for adding or editing one work-experience entry, and sends it to a web service to
 * be saved or deleted. onCreate reads the intent extras and binds the views. It then starts a
 * background thread that loads the city, industry, position-level and position-category
 * dictionaries from the local database and splits the two-level ones into parent and child lists.
 * Only after that, back on the UI thread, is the form filled: from the record JSON passed in (edit
 * mode, isAdd "N") or with placeholders (add mode). Tapping a row opens a popup list or a
 * month-range picker whose choices are kept in fields, and saveWorkExp sends those fields. Server
 * replies come back through getCallBack and postCallBack, which close the screen on success.
 */
package com.valvadex.wedoli.archives;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.google.gson.Gson;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictIndustry;
import com.valvadex.wedoli.object.DictPositionCate;
import com.valvadex.wedoli.object.DictPositionLevel;
import com.valvadex.wedoli.object.ObjGetDictWorkExpDetail;
import com.valvadex.wedoli.util.DateTimePickerDialog;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and as both the GET and the POST callback for HttpConnectService,
 * so every request started here reports back to getCallBack or postCallBack on this instance.
 */
public class DictWorkExpDetailActivity extends BaseActivity implements
		View.OnClickListener, GetCallBack, PostCallBack {
	private Context mContext;
	/**
	 * 页面组件
	 */
	private TextView workExp, delTextView, saveTextView;
	private RelativeLayout work_companyLayout, work_positionLayout,
			work_levelLayout, work_timeLayout, work_cityLayout,
			work_industryLayout, work_typeLayout, work_identityLayout;
	private EditText work_companyEditText, work_positionEditText,
			job_desEditText;
	private TextView work_levelTextView, work_timeTextView, work_cityTextView,
			work_industryTextView, work_typeTextView, work_identityTextView;
	/**
	 * Record being edited, built by Gson from the server's data object; it stays null in add mode,
	 * which is why several popup methods check it before reading saved values.
	 */
	private ObjGetDictWorkExpDetail getDictWorkExpDetail;
	private LayoutInflater inflater;
	/**
	 * Attributes of this screen's window; each popup lowers lp.alpha to 0.4 to dim the screen
	 * behind it, and its dismiss listener sets it back to 1.
	 */
	private WindowManager.LayoutParams lp;
	private DbUtils dbUtils;
	/**
	 * 选择器组件
	 */
	private PopupWindow popuAddr, popuIndustry, popuPosLevel, popuPosCate,
			popuidentity;
	private SelectAdapter<DictCity> adapterCityOne, adapterCityTwo;
	private ListView listViewAddressOne, listViewAddressTwo;
	private SelectAdapter<DictIndustry> adapterIndustryOne, adapterIndustryTwo;
	private ListView listViewIndustryOne, listViewIndustryTwo;
	private SelectAdapter<DictPositionLevel> adapterPosLevel;
	private ListView listViewPosLevel;
	private SelectAdapter<DictPositionCate> adapterPosCate;
	private ListView listViewPosCate;
	private SelectAdapter<String> adapteridentity;
	private ListView listViewidentity;
	/**
	 * Raw JSON for the record, passed in by the caller in edit mode; it is parsed only once the
	 * dictionaries have loaded.
	 */
	private String firstResult;
	/**
	 * 页面控制
	 */
	private String isAdd;
	/**
	 * Id of the record being edited, sent as "wid" on delete and as "id" on save; it stays "0" in
	 * add mode, where the save request sends "0" explicitly anyway.
	 */
	private String companyId = "0";
	private String newCompany, newPosition;
	/**
	 * Result codes given to HttpConnectService so that postCallBack can tell a delete reply from a
	 * save reply; on status 200 both lead to closing the screen.
	 */
	private final int CODE_DELWORKEXP = 0;
	private final int CODE_SAVEWORKEXP = 1;

	/**
	 * Every city row from the database. dataCity1 holds the level-1 entries whose id is not 0 and
	 * dataCity2 the level-2 entries. dataCity3 holds the level-2 entries whose upid matches the
	 * province chosen in the left popup list, and it is rebuilt each time that choice changes.
	 */
	private List<DictCity> dataCity = new ArrayList<DictCity>();
	private List<DictCity> dataCity1 = new ArrayList<DictCity>();
	private List<DictCity> dataCity2 = new ArrayList<DictCity>();
	private List<DictCity> dataCity3 = new ArrayList<DictCity>();
	/**
	 * Index in dataCity1 of the province chosen in the left list; the right-list click reads it to
	 * build the displayed name and ids, then resets it to 0.
	 */
	private int dataCity1position = 0;
	/**
	 * Industry lists split the same way as the city lists: all rows, level-1 parents without id 0,
	 * level-2 children, and the children of the chosen parent.
	 */
	private List<DictIndustry> dataIndustry = new ArrayList<DictIndustry>();
	private List<DictIndustry> dataIndustry1 = new ArrayList<DictIndustry>();
	private List<DictIndustry> dataIndustry2 = new ArrayList<DictIndustry>();
	private List<DictIndustry> dataIndustry3 = new ArrayList<DictIndustry>();
	private int dataIndustry1position = 0;
	List<DictPositionLevel> dictPositionLevels = new ArrayList<DictPositionLevel>();
	List<DictPositionCate> dataPositionCate = new ArrayList<DictPositionCate>();
	/**
	 * Choices for the identity popup; row 0 ("是", yes) stands for identity "1" and row 1 ("否", no)
	 * for any other value.
	 */
	List<String> dataidentity = new ArrayList<String>();
	/**
	 * Codes picked in the popups during this visit; each stays null until its popup is used, and
	 * saveWorkExp treats null as unchanged, falling back to the loaded record in edit mode.
	 */
	private String work_levelId;
	private String work_provName, work_cityName, work_industryFirId,
			work_industryId, work_typeId;
	private String work_provId, work_cityId;
	/**
	 * Month range from the picker, as strings, with months counted from 1; null until the picker
	 * has been confirmed once, which saveWorkExp takes as the sign to send the loaded dates
	 * instead.
	 */
	private String wyear, wmonth, lyear, lmonth;

	/**
	 * Calendars the picker listener uses to format the chosen start month, end month and current
	 * month; showDialog replaces them with fresh instances each time it opens.
	 */
	private Calendar calendar_start = Calendar.getInstance();
	private Calendar calendar_end = Calendar.getInstance();
	private Calendar calendar_now = Calendar.getInstance();

	/**
	 * 比较入职时间和离职时间
	 */
	int result;
	/**
	 * Set by compareTime: result holds the start-versus-end comparison and result1 the
	 * end-versus-now comparison, positive when the first string sorts after the second.
	 */
	int result1;

	private TextView title_dialog;
	private Button dialog_button_cancel, dialog_button_ok;
	private EditText dialog_text;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_workexp_detail);

		setTitle("我的工作经历");
		mContext = DictWorkExpDetailActivity.this;

		// The extras must carry isAdd, since equals is called on it; "N" means edit mode and also
		// brings the record JSON and its id.
		Bundle bundle = getIntent().getExtras();
		isAdd = bundle.getString("isAdd");
		if (isAdd.equals("N")) {
			firstResult = bundle.getString("result");
			companyId = bundle.getString("companyId");
		}

		lp = this.getWindow().getAttributes();
		dbUtils = DBHelp.getInstance(this);
		inflater = LayoutInflater.from(this);
		// The database reads and the split into parent and child lists run off the UI thread; only
		// the filling of the form is posted back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					dataCity = dbUtils.findAll(Selector.from(DictCity.class));
					dataPositionCate = dbUtils.findAll(Selector
							.from(DictPositionCate.class));
					dataIndustry = dbUtils.findAll(Selector
							.from(DictIndustry.class));
					dictPositionLevels = dbUtils.findAll(Selector
							.from(DictPositionLevel.class));
					// Level-1 rows become parents and level-2 rows children; a level-1 row with id
					// 0 is left out, and rows of any other level are dropped. Each kept row is
					// copied into a new DictCity with the same id, level, name and upid.
					for (int i = 0; i < dataCity.size(); i++) {
						if (dataCity.get(i).getLevel() == 1) {
							DictCity dictCity = new DictCity();
							dictCity.setId(dataCity.get(i).getId());
							dictCity.setLevel(dataCity.get(i).getLevel());
							dictCity.setName(dataCity.get(i).getName());
							dictCity.setUpid(dataCity.get(i).getUpid());
							if (dataCity.get(i).getId() != 0) {
								dataCity1.add(dictCity);
							}
						} else if (dataCity.get(i).getLevel() == 2) {
							DictCity dictCity = new DictCity();
							dictCity.setId(dataCity.get(i).getId());
							dictCity.setLevel(dataCity.get(i).getLevel());
							dictCity.setName(dataCity.get(i).getName());
							dictCity.setUpid(dataCity.get(i).getUpid());
							dataCity2.add(dictCity);
						}
					}
					// Same split for industries: level-1 rows other than id 0 go to dataIndustry1
					// and level-2 rows go to dataIndustry2.
					for (int i = 0; i < dataIndustry.size(); i++) {
						if (dataIndustry.get(i).getLevel() == 1) {
							DictIndustry dictIndustry = new DictIndustry();
							dictIndustry.setId(dataIndustry.get(i).getId());
							dictIndustry.setLevel(dataIndustry.get(i)
									.getLevel());
							dictIndustry.setName(dataIndustry.get(i).getName());
							dictIndustry.setUpid(dataIndustry.get(i).getUpid());
							if (dataIndustry.get(i).getId() != 0) {
								dataIndustry1.add(dictIndustry);
							}
						} else if (dataIndustry.get(i).getLevel() == 2) {
							DictIndustry dictIndustry = new DictIndustry();
							dictIndustry.setId(dataIndustry.get(i).getId());
							dictIndustry.setLevel(dataIndustry.get(i)
									.getLevel());
							dictIndustry.setName(dataIndustry.get(i).getName());
							dictIndustry.setUpid(dataIndustry.get(i).getUpid());
							dataIndustry2.add(dictIndustry);
						}
					}
					// Posted to the UI thread, so it runs after onCreate has returned; by then
					// initView below has already bound the views that initData writes to, along
					// with delTextView.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isAdd.equals("N")) {
								initFirstData(firstResult);
							} else {
								initData();
								delTextView.setVisibility(View.GONE);
							}
						}
					});
				} catch (DbException e) {
					// If any database read fails, the posted block never runs: the form is left
					// unfilled and the delete row stays visible.
					e.printStackTrace();
				}
			}
		}).start();

		// Order matters: "是" must stay at index 0 and "否" at index 1, matching how
		// initidentityPopu picks the preselected row.
		dataidentity.add("是");
		dataidentity.add("否");

		initView();
	}

	/**
	 * Binds every field and row view and sends their clicks to onClick; the company and position
	 * rows have no case there and fall to the default branch.
	 */
	private void initView() {
		workExp = (TextView) findViewById(R.id.workExp);
		workExp.setText("工作经历");

		delTextView = (TextView) findViewById(R.id.delTextView);
		saveTextView = (TextView) findViewById(R.id.saveTextView);

		work_companyEditText = (EditText) findViewById(R.id.work_companyEditText);
		work_positionEditText = (EditText) findViewById(R.id.work_positionEditText);
		work_levelTextView = (TextView) findViewById(R.id.work_levelTextView);
		work_timeTextView = (TextView) findViewById(R.id.work_timeTextView);
		work_cityTextView = (TextView) findViewById(R.id.work_cityTextView);
		work_industryTextView = (TextView) findViewById(R.id.work_industryTextView);
		work_typeTextView = (TextView) findViewById(R.id.work_typeTextView);
		work_identityTextView = (TextView) findViewById(R.id.work_identityTextView);
		job_desEditText = (EditText) findViewById(R.id.job_desEditText);

		work_companyLayout = (RelativeLayout) findViewById(R.id.work_companyLayout);
		work_positionLayout = (RelativeLayout) findViewById(R.id.work_positionLayout);
		work_levelLayout = (RelativeLayout) findViewById(R.id.work_levelLayout);
		work_timeLayout = (RelativeLayout) findViewById(R.id.work_timeLayout);
		work_cityLayout = (RelativeLayout) findViewById(R.id.work_cityLayout);
		work_industryLayout = (RelativeLayout) findViewById(R.id.work_industryLayout);
		work_typeLayout = (RelativeLayout) findViewById(R.id.work_typeLayout);
		work_identityLayout = (RelativeLayout) findViewById(R.id.work_identityLayout);

		work_companyLayout.setOnClickListener(this);
		work_positionLayout.setOnClickListener(this);
		work_levelLayout.setOnClickListener(this);
		work_timeLayout.setOnClickListener(this);
		work_cityLayout.setOnClickListener(this);
		work_industryLayout.setOnClickListener(this);
		work_typeLayout.setOnClickListener(this);
		work_identityLayout.setOnClickListener(this);
		delTextView.setOnClickListener(this);
		saveTextView.setOnClickListener(this);
	}

	/**
	 * In edit mode, copies the loaded record into the form, turning stored codes back into display
	 * names by scanning the dictionaries; getDictWorkExpDetail must already be set, which
	 * initFirstData and getCallBack do first. In add mode it only shows the "必填" (required) hints
	 * and the "必选" (must choose) placeholders.
	 */
	private void initData() {
		if (isAdd.equals("N")) {
			work_companyEditText.setText(getDictWorkExpDetail.getCompany());
			// Puts the cursor after the loaded text rather than before it.
			work_companyEditText.setSelection(getDictWorkExpDetail.getCompany()
					.length());
			work_positionEditText
					.setText(getDictWorkExpDetail.getPosition());
			work_positionEditText.setSelection(getDictWorkExpDetail
					.getPosition().length());
			// Position level is matched on the dictionary value, not the id. There is no break, so
			// if several entries share a value the last name wins; if none matches, the text is
			// left unchanged.
			for (int i = 0; i < dictPositionLevels.size(); i++) {
				if (dictPositionLevels.get(i).getValue()
						.equals(getDictWorkExpDetail.getJoblevel())) {
					work_levelTextView.setText(dictPositionLevels.get(i).getName());
				}
			}
			// enddate "1" marks an ongoing job. A start of year Y, month 3 then shows as "Y.3-至今"
			// (to present); otherwise both ends show as "year.month".
			if (getDictWorkExpDetail.getEnddate().equals("1")) {
				work_timeTextView
						.setText(getDictWorkExpDetail.getWyear()
								+ "."
								+ getDictWorkExpDetail.getWmonth() + "-"
								+ "至今");
			} else {
				work_timeTextView.setText(getDictWorkExpDetail.getWyear()
						+ "."
						+ getDictWorkExpDetail.getWmonth() + "-"
						+ getDictWorkExpDetail.getLyear() + "."
						+ getDictWorkExpDetail.getLmonth());
			}
			// Province and city names are joined with no separator, the same format the city popup
			// writes.
			work_cityTextView.setText(getDictWorkExpDetail.getProv()
					+ getDictWorkExpDetail.getCity());
			// Industry and job type are stored as ids and matched against the dictionary ids
			// converted to strings.
			for (int i = 0; i < dataIndustry.size(); i++) {
				if (String.valueOf(dataIndustry.get(i).getId()).equals(
						getDictWorkExpDetail.getTradeid())) {
					work_industryTextView.setText(dataIndustry.get(i).getName());
				}
			}
			for (int i = 0; i < dataPositionCate.size(); i++) {
				if (String.valueOf(dataPositionCate.get(i).getId()).equals(
						getDictWorkExpDetail.getJobtype())) {
					work_typeTextView.setText(dataPositionCate.get(i).getName());
				}
			}
			job_desEditText.setText(getDictWorkExpDetail.getDescp());
			// Identity "1" shows as "是"; any other value shows as "否".
			if (getDictWorkExpDetail.getIdentity().equals("1")) {
				work_identityTextView.setText("是");
			} else {
				work_identityTextView.setText("否");
			}

		} else {
			// These placeholders are real text, not hints; saveWorkExp reads identity back from
			// this text, so an untouched "必选" is sent as "0".
			work_companyEditText.setHint("必填");
			work_positionEditText.setHint("必填");
			work_levelTextView.setText("必选");
			work_timeTextView.setText("必选");
			work_cityTextView.setText("必选");
			work_industryTextView.setText("必选");
			work_typeTextView.setText("必选");
			work_identityTextView.setText("必选");
			job_desEditText.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		// Delete and save send their requests at once, the time row opens the month-range picker,
		// and the other rows open popup lists that are rebuilt on every tap.
		switch (v.getId()) {
			case R.id.delTextView:
				delWorkExp();
				break;
			case R.id.saveTextView:
				saveWorkExp();
				break;
			case R.id.work_levelLayout:
				initPosLevelPopu();
				break;
			case R.id.work_timeLayout:
				// Once the picker opens, further taps are ignored until TimeThread sets
				// processFlag back to true two seconds later.
				if (processFlag) {
					showDialog();
					processFlag = false;
					new TimeThread().start();
				}

				break;
			case R.id.work_cityLayout:
				initAddrPopu();
				break;
			case R.id.work_industryLayout:
				initIndustryPopu();
				break;
			case R.id.work_typeLayout:
				initPosCatePopu();
				break;
			case R.id.work_identityLayout:
				initidentityPopu();
				break;
			default:
				break;
		}
	}

	/**
	 * Guard for the time row: cleared when the picker opens and restored by TimeThread.
	 */
	private boolean processFlag = true;

	/**
	 * Sleeps 2000 ms and then re-enables the time row; one is started each time the picker opens.
	 */
	private class TimeThread extends Thread {
		@Override
		public void run() {
			try {
				// 设置等待时间
				Thread.sleep(2000);
				processFlag = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens the month-range picker. In edit mode it is preset to the saved range, with the end
	 * preset to the current month for an ongoing job (enddate "1"); in add mode both ends are
	 * preset to the current month. Months are passed counting from 1, hence the +1 on
	 * Calendar.MONTH, which counts from 0. Integer.valueOf needs the saved year and month strings
	 * to be numeric.
	 */
	public void showDialog() {
		calendar_start = Calendar.getInstance();
		calendar_end = Calendar.getInstance();
		calendar_now = Calendar.getInstance();
		DateTimePickerDialog dialog;
		if (isAdd.equals("N")) {
			if (getDictWorkExpDetail.getEnddate().equals("1")) {
				dialog = new DateTimePickerDialog(this,
						Integer.valueOf(getDictWorkExpDetail.getWyear()),
						Integer.valueOf(getDictWorkExpDetail.getWmonth()),
						calendar_end.get(Calendar.YEAR),
						calendar_end.get(Calendar.MONTH) + 1);
				dialog.setOnDateTimeSetListener(onDateTimeSetListener);
				dialog.show();
			} else {
				dialog = new DateTimePickerDialog(this,
						Integer.valueOf(getDictWorkExpDetail.getWyear()),
						Integer.valueOf(getDictWorkExpDetail.getWmonth()),
						Integer.valueOf(getDictWorkExpDetail.getLyear()),
						Integer.valueOf(getDictWorkExpDetail.getLmonth()));
				dialog.setOnDateTimeSetListener(onDateTimeSetListener);
				dialog.show();
			}
		} else if (!isAdd.equals("N")) {
			dialog = new DateTimePickerDialog(this,
					calendar_start.get(Calendar.YEAR),
					calendar_start.get(Calendar.MONTH) + 1,
					calendar_end.get(Calendar.YEAR),
					calendar_end.get(Calendar.MONTH) + 1);
			dialog.setOnDateTimeSetListener(onDateTimeSetListener);
			dialog.show();
		}

	}

	/**
	 * Stores the chosen range as strings for saveWorkExp, then updates the time text only when the
	 * start is not after the end. The fields are assigned before that check, so a rejected range
	 * still replaces wyear through lmonth. Months are turned back into Calendar's 0-based form
	 * before being formatted as "yyyy-MM", so month 3 formats as "…-03".
	 */
	private DateTimePickerDialog.OnDateTimeSetListener onDateTimeSetListener = new DateTimePickerDialog.OnDateTimeSetListener() {
		@Override
		public void OnDateTimeSet(AlertDialog dialog, int start_year,
								  int start_monthOfYear, int end_year, int end_monthOfYear) {
			wyear = start_year + "";
			wmonth = start_monthOfYear + "";
			lyear = end_year + "";
			lmonth = end_monthOfYear + "";

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
			calendar_start.set(Calendar.YEAR, start_year);
			calendar_start.set(Calendar.MONTH, start_monthOfYear - 1);

			calendar_end.set(Calendar.YEAR, end_year);
			calendar_end.set(Calendar.MONTH, end_monthOfYear - 1);

			calendar_now.set(Calendar.YEAR, calendar_now.get(Calendar.YEAR));
			calendar_now.set(Calendar.MONTH, calendar_now.get(Calendar.MONTH));
			// 格式化时间
			String starttime = sdf.format(calendar_start.getTime());
			String endtime = sdf.format(calendar_end.getTime());
			String nowtime = sdf.format(calendar_now.getTime());

			// 比较起止时间
			compareTime(starttime, endtime, 1);
			// A positive result means the start sorts after the end: "…-07" against "…-03" in the
			// same year compares '7' with '3' and gives 4.
			if (result > 0) {
				Toast.makeText(DictWorkExpDetailActivity.this,
						"入职时间不能晚于离职时间", Toast.LENGTH_SHORT).show();
			} else {
				// An end later than the current month is shown as "至今" instead of the picked end;
				// lyear and lmonth still hold the picked values.
				compareTime(endtime, nowtime, 2);
				if (result1 > 0) {
					work_timeTextView.setText(wyear + "." + wmonth + "-" + "至今");
				} else {
					work_timeTextView.setText(wyear + "." + wmonth + "-" + lyear
							+ "." + lmonth);
				}
			}
		}
	};

	// 比较时间大小
	private void compareTime(String startTime, String endTime, int is) {
		// The result comes from String.compareTo on the two inputs, which orders zero-padded
		// "yyyy-MM" strings the same way as the months they name; c1 and c2 do not feed into it,
		// and a ParseException is only printed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();
		try {
			c1.setTime(df.parse(startTime));
			c2.setTime(df.parse(endTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// is picks the target: 1 writes result, and any other value writes result1.
		if (is == 1) {
			result = startTime.compareTo(endTime);
		} else {
			result1 = startTime.compareTo(endTime);
		}
	}

	/**
	 * Fetches one record by companyId, with the access token in the query string; the reply
	 * arrives in getCallBack, which fills the form the same way initFirstData does.
	 */
	private void getWorkExpDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobs-service.example/v2/getWorkExpDetail?access_token="
				+ GlobalVariables.access_token + "&id=" + companyId);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	/**
	 * Deletes the record with id companyId for the current user, tagged CODE_DELWORKEXP so that
	 * postCallBack closes the screen on status 200. In add mode the delete row is hidden once the
	 * dictionaries have loaded.
	 */
	public void delWorkExp() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("wid", companyId);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_DELWORKEXP);
		servicepost.setUrl("https://api.jobs-service.example/v2/delWorkExp?access_token="
				+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	/**
	 * Builds the full save request. Each dictionary-backed field follows one rule: a value picked
	 * during this visit wins; otherwise edit mode resends the loaded record's value and add mode
	 * sends an empty string. Company and position are trimmed; the description is not.
	 */
	public void saveWorkExp() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		if (isAdd.equals("N")) {
			params.addBodyParameter("id", companyId);
		} else {
			params.addBodyParameter("id", "0");
		}
		// Text equal to "必填" is sent as empty; the hint set in initData is not part of getText, so
		// this applies only if that word was typed.
		if (!IsNullUtils.isNull(work_companyEditText.getText().toString())
				&& !work_companyEditText.getText().toString().equals("必填")) {
			params.addBodyParameter("company", work_companyEditText.getText()
					.toString().trim());
		} else {
			params.addBodyParameter("company", "");
		}
		if (!IsNullUtils.isNull(work_positionEditText.getText().toString())
				&& !work_positionEditText.getText().toString().equals("必填")) {
			params.addBodyParameter("position", work_positionEditText.getText()
					.toString().trim());
		} else {
			params.addBodyParameter("position", "");
		}
		// The four date fields go together and depend on wyear alone, because the picker listener
		// always sets all four at once.
		if (IsNullUtils.isNull(wyear)) {
			if (isAdd.equals("N")) {
				params.addBodyParameter("wyear", getDictWorkExpDetail.getWyear());
				params.addBodyParameter("wmonth",
						getDictWorkExpDetail.getWmonth());
				params.addBodyParameter("lyear", getDictWorkExpDetail.getLyear());
				params.addBodyParameter("lmonth",
						getDictWorkExpDetail.getLmonth());
			} else {
				params.addBodyParameter("wyear", "");
				params.addBodyParameter("wmonth", "");
				params.addBodyParameter("lyear", "");
				params.addBodyParameter("lmonth", "");
			}
		} else {
			params.addBodyParameter("wyear", wyear);
			params.addBodyParameter("wmonth", wmonth);
			params.addBodyParameter("lyear", lyear);
			params.addBodyParameter("lmonth", lmonth);
		}
		// enddate keeps the loaded value when the dates were not changed in edit mode, and is
		// otherwise sent as "0", even when the text shows "至今".
		if (IsNullUtils.isNull(wyear) && isAdd.equals("N")) {
			params.addBodyParameter("enddate", getDictWorkExpDetail.getEnddate());
		} else {
			params.addBodyParameter("enddate", "0");
		}
		// Location depends on the picked city name: the city popup sets both names and both ids in
		// the same click.
		if (IsNullUtils.isNull(work_cityName)) {
			if (isAdd.equals("N")) {
				params.addBodyParameter("prov", getDictWorkExpDetail.getProv());
				params.addBodyParameter("provid",
						getDictWorkExpDetail.getProvid());
				params.addBodyParameter("city", getDictWorkExpDetail.getCity());
				params.addBodyParameter("cityid",
						getDictWorkExpDetail.getCityid());
			} else {
				params.addBodyParameter("prov", "");
				params.addBodyParameter("provid", "");
				params.addBodyParameter("city", "");
				params.addBodyParameter("cityid", "");
			}
		} else {
			params.addBodyParameter("prov", work_provName);
			params.addBodyParameter("provid", work_provId);
			params.addBodyParameter("city", work_cityName);
			params.addBodyParameter("cityid", work_cityId);
		}
		// Industry depends on the child id; the parent id set in the same click is sent alongside
		// it.
		if (IsNullUtils.isNull(work_industryId)) {
			if (isAdd.equals("N")) {
				params.addBodyParameter("tradefirid",
						getDictWorkExpDetail.getTradefirid());
				params.addBodyParameter("tradeid", getDictWorkExpDetail.getTradeid());
			} else {
				params.addBodyParameter("tradefirid", "");
				params.addBodyParameter("tradeid", "");
			}
		} else {
			params.addBodyParameter("tradefirid", work_industryFirId);
			params.addBodyParameter("tradeid", work_industryId);
		}
		// Job type and level follow the same pick, loaded-value or empty rule as the fields above.
		if (IsNullUtils.isNull(work_typeId)) {
			if (isAdd.equals("N")) {
				params.addBodyParameter("jobtype", getDictWorkExpDetail.getJobtype());
			} else {
				params.addBodyParameter("jobtype", "");
			}
		} else {
			params.addBodyParameter("jobtype", work_typeId);
		}
		if (IsNullUtils.isNull(work_levelId)) {
			if (isAdd.equals("N")) {
				params.addBodyParameter("joblevel", getDictWorkExpDetail.getJoblevel());
			} else {
				params.addBodyParameter("joblevel", "");
			}
		} else {
			params.addBodyParameter("joblevel", work_levelId);
		}
		// Identity is read from the displayed text: only "是" sends "1", and "否" or the placeholder
		// sends "0".
		if (work_identityTextView.getText().toString().equals("是")) {
			params.addBodyParameter("identity", "1");
		} else {
			params.addBodyParameter("identity", "0");
		}

		params.addBodyParameter("descp", job_desEditText.getText().toString());
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVEWORKEXP);
		servicepost.setUrl("https://api.jobs-service.example/v2/saveWorkExp?access_token="
				+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored. Otherwise status "200" parses data into the record and
		// refills the form, "407" opens the login screen, and any other status shows the server
		// message; JSON errors are only printed.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					JSONObject jsoninfo = new JSONObject(
							jsonObject.getString("data"));
					Gson gson = new Gson();
					getDictWorkExpDetail = gson.fromJson(jsoninfo.toString(),
							ObjGetDictWorkExpDetail.class);
					initData();
				}else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}else{
					// Duration 0 is the value of Toast.LENGTH_SHORT.
					Toast.makeText(this, message, 0).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		// Handles both POST replies: on status 200 either result code closes this screen with the
		// left-slide animation. The server message is shown for every reply that parses, whether
		// it succeeded or not.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if(status.equals("200")){
					if (resultCode == CODE_DELWORKEXP) {
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else if (resultCode == CODE_SAVEWORKEXP) {
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				}
				
				Toast.makeText(this, message, 0).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds and shows the two-column province and city picker under the city row. The left list
	 * shows dataCity1. In edit mode the saved province is preselected and scrolled to, its cities
	 * fill the right list, and the saved city is preselected there. Picking a province rebuilds
	 * dataCity3 and sets a new right adapter; picking a city writes the joined name and both ids,
	 * then closes the popup.
	 */
	private void initAddrPopu() {
		/**
		 * 第一家的获取
		 * 父类第一级
		 */
		View selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
		listViewAddressOne = (ListView) selectAddress.findViewById(R.id.list_two_left);
		listViewAddressOne.setDividerHeight(0);
		adapterCityOne = new SelectAdapter<DictCity>(this, dataCity1);
		// Parent id whose cities fill the right list when no saved province is found; m is the row
		// to scroll to.
		int upid = 1;
		int m = 0;
		if (getDictWorkExpDetail != null) {
			String pro = getDictWorkExpDetail.getProvid();
			if (pro != null) {
				for (int i = 0; i < dataCity1.size(); i++) {
					if (pro.equals(String.valueOf(dataCity1.get(i).getId()))) {
						adapterCityOne.setSelectPosition(i);
						upid = dataCity1.get(i).getId();
						m = i;
						dataCity1position = i;
						break;
					}
				}
			}
		}
		listViewAddressOne.setAdapter(adapterCityOne);
		listViewAddressOne.setSelection(m);
		/**
		 * 第二家的获取
		 * 父类第二级
		 */
		dataCity3.clear();
		// Copies the children of upid into dataCity3, which the right adapter is built on; with no
		// saved province, only cities whose upid is 1 appear.
		for (int i = 0; i < dataCity2.size(); i++) {
			if (dataCity2.get(i).getUpid() == upid) {
				DictCity dictCity = new DictCity();
				dictCity.setId(dataCity2.get(i).getId());
				dictCity.setLevel(dataCity2.get(i).getLevel());
				dictCity.setName(dataCity2.get(i).getName());
				dictCity.setUpid(dataCity2.get(i).getUpid());
				dataCity3.add(dictCity);
			}
		}
		listViewAddressTwo = (ListView) selectAddress.findViewById(R.id.list_two_right);
		listViewAddressTwo.setDividerHeight(0);
		adapterCityTwo = new SelectAdapter<DictCity>(this, dataCity3);
		listViewAddressTwo.setAdapter(adapterCityTwo);
		// m is reused: it becomes the saved city's index in the right list, or keeps the province
		// index if the city is not found.
		if (getDictWorkExpDetail != null) {
			String city = getDictWorkExpDetail.getCityid();
			if (city != null) {
				for (int i = 0; i < dataCity3.size(); i++) {
					if (city.equals(String.valueOf(dataCity3.get(i).getId()))) {
						adapterCityTwo.setSelectPositionChild(i);
						m = i;
						break;
					}
				}
			}
		}
		listViewAddressTwo.setSelection(m);
		listViewAddressOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the province for the right-list click and replaces the right list with
				// that province's cities.
				dataCity1position = position;
				adapterCityOne.setSelectPosition(position);
				int idOne = dataCity1.get(position).getId();
				dataCity3.clear();
				for (int i = 0; i < dataCity2.size(); i++) {
					if (dataCity2.get(i).getUpid() == idOne) {
						DictCity dictCity = new DictCity();
						dictCity.setId(dataCity2.get(i).getId());
						dictCity.setLevel(dataCity2.get(i).getLevel());
						dictCity.setName(dataCity2.get(i).getName());
						dictCity.setUpid(dataCity2.get(i).getUpid());
						dataCity3.add(dictCity);
					}
				}
				adapterCityTwo = new SelectAdapter<DictCity>(
						DictWorkExpDetailActivity.this, dataCity3);
				listViewAddressTwo.setAdapter(adapterCityTwo);
				adapterCityOne.notifyDataSetChanged();
				adapterCityTwo.notifyDataSetChanged();
			}
		});
		listViewAddressTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterCityTwo.setSelectPosition(position);
				adapterCityTwo.notifyDataSetChanged();
				// The province comes from dataCity1position, set by the left click or preset on
				// opening; resetting it to 0 afterwards means a reopened popup starts from the
				// first province unless a saved one is found.
				work_cityTextView.setText(dataCity1.get(dataCity1position).getName()
						+ dataCity3.get(position).getName());
				work_provId = dataCity1.get(dataCity1position).getId() + "";
				work_cityId = dataCity3.get(position).getId() + "";
				work_provName = dataCity1.get(dataCity1position).getName();
				work_cityName = dataCity3.get(position).getName();
				popuAddr.dismiss();
				dataCity1position = 0;
			}
		});
		// A new PopupWindow is built on every open. Focusable and outside-touchable, with a
		// background drawable set, it closes on a tap outside it.
		popuAddr = new PopupWindow(selectAddress);
		popuAddr.setWidth(LayoutParams.MATCH_PARENT);
		popuAddr.setHeight(LayoutParams.WRAP_CONTENT);
		popuAddr.setOutsideTouchable(true);
		popuAddr.setFocusable(true);
		// Dims this screen while the popup is up; the dismiss listener restores full opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuAddr.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuAddr.setBackgroundDrawable(new ColorDrawable());
		popuAddr.showAsDropDown(work_cityLayout);
	}

	/**
	 * Same two-column picker as initAddrPopu, here for industries. When no saved top-level
	 * industry matches, the right list shows the children of parent id 78. In edit mode
	 * getTradefirid and getTradeid must not be null, since equals is called on them.
	 */
	private void initIndustryPopu() {
		/**
		 * 第一家的获取
		 */
		View selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
		listViewIndustryOne = (ListView) selectAddress.findViewById(R.id.list_two_left);
		listViewIndustryOne.setDividerHeight(0);
		adapterIndustryOne = new SelectAdapter<DictIndustry>(this, dataIndustry1);
		int upid = 78;
		int m = 0;
		for (int i = 0; i < dataIndustry1.size(); i++) {
			DictIndustry dictIndustry = dataIndustry1.get(i);
			if (getDictWorkExpDetail != null) {
				if (getDictWorkExpDetail.getTradefirid().equals(String.valueOf(dictIndustry.getId()))) {
					upid = dictIndustry.getId();
					adapterIndustryOne.setSelectPosition(i);
					m = i;
					dataIndustry1position = i;
					break;
				}
			}
		}
		listViewIndustryOne.setAdapter(adapterIndustryOne);
		listViewIndustryOne.setSelection(m);

		dataIndustry3.clear();
		for (int i = 0; i < dataIndustry2.size(); i++) {
			if (dataIndustry2.get(i).getUpid() == upid) {
				DictIndustry dictIndustry = new DictIndustry();
				dictIndustry.setId(dataIndustry2.get(i).getId());
				dictIndustry.setLevel(dataIndustry2.get(i).getLevel());
				dictIndustry.setName(dataIndustry2.get(i).getName());
				dictIndustry.setUpid(dataIndustry2.get(i).getUpid());
				dataIndustry3.add(dictIndustry);
			}
		}
		listViewIndustryTwo = (ListView) selectAddress.findViewById(R.id.list_two_right);
		listViewIndustryTwo.setDividerHeight(0);
		adapterIndustryTwo = new SelectAdapter<DictIndustry>(this, dataIndustry3);

		// m is reused here as well: it becomes the saved industry's index, or keeps the parent
		// index when that industry is not found.
		for (int i = 0; i < dataIndustry3.size(); i++) {
			DictIndustry dictIndustry = dataIndustry3.get(i);
			if (getDictWorkExpDetail != null) {
				if (getDictWorkExpDetail.getTradeid().equals(String.valueOf(dictIndustry.getId()))) {
					m = i;
					adapterIndustryTwo.setSelectPositionChild(i);
					break;
				}
			}
		}
		listViewIndustryTwo.setAdapter(adapterIndustryTwo);
		listViewIndustryTwo.setSelection(m);
		listViewIndustryOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Remembers the chosen parent and rebuilds dataIndustry3 with its children for a
				// new right adapter.
				dataIndustry1position = position;
				adapterIndustryOne.setSelectPosition(position);
				int idOne = dataIndustry1.get(position).getId();
				dataIndustry3.clear();
				for (int i = 0; i < dataIndustry2.size(); i++) {
					if (dataIndustry2.get(i).getUpid() == idOne) {
						DictIndustry dictIndustry = new DictIndustry();
						dictIndustry.setId(dataIndustry2.get(i).getId());
						dictIndustry.setLevel(dataIndustry2.get(i).getLevel());
						dictIndustry.setName(dataIndustry2.get(i).getName());
						dictIndustry.setUpid(dataIndustry2.get(i).getUpid());
						dataIndustry3.add(dictIndustry);
					}
				}
				adapterIndustryTwo = new SelectAdapter<DictIndustry>(
						DictWorkExpDetailActivity.this, dataIndustry3);
				listViewIndustryTwo.setAdapter(adapterIndustryTwo);
				adapterIndustryOne.notifyDataSetChanged();
				adapterIndustryTwo.notifyDataSetChanged();
			}
		});
		listViewIndustryTwo
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						adapterIndustryTwo.setSelectPosition(position);
						adapterIndustryTwo.notifyDataSetChanged();
						// Shows the parent and child names joined and stores both ids for
						// saveWorkExp, then resets the parent index as the city picker does.
						work_industryTextView.setText(dataIndustry1
								.get(dataIndustry1position).getName()
								+ dataIndustry3.get(position).getName());
						work_industryFirId = dataIndustry1.get(dataIndustry1position).getId()+"";
						work_industryId = dataIndustry3.get(position).getId()+"";
						popuIndustry.dismiss();
						dataIndustry1position = 0;
					}
				});
		popuIndustry = new PopupWindow(selectAddress);
		popuIndustry.setWidth(LayoutParams.MATCH_PARENT);
		popuIndustry.setHeight(LayoutParams.WRAP_CONTENT);
		popuIndustry.setOutsideTouchable(true);
		popuIndustry.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuIndustry.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuIndustry.setBackgroundDrawable(new ColorDrawable());
		popuIndustry.showAsDropDown(work_industryLayout);
	}

	/**
	 * Single-column list of position levels under the level row. In edit mode the saved joblevel
	 * is matched by value, preselected and scrolled to. A pick shows the name, stores the value in
	 * work_levelId and closes the popup.
	 */
	private void initPosLevelPopu() {
		View selectSalary = inflater.inflate(R.layout.pop_selector_one, null);
		listViewPosLevel = (ListView) selectSalary.findViewById(R.id.list_one);
		listViewPosLevel.setDividerHeight(0);
		adapterPosLevel = new SelectAdapter<DictPositionLevel>(this,
				dictPositionLevels);
		int m = 0;
		if (isAdd.equals("N")) {
			String level = getDictWorkExpDetail.getJoblevel();
			for (int i = 0; i < dictPositionLevels.size(); i++) {
				if (level.equals(dictPositionLevels.get(i).getValue())) {
					adapterPosLevel.setSelectPosition(i);
					m = i;
					break;
				}
			}
		}
		listViewPosLevel.setAdapter(adapterPosLevel);
		listViewPosLevel.setSelection(m);
		listViewPosLevel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterPosLevel.setSelectPosition(position);
				adapterPosLevel.notifyDataSetChanged();
				work_levelTextView.setText(dictPositionLevels.get(position).getName());
				work_levelId = dictPositionLevels.get(position).getValue();
				popuPosLevel.dismiss();
			}
		});
		popuPosLevel = new PopupWindow(selectSalary);
		popuPosLevel.setWidth(LayoutParams.MATCH_PARENT);
		popuPosLevel.setHeight(LayoutParams.WRAP_CONTENT);
		popuPosLevel.setOutsideTouchable(true);
		popuPosLevel.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuPosLevel.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuPosLevel.setBackgroundDrawable(new ColorDrawable());
		popuPosLevel.showAsDropDown(work_levelLayout);
	}

	/**
	 * Single-column list of job categories under the type row. In edit mode the saved jobtype is
	 * matched against each id turned into a string. A pick shows the name and stores the id in
	 * work_typeId for saveWorkExp.
	 */
	private void initPosCatePopu() {
		View selectSalary = inflater.inflate(R.layout.pop_selector_one, null);
		listViewPosCate = (ListView) selectSalary.findViewById(R.id.list_one);
		listViewPosCate.setDividerHeight(0);
		adapterPosCate = new SelectAdapter<DictPositionCate>(this,
				dataPositionCate);
		int m = 0;
		if (isAdd.equals("N")) {
			String typeid = getDictWorkExpDetail.getJobtype();
			for (int i = 0; i < dataPositionCate.size(); i++) {
				if (typeid.equals(String.valueOf(dataPositionCate.get(i).getId()))) {
					adapterPosCate.setSelectPosition(i);
					m = i;
					break;
				}
			}
		}
		listViewPosCate.setAdapter(adapterPosCate);
		listViewPosCate.setSelection(m);
		listViewPosCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterPosCate.setSelectPosition(position);
				adapterPosCate.notifyDataSetChanged();
				work_typeTextView.setText(dataPositionCate.get(position).getName());
				work_typeId = dataPositionCate.get(position).getId()+"";
				popuPosCate.dismiss();
			}
		});
		popuPosCate = new PopupWindow(selectSalary);
		popuPosCate.setWidth(LayoutParams.MATCH_PARENT);
		popuPosCate.setHeight(LayoutParams.WRAP_CONTENT);
		popuPosCate.setOutsideTouchable(true);
		popuPosCate.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuPosCate.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp); // 收回阴影
			}
		});
		popuPosCate.setBackgroundDrawable(new ColorDrawable());
		popuPosCate.showAsDropDown(work_typeLayout);
	}

	/**
	 * Two-row yes/no list under the identity row; a saved identity "1" preselects row 0 and any
	 * other value row 1. A pick only changes the displayed text, which saveWorkExp reads back.
	 */
	private void initidentityPopu() {
		int m = 0;
		View selectView = inflater.inflate(R.layout.pop_selector_sex, null);
		ListView listViewidentity = (ListView) selectView.findViewById(R.id.list_one);
		listViewidentity.setDividerHeight(0);
		adapteridentity = new SelectAdapter<String>(this, dataidentity);
		/** identity */
		if (getDictWorkExpDetail != null) {
			m = getDictWorkExpDetail.getIdentity().equals("1") ? 0 : 1;
			adapteridentity.setSelectPosition(m);
		}
		listViewidentity.setAdapter(adapteridentity);
		listViewidentity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				work_identityTextView.setText(dataidentity.get(position));
				adapteridentity.notifyDataSetChanged();
				popuidentity.dismiss();
			}
		});
		popuidentity = new PopupWindow(selectView);
		popuidentity.setWidth(LayoutParams.MATCH_PARENT);
		popuidentity.setHeight(LayoutParams.WRAP_CONTENT);
		popuidentity.setOutsideTouchable(true);
		popuidentity.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuidentity.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuidentity.setBackgroundDrawable(new ColorDrawable());
		popuidentity.showAsDropDown(work_identityLayout);
	}

	/**
	 * Parses the record JSON passed in by the caller. Its "data" member is read as a string,
	 * parsed again and mapped by Gson onto ObjGetDictWorkExpDetail, and then initData fills the
	 * form. On a JSONException the record stays null and the form is not filled.
	 */
	private void initFirstData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
			Gson gson = new Gson();
			getDictWorkExpDetail = gson.fromJson(jsoninfo.toString(),
					ObjGetDictWorkExpDetail.class);
			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
