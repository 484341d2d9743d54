/*
 * Shows one private-message conversation, lets the user page through it and send new messages.
 * onCreate takes the partner id from the touid extra, then notifyPriMsgDetail fetches a page that
 * getCallBack merges into prvletterList, sorted by created. objectid holds the recipient for
 * notifyPriMsgSend and is recomputed from fetched messages. postCallBack appends a successfully
 * sent message locally instead of reloading.
 */
package com.valvadex.wedoli.notifi;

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
import com.valvadex.wedoli.adapter.PrvLetterDetailAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjPrvLetter;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* @Description:私信通知详情
*/
public class PrvletterNotifyDetailActivity extends Activity implements View.OnClickListener,GetCallBack,PostCallBack,PullToRefreshBase.OnRefreshListener<ListView>{

	private Context mContext;
	/**
	 * Result codes set on each request so the shared callbacks can tell a fetch reply from a send
	 * reply.
	 */
	private static final int CODE_GETPRVLETTER = 1;//获取私信
	private static final int CODE_ADDPRVLETTER = 2;//发表私信
	private PullToRefreshListView prv_letter_listview;
	private PrvLetterDetailAdapter prvLetterDetailAdapter;
	private int pageindex = 1;
	private List<ObjPrvLetter> prvletterList = new ArrayList<ObjPrvLetter>();
	private EditText prv_letter_edit;//输入框
	private ImageView back;//返回
	private TextView send;//发送
	/**
	 * Partner id from the launching intent; it stays fixed and serves both for fetching and as the
	 * fallback recipient.
	 */
	private String touid;
	private ImageView keyboard;//键盘的开关
	private String objectid = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prvletter_notify);
		MyApplication.getInstance().addActivity(this);
		mContext=this;
		touid=getIntent().getStringExtra("touid");
		objectid=touid;
		initView();
		notifyPriMsgDetail();
	}

	/**
	 * @Description:初始化控件
	 */
	private void initView(){
		keyboard=(ImageView) findViewById(R.id.keyboard);
		send=(TextView) findViewById(R.id.send);
		prv_letter_edit=(EditText) findViewById(R.id.prv_letter_edit);
		back=(ImageView) findViewById(R.id.back);
		prv_letter_listview=(PullToRefreshListView) findViewById(R.id.prv_letter_listview);
		prv_letter_listview.setMode(PullToRefreshBase.Mode.BOTH);
		prv_letter_listview.setOnRefreshListener(this);
		prv_letter_listview.setClickable(false);
		prvLetterDetailAdapter=new PrvLetterDetailAdapter(this,prvletterList);
		prv_letter_listview.setAdapter(prvLetterDetailAdapter);
		back.setOnClickListener(this);
		send.setOnClickListener(this);
		keyboard.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		case R.id.keyboard:
			// Toggles the keyboard only when a soft-input state has been set on the window;
			// toggleSoftInput shows it if hidden and hides it if shown.
			if(getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){  
				// 得到InputMethodManager的实例  
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
				// 关闭软键盘，开启方法相同，这个方法是切换开启与关闭状态的 
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS); 
			}
			break;
		case R.id.send:
			// Sends only when IsNullUtils.isNull returns false for the trimmed text; otherwise a
			// toast asks for content.
			if(!IsNullUtils.isNull(prv_letter_edit.getText().toString().trim())){
				notifyPriMsgSend();
			}else{
				Toast.makeText(this, "反馈内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	/**
	 * @Description:获取私信列表
	 */
	private void notifyPriMsgDetail(){
		HttpConnectService httpConnect=new HttpConnectService();
		// The partner id goes as objectid and pages hold at most 15 messages; the reply is handled
		// in getCallBack under CODE_GETPRVLETTER.
		httpConnect.setUrl("https://api.sample.example/v2/notifyPriMsgDetail?access_token="+GlobalVariables.access_token+"&uid="+GlobalVariables.UID+"&pagesize=15&pageindex="+pageindex+"&objectid="+touid);
		System.out.println("https://api.sample.example/v2/notifyPriMsgDetail?access_token=***&uid="+GlobalVariables.UID+"&pagesize=15&pageindex="+pageindex+"&objectid="+touid);
		httpConnect.setResultCode(CODE_GETPRVLETTER);
		httpConnect.connectGet(this, this,getResources().getString(R.string.loading));
	}
	/**
	 * @Description:发送通知
	 */
	private void notifyPriMsgSend(){
		RequestParams params=new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		// objectid, not touid, is sent as the recipient, so it carries whatever getCallBack last
		// derived.
		params.addBodyParameter("touid",objectid);
		params.addBodyParameter("content",prv_letter_edit.getText().toString().trim());
		HttpConnectService httpConnect=new HttpConnectService();
		httpConnect.setResultCode(CODE_ADDPRVLETTER);
		// The token travels in the query string while uid, touid and content go in the form body;
		// the reply arrives in postCallBack.
		httpConnect.setUrl("https://api.sample.example/v2/notifyPriMsgSend?access_token="+GlobalVariables.access_token);
		httpConnect.connectPost(this, this, params,getResources().getString(R.string.loading));
	}
	@Override
	public void getCallBack(int resultCode, String result) {
		// Stopping the refresh first ensures the animation ends whatever the reply holds.
		prv_letter_listview.onRefreshComplete();// 停止刷新
		try {
			JSONObject jsonObject=new JSONObject(result);
			System.out.println(jsonObject);
			String status=jsonObject.getString("status");
			jsonObject.getString("message");
			if("200".equalsIgnoreCase(status)){
				if(resultCode == CODE_GETPRVLETTER){
					if(pageindex==1){
						prvletterList.clear();
					}
					// Messages sit one level deeper than in the notification list, under
					// data.data.
					JSONArray arrayPrvletter=jsonObject.getJSONObject("data").getJSONArray("data");
					for (int i = 0; i < arrayPrvletter.length(); i++) {
						JSONObject jsonFeedBack=arrayPrvletter.optJSONObject(i);
						ObjPrvLetter prvLetter=new ObjPrvLetter();
						// isNull guards leave a field at its ObjPrvLetter default when the key is
						// absent or JSON null.
						if(!jsonFeedBack.isNull("avatar")){
							prvLetter.avatar=jsonFeedBack.getString("avatar");
						}
						if(!jsonFeedBack.isNull("uid")){
							prvLetter.uid=jsonFeedBack.getString("uid");
						}
						if(!jsonFeedBack.isNull("touid")){
							prvLetter.touid=jsonFeedBack.getString("touid");
							if(prvLetter.uid.equals(GlobalVariables.UID)){
								objectid=prvLetter.touid;
							}	
							if(prvLetter.touid.equals(GlobalVariables.UID)){
								objectid=prvLetter.uid;
							}						
						}else{
							// A message without touid falls back to the intent's partner id.
							objectid=touid;//touid为止，发送私信
						}
						if(!jsonFeedBack.isNull("content")){
							prvLetter.content=jsonFeedBack.getString("content");						
						}
						if(!jsonFeedBack.isNull("created")){
							prvLetter.created=jsonFeedBack.getString("created");		
						}
						prvletterList.add(prvLetter);
					}
					// Sorts the whole list after each page so older pages merge into place, oldest
					// first; created values are compared as strings, e.g. "1500" before "1600".
					Collections.sort(prvletterList,new Comparator<ObjPrvLetter>() {
						@Override
						public int compare(ObjPrvLetter lhs, ObjPrvLetter rhs) {
							return lhs.created.compareTo(rhs.created);
						}
					});
					prvLetterDetailAdapter.notifyDataSetChanged();
				}
			}else if("407".equalsIgnoreCase(status)){
				Intent intent=new Intent(mContext,LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}else{
				// Any status other than 200 or 407 resets the recipient to the intent's partner id
				// and shows nothing to the user.
				objectid=touid;
			}
			System.out.println(objectid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject=new JSONObject(result);
			String status=jsonObject.getString("status");
			String msg=jsonObject.getString("message");
			System.out.println(jsonObject);
			
			if("200".equalsIgnoreCase(status)){
				// The sent message is built from the current user's uid and avatar plus the edit
				// box text, which must be read before the box is cleared below.
				if(resultCode==CODE_ADDPRVLETTER){
					ObjPrvLetter prvLetter = new ObjPrvLetter();
					prvLetter.setAvatar(GlobalVariables.AVATAR);
					prvLetter.setUid(GlobalVariables.UID);
					prvLetter.setContent(prv_letter_edit.getText().toString().trim());
					prvLetter.setTouid(touid);
					
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date();
					try {
						// Formatting to whole seconds and parsing back drops the milliseconds;
						// e.g. 12345678 ms becomes 12345000, stored as "12345" seconds.
						date = sf.parse(sf.format(new Date()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					date.getTime();
					prvLetter.setCreated(date.getTime()/1000 +"");
					prvletterList.add(prvLetter);
					prvLetterDetailAdapter.notifyDataSetChanged();
					// Appended without re-sorting, then scrolled to the end so the new message is
					// visible.
					prv_letter_listview.setSelection(prvLetterDetailAdapter.getCount());
					prv_letter_edit.setText("");
					}
			}else{
				// A failed send leaves the typed text in the box and shows the server message.
				MyToast.showToast(this, msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling the header raises pageindex to load another page, which getCallBack adds and
		// re-sorts into the list.
		if(refreshView.isHeaderShown()){
			pageindex++;
			notifyPriMsgDetail();
		}else if(refreshView.isFooterShown()){
			// Pulling the footer restarts from page 1, clearing the list at once so the reply
			// replaces it.
			pageindex=1;
			prvletterList.clear();
			prvLetterDetailAdapter.notifyDataSetChanged();
			notifyPriMsgDetail();
		}
	}
}
