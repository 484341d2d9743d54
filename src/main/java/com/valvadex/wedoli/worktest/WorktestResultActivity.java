/*
 * Shows the user's score for one finished test and lets them share it. The test id comes from the
 * "worktest_cid" extra. onCreate builds the views, inflates the share panel once and requests the
 * result, which getCallBack copies into workTestResult before initData fills in the score, rank
 * and answer counts. The share button opens a bottom PopupWindow over a dimmed activity, and each
 * target in it calls showShare for one platform and then closes the popup, whose dismiss listener
 * restores full brightness. A 407 status opens the login screen, and other non-200 statuses show
 * the reply's "msg" as a toast.
 */
package com.valvadex.wedoli.worktest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjWorkTestResult;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 测评结果
 */
public class WorktestResultActivity extends Activity implements GetCallBack, View.OnClickListener {

    private Context mContext;
    private Intent intent;
    private TextView worktest_result_share, worktest_disc, worktest_title, result_score, result_beat_others, answer_correct, answer_error;
    private ImageView worktest_logo, back;
    private static final int CODE_GETWORKTESTRESULT = 0;
    private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
    private String worktest_cid;
    private PopupWindow popuShare;
    private View shareView;
    /**
     * Kept from onCreate so the same window attributes object can be dimmed when the popup opens
     * and restored when it closes.
     */
    private WindowManager.LayoutParams lp;
    /**
     * Filled only by a 200 reply. Until then its fields hold whatever ObjWorkTestResult starts
     * with, and sharing uses them as they are.
     */
    private ObjWorkTestResult workTestResult = new ObjWorkTestResult();
    private RelativeLayout popWechatMoments, popWechat, popQQ, popSinaWeibo;
    private TextView popcancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_worktest_result);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        intent = getIntent();
        worktest_cid = intent.getStringExtra("worktest_cid");
        lp = getWindow().getAttributes();
        initView();
        getWorkTestResult();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        worktest_logo = (ImageView) findViewById(R.id.worktest_logo);
        worktest_title = (TextView) findViewById(R.id.worktest_title);
        worktest_disc = (TextView) findViewById(R.id.worktest_disc);
        worktest_result_share = (TextView) findViewById(R.id.worktest_result_share);
        worktest_result_share.setOnClickListener(this);
        result_score = (TextView) findViewById(R.id.result_score);
        result_beat_others = (TextView) findViewById(R.id.result_beat_others);
        answer_correct = (TextView) findViewById(R.id.answer_correct);
        answer_error = (TextView) findViewById(R.id.answer_error);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        ViewGroup.LayoutParams para = worktest_logo.getLayoutParams();
        int width = dm.widthPixels; // 屏幕宽度（像素）
        // Uses the same 1440:261 ratio as the introduction screen, so a 720 px wide screen gives
        // 720 * 261 / 1440 = 130 px.
        para.height = width * 261 / 1440;
        worktest_logo.setLayoutParams(para);

        // Inflated with no parent because it becomes the content of the PopupWindow. Its share
        // buttons route to this activity's onClick.
        shareView = LayoutInflater.from(this).inflate(R.layout.popu_share, null);
        popWechatMoments = (RelativeLayout) shareView.findViewById(R.id.WechatMoments);    // 微信朋友圈
        popWechat = (RelativeLayout) shareView.findViewById(R.id.Wechat); // 微信好友
        popQQ = (RelativeLayout) shareView.findViewById(R.id.QQ);        // QQ
        popSinaWeibo = (RelativeLayout) shareView.findViewById(R.id.SinaWeibo); // 新浪微博
        popcancel = (TextView) shareView.findViewById(R.id.cancel);    // 取消PopupWindow
        popWechatMoments.setOnClickListener(this);
        popWechat.setOnClickListener(this);
        popQQ.setOnClickListener(this);
        popSinaWeibo.setOnClickListener(this);
        popcancel.setOnClickListener(this);
    }

    /**
     * 给控件赋值
     */
    private void initData() {
        ImageLoader.getInstance().displayImage(workTestResult.pic, worktest_logo, options);
        worktest_title.setText(workTestResult.title);
        // With Android's org.json, a JSON null read through getString comes back as the text
        // "null". This check leaves the layout's text in place instead of showing that word.
        if (!workTestResult.advice.equals("null")) {
            worktest_disc.setText(workTestResult.advice);
        }
        result_score.setText("你的得分 " + workTestResult.scoremem);
        // defeat is an int percentage, so 85 shows as "打败 85%的测评者".
        result_beat_others.setText("打败 " + workTestResult.defeat + "%的测评者");
        answer_correct.setText("答对 " + workTestResult.succnum + " 题");
        answer_error.setText("答错 " + workTestResult.failnum + " 题");
    }

    /**
     * 获取测评结果接口
     */
    private void getWorkTestResult() {
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.jobtest.example/v2/getCepingResult?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID + "&cid=" + worktest_cid);
        service.setResultCode(CODE_GETWORKTESTRESULT);
        service.connectGet(mContext, this, getResources().getString(R.string.loading));
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(jsonObject);
            String status = jsonObject.getString("status");
            if ("200".equalsIgnoreCase(status)) {
                JSONObject jsonResult = jsonObject.getJSONObject("data");
                workTestResult.title = jsonResult.getString("title");
                workTestResult.cid = jsonResult.getString("cid");
                workTestResult.failnum = jsonResult.getString("failnum");
                workTestResult.succnum = jsonResult.getString("succnum");
                // defeat is read with getInt, so a non-numeric value throws, skips initData and
                // leaves the screen at its layout defaults.
                workTestResult.defeat = jsonResult.getInt("defeat");
                workTestResult.pic = jsonResult.getString("pic");
                workTestResult.scoremem = jsonResult.getString("scoremem");
                workTestResult.advice = jsonResult.getString("advice");
                initData();
            } else if ("407".equalsIgnoreCase(status)) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                // The error text is read from "msg" here. If that key is absent, getString throws
                // and no toast appears.
                MyToast.showToast(mContext, jsonObject.getString("msg"));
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
            // The cancel and share-target ids belong to shareView, so they can only be clicked
            // while the popup is showing and popuShare has been set.
            case R.id.cancel:
                popuShare.dismiss();
                break;
            case R.id.worktest_result_share:
                showPopShare();
                break;
            case R.id.WechatMoments:
                showShare(false, "WechatMoments", false);
                // Dismissing after starting the share also runs the dismiss listener, which brings
                // the activity back to full brightness.
                popuShare.dismiss();
                break;
            case R.id.Wechat:
                showShare(false, "Wechat", false);
                popuShare.dismiss();
                break;
            case R.id.QQ:
                showShare(false, "QQ", false);
                popuShare.dismiss();
                break;
            case R.id.SinaWeibo:
                showShare(false, "SinaWeibo", false);
                popuShare.dismiss();
                break;
        }
    }

    private void showPopShare() {
        // Each tap builds a new PopupWindow around the same shareView, so the listeners set in
        // initView keep working.
        popuShare = new PopupWindow(shareView);
        popuShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popuShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popuShare.setOutsideTouchable(true);
        // Focusable lets the popup take the back key, and because outside touches are enabled, a
        // tap outside closes it.
        popuShare.setFocusable(true);
        // Dims the activity behind the popup to 40% opacity, and the dismiss listener sets it back
        // to 1.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);
        popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // An empty ColorDrawable background lets PopupWindow handle outside touches and back
        // presses on older Android releases, where a popup without a background ignores them.
        popuShare.setBackgroundDrawable(new ColorDrawable());
        popuShare.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * 分享接口
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        OnekeyShare oks = new OnekeyShare();
        oks.setTitle("【职场通】工作测评分享");
        // Both links are built from the cid passed in the intent, not from the cid in the reply.
        oks.setTitleUrl("http://www.jobtest.example/ceping/" + worktest_cid);
        oks.setUrl("http://www.jobtest.example/ceping/" + worktest_cid);
        oks.setText("一起来测测吧:" + workTestResult.title);
        oks.setImageUrl(workTestResult.pic);
        // The platform is set only when a name is given, and every caller here passes one.
        if (platform != null) {
            oks.setPlatform(platform);
        }
        oks.setSilent(silent);
        oks.show(this);
    }
}
