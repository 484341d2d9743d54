/*
 * Shows the paged list of comments left on one work or education entry of a user, and from there
 * lets the owner invite comments or another user write one. onCreate reads the entry fields from
 * the launching Intent, builds the caption and list in initView, and requests page 1. Every
 * request goes through getPersonComment and returns to getCallBack, which fills listComments and
 * refreshes the adapter. Pull-to-refresh, and coming back from WriteCommentActivity with result
 * code 100, move pageindex and decide whether the list is replaced or appended to.
 */
package com.valvadex.wedoli.archives;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.ExperienceCommentAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjComment;
import com.valvadex.wedoli.util.GlobalVariables;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpCommentActivity extends BaseActivity implements
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Filled once in onCreate from the Intent extras. uid is the profile owner and is compared
	 * with GlobalVariables.UID to choose between the own-profile and other-profile behaviour.
	 */
	private String uid, username,Weid,Company,Position,Type;
	private PullToRefreshListView expList;
	private ExperienceCommentAdapter expCommentAdapter;
	/**
	 * Backing data handed to expCommentAdapter in initView; every change to it here is followed by
	 * notifyDataSetChanged so the list view matches.
	 */
	private List<ObjComment> listComments = new ArrayList<ObjComment>();
	private TextView commentfor;

	
	private Context mContext;
	/**
	 * Read from the "isComment" extra. The write-comment label is set only when it is 0, and
	 * Bundle.getInt also yields 0 when the extra is absent.
	 */
	private int isComment = -1;
	/**
	 * Set to "Y" by onActivityResult and consumed in onResume, which reloads from page 1 and
	 * resets it to empty.
	 */
	private String isSaveComment = "";
	
	/**
	 * 1-based page number sent with every request; page 1 replaces the list, higher pages append
	 * to it.
	 */
	private int pageindex = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_expcomment);
		mContext = this;
		
		// The launcher must supply these extras with touid non-null, because uid is dereferenced
		// right after initView.
		Bundle bundle = this.getIntent().getExtras();
		uid = bundle.getString("touid");
		username = bundle.getString("username");
		Weid =  bundle.getString("Weid");
		Company = bundle.getString("Company");
		Position = bundle.getString("Position");
		Type = bundle.getString("Type");
		isComment = bundle.getInt("isComment");
		
		initView();
		
		if(uid.equals(GlobalVariables.UID)){
			setTitle("我的评价");
			setRightVisible();
			setRightResource(R.string.invite_comment, "");
		}else{
			setTitle("Ta的评价");
			setRightVisible();
			
			// Only the label is conditional: the right button is made visible either way, so with
			// isComment not 0 it appears without the write-comment text.
			if(isComment == 0){
				setRightResource(R.string.write_comment, "");
			}
		}
		
		getPersonComment();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// When returning from WriteCommentActivity, onActivityResult runs before onResume, so a
		// saved comment is picked up here by reloading page 1 from an emptied list.
		if(isSaveComment.equals("Y")){
			pageindex = 1;
			listComments.clear();
			expCommentAdapter.notifyDataSetChanged();
			getPersonComment();
			isSaveComment  = "";
		}
	}



	private void initView(){
		commentfor = (TextView) findViewById(R.id.commentfor);
		expList = (PullToRefreshListView) this.findViewById(R.id.expList);
	    expList.setMode(PullToRefreshBase.Mode.BOTH);
	    expList.setOnRefreshListener(this);
		expCommentAdapter = new ExperienceCommentAdapter(this, listComments,new onClickListener());
		expList.setAdapter(expCommentAdapter);
		
		String commentforString;
		if(uid.equals(GlobalVariables.UID)){
			commentforString = "对我在 "+Company+" 任(读)"+Position+" 的表现的评价:";
		}else{
			commentforString = "对他在 "+Company+" 任(读)"+Position+" 的表现做评价:";
		}
        // Colour the company and position parts of the caption differently from the surrounding text
        SpannableStringBuilder style=new SpannableStringBuilder(commentforString);
        // The span bounds follow the fixed text around Company and Position: the leading three
        // characters, then the space plus Company, the five middle characters, then Position plus
        // its trailing space, and finally the rest. With Company length 4 and Position length 2
        // the bounds are 0-3, 3-8, 8-13, 13-16, then 16 to the end.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),0,3,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)),3,Company.length()+3+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),Company.length()+3+1,Company.length()+3+6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_four)),Company.length()+3+6,Company.length()+3+6+Position.length()+1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.register_hint)),Company.length()+3+6+Position.length()+1,commentforString.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        commentfor.setText(style);
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		
		// The owner goes on to invite people to comment on this entry. Anyone else writes a
		// comment, which is started for a result with request code 100 so the list can be reloaded
		// after saving.
		if(uid.equals(GlobalVariables.UID)){
			Intent intent = new Intent(ExpCommentActivity.this, InviteCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Weid", Weid);
			bundle.putString("Company", Company);
			bundle.putString("Position", Position);
			bundle.putString("Type", Type);
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}else{
			Intent intent = new Intent(ExpCommentActivity.this, WriteCommentActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("uid", uid);
			bundle.putString("username", username);
			bundle.putString("Weid", Weid);
			bundle.putString("Company", Company);
			bundle.putString("Position", Position);
			bundle.putString("Type", Type);
			intent.putExtras(bundle);
			startActivityForResult(intent, 100);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	private class onClickListener implements ExperienceCommentAdapter.OnClickListener{
		@Override
		public void onReleationPeople(int position) {
		}
	}

	/**
	 * Builds the GET URL for page pageindex with 15 items per page. This activity is passed as the
	 * callback, so the response arrives asynchronously in getCallBack.
	 */
	private void getPersonComment(){
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.sample.example/v2/getPersonComment?access_token=" + GlobalVariables.access_token + "&uid=" + Uri.encode(uid) + "&type="+Uri.encode(Type)+"&weid="+Uri.encode(Weid)+"&pageindex="+pageindex+"&pagesize=15");
		service.connectGet(this,this, getResources().getString(R.string.loading));
	}
	
	@Override
	public void getCallBack(int responseStatus, String result) {
		
		// Stops the pull indicator first, so it ends even when the result is empty or cannot be
		// parsed.
		expList.onRefreshComplete();
		if (!result.equals("")) {
			try {
				JSONObject json = new JSONObject(result);
				String status = json.getString("status");
				String message = json.getString("message");
				if (status.equals("200")) {
					
					// Page 1 replaces the list, which also covers the first load from onCreate;
					// later pages are appended.
					if(pageindex == 1){
						listComments.clear();
					}

					JSONArray arrayComment = json.getJSONArray("comment");
					// Each entry needs all nine keys. A missing one throws JSONException, which
					// ends the loop and leaves the entries added before it in listComments.
					for(int i =0;i<arrayComment.length();i++){
				    	JSONObject jsonComment = arrayComment.optJSONObject(i);
				    	ObjComment comment = new ObjComment();
				    	comment.setAnony(jsonComment.getString("anony"));
				    	comment.setAvatar(jsonComment.getString("avatar"));
				    	comment.setComid(jsonComment.getString("comid"));
				    	comment.setContent(jsonComment.getString("content"));
				    	comment.setCredit(jsonComment.getString("credit"));
				    	comment.setReleation(jsonComment.getString("releation"));
				    	comment.setUid(jsonComment.getString("uid"));
				    	comment.setUsername(jsonComment.getString("username"));
				    	comment.setCreated(jsonComment.getString("created"));
				    	listComments.add(comment);
				    }
					expCommentAdapter.notifyDataSetChanged();
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext,LoginActivity.class);   
					mContext.startActivity(intent);  
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down reloads page 1 from an emptied list. Pulling up asks for the next page, so
		// two pull-ups from the start make pageindex 3. The index advances even if the page that
		// comes back is empty.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			listComments.clear();
			expCommentAdapter.notifyDataSetChanged();
			getPersonComment();
		} else if (refreshView.isFooterShown()) {
			pageindex++;
			getPersonComment();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matches on the result code 100, not the request code. The flag only takes effect in the
		// next onResume.
		if(resultCode == 100){
			isSaveComment = "Y";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
