/*
 * Shows the detail of one notification of this kind, fetched by the "Notifyid" extra. onCreate
 * sends a GET, and getCallBack copies jobposition, jobid, applyed and content into
 * objAcceptNoDetail, putting "-" in place of any missing or null field. Only then does it call
 * initData to render them. initData builds a sentence from the apply time and the job position and
 * colours its parts with spans whose offsets depend on the lengths of the fixed text.
 */
package com.valvadex.wedoli.notifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjNotifyAcceptNoDetail;
import com.valvadex.wedoli.util.GlobalVariables;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 *简历不合适
 */
@SuppressLint("SimpleDateFormat")
public class AcceptnoActivity extends BaseActivity implements GetCallBack {

	private TextView positionTextView, contentTextView;
	/**
	 * Formats apply times, which the reply gives as a count of seconds that is converted to
	 * milliseconds before formatting.
	 */
	private SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private String Notifyid;
	/**
	 * Filled by getCallBack. initData reads it, so initData must not run before the reply is
	 * stored.
	 */
	private ObjNotifyAcceptNoDetail objAcceptNoDetail = new ObjNotifyAcceptNoDetail();
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifi_acceptno);
		mContext = this;
		setTitle("简历不合适");
		initView();
		// The URL needs this value, so it is read before the request. The key is "Notifyid" with a
		// capital N.
		Notifyid = getIntent().getStringExtra("Notifyid");
		notifyAcceptNoDetail();
	}

	private void initView() {
		positionTextView = (TextView) findViewById(R.id.positionTextView);
		contentTextView = (TextView) findViewById(R.id.contentTextView);

	}

	private void initData() {

		String position = objAcceptNoDetail.getJobposition();
		String applyed;
		// "-" means the reply had no apply time and is shown as it is. Any other value must be a
		// numeric seconds count, which is multiplied by 1000 to give the milliseconds that Date
		// expects.
		if (objAcceptNoDetail.getApplyed().equals("-")) {
			applyed = objAcceptNoDetail.getApplyed();
		} else {
			Date getApplyed = new Date(Long.valueOf(objAcceptNoDetail.getApplyed()) * 1000L);
			applyed = sf.format(getApplyed);
		}

		// Empty only when the server sends an empty string; a missing position becomes "-" and is
		// still shown.
		if (!position.equals("")) {
			String positionApprove = "你在 " + applyed + " 投递我司的 " + position + " 的简历，经招聘企业评估，认为你的简历与当前职位要求不太匹配，无法进入面试阶段。";
			SpannableStringBuilder style = new SpannableStringBuilder(positionApprove);

			// 10 = length of the fixed text before and after the date
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black_four)), 0, applyed.length() + 10,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// The position span starts right after the date and the fixed text. With a formatted
			// time of 16 characters it starts at 26 and runs for position.length(); with applyed
			// "-" it starts at 11.
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.help_username)), applyed.length() + 10,
					applyed.length() + 10 + position.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The last span colours everything from the end of the position to the end of the
			// sentence.
			style.setSpan(
					new ForegroundColorSpan(getResources().getColor(
							R.color.black_four)), applyed.length() + 10
							+ position.length(), positionApprove.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			positionTextView.setText(style);
		}
		contentTextView.setText(objAcceptNoDetail.getContent().toString());
	}

	private void notifyAcceptNoDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.jobnotify.example/v2/notifyAcceptNoDetail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&notifyid=" + Notifyid);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored and no message is shown.
		if (!result.equals(""))
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// data arrives as a nested object and is parsed again from its string form.
					JSONObject jsonInfo = new JSONObject(jsonObject.getString("data"));
					if (!jsonInfo.isNull("jobposition"))
						objAcceptNoDetail.setJobposition(jsonInfo.get("jobposition") + "");
					else
						objAcceptNoDetail.setJobposition("-");
					if (!jsonInfo.isNull("jobid"))
						objAcceptNoDetail.setJobid(jsonInfo.getString("jobid"));
					else
						objAcceptNoDetail.setJobid("-");
					if (!jsonInfo.isNull("applyed"))
						objAcceptNoDetail.setApplyed(jsonInfo.getString("applyed"));
					else
						objAcceptNoDetail.setApplyed("-");
					if (!jsonInfo.isNull("content"))
						objAcceptNoDetail.setContent(jsonInfo.getString("content"));
					else
						objAcceptNoDetail.setContent("-");

					initData();
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else {

					Toast.makeText(AcceptnoActivity.this, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
}
