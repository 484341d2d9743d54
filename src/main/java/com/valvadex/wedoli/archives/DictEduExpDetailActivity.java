/*
 * Edits or adds one education-history record. In edit mode (isAdd "N") the form is filled from a
 * JSON string passed in the intent extras; in add mode it shows prompt texts instead. The user
 * changes fields through text boxes, a start/end month picker and two drop-down lists: education
 * levels read from the local DictEduLevel table on a background thread, and the fixed pair 是/否.
 * Save and delete send POST requests through HttpConnectService, each tagged with a result code,
 * and postCallBack closes the screen when the server answers status 200. Fields the user never
 * touched fall back to the parsed record in edit mode or to empty strings in add mode, so isAdd
 * and getDictEduExpDetail shape almost every step.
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
import android.view.ViewGroup;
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
import com.valvadex.wedoli.object.DictEduLevel;
import com.valvadex.wedoli.object.ObjGetDictEduExpDetail;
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
 * 教育经历编辑
 */

public class DictEduExpDetailActivity extends BaseActivity implements View.OnClickListener,GetCallBack,PostCallBack{
    private Context mContext;

    /**
     * Result codes tagged onto the POST requests so postCallBack can tell a delete reply from a
     * save reply.
     */
    private final int CODE_DELEDUEXP = 0;
    private final int CODE_SAVEEDUEXP = 1;

    /**
     * 头部
     */
    private TextView workExp;
    private TextView saveTextView;
    private TextView delTextView;

    private EditText work_schoolEditText;
    private EditText work_specialtyEditText;
    private TextView work_edubgTextView;
    private TextView work_identityTextView;
    private TextView work_timeTextView;
    private EditText job_desEditText;

    private RelativeLayout work_schoolLayout;
    private RelativeLayout work_specialtyLayout;
    private RelativeLayout work_edubgLayout;
    private RelativeLayout work_timeLayout;
    private RelativeLayout work_identityLayout;

    private DbUtils dbUtils; // ORM数据表

    private String newSchool;
    private String newSpecialty;
    /**
     * Chosen level value and name, set together only by the level popup; while work_edubgId is
     * empty, saveEduExp falls back to the stored record or to empty strings.
     */
    private String work_edubgId;
    private String work_edubgName;
    /**
     * Start and end year/month strings, set together only after the picker accepts a range whose
     * start is not later than its end; saveEduExp checks wyear alone to decide whether a new range
     * was picked.
     */
    private String wyear;
    private String wmonth;
    private String lyear;
    private String lmonth;

    /**
     * 对话框
     */
    private TextView title_dialog;
    private EditText dialog_text;
    private Button dialog_button_ok;
    private Button dialog_button_cancel;

    /**
     * Read once from the extras; any value other than "N" means add mode, which hides delete and
     * sends id "0" on save.
     */
    private String isAdd;   // "N"表示编辑已有的教育经历
    /**
     * Parsed record being edited; it stays null in add mode, and the edit-mode branches read it
     * directly, so initFirstData must fill it before them.
     */
    private ObjGetDictEduExpDetail getDictEduExpDetail;

    private LayoutInflater inflater;

    private Dialog dialog;
    /**POPUP弹出窗口*/
    private PopupWindow popuEduLevels;
    /**是否是管理者*/
    private PopupWindow popuidentity;

    /**
     * Window attributes shared by both popups: opening either dims the activity to alpha 0.4, and
     * its dismiss listener sets alpha back to 1.0.
     */
    private WindowManager.LayoutParams lp;

    private ListView listViewEduLevels;
    private ListView listViewidentity;

    private SelectAdapter<DictEduLevel> adapterEduLevels;
    private SelectAdapter<String> adapteridentity;

    /**
     * The background query in onCreate replaces this reference; until it finishes, or if it
     * throws, the level popup shows this empty list.
     */
    List<DictEduLevel> dataEduLevels = new ArrayList<>();
    /**
     * Order matters: index 0 "是" stands for identity "1" and index 1 "否" for "0" in
     * initidentityPopu and saveEduExp.
     */
    List<String> dataidentity = new ArrayList<>();

    /**
     * Stays "0" in add mode; in edit mode it comes from the schoolId extra and identifies the
     * record to update or delete.
     */
    private String companyId = "0";
    /**
     * Raw JSON reply handed over in the result extra; initFirstData parses its data object.
     */
    private String firstResult;

    /**
     * Both are reset to the current time each time the picker opens, then overwritten with the
     * picked values before formatting.
     */
    private Calendar calendar_start = Calendar.getInstance();
    private Calendar calendar_end = Calendar.getInstance();

    /**
     * Guards the time picker against double taps: cleared when the picker opens and set back by
     * TimeThread after two seconds.
     */
    private boolean processFlag = true;//标记

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dict_eduexp_detail);
        setTitle("我的教育经历");
        mContext = this;

        // The extras must carry isAdd, and in edit mode also schoolId and result; a missing isAdd
        // makes the equals call below throw NullPointerException.
        Bundle bundle = getIntent().getExtras();
        isAdd = bundle.getString("isAdd");
        if (isAdd.equals("N")){
            companyId = bundle.getString("schoolId");
            firstResult = bundle.getString("result");
        }
        lp = getWindow().getAttributes(); //获取Window当前的属性
        dbUtils = DBHelp.getInstance(this); // ORM数据表

        inflater = LayoutInflater.from(this); // 布局加载器

        // SQLite是耗时操作,建议异步查询
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the list reference is swapped here and nothing waits for it, so the
                    // level popup uses whatever list the field holds when tapped.
                    dataEduLevels = dbUtils.findAll(Selector.from(DictEduLevel.class));
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        dataidentity.add("是");
        dataidentity.add("否");

        // Views must be bound before either fill path, since both write into them.
        initView();
        if (isAdd.equals("N")){
            initFirstData(firstResult);
        }else{
            initData();
            // A record that does not exist yet cannot be deleted, so the button is hidden in add
            // mode.
            delTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the form views and routes taps on the five rows and the two header buttons to onClick;
     * taps on the school and specialty rows reach only the default branch there.
     */
    private void initView(){
        workExp = (TextView) findViewById(R.id.workExp);
        delTextView = (TextView) findViewById(R.id.delTextView);
        saveTextView = (TextView) findViewById(R.id.saveTextView);

        work_schoolEditText = (EditText) findViewById(R.id.work_schoolEditText);
        work_specialtyEditText = (EditText) findViewById(R.id.work_specialtyEditText);
        work_edubgTextView = (TextView) findViewById(R.id.work_edubgTextView);
        work_timeTextView = (TextView) findViewById(R.id.work_timeTextView);
        work_identityTextView = (TextView) findViewById(R.id.work_identityTextView);
        job_desEditText = (EditText) findViewById(R.id.job_desEditText);

        work_schoolLayout = (RelativeLayout) findViewById(R.id.work_schoolLayout);
        work_specialtyLayout = (RelativeLayout) findViewById(R.id.work_specialtyLayout);
        work_edubgLayout = (RelativeLayout) findViewById(R.id.work_edubgLayout);
        work_timeLayout = (RelativeLayout) findViewById(R.id.work_timeLayout);
        work_identityLayout = (RelativeLayout) findViewById(R.id.work_identityLayout);

        work_schoolLayout.setOnClickListener(this);
        work_specialtyLayout.setOnClickListener(this);
        work_edubgLayout.setOnClickListener(this);
        work_timeLayout.setOnClickListener(this);
        work_identityLayout.setOnClickListener(this);
        delTextView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
    }

    /**
     * Fills the form from getDictEduExpDetail in edit mode, or puts prompt texts in add mode. In
     * edit mode school and specialty must be non-null, since their lengths place the cursor at the
     * end. The period reads start year.month-end year.month, e.g. 2012, 9, 2016, 6 gives
     * "2012.9-2016.6", and identity "1" shows as 是, anything else as 否.
     */
    private void initData(){
        if (isAdd.equals("N")){
            work_schoolEditText.setText(getDictEduExpDetail.getSchool());
            work_schoolEditText.setSelection(getDictEduExpDetail.getSchool().length());

            work_specialtyEditText.setText(getDictEduExpDetail.getSpecialty());
            work_specialtyEditText.setSelection(getDictEduExpDetail.getSpecialty().length());

            work_edubgTextView.setText(getDictEduExpDetail.getEdu());
            work_timeTextView.setText(getDictEduExpDetail.getSchyear()+"."+getDictEduExpDetail.getSchmonth()+"-"+getDictEduExpDetail.getGradyear()+"."+getDictEduExpDetail.getGradmonth());
            job_desEditText.setText(getDictEduExpDetail.getDescp());
            if (getDictEduExpDetail.getIdentity().equals("1")){
                work_identityTextView.setText("是");
            }else{
                work_identityTextView.setText("否");
            }
        }else{
            // The edit texts get hints, but the selector rows get real text, so "必选" stays as
            // their text until the user picks.
            work_schoolEditText.setHint("必填");
            work_specialtyEditText.setHint("必填");
            work_edubgTextView.setText("必选");
            work_timeTextView.setText("必选");
            work_identityTextView.setText("必选");
            job_desEditText.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.work_timeLayout:
                if (processFlag){
                    showDialog();//点击后改变flag的值
                    processFlag = false ;
                    new TimeThread().start() ;
                }
                break;
            case R.id.work_edubgLayout:
                initPosLevelPopu();
                break;
            case R.id.work_identityLayout:
                initidentityPopu();
                break;
            case R.id.delTextView:
                delEduExp();
                break;
            case R.id.saveTextView:
                saveEduExp();
                break;
            default:
                break;
        }
    }

    /**
     * Opens a start/end month picker. In add mode it defaults to the current year and month,
     * adding 1 because Calendar.MONTH counts from 0. In edit mode it starts from the stored
     * values, which must be numeric strings or Integer.valueOf throws NumberFormatException. The
     * listener rejects a range whose start sorts after its end with a toast and keeps the old
     * values; otherwise it stores the four numbers and shows them as year.month-year.month.
     */
    public void showDialog(){
        calendar_start = Calendar.getInstance();
        calendar_end = Calendar.getInstance();
        DateTimePickerDialog.OnDateTimeSetListener onDateTimeSetListener = new DateTimePickerDialog.OnDateTimeSetListener(){
            @Override
            public void OnDateTimeSet(AlertDialog dialog, int start_year, int start_monthOfYear,int end_year, int end_monthOfYear) {
                // Both ends are formatted as fixed-width yyyy-MM so compareTime can order them as
                // strings; e.g. start 2016-09 against end 2012-06 compares positive and is
                // rejected.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                calendar_start.set(Calendar.YEAR, start_year);
                calendar_start.set(Calendar.MONTH, start_monthOfYear);
                calendar_end.set(Calendar.YEAR, end_year);
                calendar_end.set(Calendar.MONTH, end_monthOfYear);
                String startTime = sdf.format(calendar_start.getTime());
                String endTime = sdf.format(calendar_end.getTime());// 得到具体的时间
                int time = compareTime(startTime, endTime);
                if(time > 0 ){
                    Toast.makeText(DictEduExpDetailActivity.this,"入学时间不能晚于毕业时间",Toast.LENGTH_SHORT).show();
                }else{
                    // Only an accepted range reaches here, so these four fields always change
                    // together.
                    wyear = start_year+"";
                    wmonth = start_monthOfYear+"";
                    lyear = end_year+"";
                    lmonth = end_monthOfYear+"";
                    work_timeTextView.setText(wyear+"."+wmonth+"-"+lyear+"."+lmonth);
                }
            }
        };
        if (!isAdd.equals("N")){
            DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this,
                    calendar_start.get(Calendar.YEAR),
                    calendar_start.get(Calendar.MONTH)+1,
                    calendar_end.get(Calendar.YEAR),
                    calendar_end.get(Calendar.MONTH)+1 //显示的为默认日期
            );
            dateTimePickerDialog.setOnDateTimeSetListener(onDateTimeSetListener);
            dateTimePickerDialog.setTitle("入校时间","毕业时间");
            dateTimePickerDialog.show();
        }else{
            DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog(this,
                    Integer.valueOf(getDictEduExpDetail.getSchyear()),
                    Integer.valueOf(getDictEduExpDetail.getSchmonth()),
                    Integer.valueOf(getDictEduExpDetail.getGradyear()),
                    Integer.valueOf(getDictEduExpDetail.getGradmonth()) //显示的为默认日期
            );
            dateTimePickerDialog.setOnDateTimeSetListener(onDateTimeSetListener);
            dateTimePickerDialog.setTitle("入校时间","毕业时间");
            dateTimePickerDialog.show();
        }
    }

    /**
     * 得到两个时间的比较
     */
    private int compareTime(String DATE1, String DATE2) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Calendar dt1 = Calendar.getInstance();
        Calendar dt2 = Calendar.getInstance();
        // Parse failures are caught and printed, so they never stop the comparison below.
        try {
            dt1.setTime(df.parse(DATE1));
            dt2.setTime(df.parse(DATE2));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The result comes from plain string comparison of the inputs: for equal-width yyyy-MM
        // strings, negative means the first is earlier, zero means the same month, positive means
        // later.
        int result = DATE1.compareTo(DATE2);
        return result;
    }

    private void getEduDetail(){
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.eduapp.example/v2/getEduDetail?access_token="+GlobalVariables.access_token+"&id="+companyId);
        service.connectGet(this, this, getResources().getString(R.string.loading));
    }

    /**
     * Posts the user id and companyId as wid, tagged CODE_DELEDUEXP; the reply arrives in
     * postCallBack.
     */
    public void delEduExp(){
        RequestParams params =new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        params.addBodyParameter("wid", companyId);

        HttpConnectService servicepost = new HttpConnectService();
        servicepost.setResultCode(CODE_DELEDUEXP);
        servicepost.setUrl("https://api.eduapp.example/v2/delEdu?access_token="+GlobalVariables.access_token);
        servicepost.connectPost(DictEduExpDetailActivity.this, DictEduExpDetailActivity.this, params, getResources().getString(R.string.loading));
    }

    /**
     * Builds the whole record as POST body fields and sends it tagged CODE_SAVEEDUEXP. Each field
     * prefers what the user entered or picked in this session, falls back to the parsed record in
     * edit mode, and otherwise sends an empty string; the id is companyId when editing and "0"
     * when adding.
     */
    public void saveEduExp(){
        RequestParams params =new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        if (isAdd.equals("N")){
            params.addBodyParameter("id", companyId);
        }else{
            params.addBodyParameter("id", "0");
        }
        // A blank box, or one whose text equals the prompt 必填, is sent as an empty school;
        // specialty below follows the same rule.
        if (!IsNullUtils.isNull(work_schoolEditText.getText().toString()) && !work_schoolEditText.getText().toString().equals("必填")){
            params.addBodyParameter("school", work_schoolEditText.getText().toString());
        }else{
            params.addBodyParameter("school", "");
        }
        if (!IsNullUtils.isNull(work_specialtyEditText.getText().toString()) && !work_specialtyEditText.getText().toString().equals("必填")){
            params.addBodyParameter("specialty", work_specialtyEditText.getText().toString());
        }else{
            params.addBodyParameter("specialty", "");
        }

        // wyear stands for the whole range because the picker sets all four fields at once.
        if (IsNullUtils.isNull(wyear)){
            if (isAdd.equals("N")){
                params.addBodyParameter("schyear", getDictEduExpDetail.getSchyear());
                params.addBodyParameter("schmonth", getDictEduExpDetail.getSchmonth());
                params.addBodyParameter("gradyear", getDictEduExpDetail.getGradyear());
                params.addBodyParameter("gradmonth", getDictEduExpDetail.getGradmonth());
            }else{
                params.addBodyParameter("schyear", "");
                params.addBodyParameter("schmonth", "");
                params.addBodyParameter("gradyear", "");
                params.addBodyParameter("gradmonth", "");
            }
        }else{
            params.addBodyParameter("schyear", wyear);
            params.addBodyParameter("schmonth", wmonth);
            params.addBodyParameter("gradyear", lyear);
            params.addBodyParameter("gradmonth", lmonth);
        }
        // The level popup sets work_edubgId and work_edubgName together, so checking one covers
        // both.
        if (IsNullUtils.isNull(work_edubgId)){
            if (isAdd.equals("N")){
                params.addBodyParameter("edu", getDictEduExpDetail.getEdu());
                params.addBodyParameter("eduid", getDictEduExpDetail.getEduid());
            }else{
                params.addBodyParameter("edu", "");
                params.addBodyParameter("eduid", "");
            }
        }else{
            params.addBodyParameter("edu", work_edubgName);
            params.addBodyParameter("eduid", work_edubgId);
        }
        params.addBodyParameter("descp", job_desEditText.getText().toString());
        // Only the text 是 sends "1"; 否 and the add-mode placeholder 必选 both send "0".
        if (work_identityTextView.getText().toString().equals("是")){
            params.addBodyParameter("identity", "1");
        }else{
            params.addBodyParameter("identity", "0");
        }

        HttpConnectService servicepost = new HttpConnectService();
        servicepost.setResultCode(CODE_SAVEEDUEXP);
        servicepost.setUrl("https://api.eduapp.example/v2/saveEdu?access_token="+GlobalVariables.access_token);
        servicepost.connectPost(DictEduExpDetailActivity.this, DictEduExpDetailActivity.this, params, getResources().getString(R.string.loading));
    }

    /**
     * Handles GET replies. An empty result is ignored. Status "200" parses the data object into
     * getDictEduExpDetail and refills the form, "407" opens LoginActivity, and any other status
     * shows the server message. A reply without status or message throws JSONException, which is
     * only printed.
     */
    @Override
    public void getCallBack(int resultCode, String result) {
        if (!result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                System.out.println(jsonObject);
                if (status.equals("200")){
                    JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
                    Gson gson = new Gson();
                    getDictEduExpDetail = gson.fromJson(jsoninfo.toString(), ObjGetDictEduExpDetail.class);
                    initData();
                }else if ("407".equalsIgnoreCase(status)){
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                    overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
                }else{
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles replies to delete and save. On status "200" either code closes the screen with the
     * left slide animation. The server message is toasted for every parsed reply, success or not,
     * and an empty result does nothing.
     */
    @Override
    public void postCallBack(int resultCode, String result) {
        if (!result.equals("")){
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("200")){
                    if (resultCode == CODE_DELEDUEXP){
                        finish();
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }else if (resultCode == CODE_SAVEEDUEXP){
                        finish();
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                }
                // The toast is shown even after finish, so the message still appears as the screen
                // closes.
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh level popup on every tap, anchored under the level row. In edit mode it
     * highlights and scrolls to the entry whose id, compared as a string, equals the stored eduid,
     * else to position 0. A tap highlights the entry, writes its name to the row and its value and
     * name to the fields saveEduExp reads, then dismisses.
     */
    private void initPosLevelPopu(){
        View selectSalary = inflater.inflate(R.layout.pop_selector_one, null);
        listViewEduLevels = (ListView) selectSalary.findViewById(R.id.list_one);

        adapterEduLevels = new SelectAdapter<DictEduLevel>(this, dataEduLevels);
        int selection = 0;
        if (getDictEduExpDetail != null) {
            String schoolTypeId = getDictEduExpDetail.getEduid();
            if (schoolTypeId != null) {
                // Stops at the first match; with no match the list starts at position 0 and
                // setSelectPosition is never called.
                for (int i = 0; i < dataEduLevels.size(); i++) {
                    if (schoolTypeId.equals(String.valueOf(dataEduLevels.get(i).getId()))) {
                        adapterEduLevels.setSelectPosition(i);
                        selection = i;
                        break;
                    }
                }
            }
        }
        listViewEduLevels.setDividerHeight(0);
        listViewEduLevels.setAdapter(adapterEduLevels);
        listViewEduLevels.setSelection(selection);
        listViewEduLevels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                adapterEduLevels.setSelectPosition(position);
                adapterEduLevels.notifyDataSetChanged();

                // The name goes to the row and to work_edubgName, and getValue becomes
                // work_edubgId; saveEduExp sends them only if a pick happened here.
                work_edubgTextView.setText(dataEduLevels.get(position).getName());
                work_edubgId = dataEduLevels.get(position).getValue();
                work_edubgName = dataEduLevels.get(position).getName();

                popuEduLevels.dismiss();
            }
        });

        popuEduLevels = new PopupWindow(selectSalary);
        // 设置popupWindow的宽(w)和高(h)
        popuEduLevels.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popuEduLevels.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置popupWindow可外部点击取消
        popuEduLevels.setOutsideTouchable(true);
        // 设置popupWindow可获取焦点
        popuEduLevels.setFocusable(true);

        // Dims the activity behind the popup; the dismiss listener below is the only place that
        // restores alpha 1.0, whether the popup closes through an item tap or an outside touch.
        lp.alpha = 0.4f; // 0.0-1.0
        getWindow().setAttributes(lp); // 点击后改变屏幕亮度,见onDismiss部分

        popuEduLevels.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupwindow隐藏时恢复屏幕正常透明度
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });

        // A background drawable is set so that outside touches can dismiss the popup on platform
        // versions that need one for setOutsideTouchable.
        popuEduLevels.setBackgroundDrawable(new ColorDrawable());

        // 设置popupWindow弹出窗体的位置
        popuEduLevels.showAsDropDown(work_edubgLayout);
    }

    /**
     * Same pattern as the level popup, over the fixed 是/否 list. In edit mode a stored identity "1"
     * highlights index 0 and anything else index 1. A tap writes the chosen text to the identity
     * row, which saveEduExp later maps back to "1" or "0".
     */
    private void initidentityPopu(){

        View selectView = inflater.inflate(R.layout.pop_selector_sex, null);
        ListView listViewidentity = (ListView) selectView.findViewById(R.id.list_one);

        adapteridentity = new SelectAdapter<String>(this, dataidentity);
        if (getDictEduExpDetail != null) {
            int selection = 0;
            if (getDictEduExpDetail.getIdentity().equals("1")){
                selection = 0;
            }else{
                selection = 1;
            }
            adapteridentity.setSelectPosition(selection);
        }

        listViewidentity.setDividerHeight(0);
        listViewidentity.setAdapter(adapteridentity);
        listViewidentity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                adapteridentity.notifyDataSetChanged();

                work_identityTextView.setText(dataidentity.get(position));

                popuidentity.dismiss();
            }
        });

        popuidentity = new PopupWindow(selectView);
        // 设置popupWindow的宽(w)和高(h)
        popuidentity.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popuidentity.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置popupWindow可外部点击取消
        popuidentity.setOutsideTouchable(true);
        // 设置popupWindow可获取焦点
        popuidentity.setFocusable(true);

        // Shares lp with the level popup, so dimming and restoring work the same way.
        lp.alpha = 0.4f; // 0.0-1.0
        getWindow().setAttributes(lp); // 点击后改变屏幕亮度,见onDismiss部分

        popuidentity.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // popupwindow隐藏时恢复屏幕正常透明度
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }

        });

        popuidentity.setBackgroundDrawable(new ColorDrawable());
        // 设置popupWindow弹出窗体的位置
        popuidentity.showAsDropDown(work_identityLayout);
    }

    /**
     * Parses the result extra, takes its data object into getDictEduExpDetail and fills the form,
     * without checking status as getCallBack does. On malformed JSON the error is only printed and
     * the record stays null.
     */
    private void initFirstData(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject jsoninfo = new JSONObject(jsonObject.getString("data"));
            Gson gson = new Gson();
            getDictEduExpDetail = gson.fromJson(jsoninfo.toString(), ObjGetDictEduExpDetail.class);

            initData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 两秒后恢复点击标记,防止重复弹出时间选择框
     */
    private class TimeThread extends Thread{
        @Override
        public void run() {
            try {
                // The time row ignores taps until this two-second sleep ends and processFlag is
                // set back to true.
                Thread.sleep(2000);//设置暂停的时间 2 秒
                processFlag = true ;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
