/*
 * Lets the user pick people from their relation list and invite them to comment on one work or
 * education entry. onCreate reads the entry fields from the Intent, sets up the search box, the
 * letter SideBar and the pull-to-refresh list, then loads page 1 through getFollow; GET results
 * arrive in getCallBack, which fills listFollows. The chosen user ids live in the static
 * followIDList. The right button posts those ids with the entry fields through
 * inviteUserForWorkEduComment, and postCallBack closes the screen on success. The isSearch and
 * isRefresh flags decide how the search button label changes after each load.
 */
package com.valvadex.wedoli.archives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.InviteCommentAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjFollow;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.view.SideBar;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteCommentActivity extends BaseActivity implements GetCallBack, PostCallBack, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Weid, Company, Position and Type come from the Intent and are posted with the invitation.
	 * keywords holds the search text of the latest request.
	 */
	private String Weid,Company,Position,Type,keywords;
	private PullToRefreshListView inviteList;
	private InviteCommentAdapter inviteAdapter;
	private List<ObjFollow> listFollows = new ArrayList<ObjFollow>();
	private TextView commentfor,searchTextView,dialog;
	/**
	 * Static, so it outlives this activity and is shared by every instance. Nothing in this class
	 * adds to it. It is cleared only when page 1 loads successfully, and onRightClick refuses to
	 * post while it is empty.
	 */
	public static List<String> followIDList = new ArrayList<String>();
	
	private EditText searchFollowEditText;
	private SideBar sideBar;
	
	private Context mContext;
	/**
	 * isSearch flips after each search-driven load and picks the search button's behaviour and
	 * label. isRefresh marks a pull-to-refresh load so that load leaves isSearch and the label
	 * alone.
	 */
	private boolean isSearch = false;
	private boolean isRefresh = false;
	
	private int pageindex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitecomment);
		mContext = this;
		
		setTitle("邀请评价");
		setRightVisible();
		setRightResource(R.string.complete, "");
		
		Bundle bundle = this.getIntent().getExtras();
		Weid =  bundle.getString("Weid");
		Company = bundle.getString("Company");
		Position = bundle.getString("Position");
		Type = bundle.getString("Type");
		
		initView();
		
		getFollow();
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		
		// With an empty selection a toast is shown and nothing is posted.
		if(followIDList.size() != 0){
			inviteUserForWorkEduComment();
		}else{
			Toast.makeText(this, "邀请的好友不能为空", Toast.LENGTH_SHORT).show();
		}
	}

	private void initView(){
		commentfor = (TextView) findViewById(R.id.commentfor);
		searchFollowEditText = (EditText) findViewById(R.id.searchFollowEditText);
		searchFollowEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Any editor action, whatever its actionId, restarts at page 1 with the current
				// text and consumes the event. isRefresh is cleared so this load toggles the
				// search state.
				pageindex = 1;
				isRefresh = false;
				getFollow();
				return true;
			}
		});
		
		searchTextView = (TextView) findViewById(R.id.searchTextView);
	    inviteList = (PullToRefreshListView) this.findViewById(R.id.inviteList);
	    sideBar = (SideBar)
				this.findViewById(R.id.sidrbar);
	    dialog = (TextView)
				this.findViewById(com.makeramen.R.id.dialog);
	    inviteList.setMode(PullToRefreshBase.Mode.BOTH);
	    inviteList.setOnRefreshListener(this);
	    inviteAdapter = new InviteCommentAdapter(this,listFollows);
	    sideBar.setTextView(dialog);
		sideBar
		.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// Jumps to the first entry for the touched letter. A result of -1 means the
				// adapter has no such section, and the selection is left as it is.
				int position = inviteAdapter.getPositionForSection(s
						.charAt(0));
				if (position != -1) {
					inviteList.setSelection(position);
				}
			}
		});
		
		inviteList.setAdapter(inviteAdapter);
		
		String commentforString = "邀请好友评价一下我在 "+Company+" 任(读)"+Position+" 的经历:";
        // Colour the company and position parts of the caption differently from the surrounding text
        SpannableStringBuilder style=new SpannableStringBuilder(commentforString);
        // Same span layout as in the comment list caption, but with ten leading characters: those
        // ten, then the space plus Company, five middle characters, then Position plus its
        // trailing space, and the rest. With Company length 3 and Position length 2 the bounds are
        // 0-10, 10-14, 14-19, 19-22, then 22 to the end.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),0,10,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)),10,Company.length()+10+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),Company.length()+10+1,Company.length()+10+6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)),Company.length()+10+6,Company.length()+10+6+Position.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),Company.length()+10+6+Position.length()+1,commentforString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentfor.setText(style);
        
        searchTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pageindex = 1;
				isRefresh = false;
				// When isSearch is true the current text is searched. Otherwise the box is emptied
				// first, so the reload uses no keywords.
				if(isSearch){
					getFollow();
				}else{
					searchFollowEditText.setText("");
					getFollow();
				}
			}
		});
	}
	
	private void inviteUserForWorkEduComment(){
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("uid", GlobalVariables.UID);
		// ArrayList.toString sends all ids in one value in list form; for example ids 12 and 34
		// are sent as "[12, 34]".
		params.addBodyParameter("touid", followIDList.toString());
		params.addBodyParameter("id", Weid);
		params.addBodyParameter("posedu", Position);
		params.addBodyParameter("compsch", Company);
		params.addBodyParameter("type", Type);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setUrl("https://api.sample.example/v2/inviteUserForWorkEduComment?access_token="+GlobalVariables.access_token);
		// The reply is handled in postCallBack.
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}
	
	private void invitePersonComment(){
		RequestParams params = new RequestParams(); 
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("touid", followIDList.toString());
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setUrl("https://api.sample.example/v2/invitePersonComment?access_token="+GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	private void getFollow(){
		// Keywords are re-read on every call, so paging and pull-to-refresh keep whatever filter
		// text is in the box.
		keywords = searchFollowEditText.getText().toString();
		HttpConnectService service = new HttpConnectService();
		String url = "https://api.sample.example/v2/getRelation?access_token=" + GlobalVariables.access_token + "&keywords="+Uri.encode(keywords)+"&pageindex="+pageindex+"&pagesize=15&type=1";
		service.setUrl(url);
		service.connectGet(this,this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void getCallBack(int responseStatus, String result) {
		
		// Ends the pull indicator before anything else, so it stops even when the result is empty
		// or fails to parse.
		inviteList.onRefreshComplete();
		if (!result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				String message = json.getString("message");
				if (status.equals("200")) {
					
					// A page-1 load replaces both the list and the selected ids. Later pages
					// append and keep the selection.
					if(pageindex == 1){
						listFollows.clear();
						followIDList.clear();
					}

					JSONArray arrayFollow = json.getJSONArray("data");
					for(int i =0;i<arrayFollow.length();i++){
						JSONObject jsonFollow = arrayFollow.optJSONObject(i);
						ObjFollow Follow = new ObjFollow();
						// Each entry needs logourl, uid and username. A missing key throws
						// JSONException, which stops the loop with the earlier entries already
						// added. New entries always start unchosen.
						Follow.setAvatar(jsonFollow.getString("logourl"));
						Follow.setUid(jsonFollow.getString("uid"));
						Follow.setUsername(jsonFollow.getString("username"));
						Follow.setIschoose(false);
						listFollows.add(Follow);
				    }
					inviteAdapter.notifyDataSetChanged();
					
					// After a pull-to-refresh the label is left alone. Otherwise the state
					// alternates: the first load sets isSearch true, a search-button click then
					// searches and sets it false, and the next click empties the box, reloads and
					// sets it true again.
					if(isRefresh){
						isRefresh = false;
					}else if(isSearch){
						isSearch = false;
						searchTextView.setText("取消");
					}else{
						isSearch = true;
						searchTextView.setText("搜索");
					}
					
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext,LoginActivity.class);   
					mContext.startActivity(intent);  
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void postCallBack(int responseStatus, String result) {
		if (!result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				String message = json.getString("message");
				// Success closes the screen. The server message is shown as a toast for every
				// status, success included.
				if (status.equals("200")) {
					finish();
				    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} 
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Every pull is marked as a refresh, so the next load does not toggle the search state.
		// Header pulls restart at page 1, and footer pulls ask for the next page with the same
		// keywords.
		isRefresh = true;
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			listFollows.clear();
			inviteAdapter.notifyDataSetChanged();
			getFollow();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getFollow();
		}
	}

}
