/*
 * Shows a paged, pull-to-refresh list of interview notifications fetched over HTTP, and opens a
 * detail screen for a tapped entry. onCreate builds the views and requests page 1 of type
 * "seemsg". A header pull starts again from page 1, and a footer pull moves pageindex forward and
 * requests the next page. Each response arrives in getCallBack, which replaces interview_list when
 * pageindex is 1 and appends to it otherwise, then tells the adapter to redraw. The adapter and
 * the item click handler both read that same list, so a tapped row resolves to whatever
 * getCallBack last put there.
 */
package com.valvadex.wedoli.notifi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.InterviewNotifyAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjInterviewNotify;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InterviewNotifyActivity extends Activity
        implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {
    private PullToRefreshListView interview_listview;
    private Context mContext;
    private ImageView back;
    private TextView title_tv;
    /**
     * Request code handed to HttpConnectService; getCallBack never inspects resultCode, since this
     * is the only request the screen makes.
     */
    private final int CODE_NOTIFYLISTTYPE = 0;
    private List<ObjInterviewNotify> interview_list = new ArrayList<ObjInterviewNotify>();
    InterviewNotifyAdapter interviewNotifyAdapter;
    /**
     * One-based page number sent with every request; with 15 items per page, page 3 covers items
     * 31 to 45.
     */
    private int pageindex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview_notify);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        // Must be set before the first request, because it goes into the query and getCallBack
        // uses it to choose between replacing and appending.
        pageindex = 1;
        initView();
        title_tv.setText("面试详情");



        notifyListType("seemsg");
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        title_tv = (TextView) findViewById(R.id.title_tv);

        interview_listview = (PullToRefreshListView) findViewById(R.id.notify_listview);
        // BOTH enables a header pull for refresh and a footer pull for loading more, which
        // onRefresh tells apart.
        interview_listview.setMode(PullToRefreshBase.Mode.BOTH);
        interview_listview.setOnRefreshListener(this);
        interviewNotifyAdapter = new InterviewNotifyAdapter(mContext, interview_list);
        interview_listview.setAdapter(interviewNotifyAdapter);
        interview_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // the pull-to-refresh header takes the first position
                ObjInterviewNotify interviewNotify = interview_list.get(position - 1);
                Intent intent = new Intent(InterviewNotifyActivity.this, SeemsgActivity.class);
                // Only the notifyid travels in the Intent, under the key Notifyid.
                intent.putExtra("Notifyid", interviewNotify.notifyid);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    private void notifyListType(String type) {
        HttpConnectService httpConnectService = new HttpConnectService();
        httpConnectService.setResultCode(CODE_NOTIFYLISTTYPE);
        // The query carries the global access token and user id, the type, the current pageindex
        // and a fixed page size of 15.
        httpConnectService.setUrl("https://api.recruit.example/v2/notifyListType?access_token=" + GlobalVariables.access_token
                + "&uid=" + GlobalVariables.UID + "&type=" + type + "&pageindex=" + pageindex + "&pagesize=15");
        httpConnectService.connectGet(InterviewNotifyActivity.this, this, getResources().getString(R.string.loading));
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        // Stops the refresh indicator first, so it ends even when the status is an error or
        // parsing throws.
        interview_listview.onRefreshComplete();
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            System.out.println(jsonObject);
            // The status is compared as a string, so "200" and the other codes must arrive as text
            // matching these literals.
            if ("200".equalsIgnoreCase(status)) {
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Clearing here as well as in onRefresh means the first load from onCreate also
                // starts from an empty list, while pages 2 and above are appended.
                if (pageindex == 1)
                    interview_list.clear();
                for (int n = 0; n < jsonArray.length(); n++) {
                    JSONObject jsonLetter = jsonArray.optJSONObject(n);
                    ObjInterviewNotify interviewNotify = new ObjInterviewNotify();
                    // getString throws on any missing key, which jumps to the catch. Rows added
                    // before that point stay in the list, but notifyDataSetChanged is skipped for
                    // this response.
                    interviewNotify.username = jsonLetter.getString("username");
                    interviewNotify.avatar = jsonLetter.getString("avatar");
                    interviewNotify.created = jsonLetter.getString("created");
                    interviewNotify.uid = jsonLetter.getString("uid");
                    interviewNotify.seetime = jsonLetter.getString("seetime");
                    interviewNotify.jobposition = jsonLetter.getString("jobposition");
                    interviewNotify.notifyid = jsonLetter.getString("notifyid");
                    interviewNotify.view = jsonLetter.getString("view");
                    interviewNotify.utype = jsonLetter.getString("utype");
                    interviewNotify.type = jsonLetter.getString("type");
                    interviewNotify.seeaddress = jsonLetter.getString("seeaddress");
                    interviewNotify.jobid = jsonLetter.getString("jobid");
                    interviewNotify.tel = jsonLetter.getString("tel");
                    interviewNotify.mobile = jsonLetter.getString("mobile");
                    interviewNotify.contact = jsonLetter.getString("contact");

                    interview_list.add(interviewNotify);
                }
                interviewNotifyAdapter.notifyDataSetChanged();
            } else if ("407".equalsIgnoreCase(status)) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);

            } else {
                // Any other status shows the server's message field as a toast and leaves the list
                // unchanged.
                MyToast.showToast(mContext, jsonObject.getString("message"));
            }


        } catch (Exception e) {
            // Failures are only logged, so the list keeps its earlier contents.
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
            default:
                break;
        }
    }

    @Override
    public void onRefresh(
            PullToRefreshBase<ListView> refreshView) {
        // A header pull resets to page 1 and empties the list right away, so old rows disappear
        // before the reply arrives.
        if (refreshView.isHeaderShown()) {
            pageindex = 1;
            interview_list.clear();
            interviewNotifyAdapter.notifyDataSetChanged();
            notifyListType("seemsg");
        } else if (refreshView.isFooterShown()) {
            // For example, after page 2 has loaded, a footer pull requests page 3, and getCallBack
            // appends its rows after the existing 30.
            pageindex++;
            notifyListType("seemsg");
        }
    }
}
