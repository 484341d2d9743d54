/*
 * Shows the signed-in user's contact notifications in a pull-to-refresh list and lets the user
 * pass or refuse each one from a dialog. onCreate builds the list and loads page 1 of type
 * "contacts". getCallBack parses each JSON reply into attention_notify_list, which the adapter
 * reads. Pulling down reloads from page 1, and pulling up appends the next page. A row's delete
 * action opens the pass/refuse dialog; its POST reply reaches postCallBack, which reloads from
 * page 1 when the request succeeds.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.AttentionNotifyAdapter;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjAttentionNotify;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 人脉通知
 *
 */
public class AttentionNotifyActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView>, PostCallBackWithMessageId {
	private Context mContext;
	private TextView title_tv;
	private ImageView back;
	/**
	 * Result code given to the service for list loads; getCallBack does not branch on it, because
	 * notifyListType is the only GET made here.
	 */
	private final int CODE_NOTIFYLISTTYPE = 0;
	private PullToRefreshListView attention_notify_listview;
	/**
	 * Handed to the adapter at creation and afterwards only cleared or appended to, so this same
	 * instance must be kept for the adapter to see changes.
	 */
	private List<ObjAttentionNotify> attention_notify_list = new ArrayList<ObjAttentionNotify>();
	private AttentionNotifyAdapter attentionNotifyAdapter;
	/**
	 * Scratch holder that is reassigned for every parsed row, so after a load it holds the last
	 * row added.
	 */
	ObjAttentionNotify attentionNotify;
	/**
	 * 1-based page number sent as pageindex. It is set to 1 on create, on pull-down and after a
	 * successful pass or refuse, and goes up by one on each pull-up.
	 */
	private int pageindex;
	private DisplayMetrics dm;
	/**
	 * Recreated on every setDialog call; the button handlers dismiss whichever dialog this field
	 * holds when they run.
	 */
	private Dialog dialog;
	RelativeLayout private_letter;
	RelativeLayout relation_act;
    RelativeLayout cancel;
    private TextView private_tv;
    private TextView relation_tv;
    /**
     * Result codes for the pass and refuse POSTs; postCallBack handles both replies the same way.
     */
    private final static int CODE_REQUESTFRIENDPASS = 1;
	private final static int CODE_REQUESTFRIENDREFUSE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview_notify);
		MyApplication.getInstance().addActivity(this);
		mContext = this;
		// Must be 1 before the first load so that getCallBack clears the list rather than
		// appending to it.
		pageindex=1;
		// Must run before the title is set, because initView is what looks up title_tv.
		initView();
		title_tv.setText("人脉通知(侧滑操作)");
		notifyListType("contacts");
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		title_tv=(TextView) findViewById(R.id.title_tv);
		attention_notify_listview = (PullToRefreshListView) findViewById(R.id.notify_listview);
		// BOTH enables pull-down (header) and pull-up (footer), and onRefresh tells the two apart.
		attention_notify_listview.setMode(PullToRefreshBase.Mode.BOTH);
		attention_notify_listview.setOnRefreshListener(this);
		dm = new DisplayMetrics();
		// Fills dm with the default display's metrics so the adapter receives the screen width in
		// pixels.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		attentionNotifyAdapter = new AttentionNotifyAdapter(mContext, attention_notify_list, dm.widthPixels,new onClickListener());
		
		attention_notify_listview.setAdapter(attentionNotifyAdapter);
	}

	/**
	 * 加载人脉/私信/预约列表
	 * 
	 * @param type 通知类型
	 */
	private void notifyListType(String type) {
		HttpConnectService service = new HttpConnectService();
		service.setResultCode(CODE_NOTIFYLISTTYPE);
		// The query carries the token, user id, type, current page and a fixed page size of 15;
		// for example, pageindex 2 asks for the second page of 15.
		service.setUrl("https://api.notify-service.example/v2/notifyListType" + "?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID + "&type=" + type + "&pageindex="+pageindex+"&pagesize="+15);
		System.out.println("https://api.notify-service.example/v2/notifyListType" + "?uid=" + GlobalVariables.UID + "&type=" + type + "&pageindex="+pageindex+"&pagesize="+15);
		// The reply is delivered to this activity's getCallBack, and the loading string is passed
		// along as the progress text.
		service.connectGet(AttentionNotifyActivity.this, AttentionNotifyActivity.this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Ends the refresh animation before parsing, so it stops even if the reply cannot be
		// parsed.
		attention_notify_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			System.out.println(jsonObject);
			// Status is compared as a string. "200" fills the list, "407" opens the login screen,
			// and any other value toasts the server's message.
			if ("200".equalsIgnoreCase(status)) {
				JSONArray jsonArray = jsonObject.getJSONArray("data");
				// Only page 1 replaces the list and later pages append to it; for example, two
				// full pages leave 30 rows.
				if(pageindex==1){
					attention_notify_list.clear();
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonLetter = jsonArray.optJSONObject(i);
					attentionNotify = new ObjAttentionNotify();
					// getString throws when a key is missing. The catch below only logs it, so
					// rows added before that point stay in the list and notifyDataSetChanged is
					// not reached.
					attentionNotify.username = jsonLetter.getString("username");
					attentionNotify.avatar = jsonLetter.getString("avatar");
					attentionNotify.type = jsonLetter.getString("type");
					attentionNotify.uid = jsonLetter.getString("uid");
					attentionNotify.created = jsonLetter.getString("created");
					attentionNotify.notifyid = jsonLetter.getString("notifyid");
					attentionNotify.fid = jsonLetter.getString("fid");
					attentionNotify.isfriend = jsonLetter.getInt("isfriend");
					attention_notify_list.add(attentionNotify);
				}
				attentionNotifyAdapter.notifyDataSetChanged();
			} else if("407".equalsIgnoreCase(status)){
				// Starts the login screen without finishing this activity, so going back returns
				// here.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else{
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 自定义点击事件
	 *
	 */
	private class onClickListener implements AttentionNotifyAdapter.OnClickListener {

		@Override
		public void onNormalItem(int position) {
			Intent intent=new Intent(mContext,ArchivesActivity.class);
			Bundle bundle=new Bundle();
			bundle.putString("flag", "other");
			// The type extra is added only when utype is set, and it must then be a numeric string
			// or parseInt throws.
			if(attention_notify_list.get(position).utype!=null){
				bundle.putInt("type",Integer.parseInt(attention_notify_list.get(position).utype));
			}
			bundle.putString("touid", attention_notify_list.get(position).uid);
			bundle.putString("username", attention_notify_list.get(position).username);
			intent.putExtras(bundle);
			startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}

		@Override
		public void onDelItem(int position) {
			setDialog(position);
		}
	};

	/**
	 * The dialog cannot be cancelled with back or an outside touch, so only its three buttons
	 * close it; position is captured for the pass and refuse handlers.
	 */
	private void setDialog(final int position) {
    	dialog = new Dialog(mContext, R.style.dialog);
    	dialog.setContentView(R.layout.relation_private_letter_popwindow);
    	private_letter = (RelativeLayout) dialog.findViewById(R.id.private_letter);
    	relation_act = (RelativeLayout) dialog.findViewById(R.id.relation_act);
    	cancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
    	private_tv = (TextView) dialog.findViewById(R.id.private_tv);
    	relation_tv = (TextView) dialog.findViewById(R.id.relation_tv);
    	// The reused layout's two rows are relabelled, so private_letter acts as pass and
    	// relation_act as refuse.
    	private_tv.setText("通过");
    	relation_tv.setText("拒绝");
    	dialog.setCancelable(false);
    	 dialog.show();
		private_letter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFriendPass(position);
				dialog.dismiss();
			}
		});
		relation_act.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFriendRefuse(position);
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
	
	/**
	 * 通过
	 * @param position 列表位置
	 */
	public void requestFriendPass(int position){
		System.out.println("通过");
		RequestParams params=new RequestParams();
		// Sends the row's fid, and its notifyid under the key pmid.
		params.addBodyParameter("fid", attention_notify_list.get(position).fid);
		params.addBodyParameter("pmid", attention_notify_list.get(position).notifyid);
		HttpConnectService service=new HttpConnectService();
		// Its reply goes to postCallBack with result code 1.
		service.setResultCode(CODE_REQUESTFRIENDPASS);
		service.setUrl("https://api.notify-service.example/v2/requestFriendPass" + "?access_token=" + GlobalVariables.access_token);
		service.connectPost(AttentionNotifyActivity.this, AttentionNotifyActivity.this, params, getResources().getString(R.string.loading),"");
	}
	
	/**
	 * 拒绝
	 * @param position 列表位置
	 */
	public void requestFriendRefuse(int position){
		System.out.println("拒绝");
		RequestParams params=new RequestParams();
		// Same body as the pass request; only the endpoint and result code 2 differ.
		params.addBodyParameter("fid", attention_notify_list.get(position).fid);
		params.addBodyParameter("pmid", attention_notify_list.get(position).notifyid);
		HttpConnectService service=new HttpConnectService();
		service.setResultCode(CODE_REQUESTFRIENDREFUSE);
		service.setUrl("https://api.notify-service.example/v2/requestFriendRefuse" + "?access_token=" + GlobalVariables.access_token);
		service.connectPost(AttentionNotifyActivity.this, AttentionNotifyActivity.this, params, getResources().getString(R.string.loading),"");
	}

	/**
	 * 请求添加人脉
	 */
	public void requestFriend(String fid) {
		RequestParams params = new RequestParams();
		// 用户ID
		params.addBodyParameter("fuid", fid);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.notify-service.example/v2/requestFriend" + "?access_token=" + GlobalVariables.access_token);
		service.connectPost(AttentionNotifyActivity.this, AttentionNotifyActivity.this, params, getResources().getString(R.string.loading),"");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A shown header means a pull-down. The list restarts at page 1 and is emptied at once so
		// old rows disappear while the reload runs.
		if(refreshView.isHeaderShown()) {//下拉刷新
			pageindex=1;
			attention_notify_list.clear();
			attentionNotifyAdapter.notifyDataSetChanged();
			notifyListType("contacts");
		}else{
			// A shown footer means a pull-up. It requests the following page, for example 2 to 3,
			// and getCallBack appends the result.
			if(refreshView.isFooterShown()) {
				pageindex++;
				notifyListType("contacts");
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result,String messageId) {
			try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			
				// Success of any POST resets to page 1 and reloads, so getCallBack clears and
				// refills the list.
				if("200".equalsIgnoreCase(status)){
					MyToast.showToast(mContext, jsonObject.getString("message"));
					pageindex=1;
					notifyListType("contacts");
				}else{
					// A failure shows only the server message; the list is left as it is.
					MyToast.showToast(mContext, jsonObject.getString("message"));
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
