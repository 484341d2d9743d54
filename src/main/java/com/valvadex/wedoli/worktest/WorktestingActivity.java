/*
 * Walks through a test one question at a time, starting from the question id passed in the Intent.
 * Each GET reply fills in the title, question, knowledge text and options, stores the previous and
 * next ids, and posts a progress update through mHandler. Tapping an option locks the list,
 * updates the rightAnswer and selectAnswer objects that the adapter reads, shows right or wrong,
 * and POSTs the choice. A 200 reply to that POST shows the navigation, result and knowledge areas
 * and refreshes the ids. A question already answered comes back locked, and on the last answered
 * question submit opens WorktestResultActivity with the test's cid.
 */
package com.valvadex.wedoli.worktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.WorkTestOptionListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjWorkTestDetail;
import com.valvadex.wedoli.object.ObjWorkTestOption;
import com.valvadex.wedoli.object.ObjWorkTestSubject;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//测评开始页面
public class WorktestingActivity extends Activity implements OnClickListener, GetCallBack,
		PostCallBackWithMessageId {

	/**
	 * Tag for question GET replies; replies to answer POSTs come through postCallBack.
	 */
	private final static int CODE_GETWORKTESTSUBJECT = 0;
	private static final int MSG_SETPROGRESS = 1;
	private static final int MSG_SETPROGRESSAll = 2;

	private Context mContext;
	// 测评主题
	private TextView worktest_title;
	// 测评题目
	private TextView worktest_subject;
	// 测评选项
	private ListView worktest_option_listview;

	// 正确答案
	private ObjWorkTestOption rightAnswer = new ObjWorkTestOption();
	// 选择的答案
	private ObjWorkTestOption selectAnswer = new ObjWorkTestOption();
	// ListView的Adapter
	private WorkTestOptionListAdapter workTestOptionListAdapter;
	// 上一题下一题
	private TextView worktest_before, worktest_next, worktest_submit;
	private ImageView back;
	/**
	 * Position of the current question taken from subject.num, used with total for the progress
	 * text and bar.
	 */
	private int progressNum;
	/**
	 * Question count kept as the string from ceping.subjectnum and parsed with Integer.parseInt
	 * each time it is used, so it must be a positive number.
	 */
	private String total;
	private TextView tv_answer_progress, correct_answer, option_result, knowledge_point;
	private ProgressBar progressBar_answer_progress;
	/**
	 * Neighbour question ids from the latest reply. They stay null until a reply arrives, which is
	 * why the previous and next buttons start hidden.
	 */
	private String first_id, previd, nextid;
	private LinearLayout result_layout, knowledge_layout;
	/**
	 * Test id copied from the options' cid while parsing; the last option parsed sets it.
	 */
	private String worktest_cid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worktest_testing);
		mContext = this;
		MyApplication.getInstance().addActivity(this);
		initview();
		first_id = getIntent().getStringExtra("first_id");
		// The first question is fetched as soon as the screen is created; everything after that is
		// driven by replies and clicks.
		getWorkTestSubject(first_id);

	}

	private void initview() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		worktest_option_listview = (ListView) findViewById(R.id.worktest_option_listview);
		worktest_option_listview.setDividerHeight(0);
		worktest_title = (TextView) findViewById(R.id.worktest_title);
		worktest_subject = (TextView) findViewById(R.id.worktest_subject);
		worktest_before = (TextView) findViewById(R.id.worktest_before);
		worktest_before.setOnClickListener(this);
		// Shown only after a reply says the question was answered or an answer POST succeeds, both
		// of which set previd and nextid first.
		worktest_before.setVisibility(View.GONE);
		worktest_next = (TextView) findViewById(R.id.worktest_next);
		worktest_next.setOnClickListener(this);
		worktest_next.setVisibility(View.GONE);
		worktest_submit = (TextView) findViewById(R.id.worktest_submit);
		worktest_submit.setOnClickListener(this);
		option_result = (TextView) findViewById(R.id.option_result);
		correct_answer = (TextView) findViewById(R.id.correct_answer);
		knowledge_point = (TextView) findViewById(R.id.knowledge_point);
		tv_answer_progress = (TextView) findViewById(R.id.tv_answer_progress);
		progressBar_answer_progress = (ProgressBar) findViewById(R.id.progressBar_answer_progress);
		result_layout = (LinearLayout) findViewById(R.id.result_layout);
		knowledge_layout = (LinearLayout) findViewById(R.id.knowledge_layout);

	}

	private void getWorkTestSubject(String id) {
		HttpConnectService service = new HttpConnectService();
		// The given id is sent as sid, the question to load.
		service.setUrl("https://api.quizhost.example/v2/getCepingSubject?access_token=" + GlobalVariables.access_token
						+ "&sid=" + id + "&uid=" + GlobalVariables.UID);
		System.out.println("https://api.quizhost.example/v2/getCepingSubject?access_token=***"
				+ "&sid=" + id + "&uid=" + GlobalVariables.UID);
		service.setResultCode(CODE_GETWORKTESTSUBJECT);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));

	}

	private void subCepingOption(String oid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("oid", oid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.quizhost.example/v2/subCepingOption?access_token=" + GlobalVariables.access_token);
		// The chosen option id is also passed as the message id, and the reply goes to
		// postCallBack, not getCallBack.
		service.connectPost(this, this, params, getResources().getString(R.string.loading), oid);

	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.worktest_before:

			// Any of these values counts as no previous question and shows a toast instead of
			// sending a request.
			if (previd.equals(0) || previd.equals(null) || previd.equals("null") || previd.equals("0")) {
				Toast.makeText(mContext, "没有上一题", Toast.LENGTH_SHORT).show();
			} else
				getWorkTestSubject(previd);
			break;
		case R.id.worktest_next:

			if (nextid.equals(0) || nextid.equals(null) || nextid.equals("null") || nextid.equals("0")) {

				Toast.makeText(mContext, "获取不到下一题", Toast.LENGTH_SHORT).show();
			} else
				getWorkTestSubject(nextid);

			break;
		case R.id.worktest_submit:
			// Passes the cid from the last question parsed to the result screen.
			intent = new Intent(mContext, WorktestResultActivity.class);
			intent.putExtra("worktest_cid", worktest_cid);
			startActivity(intent);
			break;
		default:
			break;

		}

	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// Hides the navigation, result and knowledge areas before every reply so nothing from
			// the previous question stays visible; only an already answered question shows them
			// again below.
			worktest_before.setVisibility(View.GONE);
			result_layout.setVisibility(View.GONE);
			knowledge_layout.setVisibility(View.GONE);
			worktest_next.setVisibility(View.GONE);

			if ("200".equalsIgnoreCase(status)) {
				if (resultCode == CODE_GETWORKTESTSUBJECT) {

					JSONObject jsonData = jsonObject.getJSONObject("data");
					String jsonOptionSelid = jsonData.getString("optionselid");
					// A non-empty optionselid means the user already answered this question: the
					// list is locked, navigation and knowledge are shown and the stored choice is
					// kept for the adapter, while the result area stays hidden.
					if (!jsonOptionSelid.equals("")) {
						worktest_before.setVisibility(View.VISIBLE);
						worktest_next.setVisibility(View.VISIBLE);
						knowledge_layout.setVisibility(View.VISIBLE);
						selectAnswer.oid = jsonData.getString("optionselid");
						worktest_option_listview.setEnabled(false);
					} else {
						worktest_option_listview.setEnabled(true);
						worktest_next.setVisibility(View.GONE);
					}

					// An empty string means the server sent no correct answer, and rightAnswer
					// then keeps whatever values it had before.
					if (!jsonData.getString("optionright").equals("")) {

						JSONObject jsonOptionRight = jsonData.getJSONObject("optionright");
						if (!jsonOptionRight.equals("")) {
							rightAnswer.answer = jsonOptionRight.getString("answer");
							rightAnswer.oid = jsonOptionRight.getString("oid");
						}
					}

					JSONObject jsonWorkTestDeatil = jsonData.getJSONObject("ceping");
					ObjWorkTestDetail workTestDetail = new ObjWorkTestDetail();
					workTestDetail.title = jsonWorkTestDeatil.getString("title");
					workTestDetail.subjectnum = jsonWorkTestDeatil.getString("subjectnum");
					total = workTestDetail.subjectnum;
					worktest_title.setText(workTestDetail.title);

					JSONObject jsonWorkTestSubject = jsonData.getJSONObject("subject");
					ObjWorkTestSubject workTestSubject = new ObjWorkTestSubject();
					workTestSubject.title = jsonWorkTestSubject.getString("title");
					workTestSubject.num = jsonWorkTestSubject.getInt("num");
					previd = jsonWorkTestSubject.getString("previd");
					nextid = jsonWorkTestSubject.getString("nextid");
					progressNum = workTestSubject.num;
					// On the last question that is already answered, for example num 10 with
					// subjectnum "10", submit replaces next.
					if (!jsonOptionSelid.equals("") && progressNum == Integer.parseInt(total)) {
						worktest_submit.setVisibility(View.VISIBLE);
						worktest_next.setVisibility(View.GONE);
					}
					workTestSubject.plan = jsonWorkTestSubject.getInt("plan");
					workTestSubject.score = jsonWorkTestSubject.getString("score");
					workTestSubject.knowledge = jsonWorkTestSubject.getString("knowledge");
					knowledge_point.setText(workTestSubject.knowledge);

					JSONArray JsonOption = jsonData.getJSONArray("option");
					ArrayList<ObjWorkTestOption> optionsList = new ArrayList<ObjWorkTestOption>();
					for (int i = 0; i < JsonOption.length(); i++) {
						JSONObject jsonOptionDetail = JsonOption.optJSONObject(i);
						ObjWorkTestOption workTestOptionsDetail = new ObjWorkTestOption();
						workTestOptionsDetail.answer = jsonOptionDetail.getString("answer");
						workTestOptionsDetail.sid = jsonOptionDetail.getString("sid");
						workTestOptionsDetail.weight = jsonOptionDetail.getString("weight");
						workTestOptionsDetail.flag = jsonOptionDetail.getString("flag");
						workTestOptionsDetail.cid = jsonOptionDetail.getString("cid");
						worktest_cid = workTestOptionsDetail.cid;
						workTestOptionsDetail.oid = jsonOptionDetail.getString("oid");
						optionsList.add(workTestOptionsDetail);
					}
					// A new adapter is built for each question with the freshly parsed options.
					setWorkTestQuestion(workTestSubject, optionsList);
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setWorkTestQuestion(final ObjWorkTestSubject workTestSubject, final ArrayList<ObjWorkTestOption> optionsList) {
		worktest_subject.setText(workTestSubject.title);
		// The adapter gets the shared answer objects, so changing their fields and calling
		// notifyDataSetChanged redraws the marks without a new adapter.
		workTestOptionListAdapter = new WorkTestOptionListAdapter(mContext,
				optionsList, rightAnswer, selectAnswer);
		worktest_option_listview.setAdapter(workTestOptionListAdapter);

		worktest_option_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks for the option with flag "1" and takes it as the correct answer before
				// showing the verdict; if no option has that flag, rightAnswer keeps its earlier
				// values.
				for (int i = 0; i < optionsList.size(); i++) {
					if (optionsList.get(i).flag.equals("1")) {
						rightAnswer.answer = optionsList.get(i).answer;
						rightAnswer.oid = optionsList.get(i).oid;
					}
				}
				// Locks the list so a second tap cannot post another answer. Nothing in this
				// screen unlocks it until the next question loads.
				worktest_option_listview.setEnabled(false);
				subCepingOption(optionsList.get(position).oid);
				selectAnswer.oid = optionsList.get(position).oid;

				// The verdict is shown at once from the option's own flag, without waiting for the
				// POST reply; a right answer also shows the question's score.
				if (optionsList.get(position).flag.equals("0")) {
					option_result.setText("您答错了!");
					option_result.setTextColor(mContext.getResources().getColor(
							R.color.answer_false));
				} else if (optionsList.get(position).flag.equals("1")) {
					option_result.setText("您答对了! 加" + workTestSubject.score + "分!");
					option_result.setTextColor(mContext.getResources().getColor(
							R.color.base));
				}
				correct_answer.setText(rightAnswer.answer);
				workTestOptionListAdapter.notifyDataSetChanged();
			}
		});
		// The progress update is queued on the handler and runs on the main thread after this
		// method returns.
		mHandler.sendEmptyMessage(MSG_SETPROGRESS);

	}

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_SETPROGRESS:
				tv_answer_progress.setText("进度: " + progressNum + "/" + total);
				// Integer percentage with the remainder dropped: question 3 of 8 gives 300 / 8 =
				// 37.
				int progress = (progressNum * 100) / (Integer.parseInt(total));
				progressBar_answer_progress.setProgress(progress);
				break;
			}
		}
	};

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");

			// After a successful answer the navigation, result and knowledge areas appear, and on
			// the last question submit replaces next.
			if ("200".equalsIgnoreCase(status)) {
				worktest_before.setVisibility(View.VISIBLE);
				result_layout.setVisibility(View.VISIBLE);
				knowledge_layout.setVisibility(View.VISIBLE);
				worktest_next.setVisibility(View.VISIBLE);
				if (progressNum == Integer.parseInt(total)) {
					worktest_submit.setVisibility(View.VISIBLE);
					worktest_next.setVisibility(View.GONE);
				}

				// Takes the neighbour ids from the POST reply and replaces the ones stored from
				// the last GET.
				JSONObject jsonWorkTestSubject = jsonObject.getJSONObject("data").getJSONObject("subject");
				previd = jsonWorkTestSubject.getString("previd");
				nextid = jsonWorkTestSubject.getString("nextid");

			} else {
				// On failure only the message is shown, and the option list stays locked.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
