/*
 * Shows and edits a user's résumé form. onCreate loads the work-year and region dictionaries from
 * the local database, binds the views, and fills the shared ObjMyCVInfo from the JSON passed in
 * the "result" extra. Popups for sex, work experience and two-level province/city, plus a date
 * picker, store the user's picks in pending fields. editResume sends these picks, falling back to
 * the loaded values for anything not re-chosen. The detail sections fetch their list JSON and hand
 * it to separate list activities through static lists, which onResume reads back to redraw the
 * summaries; the avatar flows through gallery or camera, then crop, then upload.
 */
package com.valvadex.wedoli.archives;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictWorkYear;
import com.valvadex.wedoli.object.ObjGetDictCert;
import com.valvadex.wedoli.object.ObjGetDictLang;
import com.valvadex.wedoli.object.ObjGetDictWorkExp;
import com.valvadex.wedoli.object.ObjMyCVInfo;
import com.valvadex.wedoli.object.ObjMyCVInfo.Certlist;
import com.valvadex.wedoli.object.ObjMyCVInfo.Edulist;
import com.valvadex.wedoli.object.ObjMyCVInfo.ITlist;
import com.valvadex.wedoli.object.ObjMyCVInfo.Langlist;
import com.valvadex.wedoli.object.ObjMyCVInfo.Worklist;
import com.valvadex.wedoli.util.CheckTextFormatUtil;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.MyUtilDatePickerDialog;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the GET and POST callback target, so every request it
 * starts reports back to getCallBack or postCallBack with the result code it set.
 */
public class MyCVActivity extends Activity implements View.OnClickListener,
		GetCallBack, PostCallBack {
	/**
	 * PICTURE, PHOTO and CUT are the startActivityForResult request codes for the gallery pick,
	 * camera capture and crop steps, and onActivityResult dispatches on them.
	 */
	private static final int PICTURE = 1;
	private static final int PHOTO = 2;
	private static final int CUT = 3;
	/**
	 * Compared against the result code in onActivityResult; 0 is the value of
	 * Activity.RESULT_CANCELED, so a cancelled pick, capture or crop returns early.
	 */
	public static final int NONE = 0;
	public static final String IMAGE_UNSPECIFIED = "image/*";

	/**
	 * Set by crop() to the crop output file, then read after CUT to display the new image and by
	 * saveAvatar for the upload.
	 */
	private String filePath = "";// 保存圖片在手機中的路徑
	private String ImageName;

	/**
	 * Output file for the camera capture; it is only set when external storage is mounted, and it
	 * is deleted after the crop step returns.
	 */
	private File tempFile;

	private RelativeLayout selectPictureLayout;// 選擇圖片
	private RelativeLayout takePhotoLayout;// 拍照
	private RelativeLayout photo_cancelLayout;// 取消

	private PopupWindow pop;

	/**
	 * Raw JSON from the launching intent's "result" extra; firstInitData parses it into myCVInfo.
	 */
	private String firstResult;
	private RelativeLayout user_nameLayout;
	private RelativeLayout user_sexLayout;
	private RelativeLayout user_birthdayLayout;
	private RelativeLayout user_currentAddrLayout;
	private RelativeLayout user_accountsAddrLayout;
	private RelativeLayout user_workExpLayout;

	private EditText user_nameEditText;
	private TextView user_sexTextView;
	private TextView user_birthdayTextView;
	private TextView user_currentAddrTextView;
	private TextView user_accountsAddrTextView;
	private TextView user_workExpTextView;

	private RelativeLayout detailInfo_workExplLayout;
	private TextView detailInfo_workExpTextView;
	private TextView detailInfo_workEtcTextView;
	private RelativeLayout detailInfo_eduExplLayout;
	private TextView detailInfo_eduExpTextView;
	private TextView detailInfo_eduEtcTextView;
	private RelativeLayout detailInfo_ITSkilllLayout;
	private TextView detailInfo_ITSkillTextView;
	private TextView detailInfo_ITEtcTextView;
	private RelativeLayout detailInfo_certlLayout;
	private TextView detailInfo_certTextView;
	private TextView detailInfo_certEtcTextView;
	private RelativeLayout detailInfo_langLayout;
	private TextView detailInfo_langTextView;
	private TextView detailInfo_langEtcTextView;

	private ImageView back;
	private TextView save;
	private TextView previewCV;

	private RelativeLayout head_imgLayout;
	private RoundedImageView head_imgImageView;

	private ListView listViewAddressOne;
	private ListView listViewAddressTwo;

	private EditText user_phoneEditText;
	private EditText user_emailEditText;
	private EditText user_qqEditText;

	private RelativeLayout user_phoneLayout;
	private RelativeLayout user_emailLayout;
	private RelativeLayout user_qqLayout;

	private Button dialog_button_ok;
	private Button dialog_button_cancel;
	private Dialog dialog;

	private EditText dialog_text;
	private TextView title_dialog;

	private SelectAdapter<DictCity> adapterCityOne;
	private SelectAdapter<DictCity> adapterCityTwo;
	private SelectAdapter<String> adapterSex;
	private SelectAdapter<DictWorkYear> adapterExp;

	private DbUtils dbUtils;

	private PopupWindow popuAddr;
	private PopupWindow popuSex;
	private PopupWindow popuExp;
	private LayoutInflater inflater;
	/**
	 * True from onCreate until the first onResume, which clears it so only later resumes redraw
	 * the detail summaries.
	 */
	private boolean isFirstCreate;
	private Context mContext;
	private static final int CODE_GETWORK = 6;
	private static final int CODE_GETEDU = 5;
	private static final int CODE_GETITSKILL = 7;
	private static final int CODE_GETCERT = 8;
	private static final int CODE_GETRESUMELANG = 9;
	private static final int CODE_SAVEAVATAR = 10;

	/**
	 * Result codes passed to HttpConnectService and matched in getCallBack and postCallBack to
	 * tell which request a response belongs to.
	 */
	private final int GETRESUME_CODE = 1;
	private final int CODE_EDITRESUME = 2;

	private final int CODE_PERSONCOMMENT = 4;

	private View popView;

	/**
	 * Holds the résumé as last received from the server. The on-screen summaries and editResume's
	 * fallbacks read from it.
	 */
	private ObjMyCVInfo myCVInfo = new ObjMyCVInfo();

	/**
	 * Window attributes shared by all popups: opening one sets alpha to 0.4 to dim the activity,
	 * and each dismiss listener restores 1.
	 */
	private WindowManager.LayoutParams lp;
	/**
	 * Index 0 is 男 and 1 is 女, matching the positions initSexPopu preselects for gender "1" and
	 * anything else.
	 */
	private List<String> sexlist = new ArrayList<String>();
	/**
	 * Work-year dictionary rows without their first row; their values are matched against
	 * myCVInfo's workexp.
	 */
	private List<DictWorkYear> dataExp = new ArrayList<DictWorkYear>();
	/**
	 * dataCity holds every region row; dataCity1 holds the level-1 rows (provinces) except id 0;
	 * dataCity2 holds the level-2 rows (cities); dataCity3 holds the cities whose upid matches the
	 * current province and backs the right-hand list.
	 */
	private List<DictCity> dataCity = new ArrayList<DictCity>();
	private List<DictCity> dataCity1 = new ArrayList<DictCity>();
	private List<DictCity> dataCity2 = new ArrayList<DictCity>();
	private List<DictCity> dataCity3 = new ArrayList<DictCity>();
	/**
	 * Index into dataCity1 of the province whose cities are shown; a city click reads it to build
	 * the address text.
	 */
	private int dataCity1position = 0;

	/**
	 * Static lists are exchanged with the detail editing screens through the public getters and
	 * setters. When non-empty, onResume prefers them over myCVInfo for the section summaries.
	 */
	private static List<ObjGetDictLang> listLang = new ArrayList<ObjGetDictLang>();
	private static List<ObjGetDictCert> listCert = new ArrayList<ObjGetDictCert>();
	private static List<ObjGetDictCert> listSkills = new ArrayList<ObjGetDictCert>();
	private static List<ObjGetDictWorkExp> listWorks = new ArrayList<ObjGetDictWorkExp>();
	private static List<ObjGetDictWorkExp> listEdus = new ArrayList<ObjGetDictWorkExp>();

	/**
	 * Formats the current time as a 14-digit string, year through seconds, with no separators.
	 */
	public static String getStringToday() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	public static List<ObjGetDictLang> getListLang() {
		return listLang;
	}

	public static void setListLang(List<ObjGetDictLang> listLang) {
		MyCVActivity.listLang = listLang;
	}

	public static List<ObjGetDictCert> getListCert() {
		return listCert;
	}

	public static void setListCert(List<ObjGetDictCert> listCert) {
		MyCVActivity.listCert = listCert;
	}

	public static List<ObjGetDictCert> getListSkills() {
		return listSkills;
	}

	public static void setListSkills(List<ObjGetDictCert> listSkills) {
		MyCVActivity.listSkills = listSkills;
	}

	public static List<ObjGetDictWorkExp> getListWorks() {
		return listWorks;
	}

	public static void setListWorks(List<ObjGetDictWorkExp> listWorks) {
		MyCVActivity.listWorks = listWorks;
	}

	public static List<ObjGetDictWorkExp> getListEdus() {
		return listEdus;
	}

	public static void setListEdus(List<ObjGetDictWorkExp> listEdus) {
		MyCVActivity.listEdus = listEdus;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the dictionaries must be loaded and the views bound before
		// firstInitData calls initData, which writes into those views and looks up the
		// work-experience label.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycv);
		mContext = this;
		setTitle("更新我的简历");
		// The form is seeded from this extra and not from a new request, so a missing or malformed
		// extra leaves myCVInfo unfilled and the JSONException is caught in firstInitData.
		firstResult = getIntent().getStringExtra("result");
		isFirstCreate = true;
		dbUtils = DBHelp.getInstance(this);
		inflater = LayoutInflater.from(this);
		// Kept so that the popups can change the window alpha and later restore it.
		lp = getWindow().getAttributes();

		File file = new File(filePath);
		if (!file.exists()) {// 若該目錄不存在，則創建該目錄。
			file.mkdirs();
		}

		// Dictionary rows load before initView and firstInitData, which read dataExp for the
		// work-experience label.
		new Thread(new Runnable() {

			// run() is called directly on the Thread object, so this body executes on the calling
			// thread and finishes before the next statement runs.
			@Override
			public void run() {
				try {
					dataExp = dbUtils.findAll(Selector
							.from(DictWorkYear.class));
					dataCity = dbUtils.findAll(Selector.from(DictCity.class));
					// The city lists are only built when work-year rows exist; with no work-year
					// rows, dataCity1 and dataCity2 stay empty.
					if (dataExp != null && dataExp.size() > 0) {
						// Drops the first work-year row so it never appears in the experience
						// popup or label lookup.
						dataExp.remove(dataExp.get(0));
						for (int i = 0; i < dataCity.size(); i++) {
							if (dataCity.get(i).getLevel() == 1) {
								// Copies each row into a fresh DictCity so the lists below hold
								// their own objects, separate from the dataCity results.
								DictCity tempCity = new DictCity();
								tempCity.setId(dataCity.get(i).getId());
								tempCity.setLevel(dataCity.get(i).getLevel());
								tempCity.setName(dataCity.get(i).getName());
								tempCity.setUpid(dataCity.get(i).getUpid());
								// Level-1 rows with id 0 are skipped, so that entry never appears
								// as a selectable province.
								if (dataCity.get(i).getId() != 0) {
									dataCity1.add(tempCity);
								}

							} else if (dataCity.get(i).getLevel() == 2) {
								DictCity tempCity = new DictCity();
								tempCity.setId(dataCity.get(i).getId());
								tempCity.setLevel(dataCity.get(i).getLevel());
								tempCity.setName(dataCity.get(i).getName());
								tempCity.setUpid(dataCity.get(i).getUpid());
								dataCity2.add(tempCity);
							}
						}
					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}).run();
		sexlist.add("男");
		sexlist.add("女");
		// Must run before firstInitData, because initData writes into the views bound here.
		initView();
		firstInitData(firstResult);
	}

	/**
	 * Binds every form view, registers this activity as the click listener for each clickable row
	 * and button, and prepares the avatar popup's content view once so that each avatar click can
	 * reuse it.
	 */
	private void initView() {
		user_nameLayout = (RelativeLayout) findViewById(R.id.user_nameLayout);
		user_sexLayout = (RelativeLayout) findViewById(R.id.user_sexLayout);
		user_birthdayLayout = (RelativeLayout) findViewById(R.id.user_birthdayLayout);
		user_currentAddrLayout = (RelativeLayout) findViewById(R.id.user_currentAddrLayout);
		user_accountsAddrLayout = (RelativeLayout) findViewById(R.id.user_accountsAddrLayout);
		user_workExpLayout = (RelativeLayout) findViewById(R.id.user_workExpLayout);

		user_nameEditText = (EditText) findViewById(R.id.user_nameEditText);
		user_sexTextView = (TextView) findViewById(R.id.user_sexTextView);
		user_birthdayTextView = (TextView) findViewById(R.id.user_birthdayTextView);
		user_currentAddrTextView = (TextView) findViewById(R.id.user_currentAddrTextView);
		user_accountsAddrTextView = (TextView) findViewById(R.id.user_accountsAddrTextView);
		user_workExpTextView = (TextView) findViewById(R.id.user_workExpTextView);

		back = (ImageView) findViewById(R.id.back);
		save = (TextView) findViewById(R.id.save);
		previewCV = (TextView) findViewById(R.id.previewCV);

		head_imgLayout = (RelativeLayout) findViewById(R.id.head_imgLayout);
		head_imgImageView = (RoundedImageView) findViewById(R.id.head_imgImageView);

		user_phoneEditText = (EditText) findViewById(R.id.user_phoneEditText);
		user_emailEditText = (EditText) findViewById(R.id.user_emailEditText);
		user_qqEditText = (EditText) findViewById(R.id.user_qqEditText);
		user_phoneLayout = (RelativeLayout) findViewById(R.id.user_phoneLayout);
		user_emailLayout = (RelativeLayout) findViewById(R.id.user_emailLayout);
		user_qqLayout = (RelativeLayout) findViewById(R.id.user_qqLayout);

		detailInfo_workExplLayout = (RelativeLayout) findViewById(R.id.detailInfo_workExplLayout);
		detailInfo_workExpTextView = (TextView) findViewById(R.id.detailInfo_workExpTextView);
		detailInfo_workEtcTextView = (TextView) findViewById(R.id.detailInfo_workEtcTextView);
		detailInfo_eduExplLayout = (RelativeLayout) findViewById(R.id.detailInfo_eduExplLayout);
		detailInfo_eduExpTextView = (TextView) findViewById(R.id.detailInfo_eduExpTextView);
		detailInfo_eduEtcTextView = (TextView) findViewById(R.id.detailInfo_eduEtcTextView);
		detailInfo_ITSkilllLayout = (RelativeLayout) findViewById(R.id.detailInfo_ITSkilllLayout);
		detailInfo_ITSkillTextView = (TextView) findViewById(R.id.detailInfo_ITSkillTextView);
		detailInfo_ITEtcTextView = (TextView) findViewById(R.id.detailInfo_ITEtcTextView);
		detailInfo_certlLayout = (RelativeLayout) findViewById(R.id.detailInfo_certlLayout);
		detailInfo_certTextView = (TextView) findViewById(R.id.detailInfo_certTextView);
		detailInfo_certEtcTextView = (TextView) findViewById(R.id.detailInfo_certEtcTextView);
		detailInfo_langLayout = (RelativeLayout) findViewById(R.id.detailInfo_langLayout);
		detailInfo_langTextView = (TextView) findViewById(R.id.detailInfo_langTextView);
		detailInfo_langEtcTextView = (TextView) findViewById(R.id.detailInfo_langEtcTextView);

		user_workExpLayout.setOnClickListener(this);
		user_nameLayout.setOnClickListener(this);
		user_sexLayout.setOnClickListener(this);
		user_birthdayLayout.setOnClickListener(this);
		user_currentAddrLayout.setOnClickListener(this);
		user_accountsAddrLayout.setOnClickListener(this);

		detailInfo_workExplLayout.setOnClickListener(this);
		detailInfo_eduExplLayout.setOnClickListener(this);
		detailInfo_ITSkilllLayout.setOnClickListener(this);
		detailInfo_certlLayout.setOnClickListener(this);
		detailInfo_langLayout.setOnClickListener(this);

		user_phoneLayout.setOnClickListener(this);
		user_emailLayout.setOnClickListener(this);
		user_qqLayout.setOnClickListener(this);

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		previewCV.setOnClickListener(this);
		head_imgLayout.setOnClickListener(this);

		// Inflated once and reused by every avatar PopupWindow created in onClick; its three rows
		// are routed through onClick as well.
		popView = getLayoutInflater().inflate(R.layout.add_picture_popwindow,
				null);
		selectPictureLayout = (RelativeLayout) popView
				.findViewById(R.id.select_picture);
		takePhotoLayout = (RelativeLayout) popView
				.findViewById(R.id.take_photo);
		photo_cancelLayout = (RelativeLayout) popView
				.findViewById(R.id.photo_cancel);
		selectPictureLayout.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		photo_cancelLayout.setOnClickListener(this);
	}

	/**
	 * Copies myCVInfo into the views. An empty birthday, address, phone, email or QQ shows "-" (as
	 * text for birthday and addresses, as a hint for the editable fields). It then rebuilds the
	 * five detail summaries.
	 */
	private void initData() {
		user_nameEditText.setText(myCVInfo.getRealname());
		// Puts the cursor after the loaded text, e.g. a 3-character name leaves the caret at index
		// 3.
		user_nameEditText.setSelection(myCVInfo.getRealname().length());
		ImageLoader.getInstance().displayImage(myCVInfo.getAvatar(),
				head_imgImageView, options);

		// Any gender other than "1" is shown as 女, and editResume later sends "2" for it.
		if (myCVInfo.getGender().equals("1")) {
			user_sexTextView.setText("男");
		} else {
			user_sexTextView.setText("女");
		}

		if (IsNullUtils.isNull(myCVInfo.getByear())) {
			user_birthdayTextView.setText("-");
		} else {
			// Joins the stored parts as given, e.g. byear "1990", bmonth "3", bday "7" shows
			// 1990-3-7.
			user_birthdayTextView.setText(myCVInfo.getByear() + "-"
					+ myCVInfo.getBmonth() + "-" + myCVInfo.getBday());
		}

		if (IsNullUtils.isNull(myCVInfo.getCurprov())) {
			user_currentAddrTextView.setText("-");
		} else {
			user_currentAddrTextView.setText(myCVInfo.getCurprov()
					+ myCVInfo.getCurcity());
		}

		if (IsNullUtils.isNull(myCVInfo.getBprov())) {
			user_accountsAddrTextView.setText("-");
		} else {
			user_accountsAddrTextView.setText(myCVInfo.getBprov()
					+ myCVInfo.getBcity());
		}

		// Shows the name of the work-year row whose value equals the stored workexp; if several
		// match, the last one wins, and if none match the label keeps its layout text.
		if (dataExp != null && dataExp.size() > 0) {
			for (int i = 0; i < dataExp.size(); i++) {
				if (dataExp.get(i).getValue().equals(myCVInfo.getWorkexp())) {
					user_workExpTextView.setText(dataExp.get(i).getName());
				}
			}
		}

		if (IsNullUtils.isNull(myCVInfo.getPhone())) {
			user_phoneEditText.setHint("-");
		} else {
			user_phoneEditText.setText(myCVInfo.getPhone());
			user_phoneEditText.setSelection(myCVInfo.getPhone().length());
		}

		if (IsNullUtils.isNull(myCVInfo.getEmail())) {
			user_emailEditText.setHint("-");
		} else {
			user_emailEditText.setText(myCVInfo.getEmail());
			user_emailEditText.setSelection(myCVInfo.getEmail().length());
		}

		if (IsNullUtils.isNull(myCVInfo.getQq())) {
			user_qqEditText.setHint("-");
		} else {
			user_qqEditText.setText(myCVInfo.getQq());
			user_qqEditText.setSelection(myCVInfo.getQq().length());
		}

		// Redraws the work, education, IT skill, certificate and language summaries from
		// myCVInfo's lists.
		MyCVWorklist();// 工作經歷表
		MyCVEdulist();// 教育經歷表
		MyCVItlist();// IT技能表
		MyCVCertlist();// 證書表
		MyCVLanglist();// 語言表
	}

	/**
	 * Joins the item names with 、 and removes the trailing separator, e.g. A and B give "A、B" with
	 * "等2个" beside them; an empty list gives "" and "暂无".
	 */
	private void MyCVWorklist() {
		String workName = "";
		for (int i = 0; i < myCVInfo.getWorklist().size(); i++) {
			workName += myCVInfo.getWorklist().get(i).getName() + "、";
		}
		if (!workName.equals("")) {
			workName = workName.substring(0, workName.length() - 1);
		}
		detailInfo_workExpTextView.setText(workName);
		if (myCVInfo.getWorklist().size() == 0) {
			detailInfo_workEtcTextView.setText("暂无");
		} else {
			detailInfo_workEtcTextView.setText("等" + myCVInfo.getWorklist().size()
					+ "个");
		}

	}

	/**
	 * Same join-and-count summary as the work list, built from the education list names.
	 */
	private void MyCVEdulist() {
		String eduName = "";
		for (int i = 0; i < myCVInfo.getEdulist().size(); i++) {
			eduName += myCVInfo.getEdulist().get(i).getName() + "、";
		}
		if (!eduName.equals("")) {
			eduName = eduName.substring(0, eduName.length() - 1);
		}
		detailInfo_eduExpTextView.setText(eduName);
		if (myCVInfo.getEdulist().size() == 0) {
			detailInfo_eduEtcTextView.setText("暂无");
		} else {
			detailInfo_eduEtcTextView.setText("等" + myCVInfo.getEdulist().size()
					+ "个");
		}
	}

	/**
	 * Same join-and-count summary, built from the IT skill list names.
	 */
	private void MyCVItlist() {
		String iTName = "";
		for (int i = 0; i < myCVInfo.getItlist().size(); i++) {
			iTName += myCVInfo.getItlist().get(i).getName() + "、";
		}
		if (!iTName.equals("")) {
			iTName = iTName.substring(0, iTName.length() - 1);
		}
		detailInfo_ITSkillTextView.setText(iTName);
		if (myCVInfo.getItlist().size() == 0) {
			detailInfo_ITEtcTextView.setText("暂无");
		} else {
			detailInfo_ITEtcTextView.setText("等" + myCVInfo.getItlist().size()
					+ "个");
		}
	}

	/**
	 * Same join-and-count summary, built from the certificate list names.
	 */
	private void MyCVCertlist() {
		String certName = "";
		for (int i = 0; i < myCVInfo.getCertlist().size(); i++) {
			certName += myCVInfo.getCertlist().get(i).getName() + "、";
		}
		if (!certName.equals("")) {
			certName = certName.substring(0, certName.length() - 1);
		}
		detailInfo_certTextView.setText(certName);
		if (myCVInfo.getCertlist().size() == 0) {
			detailInfo_certEtcTextView.setText("暂无");
		} else {
			detailInfo_certEtcTextView.setText("等" + myCVInfo.getCertlist().size()
					+ "个");
		}
	}

	/**
	 * Same join-and-count summary, built from the language list names.
	 */
	private void MyCVLanglist() {
		String langName = "";
		for (int i = 0; i < myCVInfo.getLanglist().size(); i++) {
			langName += myCVInfo.getLanglist().get(i).getName() + "、";
		}
		if (!langName.equals("")) {
			langName = langName.substring(0, langName.length() - 1);
		}
		detailInfo_langTextView.setText(langName);
		if (myCVInfo.getLanglist().size() == 0) {
			detailInfo_langEtcTextView.setText("暂无");
		} else {
			detailInfo_langEtcTextView.setText("等"
					+ myCVInfo.getLanglist().size() + "个");
		}
	}

	/**
	 * On returning from a detail screen, each section is redrawn from its static list if that list
	 * has entries, and otherwise from myCVInfo. The first resume after onCreate only clears
	 * isFirstCreate, because initData has already drawn everything.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (!isFirstCreate) {
			if (listLang.size() == 0) {
				MyCVLanglist();
			} else {
				onResumelistLang();
			}
			if (listCert.size() == 0) {
				MyCVCertlist();
			} else {
				onResumelistCert();
			}
			if (listSkills.size() == 0) {
				MyCVItlist();
			} else {
				onResumelistSkills();
			}
			if (listWorks.size() == 0) {
				MyCVWorklist();
			} else {
				onResumelistWorks();
			}
			if (listEdus.size() == 0) {
				MyCVEdulist();
			} else {
				onResumelistEdus();
			}
		} else {
			isFirstCreate = false;
		}
	}

	/**
	 * Builds the education summary from the static list, using getCompany for each entry instead
	 * of the names in myCVInfo.
	 */
	private void onResumelistEdus() {
		String eduName = "";
		for (int i = 0; i < listEdus.size(); i++) {
			eduName += listEdus.get(i).getCompany() + "、";
		}
		if (!eduName.equals("")) {
			eduName = eduName.substring(0, eduName.length() - 1);
		}
		detailInfo_eduExpTextView.setText(eduName);
		if (listEdus.size() == 0) {
			detailInfo_eduEtcTextView.setText("暂无");
		} else {
			detailInfo_eduEtcTextView.setText("等" + listEdus.size() + "个");
		}
	}

	/**
	 * Builds the work summary from the static list, using each entry's getCompany value.
	 */
	private void onResumelistWorks() {
		String workName = "";
		for (int i = 0; i < listWorks.size(); i++) {
			workName += listWorks.get(i).getCompany() + "、";
		}
		if (!workName.equals("")) {
			workName = workName.substring(0, workName.length() - 1);
		}
		detailInfo_workExpTextView.setText(workName);
		if (listWorks.size() == 0) {
			detailInfo_workEtcTextView.setText("暂无");
		} else {
			detailInfo_workEtcTextView.setText("等" + listWorks.size() + "个");
		}
	}

	/**
	 * Builds the IT skill summary from the static skills list, using the entries' names.
	 */
	private void onResumelistSkills() {
		String iTName = "";
		for (int i = 0; i < listSkills.size(); i++) {
			iTName += listSkills.get(i).getName() + "、";
		}
		if (!iTName.equals("")) {
			iTName = iTName.substring(0, iTName.length() - 1);
		}
		detailInfo_ITSkillTextView.setText(iTName);
		if (listSkills.size() == 0) {
			detailInfo_ITEtcTextView.setText("暂无");
		} else {
			detailInfo_ITEtcTextView.setText("等" + listSkills.size() + "个");
		}
	}

	/**
	 * Builds the certificate summary from the static certificate list, using the entries' names.
	 */
	private void onResumelistCert() {
		String certName = "";
		for (int i = 0; i < listCert.size(); i++) {
			certName += listCert.get(i).getName() + "、";
		}
		if (!certName.equals("")) {
			certName = certName.substring(0, certName.length() - 1);
		}
		detailInfo_certTextView.setText(certName);
		if (listCert.size() == 0) {
			detailInfo_certEtcTextView.setText("暂无");
		} else {
			detailInfo_certEtcTextView.setText("等" + listCert.size() + "个");
		}
	}

	/**
	 * Builds the language summary from the static list, using each entry's getLanguage value.
	 */
	private void onResumelistLang() {
		String langName = "";
		for (int i = 0; i < listLang.size(); i++) {
			langName += listLang.get(i).getLanguage() + "、";
		}
		if (!langName.equals("")) {
			langName = langName.substring(0, langName.length() - 1);
		}
		detailInfo_langTextView.setText(langName);
		if (listLang.size() == 0) {
			detailInfo_langEtcTextView.setText("暂无");
		} else {
			detailInfo_langEtcTextView.setText("等" + listLang.size() + "个");
		}
	}

	/**
	 * Pending birthday, address and work-experience choices. They stay null until the user picks
	 * something, and while null editResume sends the matching myCVInfo values instead.
	 */
	private String byear;
	private String bmonth;
	private String bday;

	private String curprov;
	private String curprovid;
	private String curcity;
	private String curcityid;

	private String bprov;
	private String bprovid;
	private String bcity;
	private String bcityid;

	private String workexpid;

	@Override
	public void onClick(View v) {
		// Dispatches every registered row, button and avatar-popup item by view id.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.save:
			editResume();
			break;
		case R.id.head_imgLayout:
			// A new PopupWindow wraps the shared popView on each avatar click; pop must already be
			// set by this branch before the take_photo, select_picture or photo_cancel cases call
			// dismiss.
			pop = new PopupWindow(popView);
			pop.setWidth(LayoutParams.MATCH_PARENT);
			pop.setHeight(LayoutParams.WRAP_CONTENT);
			pop.setOutsideTouchable(false);
			// Gives the popup a background, which PopupWindow uses for its outside-touch and
			// back-key handling.
			pop.setBackgroundDrawable(new ColorDrawable(0));
			pop.setFocusable(true);
			lp.alpha = 0.4f;
			getWindow().setAttributes(lp);
			pop.showAtLocation(popView, Gravity.BOTTOM, 0, 0);
			pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
				}
			});
			pop.setAnimationStyle(R.style.popwin_anim_style);
			pop.update();
			break;
		case R.id.user_sexLayout:
			initSexPopu();
			break;
		case R.id.user_birthdayLayout:
			Calendar calendar = Calendar.getInstance();
			int year;
			int month;
			int day;
			// Opens the picker at today when no birthday is stored; otherwise the stored month is
			// converted to Calendar's zero-based month, e.g. bmonth "3" becomes 2.
			if (IsNullUtils.isNull(myCVInfo.getByear())) {
				year = calendar.get(Calendar.YEAR);
				month = calendar.get(Calendar.MONTH);
				day = calendar.get(Calendar.DAY_OF_MONTH);
			} else {
				year = Integer.valueOf(myCVInfo.getByear());
				month = Integer.valueOf(myCVInfo.getBmonth()) - 1;
				day = Integer.valueOf(myCVInfo.getBday());
			}

			final MyUtilDatePickerDialog dialog = new MyUtilDatePickerDialog(
					this, AlertDialog.THEME_HOLO_LIGHT,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker dp, int year,
								int month, int dayOfMonth) {
							// Builds the chosen date with the current time of day and rejects it
							// with a toast if it is later than now. Otherwise it shows the date
							// and stores 1-based month values, e.g. picker month 2 is saved as
							// "3".
							Calendar calendar = Calendar.getInstance();
							calendar.set(Calendar.YEAR, year);
							calendar.set(Calendar.MONTH, month);
							calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
							if (calendar.getTimeInMillis() > System
									.currentTimeMillis()) {
								MyToast.showToast(
										MyCVActivity.this,
										MyCVActivity.this.getResources()
												.getString(R.string.birthdayError));
							} else {
								user_birthdayTextView.setText(year + "-"
										+ (month + 1) + "-" + dayOfMonth);
								byear = year + "";
								bmonth = (month + 1) + "";
								bday = dayOfMonth + "";
							}
						}
					}, year, month, day);
			dialog.show();
			break;
		case R.id.user_currentAddrLayout:
			// Both address rows share initAddrPopu; the string key decides which myCVInfo ids
			// preselect the lists and which fields a city click fills.
			initAddrPopu("currentAddr", user_currentAddrLayout);
			break;
		case R.id.user_accountsAddrLayout:
			initAddrPopu("accountsAddr", user_accountsAddrLayout);
			break;
		case R.id.user_workExpLayout:
			initExpPopu();
			break;
		// The work, education, certificate and language rows first fetch their list from the
		// server; getCallBack then opens the matching list screen with the JSON.
		case R.id.detailInfo_workExplLayout:
			getWorkExperience();
			break;
		case R.id.detailInfo_eduExplLayout:
			getEdu();
			break;
		case R.id.detailInfo_ITSkilllLayout:
			// The IT skill row opens its screen directly, without a fetch or a "result" extra.
			Intent intentITSkill = new Intent(this, DictSkill2Activity.class);
			startActivity(intentITSkill);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.detailInfo_certlLayout:
			getCert();
			break;
		case R.id.detailInfo_langLayout:
			getResumeLang();
			break;
		case R.id.take_photo:
			pop.dismiss();
			camera();
			break;
		case R.id.select_picture:
			pop.dismiss();
			gallery();
			break;
		case R.id.photo_cancel:
			pop.dismiss();
			break;
		}
	}

	/**
	 * Shows the two-item sex list below its row, preselecting index 0 for gender "1" and index 1
	 * otherwise. A tap only changes the displayed text, which editResume later converts back into
	 * "1" or "2".
	 */
	private void initSexPopu() {
		View selectView = inflater.inflate(R.layout.pop_selector_sex, null);
		ListView listViewSex = (ListView) selectView.findViewById(R.id.list_one);
		adapterSex = new SelectAdapter<String>(this, sexlist);
		if (myCVInfo.getGender().equals("1")) {
			adapterSex.setSelectPosition(0);
		} else {
			adapterSex.setSelectPosition(1);
		}
		listViewSex.setAdapter(adapterSex);
		listViewSex.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				user_sexTextView.setText(sexlist.get(position));
				adapterSex.notifyDataSetChanged();
				popuSex.dismiss();
			}
		});
		popuSex = new PopupWindow(selectView);
		popuSex.setWidth(LayoutParams.MATCH_PARENT);
		popuSex.setHeight(LayoutParams.WRAP_CONTENT);
		popuSex.setOutsideTouchable(true);
		popuSex.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuSex.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		popuSex.setBackgroundDrawable(new ColorDrawable());
		popuSex.showAsDropDown(user_sexLayout);
	}

	/**
	 * Shows the work-year list below its row; a tap updates the label and sets workexpid to that
	 * row's value, which editResume sends in place of the stored workexp.
	 */
	private void initExpPopu() {
		View selectView = inflater.inflate(R.layout.pop_selector_one, null);
		ListView listViewExp = (ListView) selectView.findViewById(R.id.list_one);
		listViewExp.setDividerHeight(0);
		System.out.println(dataExp.size());
		adapterExp = new SelectAdapter<DictWorkYear>(this, dataExp);
		listViewExp.setAdapter(adapterExp);
		// The stored work-experience value is used directly as the list position, except that 7
		// maps to position 0. A value that is not a number also selects position 0.
		int selection;
		try {
			// Integer.valueOf throws NumberFormatException for an empty or non-numeric workexp,
			// which is why this parse is wrapped.
			selection = Integer.valueOf(myCVInfo.getWorkexp());
		} catch (NumberFormatException e) {
			selection = 0;
		}
		if (selection == 7) {
			selection = 0;
			adapterExp.setSelectPosition(selection);
		} else {
			adapterExp.setSelectPosition(selection);
		}
		listViewExp.setSelection(selection == 7 ? 0
				: selection);
		listViewExp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				user_workExpTextView.setText(dataExp.get(position).getName());
				workexpid = dataExp.get(position).getValue();
				adapterExp.notifyDataSetChanged();
				popuExp.dismiss();
			}
		});
		popuExp = new PopupWindow(selectView);
		popuExp.setWidth(LayoutParams.MATCH_PARENT);
		popuExp.setHeight(LayoutParams.WRAP_CONTENT);
		popuExp.setOutsideTouchable(true);
		popuExp.setFocusable(true);
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuExp.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		popuExp.setBackgroundDrawable(new ColorDrawable());
		popuExp.showAsDropDown(user_workExpLayout);
	}

	/**
	 * Builds a two-pane province/city picker for the address chosen by addr. It preselects the
	 * stored province and city by matching their ids as strings, fills the city pane with that
	 * province's children, and on a city tap writes both names and ids into the pending fields for
	 * that address.
	 */
	private void initAddrPopu(String addr, View layout) {
		View selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
		listViewAddressOne = (ListView) selectAddress.findViewById(R.id.list_two_left);
		listViewAddressOne.setDividerHeight(0);
		adapterCityOne = new SelectAdapter<DictCity>(this, dataCity1);
		String pro;
		int selection = 0;
		// If no province id matches, upid stays 1, so the city pane lists the children of the
		// region with id 1 while province index 0 is highlighted.
		int upid = 1;
		if (addr.equals("currentAddr")) {
			pro = myCVInfo.getCurprovid();
		} else {
			pro = myCVInfo.getBprovid();
		}
		for (int i = 0; i < dataCity1.size(); i++) {
			if (pro.equals(dataCity1.get(i).getId() + "")) {
				adapterCityOne.setSelectPosition(i);
				upid = dataCity1.get(i).getId();
				selection = i;
				break;
			}
		}
		// 省份列表预选项，未重新选省份时城市点击以它为准
		dataCity1position = selection;
		listViewAddressOne.setAdapter(adapterCityOne);
		listViewAddressOne.setSelection(selection);

		// Cleared and refilled on each popup and each province tap, so the right pane only lists
		// cities whose upid is the chosen province id.
		dataCity3.clear();
		for (int i = 0; i < dataCity2.size(); i++) {
			if (dataCity2.get(i).getUpid() == upid) {
				DictCity tempCity = new DictCity();
				tempCity.setId(dataCity2.get(i).getId());
				tempCity.setLevel(dataCity2.get(i).getLevel());
				tempCity.setName(dataCity2.get(i).getName());
				tempCity.setUpid(dataCity2.get(i).getUpid());
				dataCity3.add(tempCity);
			}
		}

		listViewAddressTwo = (ListView) selectAddress.findViewById(R.id.list_two_right);
		listViewAddressTwo.setDividerHeight(0);
		adapterCityTwo = new SelectAdapter<DictCity>(this, dataCity3);
		listViewAddressTwo.setAdapter(adapterCityTwo);
		String city;
		if (addr.equals("currentAddr")) {
			city = myCVInfo.getCurcityid();
		} else {
			city = myCVInfo.getBcityid();
		}

		// selection is reused for the city; when no city id matches, it keeps the province index
		// from above and the right list scrolls to that position.
		for (int i = 0; i < dataCity3.size(); i++) {
			if (city.equals(dataCity3.get(i).getId() + "")) {
				adapterCityTwo.setSelectPositionChild(i);
				selection = i;
				break;
			}
		}
		listViewAddressTwo.setSelection(selection);

		listViewAddressOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A province tap records the index for the later city tap and rebuilds the city
				// pane with a new adapter over the refilled dataCity3.
				dataCity1position = position;
				adapterCityOne.setSelectPosition(position);

				int idOne = dataCity1.get(position).getId();
				dataCity3.clear();
				for (int i = 0; i < dataCity2.size(); i++) {
					if (dataCity2.get(i).getUpid() == idOne) {
						DictCity tempCity = new DictCity();
						tempCity.setId(dataCity2.get(i).getId());
						tempCity.setLevel(dataCity2.get(i).getLevel());
						tempCity.setName(dataCity2.get(i).getName());
						tempCity.setUpid(dataCity2.get(i).getUpid());
						dataCity3.add(tempCity);
					}
				}
				adapterCityTwo = new SelectAdapter<DictCity>(
						MyCVActivity.this, dataCity3);
				listViewAddressTwo.setAdapter(adapterCityTwo);
				adapterCityOne.notifyDataSetChanged();
				adapterCityTwo.notifyDataSetChanged();
			}
		});

		listViewAddressTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The shown text is province name and city name joined without a separator, e.g.
				// 广东 and 广州 give 广东广州.
				adapterCityTwo.setSelectPosition(position);
				adapterCityTwo.notifyDataSetChanged();
				if (addr.equals("currentAddr")) {
					user_currentAddrTextView.setText(dataCity1.get(
							dataCity1position).getName()
							+ dataCity3.get(position).getName());

					curprov = dataCity1.get(dataCity1position).getName();
					curprovid = dataCity1.get(dataCity1position).getId() + "";
					curcity = dataCity3.get(position).getName();
					curcityid = dataCity3.get(position).getId() + "";

				} else {
					user_accountsAddrTextView.setText(dataCity1.get(
							dataCity1position).getName()
							+ dataCity3.get(position).getName());

					bprov = dataCity1.get(dataCity1position).getName();
					bprovid = dataCity1.get(dataCity1position).getId() + "";
					bcity = dataCity3.get(position).getName();
					bcityid = dataCity3.get(position).getId() + "";
				}
				popuAddr.dismiss();
				// Reset after use; the next initAddrPopu call sets it again from the stored
				// province before any city can be tapped.
				dataCity1position = 0;
			}
		});

		popuAddr = new PopupWindow(selectAddress);
		popuAddr.setWidth(LayoutParams.MATCH_PARENT);
		popuAddr.setHeight(LayoutParams.WRAP_CONTENT);
		popuAddr.setOutsideTouchable(true);
		popuAddr.setFocusable(true);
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
		popuAddr.showAsDropDown(layout);

	}

	/**
	 * Requests the full résumé; getCallBack handles the reply under GETRESUME_CODE by refilling
	 * myCVInfo and redrawing the form.
	 */
	private void getResume() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobsite.example/v2/getResume"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID);
		service.setResultCode(GETRESUME_CODE);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Posts the whole form. Each field sends the user's new pick when there is one and the loaded
	 * myCVInfo value otherwise. Phone, email and QQ are sent as "" when empty or "-", and the
	 * request is only sent once the email passes the format check.
	 */
	private void editResume() {
		RequestParams param = new RequestParams();
		param.addBodyParameter("uid", GlobalVariables.UID);
		param.addBodyParameter("realname", user_nameEditText.getText()
				.toString());
		// 性别转换
		if (user_sexTextView.getText().toString().equals("男")) {
			param.addBodyParameter("gender", "1" + "");
		} else {
			param.addBodyParameter("gender", "2" + "");
		}
		// Birthday parts are replaced as a group, so a new date never mixes with the old year,
		// month or day; the same holds for each address's four fields below.
		if (IsNullUtils.isNull(byear)) {
			param.addBodyParameter("byear", myCVInfo.getByear());
			param.addBodyParameter("bmonth", myCVInfo.getBmonth());
			param.addBodyParameter("bday", myCVInfo.getBday());
		} else {
			param.addBodyParameter("byear", byear);
			param.addBodyParameter("bmonth", bmonth);
			param.addBodyParameter("bday", bday);
		}

		if (IsNullUtils.isNull(curprov)) {
			param.addBodyParameter("curprov", myCVInfo.getCurprov());
			param.addBodyParameter("curprovid", myCVInfo.getCurprovid());
			param.addBodyParameter("curcity", myCVInfo.getCurcity());
			param.addBodyParameter("curcityid", myCVInfo.getCurcityid());
		} else {
			param.addBodyParameter("curprov", curprov);
			param.addBodyParameter("curprovid", curprovid);
			param.addBodyParameter("curcity", curcity);
			param.addBodyParameter("curcityid", curcityid);
		}

		if (IsNullUtils.isNull(bprov)) {
			param.addBodyParameter("bprov", myCVInfo.getBprov());
			param.addBodyParameter("bprovid", myCVInfo.getBprovid());
			param.addBodyParameter("bcity", myCVInfo.getBcity());
			param.addBodyParameter("bcityid", myCVInfo.getBcityid());
		} else {
			param.addBodyParameter("bprov", bprov);
			param.addBodyParameter("bprovid", bprovid);
			param.addBodyParameter("bcity", bcity);
			param.addBodyParameter("bcityid", bcityid);
		}

		if (IsNullUtils.isNull(workexpid)) {
			param.addBodyParameter("workexp", myCVInfo.getWorkexp());
		} else {
			param.addBodyParameter("workexp", workexpid + "");
		}

		// 是否空判断
		if (IsNullUtils.isNull(user_phoneEditText.getText().toString())
				|| user_phoneEditText.getText().toString().equals("-")) {
			param.addBodyParameter("phone", "");
		} else {
			param.addBodyParameter("phone", user_phoneEditText.getText()
					.toString());
		}
		if (IsNullUtils.isNull(user_emailEditText.getText().toString())
				|| user_emailEditText.getText().toString().equals("-")) {
			param.addBodyParameter("email", "");
		} else {
			if (CheckTextFormatUtil.checkEmail(user_emailEditText.getText()
					.toString())) {
				param.addBodyParameter("email", user_emailEditText.getText()
						.toString());
			} else {
				// A malformed email shows a toast, and nothing is sent.
				Toast.makeText(this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (IsNullUtils.isNull(user_qqEditText.getText().toString())
				|| user_qqEditText.getText().toString().equals("-")) {
			param.addBodyParameter("qq", "");
		} else {
			param.addBodyParameter("qq", user_qqEditText.getText().toString());
		}
		HttpConnectService servicepost = new HttpConnectService();
		// The reply arrives in postCallBack, which finishes this screen on status 200.
		servicepost.setResultCode(CODE_EDITRESUME);
		servicepost.setUrl("https://api.jobsite.example/v2/editResume"
				+ "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, param, getResources().getString(
				R.string.loading));
	}

	/**
	 * Fetches the education list; on status 200 getCallBack opens the education list screen with
	 * the raw JSON.
	 */
	private void getEdu() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETEDU);
		service.setUrl("https://api.jobsite.example/v2/getEdu" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Fetches the work history; on status 200 getCallBack opens the work list screen with the raw
	 * JSON.
	 */
	private void getWorkExperience() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETWORK);
		service.setUrl("https://api.jobsite.example/v2/getWorkExp" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Fetches the IT skills under CODE_GETITSKILL, which getCallBack answers by opening the skill
	 * screen with the JSON.
	 */
	private void getITSkill() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobsite.example/v2/getITSkill" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_GETITSKILL);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Fetches certificates; on status 200 getCallBack opens the certificate screen with the raw
	 * JSON.
	 */
	private void getCert() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETCERT);
		service.setUrl("https://api.jobsite.example/v2/getCert" + "?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Fetches languages; on status 200 getCallBack opens the language screen with the raw JSON.
	 */
	private void getResumeLang() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETRESUMELANG);
		service.setUrl("https://api.jobsite.example/v2/getResumeLang"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(
				R.string.loading));
	}

	/**
	 * Handles every GET reply. An empty body is ignored. Status 200 is dispatched by result code,
	 * 407 opens the login screen, and any other status shows the server's message. A body missing
	 * status or message, or any other malformed field, ends in the caught JSONException.
	 */
	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			if (!result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == GETRESUME_CODE) {
						// Refills myCVInfo the same way firstInitData does and then redraws the
						// whole form.
						JSONObject jsoninfo = new JSONObject(jsonObject
								.getString("data"));
						myCVInfo.setAvatar(jsoninfo.getString("avatar"));
						myCVInfo.setBcity(jsoninfo.getString("bcity"));
						myCVInfo.setBcityid(jsoninfo.getString("bcityid"));
						myCVInfo.setBday(jsoninfo.getString("bday"));
						myCVInfo.setBmonth(jsoninfo.getString("bmonth"));
						myCVInfo.setBprov(jsoninfo.getString("bprov"));
						myCVInfo.setBprovid(jsoninfo.getString("bprovid"));
						myCVInfo.setByear(jsoninfo.getString("byear"));
						myCVInfo.setCurcity(jsoninfo.getString("curcity"));
						myCVInfo.setCurcityid(jsoninfo.getString("curcityid"));
						myCVInfo.setCurprov(jsoninfo.getString("curprov"));
						myCVInfo.setCurprovid(jsoninfo.getString("curprovid"));
						myCVInfo.setEmail(jsoninfo.getString("email"));
						myCVInfo.setGender(jsoninfo.getString("gender"));
						myCVInfo.setPhone(jsoninfo.getString("phone"));
						myCVInfo.setQq(jsoninfo.getString("qq"));
						myCVInfo.setRealname(jsoninfo.getString("realname"));
						myCVInfo.setWorkexp(jsoninfo.getString("workexp"));

						// Gson turns each JSON array into a typed list through a TypeToken,
						// because a plain List.class would lose the element type.
						JSONArray arrayWork = jsoninfo.getJSONArray("worklist");
						List<Worklist> worklist = new Gson().fromJson(
								arrayWork.toString(),
								new TypeToken<List<Worklist>>() {
								}.getType());

						JSONArray arrayEdu = jsoninfo.getJSONArray("edulist");
						List<Edulist> edulist = new Gson().fromJson(
								arrayEdu.toString(),
								new TypeToken<List<Edulist>>() {
								}.getType());

						JSONArray arrayIT = jsoninfo.getJSONArray("itlist");
						List<ITlist> itlist = new Gson()
								.fromJson(arrayIT.toString(),
										new TypeToken<List<ITlist>>() {
										}.getType());

						JSONArray arrayCert = jsoninfo.getJSONArray("certlist");
						List<Certlist> certlist = new Gson().fromJson(
								arrayCert.toString(),
								new TypeToken<List<Certlist>>() {
								}.getType());

						JSONArray arrayLang = jsoninfo.getJSONArray("langlist");
						List<Langlist> langlist = new Gson().fromJson(
								arrayLang.toString(),
								new TypeToken<List<Langlist>>() {
								}.getType());

						myCVInfo.setWorklist(worklist);
						myCVInfo.setEdulist(edulist);
						myCVInfo.setItlist(itlist);
						myCVInfo.setCertlist(certlist);
						myCVInfo.setLanglist(langlist);

						initData();
					} else if (resultCode == CODE_GETEDU) {
						Intent intentEdu = new Intent(this,
								DictEduExpListActivity.class);
						// The list screens get the whole response text, not only the data array,
						// in the "result" extra.
						intentEdu.putExtra("result", result);
						startActivity(intentEdu);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else if (resultCode == CODE_GETWORK) {
						Intent intentWork = new Intent(this,
								DictWorkExpListActivity.class);
						intentWork.putExtra("result", result);
						startActivity(intentWork);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else if (resultCode == CODE_GETITSKILL) {
						Intent intentITSkill = new Intent(this,
								DictSkill2Activity.class);
						intentITSkill.putExtra("result", result);
						startActivity(intentITSkill);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else if (resultCode == CODE_GETCERT) {
						Intent intentCert = new Intent(this,
								DictCertActivity.class);
						intentCert.putExtra("result", result);
						startActivity(intentCert);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else if (resultCode == CODE_GETRESUMELANG) {
						Intent intentLangD = new Intent(this,
								DictLangActivity.class);
						intentLangD.putExtra("result", result);
						startActivity(intentLangD);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}

				} else if ("407".equalsIgnoreCase(status)) {
					// Status 407 sends the user to the login screen, and this screen stays open
					// underneath.
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles POST replies. After a successful résume edit the screen finishes; after an avatar
	 * upload the new avatar URL is read from the top level of the reply, not from a data object,
	 * and shown.
	 */
	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			if (!result.equals("")) {
				JSONObject jsonObject = new JSONObject(result);
				System.out.println(jsonObject);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == CODE_EDITRESUME) {
						finish();
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					} else if (resultCode == CODE_SAVEAVATAR) {
						System.out.println("回调saveadvtaor");
						myCVInfo.setAvatar(jsonObject.getString("avatar"));
						ImageLoader.getInstance().displayImage(
								myCVInfo.getAvatar(), head_imgImageView,
								options);
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled step returns here without cropping, uploading or deleting tempFile.
		if (resultCode == NONE) {
			return;
		}

		if (requestCode == PICTURE) {
			if (data != null) {
				// The gallery returns a content Uri in the intent data, which is passed straight
				// to the crop step.
				Uri uri = data.getData();
				crop(uri);
			}
		}

		else if (requestCode == PHOTO) {
			if (hasSdcard()) {
				// The camera wrote to tempFile through EXTRA_OUTPUT, so that file is cropped
				// instead of the intent data.
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(MyCVActivity.this,
						getResources().getString(R.string.noSdcard),
						Toast.LENGTH_SHORT).show();
			}
		}

		else if (requestCode == CUT) {
			// crop() already set filePath to the crop output, so the new image is shown from that
			// local file and then uploaded.
			if (data != null) {
				// 显示图片
				ImageLoader.getInstance()
						.displayImage(ImageDownloader.Scheme.FILE.wrap(filePath),
								head_imgImageView,
								MyApplication.getDisplayOption());
				// 修改头像
				saveAvatar();
			}
			try {
				if (tempFile != null) {
					// Removes the camera original once the crop step returns; the cropped file at
					// filePath is kept.
					tempFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads the cropped image as multipart "avatar" along with the uid. If filePath is empty or
	 * the file does not exist, the request is still sent with only the uid, and a failure to open
	 * the file is caught and printed.
	 */
	private void saveAvatar() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		if (!IsNullUtils.isNull(filePath)) {
			File file = new File(filePath);
			if (file.exists()) {
				try {
					params.addBodyParameter("uid", GlobalVariables.UID);
					FileInputStream stream = new FileInputStream(filePath);
					// stream.available() is used as the part length, and file.getName() as the
					// uploaded file name.
					params.addBodyParameter("avatar", stream,
							stream.available(), file.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVEAVATAR);
		servicepost.setUrl("https://api.jobsite.example/v2/saveAvatar"
				+ "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(
				R.string.loading));
	}

	// 從相冊中選取圖片
	public void gallery() {
		// Lets the user choose any image; the reply comes back under PICTURE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PICTURE);
	}

	// 調用攝像機照相
	public void camera() {
		// When storage is not mounted, no EXTRA_OUTPUT is set and tempFile keeps any earlier
		// value; onActivityResult checks for storage again before cropping.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (hasSdcard()) {
			File dirc = new File(Environment.getExternalStorageDirectory()
					+ "/wedoli/");
			if (!dirc.exists()) {
				dirc.mkdirs();
			}
			// The capture target is fixed, so each capture overwrites the previous one.
			tempFile = new File(Environment.getExternalStorageDirectory()
					+ "/wedoli/", "userPicture.png");
			System.out.println("111111111111111111");
			Uri uri = Uri.fromFile(tempFile);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		}
		startActivityForResult(intent, PHOTO);

	}

	// 剪裁頭像
	private void crop(Uri uri) {
		// 得到sd卡根目录
		String sdCardRoot = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		// 設置圖片保存路徑
		File dirc = new File(Environment.getExternalStorageDirectory()
				+ "/wedoli/");
		if (!dirc.exists()) {
			dirc.mkdirs();
		}
		// Appending the current milliseconds gives each crop a new file name, so a new avatar
		// never overwrites an earlier crop file.
		filePath = sdCardRoot + "/wedoli/userpicture"
				+ Calendar.getInstance().getTimeInMillis() + ".png";
		// 文件轉換URI
		Uri uri1 = Uri.fromFile(new File(filePath));
		System.out.println(filePath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		intent.putExtra("output", uri1);
		// aspectX aspectY 是裁剪框寬高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CUT);
	}

	// 判断sd卡是否存在
	public static boolean hasSdcard() {
		// Returns true only when external storage reports MEDIA_MOUNTED; read-only or absent
		// storage returns false.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This field initializer runs when the object is constructed, before onCreate, so options is
	 * ready when initData and postCallBack display the avatar.
	 */
	DisplayImageOptions options = MyApplication.getDisplayOption();

	/**
	 * Parses the résumé JSON handed in by the launching screen into myCVInfo and draws the form.
	 * Any missing key, for example a missing "qq" or "langlist", throws JSONException before
	 * initData runs, so the views keep their layout defaults.
	 */
	private void firstInitData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
			myCVInfo.setAvatar(jsoninfo.getString("avatar"));
			myCVInfo.setBcity(jsoninfo.getString("bcity"));
			myCVInfo.setBcityid(jsoninfo.getString("bcityid"));
			myCVInfo.setBday(jsoninfo.getString("bday"));
			myCVInfo.setBmonth(jsoninfo.getString("bmonth"));
			myCVInfo.setBprov(jsoninfo.getString("bprov"));
			myCVInfo.setBprovid(jsoninfo.getString("bprovid"));
			myCVInfo.setByear(jsoninfo.getString("byear"));
			myCVInfo.setCurcity(jsoninfo.getString("curcity"));
			myCVInfo.setCurcityid(jsoninfo.getString("curcityid"));
			myCVInfo.setCurprov(jsoninfo.getString("curprov"));
			myCVInfo.setCurprovid(jsoninfo.getString("curprovid"));
			myCVInfo.setEmail(jsoninfo.getString("email"));
			myCVInfo.setGender(jsoninfo.getString("gender"));
			myCVInfo.setPhone(jsoninfo.getString("phone"));
			myCVInfo.setQq(jsoninfo.getString("qq"));
			myCVInfo.setRealname(jsoninfo.getString("realname"));
			myCVInfo.setWorkexp(jsoninfo.getString("workexp"));

			JSONArray arrayWork = jsoninfo.getJSONArray("worklist");
			List<Worklist> worklist = new Gson().fromJson(
					arrayWork.toString(), new TypeToken<List<Worklist>>() {
					}.getType());

			JSONArray arrayEdu = jsoninfo.getJSONArray("edulist");
			List<Edulist> edulist = new Gson().fromJson(arrayEdu.toString(),
					new TypeToken<List<Edulist>>() {
					}.getType());

			JSONArray arrayIT = jsoninfo.getJSONArray("itlist");
			List<ITlist> itlist = new Gson().fromJson(arrayIT.toString(),
					new TypeToken<List<ITlist>>() {
					}.getType());

			JSONArray arrayCert = jsoninfo.getJSONArray("certlist");
			List<Certlist> certlist = new Gson().fromJson(
					arrayCert.toString(), new TypeToken<List<Certlist>>() {
					}.getType());

			JSONArray arrayLang = jsoninfo.getJSONArray("langlist");
			List<Langlist> langlist = new Gson().fromJson(
					arrayLang.toString(), new TypeToken<List<Langlist>>() {
					}.getType());

			// The lists are stored only after all five arrays have parsed, so a failure on any of
			// them leaves myCVInfo's lists unchanged.
			myCVInfo.setWorklist(worklist);
			myCVInfo.setEdulist(edulist);
			myCVInfo.setItlist(itlist);
			myCVInfo.setCertlist(certlist);
			myCVInfo.setLanglist(langlist);

			initData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
