/*
 * Builds the evaluation center screen from three independent requests sent in onCreate: newest
 * evaluations, hot evaluations and the work-test type dictionary. Each list view is bound to an
 * adapter over a field list before any request goes out, so getCallBack only has to append parsed
 * items to those same lists and notify. getCallBack tells the responses apart by the code passed
 * to get. It treats status 407 as a request to log in and shows the server message for any other
 * non-200 status. Tapping a work-test row opens WorktestTypeActivity with the id pair stored at
 * the same index as that row's label.
 */
package com.valvadex.wedoli.eval;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.HotEvalListAdapter;
import com.valvadex.wedoli.adapter.NewEvalListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjEval;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.worktest.WorktestTypeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

//测评中心：最新测评、热门测评和工作测评的分类
public class EvalMainActivity extends Activity implements OnClickListener, GetCallBack {

	/**
	 * Request codes handed to get and matched in getCallBack; they must stay distinct so each
	 * response is routed to the right list.
	 */
	private static final int CODE_GETNEWEVAL = 1;
	private static final int CODE_GETHOTEVAL = 2;
	private static final int CODE_GETCEPINGTYPE = 3;
	private Context mContext;
	private ArrayList<ObjEval> new_eval_list = new ArrayList<ObjEval>();
	private ArrayList<ObjEval> hot_eval_list = new ArrayList<ObjEval>();
	private NewEvalListAdapter newEvalListAdapter;
	private HotEvalListAdapter hotEvalListAdapter;
	// 工作测评的二级分类：显示的名字和对应的一级、二级id
	private List<String> ceping_names = new ArrayList<String>();
	/**
	 * Must grow in lockstep with ceping_names, because onItemClick indexes this list with the row
	 * position; element 0 is the parent id and element 1 the child id.
	 */
	private List<String[]> ceping_ids = new ArrayList<String[]>();
	private ArrayAdapter<String> cepingAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eval_main);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		findViewById(R.id.back).setOnClickListener(this);
		// The adapters wrap the field lists themselves, so rows appear by appending to
		// new_eval_list or hot_eval_list and then calling notifyDataSetChanged.
		newEvalListAdapter = new NewEvalListAdapter(this, mContext, new_eval_list);
		((ListView) findViewById(R.id.new_eval_list)).setAdapter(newEvalListAdapter);
		hotEvalListAdapter = new HotEvalListAdapter(mContext, hot_eval_list);
		((ListView) findViewById(R.id.hot_eval_list)).setAdapter(hotEvalListAdapter);
		cepingAdapter = new ArrayAdapter<String>(mContext, R.layout.item_text, ceping_names);
		ListView ceping_type_list = (ListView) findViewById(R.id.ceping_type_list);
		ceping_type_list.setAdapter(cepingAdapter);
		ceping_type_list.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, WorktestTypeActivity.class);
				intent.putExtra("ceping_select_firstid", ceping_ids.get(position)[0]);
				intent.putExtra("ceping_select_secondid", ceping_ids.get(position)[1]);
				startActivity(intent);
			}
		});
		get("https://api.evalcenter.example/v2/getEvalList?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&pageindex=1&pagesize=15&filter=new", CODE_GETNEWEVAL);
		get("https://api.evalcenter.example/v2/getEvalList?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&pageindex=1&pagesize=15&filter=hot", CODE_GETHOTEVAL);
		get("https://api.dictserver.example/v2/getDictCepingType", CODE_GETCEPINGTYPE);
	}

	/**
	 * Sends a GET for url tagged with code and passes the loading string to connectGet;
	 * getCallBack uses the same code to tell this response apart.
	 */
	private void get(String url, int code) {
		HttpConnectService service = new HttpConnectService();
		service.setUrl(url);
		service.setResultCode(code);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back) {
			finish();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// 407 opens LoginActivity and skips parsing; any status other than 200 only shows the
			// server's message, and no list changes.
			if ("407".equalsIgnoreCase(status)) {
				startActivity(new Intent(mContext, LoginActivity.class));
				return;
			} else if (!"200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				return;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			// A dictionary reply is flattened two levels deep, with one row per child. For
			// example, a type named A with children B and C yields the rows "A · B" and "A · C"
			// with id pairs {A.id, B.id} and {A.id, C.id}. A type with an empty child array adds
			// no rows.
			if (resultCode == CODE_GETCEPINGTYPE) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject type = jsonArray.getJSONObject(i);
					JSONArray children = type.getJSONArray("child");
					for (int j = 0; j < children.length(); j++) {
						ceping_names.add(type.getString("name") + " · " + children.getJSONObject(j).getString("name"));
						ceping_ids.add(new String[] { type.getString("id"), children.getJSONObject(j).getString("id") });
					}
				}
				cepingAdapter.notifyDataSetChanged();
				return;
			}
			// Every code other than the dictionary one fills a list: CODE_GETNEWEVAL goes to
			// new_eval_list and anything else to hot_eval_list. Items are appended and never
			// replace existing ones.
			ArrayList<ObjEval> list = resultCode == CODE_GETNEWEVAL ? new_eval_list : hot_eval_list;
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonEval = jsonArray.getJSONObject(i);
				ObjEval eval = new ObjEval();
				eval.id = jsonEval.getString("id");
				eval.title = jsonEval.getString("title");
				eval.descp = jsonEval.getString("descp");
				eval.pic = jsonEval.getString("pic");
				eval.picsmall = jsonEval.getString("picsmall");
				eval.joinum = jsonEval.getString("joinum");
				list.add(eval);
			}
			// Both adapters are notified whichever list changed; for the untouched list this only
			// redraws the same rows.
			newEvalListAdapter.notifyDataSetChanged();
			hotEvalListAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
