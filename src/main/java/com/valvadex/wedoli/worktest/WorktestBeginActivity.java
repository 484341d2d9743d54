/*
 * Shows the introduction to one test before it starts. The test id arrives in the "worktest_id"
 * extra and is stored as workTestDetail.cid, which drives the detail request sent from onCreate.
 * On a 200 reply, getCallBack copies the title, description, picture and first question id into
 * workTestDetail, and initData puts them on screen. The start button passes that first question id
 * to WorktestingActivity and closes this screen, so going back from the test skips this
 * introduction.
 */
package com.valvadex.wedoli.worktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWorkTestDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 准备测评
 */
public class WorktestBeginActivity extends Activity implements View.OnClickListener, GetCallBack {

    private Context mContext;
    private ImageView back;
    private TextView tv_worktest_title, tv_worktest_disc;
    private ImageView worktest_logo;
    private Button worktest_begin;
    private Intent intent;
    /**
     * This is the only request the activity sends, and getCallBack does not check the code.
     */
    private static final int CODE_GETWORKTESTDETAIL = 0;
    private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
    private String firstsid, total;
    /**
     * Holds both the id sent to the server and the fields filled from its reply. The start button
     * reads firstsid from it.
     */
    private ObjWorkTestDetail workTestDetail = new ObjWorkTestDetail();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktest_begin);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        intent = getIntent();
        workTestDetail.cid = intent.getStringExtra("worktest_id");
        initView();
        getWorkTestDetail();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        worktest_begin = (Button) findViewById(R.id.worktest_begin);
        worktest_begin.setOnClickListener(this);
        tv_worktest_title = (TextView) findViewById(R.id.worktest_title);
        tv_worktest_disc = (TextView) findViewById(R.id.worktest_disc);
        // Lets a long description scroll inside its TextView instead of being cut off.
        tv_worktest_disc.setMovementMethod(ScrollingMovementMethod.getInstance());
        worktest_logo = (ImageView) findViewById(R.id.worktest_logo);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams para = worktest_logo.getLayoutParams();
        int width = dm.widthPixels; // 屏幕宽度（像素）
        // Keeps the banner at a 1440:261 width-to-height ratio of the screen width. A 1080 px wide
        // screen gives 1080 * 261 / 1440 = 195.75, which integer division truncates to 195 px.
        para.height = width * 261 / 1440;
        worktest_logo.setLayoutParams(para);
    }

    /**
     * 给控件赋值
     */
    private void initData() {
        tv_worktest_title.setText(workTestDetail.title);
        tv_worktest_disc.setText(workTestDetail.descp);
        // Loads the image asynchronously, using the shared default options from MyApplication.
        ImageLoader.getInstance().displayImage(workTestDetail.pic, worktest_logo, options);
    }

    /**
     * 测评详情接口
     */
    public void getWorkTestDetail() {
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.jobtest.example/v2/getCepingDetail?access_token=" + GlobalVariables.access_token + "&cid=" + workTestDetail.cid + "&uid=" + GlobalVariables.UID);
        service.setResultCode(CODE_GETWORKTESTDETAIL);
        service.connectGet(mContext, this, getResources().getString(R.string.loading));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 返回上一层
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.worktest_begin:
                Intent intent = new Intent(mContext, WorktestingActivity.class);
                // If tapped before the detail reply arrives, firstsid is still null, and
                // WorktestingActivity receives that null.
                intent.putExtra("first_id", workTestDetail.firstsid);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                // finish runs after startActivity so the introduction leaves the back stack once
                // the test begins.
                finish();
                break;
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(jsonObject);
            String status = jsonObject.getString("status");
            if("200".equalsIgnoreCase(status)) {
                // The test fields sit under data.ceping. A missing object or key throws, is caught
                // below, and leaves the screen empty.
                JSONObject jsonWorkTest = jsonObject.getJSONObject("data").getJSONObject("ceping");
                workTestDetail.firstsid = jsonWorkTest.getString("firstsid");
                workTestDetail.title = jsonWorkTest.getString("title");
                workTestDetail.descp = jsonWorkTest.getString("descp");
                workTestDetail.pic = jsonWorkTest.getString("pic");
                workTestDetail.firstsid = jsonWorkTest.getString("firstsid");
                initData();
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
}
