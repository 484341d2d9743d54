/*
 * Walks the user through a branching questionnaire one question at a time and, at the final
 * question, submits the chosen answer to get a result. Each question is fetched by id through
 * HttpConnectService, parsed in getCallBack into an ObjEvalQuestion plus its option list, and
 * drawn by setEvalOption. Tapping an option requests the question named by that option's nextid
 * and pushes the current question onto historyEval, so the previous-question button can restore
 * it. mHandler redraws the progress bar and shows or hides the previous-question button. When the
 * server marks a question as last, the submit button posts finalAnswerId and postCallBack opens
 * the result screen.
 */
package com.valvadex.wedoli.eval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.EvalOptionListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjEvalOptionsDetail;
import com.valvadex.wedoli.object.ObjEvalQuestion;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvalTestingActivity extends Activity implements
		View.OnClickListener, GetCallBack, PostCallBack {

	private Context mContext;
	private Intent intent;
	/**
	 * Question number from the latest response or the restored history entry, kept as a string and
	 * parsed only when progress is drawn, so it must hold digits.
	 */
	private String progressNum;
	/**
	 * Total question count from the launching intent; it is the divisor in the progress
	 * percentage, so it must be a nonzero integer string.
	 */
	private String total;
	private String eval_id;
	private String firstid;
	private String eval_title;
	private TextView tv_eval_title;
	private String eval_pic;
	private ImageView back;
	private TextView eval_subject;
	private TextView eval_before;
	private TextView eval_submit;
	private TextView tv_answer_progress;
	private ListView eval_option_listview;
	private ProgressBar progressBar_answer_progress;
	private static final int MSG_SETPROGRESS = 1;
	private static final int MSG_SETPROGRESSAll = 2;
	protected static final int MSG_SETEVALBEFORE = 3;
	private EvalOptionListAdapter optionListAdapter;
	private static final int CODE_GETEVALSUBJECTDETAIL = 0;
	/**
	 * nextid of the most recently tapped option; postEvalSubmit sends this value, so it stays null
	 * if submit is reached without any option being tapped.
	 */
	private String finalAnswerId;
	/**
	 * Stack of answered questions with the newest last; each entry keeps its options and the
	 * picked option id so the previous-question button can rebuild that screen.
	 */
	private ArrayList<ObjEvalQuestion> historyEval = new ArrayList<ObjEvalQuestion>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eval_testing);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		intent = getIntent();
		eval_id = intent.getStringExtra("eval_id");
		firstid = intent.getStringExtra("firstid");
		eval_title = intent.getStringExtra("eval_title");
		eval_pic = intent.getStringExtra("eval_pic");
		total = intent.getStringExtra("total");
		// initView must run before the request, because the response handling writes to the views
		// it looks up.
		initView();
		getEvalSubjectDetail();

	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		tv_eval_title = (TextView) findViewById(R.id.tv_eval_title);
		tv_eval_title.setText(eval_title);
		eval_subject = (TextView) findViewById(R.id.eval_subject);
		eval_before = (TextView) findViewById(R.id.eval_before);
		eval_before.setVisibility(View.GONE);
		eval_before.setOnClickListener(this);
		eval_submit = (TextView) findViewById(R.id.eval_submit);
		eval_submit.setOnClickListener(this);
		eval_submit.setVisibility(View.GONE);
		tv_answer_progress = (TextView) findViewById(R.id.tv_answer_progress);
		eval_option_listview = (ListView) findViewById(R.id.eval_option_listview);
		eval_option_listview.setDividerHeight(0);
		progressBar_answer_progress = (ProgressBar) findViewById(R.id.progressBar_answer_progress);
	}

	public void getEvalSubjectDetail() { // 跟据第一个subjectid获取关联的选项
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.evalcenter.example/v2/getEvalSubjectDetail?access_token="
				+ GlobalVariables.access_token + "&id=" + firstid);
		// Both question requests use this same result code, so getCallBack handles the first
		// question and every later one the same way.
		service.setResultCode(CODE_GETEVALSUBJECTDETAIL);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	public void getEvalSubjectDetailById(String id) { // 跟据选项的nextid获取关联的选项
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.evalcenter.example/v2/getEvalSubjectDetail?access_token="
				+ GlobalVariables.access_token + "&id=" + id);
		System.out.println("https://api.evalcenter.example/v2/getEvalSubjectDetail?id=" + id);
		service.setResultCode(CODE_GETEVALSUBJECTDETAIL);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {

			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// The status arrives as a string: 407 sends the user to the login screen, and any
			// other non-200 value shows the server's msg text.
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETEVALSUBJECTDETAIL:
					JSONObject jsonData = jsonObject.getJSONObject("data");
					ObjEvalQuestion question = new ObjEvalQuestion();
					if (jsonData.has("islast")) {
						question.islast = jsonData.getInt("islast");
					}
					if (jsonData.has("number")) {
						// progressNum is set before setEvalOption runs, so the MSG_SETPROGRESS
						// message it sends draws the new number.
						progressNum = jsonData.getString("number");
						question.number = jsonData.getString("number");
					}
					if (jsonData.has("subject")) {
						question.subject = jsonData.getString("subject");
					}
					ArrayList<ObjEvalOptionsDetail> optionsList = new ArrayList<ObjEvalOptionsDetail>();
					if (jsonData.has("option")) {
						JSONArray JsonOption = jsonData
								.getJSONArray("option");
						for (int i = 0; i < JsonOption.length(); i++) {
							JSONObject jsonOptionDetail = JsonOption
									.optJSONObject(i);
							ObjEvalOptionsDetail evalOptionsDetail = new ObjEvalOptionsDetail();
							evalOptionsDetail.id = jsonOptionDetail
									.getString("id");
							evalOptionsDetail.nextid = jsonOptionDetail
									.getString("nextid");
							evalOptionsDetail.title = jsonOptionDetail
									.getString("title");
							optionsList.add(evalOptionsDetail);

						}
					}
					setEvalOption(question, optionsList);

					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {
				Intent intent = new Intent(mContext,
						LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setEvalOption(final ObjEvalQuestion question, final ArrayList<ObjEvalOptionsDetail> optionsList) {
		// Only islast values 0 and 1 change the screen; any other value leaves the views as they
		// are.
		if (question.islast == 0) {
			eval_submit.setVisibility(View.GONE);
			eval_subject.setText(question.subject);
			optionListAdapter = new EvalOptionListAdapter(mContext, question,
					optionsList);
			eval_option_listview.setAdapter(optionListAdapter);
			eval_option_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The tapped option's nextid serves both as the id of the next
							// question to fetch and as the answer that submit will later send.
							finalAnswerId = optionsList.get(position).nextid;
							getEvalSubjectDetailById(optionsList.get(position).nextid);
							// Snapshot of the question being left, so that going back can show it
							// again with the same options.
							ObjEvalQuestion historyEvalQuestion = new ObjEvalQuestion();
							historyEvalQuestion.optionList = optionsList;
							historyEvalQuestion.subject = question.subject;
							historyEvalQuestion.number = question.number;
							historyEvalQuestion.selectedOptionId = optionsList
									.get(position).id;
							historyEval.add(historyEvalQuestion);
							// Now that history holds at least one entry, this shows the
							// previous-question button.
							mHandler.sendEmptyMessage(MSG_SETEVALBEFORE);

						}
					});
			mHandler.sendEmptyMessage(MSG_SETPROGRESS);
		} else if (question.islast == 1) {
			eval_submit.setVisibility(View.VISIBLE);
			eval_option_listview
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							mHandler.sendEmptyMessage(MSG_SETEVALBEFORE);
						}
					});
			// Progress is drawn as total/total and 100 percent, whatever number the last question
			// carried.
			mHandler.sendEmptyMessage(MSG_SETPROGRESSAll);

		}
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SETPROGRESS:
				tv_answer_progress.setText("进度: " + progressNum + "/" + total);
				// Integer percentage: number "3" of total "10" gives 3*100/10 = 30, and because
				// division truncates, "2" of "3" gives 66.
				int progress = (Integer.parseInt(progressNum) * 100)
						/ Integer.parseInt(total);
				progressBar_answer_progress.setProgress(progress);
				break;
			case MSG_SETPROGRESSAll:
				tv_answer_progress.setText("进度: " + total + "/" + total);
				progressBar_answer_progress.setProgress(100);
				break;
			case MSG_SETEVALBEFORE:
				// The button is shown only while there is a question to go back to.
				if (historyEval.size() >= 1) {
					eval_before.setVisibility(View.VISIBLE);
				} else {
					eval_before.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.eval_submit:
			// Sends the nextid of the option tapped most recently.
			postEvalSubmit(finalAnswerId);
			break;
		case R.id.eval_before:
			// Pops the newest entry: progressNum is restored first so the progress bar shows that
			// question's number, then the question is redrawn with its saved options, then it is
			// removed from the stack. With an empty history this only hides the button.
			if (historyEval.size() >= 1) {
				progressNum = historyEval.get(historyEval.size() - 1).number;
				setEvalOption(historyEval.get(historyEval.size() - 1),historyEval.get(historyEval.size() - 1).optionList);
				historyEval.remove(historyEval.size() - 1);
			}
			mHandler.sendEmptyMessage(MSG_SETEVALBEFORE);
			break;
		}
	}

	/** 向服务器提交最后一个问题的答案，获取结果 */
	private void postEvalSubmit(String id) {
		// The user id and answer id go in the POST body, while the access token goes in the URL.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("id", id);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.evalcenter.example/v2/evalSubmit?access_token="
				+ GlobalVariables.access_token);
		service.connectPost(this, this, params,
				getResources().getString(R.string.loading));
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// On success the returned result id, along with the eval id and picture, goes to
			// EvalResultActivity, and this screen finishes so that going back skips the completed
			// questionnaire; on failure the server's message field is shown.
			if ("200".equalsIgnoreCase(status)) {
				String resultId = jsonObject.getString("id");
				Intent intent = new Intent(mContext,
						EvalResultActivity.class);
				intent.putExtra("resultId", resultId);
				intent.putExtra("eval_id", eval_id);
				intent.putExtra("eval_pic", eval_pic);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				finish();
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}

		} catch (Exception e) {
			e.printStackTrace();

		}

	}
}
