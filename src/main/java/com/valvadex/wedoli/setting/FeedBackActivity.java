/*
 * Shows the user's feedback conversation in a pull-to-refresh list and lets them post new
 * feedback. onCreate builds the views and fetches page 1. Pulling down resets to page 1 and
 * pulling up asks for the next page, each through getUserFeedBack, whose reply lands in
 * getCallBack and fills feedbackList, the list shared with the adapter. Sending goes through
 * addUserFeedBack, and on a 200 reply postCallBack appends the sent text locally instead of
 * reloading. getCallBack routes a 407 status to LoginActivity, and both callbacks show the server
 * message for other failures.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.FeedBackMessageAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjUserFeedBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * “意见反馈”界面
 *
 */
public class FeedBackActivity extends Activity implements View.OnClickListener,
		GetCallBack, PostCallBack,  PullToRefreshBase.OnRefreshListener<ListView> {


	
	/**
	 * Result codes handed to HttpConnectService and compared against resultCode in the callbacks
	 * to tell which request a reply belongs to.
	 */
	private final static int GETUSERFEEDBACK_CODE = 1; // 向服务器请求用户反馈聊天记录
	private final static int ADDUSERFEEDBACK_CODE = 2; // 向服务器发送意见反馈
	
	private ImageView back,
					keyboard;  
	private TextView send;
	private EditText feedback_edit;
	
	private PullToRefreshListView feedback_listview; 
	private FeedBackMessageAdapter feedbackAdapter; // 意见反馈界面的adapter
	private Context mContext;
	/**
	 * Page of history to request next, counting from 1. Page 1 replaces the list and later pages
	 * append to it.
	 */
	private int pageindex = 1;
	/**
	 * Shared with feedbackAdapter by reference, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private List<ObjUserFeedBack> feedbackList = new ArrayList<ObjUserFeedBack>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MyApplication.getInstance().addActivity(this); 
		mContext=this;
		initView();
		// The first page is requested only after the list view and adapter exist, since the reply
		// calls onRefreshComplete on the list and writes into feedbackList.
		getUserFeedBack();
	}

	private void initView() {
		
		keyboard=(ImageView)findViewById(R.id.keyboard);
		send=(TextView)findViewById(R.id.send);
		
		feedback_edit=(EditText)findViewById(R.id.feedback_edit);
		back = (ImageView) findViewById(R.id.back);

		feedback_listview = (PullToRefreshListView) findViewById(R.id.feedback_listview);
		// BOTH enables both the pull-down and pull-up gestures, which onRefresh tells apart by
		// whether the header or the footer is shown.
		feedback_listview.setMode(PullToRefreshBase.Mode.BOTH);
		feedback_listview.setOnRefreshListener(this);
		
		feedbackAdapter = new FeedBackMessageAdapter(this,feedbackList);
		feedback_listview.setAdapter(feedbackAdapter);

		back.setOnClickListener(this);
		send.setOnClickListener(this);
		keyboard.setOnClickListener(this);
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.back: // “返回”按钮
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.keyboard: // 切换键盘
			// The toggle runs only when the window's soft input mode is something other than
			// unspecified. toggleSoftInput shows the keyboard if it is hidden and hides it if it
			// is shown.
			if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.send: // 发送意见反馈内容
			String edittext=feedback_edit.getText().toString().trim();
			// The text is trimmed first, so input made only of whitespace counts as empty and is
			// rejected with a toast.
			if(!IsNullUtils.isNull(edittext)){
				addUserFeedBack(); // 向服务器发送意见反馈的内容
			}else{
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器发送意见反馈内容
	 */
	private void addUserFeedBack() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);														// 用户uid
		// The text is read from the field here rather than passed in, and postCallBack reads the
		// field again, so it must not be cleared before the reply arrives.
		params.addBodyParameter("descp", feedback_edit.getText().toString().trim());									// 反馈内容
		
		HttpConnectService serverConnection = new HttpConnectService();						
		serverConnection.setResultCode(ADDUSERFEEDBACK_CODE);												// 向服务器发送意见反馈	ADDUSERFEEDBACK_CODE = 2
		serverConnection.setUrl("https://api.app-backend.example/v2/addUserFeedBack" + "?access_token="
				+ GlobalVariables.access_token);
		// The reply comes back through postCallBack with ADDUSERFEEDBACK_CODE.
		serverConnection.connectPost(this, this , params, getResources().getString(R.string.loading));		
	}
	
	
	/**
	 * 向服务器请求意见反馈聊天记录
	 */
	private void getUserFeedBack() {
		
		HttpConnectService serverConnection = new HttpConnectService();						
		serverConnection.setResultCode(GETUSERFEEDBACK_CODE);												// 向服务器请求意见反馈聊天记录	GETUSERFEEDBACK_CODE = 1
		// pagesize is fixed at 15, so page 3 covers items 31 to 45.
		serverConnection.setUrl("https://api.app-backend.example/v2/getUserFeedBack" + "?access_token="
				+ GlobalVariables.access_token+"&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");
		serverConnection.connectGet(this , this , getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the refresh indicator before parsing, so it ends even when the reply is malformed
		// and the catch below is taken.
		feedback_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String message = jsonObject.getString("message");
			
			System.out.println(jsonObject); // 返回的是用户反馈的聊天记录
			
			if ("200".equalsIgnoreCase(status)) {

				if (resultCode == GETUSERFEEDBACK_CODE) { // 向服务器请求意见反馈聊天记录	GETUSERFEEDBACK_CODE = 1
					// Only page 1 replaces the list. A pull-up that loads page 2 adds its items
					// after the 15 already shown.
					if(pageindex == 1){
						feedbackList.clear();
					}

					JSONArray arrayFeedBack = jsonObject.getJSONArray("data");
					for (int i = 0; i < arrayFeedBack.length(); i++) {
						// Each item must carry all five string fields. getString throws on a
						// missing key, which abandons the rest of the page while keeping the items
						// already added.
						JSONObject jsonFeedBack = arrayFeedBack.optJSONObject(i);
						
						ObjUserFeedBack userFeedBack = new ObjUserFeedBack();
						userFeedBack.setAvatar(jsonFeedBack.getString("avatar"));
						userFeedBack.setUid(jsonFeedBack.getString("uid"));
						userFeedBack.setUsername(jsonFeedBack.getString("username"));
						userFeedBack.setDescp(jsonFeedBack.getString("descp"));
						userFeedBack.setCreated(jsonFeedBack.getString("created"));
						feedbackList.add(userFeedBack);
					}
					// The adapter is notified once per page, after every item is added.
					feedbackAdapter.notifyDataSetChanged();
				}

			} else {
				// Status 407 opens LoginActivity on top of this screen without finishing it.
				if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					MyToast.showToast(this, message);
				}
			}
		} catch (Exception e) {
			// Any parse failure, including a missing status or message key, is only logged, with
			// nothing shown to the user.
			e.printStackTrace();
		}

	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			String status = jsonObject.getString("status");
			String message = jsonObject.getString("message");

			
			
			if ("200".equalsIgnoreCase(status)) {

				// Nothing in the reply beyond status and message is read. The new entry is built
				// from the logged-in user's globals and the text still in the edit field.
				if (resultCode == ADDUSERFEEDBACK_CODE) {		// 提交意见反馈的信息	ADDUSERFEEDBACK_CODE = 2
					ObjUserFeedBack userFeedBack = new ObjUserFeedBack();
					userFeedBack.setAvatar(GlobalVariables.AVATAR);
					userFeedBack.setUid(GlobalVariables.UID);
					userFeedBack.setUsername(GlobalVariables.USERNAME);
					userFeedBack.setDescp(feedback_edit.getText().toString().trim());
					SimpleDateFormat sf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date date = new Date();        
			        try {
						// Formatting to whole seconds and parsing back drops the milliseconds, so
						// 12:00:05.789 becomes 12:00:05.000. Dividing by 1000 then stores created
						// as a count of seconds in string form.
						date = sf.parse(sf.format(new Date()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
			        long temTime = date.getTime();
			        long c = temTime;
					
					userFeedBack.setCreated(c/1000+"");
					feedbackList.add(userFeedBack);
					feedbackAdapter.notifyDataSetChanged();
					// Selecting the position equal to the item count scrolls the list to its end,
					// so the new entry is visible.
					feedback_listview.setSelection(feedbackAdapter.getCount());
					// The field is cleared last, after its text has been copied into the new
					// entry.
					feedback_edit.setText("");
				}

			} else {
				// Any non-200 status, 407 included, only shows the server message.
				MyToast.showToast(this, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override // 下拉刷新  和上拉加载
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

		// Pull-down empties the list at once, so it stays blank until the reply arrives.
		// getCallBack clears it again because pageindex is 1.
		if (refreshView.isHeaderShown()) { // 下拉刷新
			pageindex = 1;
			feedbackList.clear();
			feedbackAdapter.notifyDataSetChanged();
			getUserFeedBack();
		} else if (refreshView.isFooterShown()) { // 上拉加载
			// Pull-up advances the page before requesting it. The counter stays advanced even if
			// that page comes back empty or fails.
			pageindex++;
			getUserFeedBack();
		}
		
	}

}
