/*
 * Shows a paged, pull-to-refresh list of the tests the signed-in user has taken. onCreate builds
 * the list view around my_worktest_list and asks for page 1. Pulling down resets pageindex to 1,
 * pulling up advances it, and each pull sends the same request for the current page. getCallBack
 * parses the reply into ObjWorkTest items, clears the shared list only for page 1 so later pages
 * are appended, and tells the adapter to redraw. A 407 status opens the login screen, and any
 * other non-200 status shows the server's message as a toast.
 */
package com.valvadex.wedoli.worktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.adapter.MyWorkTestListAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWorkTest;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我参与的测评
 */
public class MyWorktestActivity extends Activity implements View.OnClickListener, GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {

    private Context mContext;
    private ImageView back;
    private PullToRefreshListView my_worktest_listview;
    private MyWorkTestListAdapter myWorkTestListAdapter;
    /**
     * One-based page number sent with each request. It is read again when the reply arrives to
     * decide whether to replace the list or append to it.
     */
    private int pageindex;
    private static final int CODE_GETMYJOINWORKTEST = 1;
    /**
     * Backing list handed to the adapter by reference, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ObjWorkTest> my_worktest_list = new ArrayList<ObjWorkTest>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_worktest);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
        pageindex = 1;
        getMyWorkTestlList();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        my_worktest_listview = (PullToRefreshListView) findViewById(R.id.my_worktest_list);
        // BOTH enables the pull-down gesture (start again from page 1) and the pull-up gesture
        // (load the next page), both handled in onRefresh.
        my_worktest_listview.setMode(PullToRefreshBase.Mode.BOTH);
        my_worktest_listview.setOnRefreshListener(this);
        myWorkTestListAdapter = new MyWorkTestListAdapter(mContext, my_worktest_list);
        my_worktest_listview.setAdapter(myWorkTestListAdapter);
    }

    /**
     * 个人已参与测评接口
     */
    public void getMyWorkTestlList() {
        HttpConnectService service = new HttpConnectService();
        // Pages hold 15 items, so page 3 covers items 31 to 45. The token and user id are read
        // from GlobalVariables at call time.
        service.setUrl("https://api.jobtest.example/v2/getCepingMine?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID + "&pageindex=" + pageindex + "&pagesize=15");
        service.setResultCode(CODE_GETMYJOINWORKTEST);
        service.connectGet(mContext, this, getResources().getString(R.string.loading));
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The header shows during a pull-down and the footer during a pull-up, so this check
        // chooses between starting over and fetching the next page.
        if (refreshView.isHeaderShown()) {
            pageindex = 1;
            getMyWorkTestlList();
        } else {
            if (refreshView.isFooterShown()) {
                // The page is advanced before the reply arrives and is not stepped back if the
                // request fails.
                pageindex++;
                getMyWorkTestlList();
            }
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        // Called before parsing so the refresh spinner stops even when the reply is an error or
        // cannot be parsed.
        my_worktest_listview.onRefreshComplete();
        System.out.println(result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(jsonObject);
            String status = jsonObject.getString("status");
            if("200".equalsIgnoreCase(status)) {
                if (resultCode == CODE_GETMYJOINWORKTEST) {
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    // Only a page-1 reply clears the list, so a pull-down after several pages
                    // replaces everything, while pages 2 and up are appended in order.
                    if (pageindex == 1) {
                        my_worktest_list.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonWorkTest = jsonArray.optJSONObject(i);
                        ObjWorkTest myWorkTest = new ObjWorkTest();
                        // getString throws when a key is missing, which abandons the rest of the
                        // loop. Items added before that point stay in the list, but the adapter is
                        // not notified.
                        myWorkTest.answernum = jsonWorkTest.getString("answernum");
                        myWorkTest.title = jsonWorkTest.getString("title");
                        myWorkTest.descp = jsonWorkTest.getString("descp");
                        myWorkTest.picsmall = jsonWorkTest.getString("picsmall");
                        myWorkTest.joinum = jsonWorkTest.getString("joinum");
                        myWorkTest.subjectnum = jsonWorkTest.getString("subjectnum");
                        myWorkTest.cid = jsonWorkTest.getString("cid");
                        my_worktest_list.add(myWorkTest);
                    }
                    myWorkTestListAdapter.notifyDataSetChanged();
                }
            } else if("407".equalsIgnoreCase(status)){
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
            case R.id.back: // 返回上一层
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
        }
    }
}
