/*
 * Shows the user's work-experience list and lets them open, add or delete entries. onCreate fills
 * the list from the JSON passed in the "result" extra, and every later onResume fetches it again
 * over HTTP. Both paths parse a "data" array of company/datescope/id objects into
 * getDictWorkExpLists, hand that list to MyCVActivity.setListWorks and refresh the adapter. Row
 * taps arrive through the inner listener: a normal tap records companyId and fetches the entry's
 * detail, whose reply opens DictWorkExpDetailActivity in edit mode, while a delete tap posts a
 * delete whose reply removes the row. Replies return through getCallBack and postCallBack, told
 * apart by the result code set on each request.
 */
package com.valvadex.wedoli.archives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.DictWorkExpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjGetDictWorkExp;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//我的工作经历
public class DictWorkExpListActivity extends BaseActivity implements
		View.OnClickListener, GetCallBack, PostCallBackWithMessageId {
	private ListView workExpList;
	/**
	 * CODE_DELWORKEXP is the result code for delete posts; postCallBack does not compare it, since
	 * delete is the only post sent from here.
	 */
	private final int CODE_DELWORKEXP = 0, CODE_ADDPERSONTAG = 1;
	/**
	 * Raw JSON handed in by the launching screen; it is parsed once, in onCreate.
	 */
	private String firstResult;
	private TextView workExp, addWorkExp;
	// 工作经历列表
	private List<ObjGetDictWorkExp> getDictWorkExpLists = new ArrayList<ObjGetDictWorkExp>();
	private Context mContext;
	/**
	 * Lets the first onResume, which follows onCreate, skip the network fetch because the list was
	 * already filled from the intent extra.
	 */
	private boolean isFirst = true;
	/**
	 * Result code for the work-experience detail GET; getCallBack answers it by opening the detail
	 * screen.
	 */
	private static final int CODE_GETEDUDETAIL = 5;
	/**
	 * Id of the row tapped last; it must be assigned before getWorkExpDetail runs, because the
	 * detail reply forwards it to the detail screen.
	 */
	private String companyId;
	private static final int CODE_GETWORK = 6;
	private DictWorkExpAdapter dictWorkExpAdapter;
	private  DisplayMetrics dm ;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_workexp);
		this.mContext = this;
		setTitle("我的工作经历");
		firstResult = getIntent().getStringExtra("result");
		initView();
		initFirstData(firstResult);
	}

	private void initView() {
		workExp = (TextView) findViewById(R.id.workExp);
		addWorkExp = (TextView) findViewById(R.id.addWorkExp);
		workExp.setText("工作经历");
		addWorkExp.setText("新增工作经历");

		workExpList = (ListView) findViewById(R.id.expList);
		//获得屏幕宽度,传入Adapter
		dm =new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The adapter gets the screen width in pixels and the inner listener, which reports normal
		// and delete taps by position.
		dictWorkExpAdapter = new DictWorkExpAdapter(this, getDictWorkExpLists,dm.widthPixels,new onClickListener());
		workExpList.setAdapter(dictWorkExpAdapter);

		addWorkExp.setOnClickListener(this);

	}

	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			// Later resumes, such as returning from the detail screen after an add or edit, reload
			// the list from the server.
			getWorkExperience();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addWorkExp:
			Intent intent = new Intent(this, DictWorkExpDetailActivity.class);
			Bundle bundle = new Bundle();
			// "Y" opens the detail screen in add mode; the edit path sends "N" together with the
			// fetched record.
			bundle.putString("isAdd", "Y");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		}
	}

	private void getWorkExperience() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETWORK);
		// GET with the token and user id; the reply comes back to getCallBack under CODE_GETWORK.
		service.setUrl("https://api.jobs.example/v2/getWorkExp?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources()
				.getString(R.string.loading));
	}

	public void delWorkExp(int position) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		// The server identifies the entry by its id, read from the row at the tapped position.
		params.addBodyParameter("wid", getDictWorkExpLists.get(position).getId());
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_DELWORKEXP);
		servicepost.setUrl("https://api.jobs.example/v2/delWorkExp?access_token="
				+ GlobalVariables.access_token);
		System.out.println("https://api.jobs.example/v2/delWorkExp");
		// The position travels as the message id, so postCallBack knows which row to drop; tapping
		// delete on row 2 sends "2", and a successful reply removes index 2.
		servicepost.connectPost(this, this, params, getResources().getString(
				R.string.loading), position + "");
	}

	public void getCallBack(int resultCode, String result) {
		// Empty replies are ignored with no message; a missing status or message key raises
		// JSONException, which is only logged.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == CODE_GETWORK) {
						// Cleared before the refill so that a reload replaces the rows instead of
						// appending to them.
						getDictWorkExpLists.clear();
						JSONArray arrayinfo = jsonObject.getJSONArray("data");
						for (int i = 0; i < arrayinfo.length(); i++) {
							JSONObject jsoninfo = arrayinfo.optJSONObject(i);
							ObjGetDictWorkExp getDictWorkExp = new ObjGetDictWorkExp();
							getDictWorkExp.setCompany(jsoninfo
									.getString("company"));
							getDictWorkExp.setDatescope(jsoninfo
									.getString("datescope"));
							getDictWorkExp.setId(jsoninfo.getString("id"));

							getDictWorkExpLists.add(getDictWorkExp);
						}
						MyCVActivity.setListWorks(getDictWorkExpLists);
						dictWorkExpAdapter.notifyDataSetChanged();
					} else if (resultCode == CODE_GETEDUDETAIL) {
						// The whole detail reply is passed on unparsed, with companyId and "N" for
						// edit mode.
						Intent intent = new Intent(this,
								DictWorkExpDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						bundle.putString("companyId", companyId);
						bundle.putString("isAdd", "N");
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
					
				} else if ("407".equalsIgnoreCase(status)) {
					// Status 407 opens the login screen without finishing this one.
					Intent intent = new Intent(mContext, LoginActivity.class);
					((Context) mContext).startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					// Any other status shows the server's message and leaves the list unchanged.
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void postCallBack(int resultCode, String result, String messageId) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {

					// Integer.valueOf turns the echoed position back into an index; the row is
					// removed locally only after the server answers 200.
					getDictWorkExpLists.remove(getDictWorkExpLists.get(Integer
							.valueOf(messageId)));
					MyCVActivity.setListWorks(getDictWorkExpLists);
					dictWorkExpAdapter.notifyDataSetChanged();

				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same parsing as the CODE_GETWORK branch in getCallBack, but with no status check; a
	 * malformed extra is only logged.
	 */
	private void initFirstData(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			getDictWorkExpLists.clear();
			JSONArray arrayinfo = jsonObject.getJSONArray("data");
			for (int i = 0; i < arrayinfo.length(); i++) {
				JSONObject jsoninfo = arrayinfo.optJSONObject(i);
				ObjGetDictWorkExp getDictWorkExp = new ObjGetDictWorkExp();
				getDictWorkExp.setCompany(jsoninfo.getString("company"));
				getDictWorkExp.setDatescope(jsoninfo.getString("datescope"));
				getDictWorkExp.setId(jsoninfo.getString("id"));
				getDictWorkExpLists.add(getDictWorkExp);
			}
			MyCVActivity.setListWorks(getDictWorkExpLists);
			dictWorkExpAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void getWorkExpDetail() {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_GETEDUDETAIL);
		service.setUrl("https://api.jobs.example/v2/getWorkExpDetail?access_token="
				+ GlobalVariables.access_token + "&id=" + companyId);
		service.connectGet(this, this, getResources()
				.getString(R.string.loading));
	}
	
	/**
	 * Bridges the adapter's row callbacks to this activity: a normal tap remembers the row's id
	 * and fetches its detail, and a delete tap forwards the position to delWorkExp.
	 */
	private class onClickListener implements DictWorkExpAdapter.OnClickListener{

		@Override
		public void onNormalItem(int position) {
			// Kept in the field because the detail reply handled later in getCallBack needs it.
			companyId = getDictWorkExpLists.get(position)
					.getId();
			getWorkExpDetail();
		}

		@Override
		public void onDelItem(int position) {
			delWorkExp(position);	
		}
		
	}
}
