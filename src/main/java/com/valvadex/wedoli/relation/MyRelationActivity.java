package com.valvadex.wedoli.relation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.http.RequestParams;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.MyAttentionListAdapter;
import com.valvadex.wedoli.adapter.MyFansListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjGetRelation;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的人脉：我关注的人（长按可解除好友）和我的粉丝（长按可加好友），由两个标签切换；右上角进入人脉搜索。
 */
public class MyRelationActivity extends Activity implements View.OnClickListener,
		GetCallBack, PostCallBackWithMessageId, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Passed to HttpConnectService as the result code and handed back to getCallBack, which uses
	 * it to pick the list, the page index and the adapter.
	 */
	private static final int CODE_GETATTENTION = 1;
	private static final int CODE_GETFANS = 2;

	private Context mContext;
	private ImageView back;
	private TextView relation_search, tv_my_attention, tv_my_fans;
	private PullToRefreshListView my_attention_list, my_fans_list;
	/**
	 * The adapters hold these same list objects, so the lists are cleared and appended in place;
	 * assigning a new list would leave an adapter showing the old one.
	 */
	private List<ObjGetRelation> attention_list = new ArrayList<ObjGetRelation>();
	private List<ObjGetRelation> fans_list = new ArrayList<ObjGetRelation>();
	private MyAttentionListAdapter myAttentionListAdapter;
	private MyFansListAdapter myFansListAdapter;
	/**
	 * Each tab keeps its own page index, starting at 1; a request sends whatever the index is at
	 * call time.
	 */
	private int attentionPageindex = 1, fansPageindex = 1;
	/**
	 * false means the attention tab is visible, so the first onResume loads that tab.
	 */
	private boolean showFans = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_relation);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 返回时刷新当前列表（在档案页、搜索页可能已加好友或解除好友）
		reload();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		relation_search = (TextView) findViewById(R.id.relation_search);
		relation_search.setOnClickListener(this);
		tv_my_attention = (TextView) findViewById(R.id.tv_my_attention);
		tv_my_attention.setOnClickListener(this);
		tv_my_fans = (TextView) findViewById(R.id.tv_my_fans);
		tv_my_fans.setOnClickListener(this);

		my_attention_list = (PullToRefreshListView) findViewById(R.id.my_attention_list);
		// BOTH lets the header pull fetch page 1 again and the footer pull fetch the next page, as
		// onRefresh decides.
		my_attention_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_attention_list.setOnRefreshListener(this);
		myAttentionListAdapter = new MyAttentionListAdapter(this, mContext, attention_list);
		my_attention_list.setAdapter(myAttentionListAdapter);

		my_fans_list = (PullToRefreshListView) findViewById(R.id.my_fans_list);
		my_fans_list.setMode(PullToRefreshBase.Mode.BOTH);
		my_fans_list.setOnRefreshListener(this);
		myFansListAdapter = new MyFansListAdapter(this, mContext, fans_list);
		my_fans_list.setAdapter(myFansListAdapter);
	}

	// 切换标签
	private void showTab(boolean fans) {
		// Only switches visibility and colours; the caller has to reload afterwards, as onClick
		// does.
		showFans = fans;
		my_attention_list.setVisibility(fans ? View.GONE : View.VISIBLE);
		my_fans_list.setVisibility(fans ? View.VISIBLE : View.GONE);
		tv_my_attention.setTextColor(getResources().getColor(
				fans ? R.color.unselected : R.color.base));
		tv_my_fans.setTextColor(getResources().getColor(
				fans ? R.color.base : R.color.unselected));
	}

	// 从第一页重新加载当前标签
	private void reload() {
		// Setting the page back to 1 makes getCallBack clear the list before it adds the reply's
		// rows.
		if (showFans) {
			fansPageindex = 1;
			getRelationList(CODE_GETFANS);
		} else {
			attentionPageindex = 1;
			getRelationList(CODE_GETATTENTION);
		}
	}

	/**
	 * type=1 我关注的人，type=2 我的粉丝
	 */
	private void getRelationList(int code) {
		// pagesize is fixed at 15, and the token is read from GlobalVariables on every call, so a
		// new login takes effect at once.
		HttpConnectService service = new HttpConnectService();
		if (code == CODE_GETFANS) {
			service.setUrl("https://api.service.example/v2/getRelation?access_token="
					+ GlobalVariables.access_token + "&pageindex=" + fansPageindex
					+ "&pagesize=15&type=2");
		} else {
			service.setUrl("https://api.service.example/v2/getRelation?access_token="
					+ GlobalVariables.access_token + "&pageindex=" + attentionPageindex
					+ "&pagesize=15&type=1");
		}
		// Without this code getCallBack could not tell which tab the reply belongs to.
		service.setResultCode(code);
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}

	/**
	 * Sends the other user's id as fuid; no result code is set, and the reply arrives in
	 * postCallBack.
	 */
	public void requestFriend(String fid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("fuid", fid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.service.example/v2/requestFriend?access_token=" + GlobalVariables.access_token);
		service.connectPost(this, this, params, getResources().getString(R.string.loading), "");
	}

	/**
	 * Unlike requestFriend, this sends the id as uid; postCallBack handles both replies the same
	 * way, since it does not tell them apart.
	 */
	public void delDoubleFriend(String fid) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", fid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.service.example/v2/delDoubleFriend?access_token=" + GlobalVariables.access_token);
		service.connectPost(this, this, params, getResources().getString(R.string.loading), "");
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A header pull restarts at page 1 and a footer pull moves to the next page, so 2 becomes
		// 3; with neither shown, the same page is fetched again.
		if (refreshView == my_fans_list) {
			if (refreshView.isHeaderShown()) {
				fansPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				fansPageindex++;
			}
			getRelationList(CODE_GETFANS);
		} else {
			if (refreshView.isHeaderShown()) {
				attentionPageindex = 1;
			} else if (refreshView.isFooterShown()) {
				attentionPageindex++;
			}
			getRelationList(CODE_GETATTENTION);
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Both lists end their refresh because the reply does not say which one was pulled.
		my_attention_list.onRefreshComplete();
		my_fans_list.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// The list is chosen by the code sent with the request, but the page index is read
				// now, when the reply arrives.
				List<ObjGetRelation> list = resultCode == CODE_GETFANS ? fans_list : attention_list;
				int pageindex = resultCode == CODE_GETFANS ? fansPageindex : attentionPageindex;
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Page 1 replaces the list and any later page appends, so a footer pull on page 2
				// adds up to 15 more rows.
				if (pageindex == 1) {
					list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonPerson = jsonArray.optJSONObject(i);
					ObjGetRelation person = new ObjGetRelation();
					// getString throws when a field is missing; the catch below then drops the
					// rest of this reply, and the adapter is not notified.
					person.uid = jsonPerson.getString("uid");
					person.username = jsonPerson.getString("username");
					person.logourl = jsonPerson.getString("logourl");
					person.sjname = jsonPerson.getString("sjname");
					person.scname = jsonPerson.getString("scname");
					person.prov = jsonPerson.getString("prov");
					person.city = jsonPerson.getString("city");
					list.add(person);
				}
				if (resultCode == CODE_GETFANS) {
					myFansListAdapter.notifyDataSetChanged();
				} else {
					myAttentionListAdapter.notifyDataSetChanged();
				}
			} else if ("407".equalsIgnoreCase(status)) {
				// The login screen opens on top, and this screen stays underneath it.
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

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			// On success the visible tab is reloaded from page 1 so that the changed relation
			// shows.
			if ("200".equalsIgnoreCase(status)) {
				MyToast.showToast(mContext, jsonObject.getString("message"));
				reload();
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.relation_search:
			startActivity(new Intent(mContext, RelationSearchActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		// A tab click switches tabs and fetches page 1 again, even when that tab is already shown.
		case R.id.tv_my_attention:
			showTab(false);
			reload();
			break;
		case R.id.tv_my_fans:
			showTab(true);
			reload();
			break;
		default:
			break;
		}
	}
}
