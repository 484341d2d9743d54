/*
 * Shows the outcome of a finished evaluation and lets the user share it or retake it. onCreate
 * takes eval_id, resultId and eval_pic from the intent, builds the views and the share popup
 * content, then fetches the result by resultId. getCallBack copies the returned JSON data into an
 * ObjEvalResult, and initData displays it. The share button opens a bottom popup that dims the
 * window, and each platform row calls showShare with a platform name and then dismisses the popup,
 * which restores the window. The retake button restarts EvalBeginActivity with the same eval_id.
 */
package com.valvadex.wedoli.eval;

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
import com.valvadex.wedoli.object.ObjEvalResult;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class EvalResultActivity extends Activity implements GetCallBack,View.OnClickListener {

    /**
     * Request code passed to HttpConnectService; only this request is made, and getCallBack does
     * not check resultCode.
     */
    private final static int CODE_GETEVALRESULT = 0;

    private Context mContext;
    private Intent intent;

    private ImageView eval_logo,back;
    private TextView eval_title;
    private TextView eval_result;
    private TextView eval_disc;
    private TextView eval_result_share;
    private TextView eval_result_again;

    /**
     * resultId selects the result to fetch, and eval_id builds both the share link and the retake
     * intent.
     */
    private String resultId;
    private String eval_id;
    /**
     * The picture comes from the intent, not the response, and serves as both the logo and the
     * shared image.
     */
    private String eval_pic;
    /**
     * Created up front and filled in place by getCallBack, so initData and showShare read the same
     * object.
     */
    private ObjEvalResult evalResult = new ObjEvalResult();

    /**
     * Inflated once in initView and reused as the content of each PopupWindow that showPopShare
     * creates.
     */
    private View shareView;
    private RelativeLayout popWechatMoments;
    private RelativeLayout popWechat;
    private RelativeLayout popQQ;
    private RelativeLayout popSinaWeibo;
    /**
     * The activity window's attributes are kept so showPopShare and its dismiss listener can
     * change alpha and reapply them.
     */
    private WindowManager.LayoutParams lp;
    private TextView popcancel;
    private PopupWindow popuShare;

    //图片下载显示的工具类
    private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eval_result);
        MyApplication.getInstance().addActivity(EvalResultActivity.this);
        mContext = this;
        intent = this.getIntent();
        eval_id = intent.getStringExtra("eval_id");
        resultId = intent.getStringExtra("resultId");
        eval_pic = intent.getStringExtra("eval_pic");
        System.out.println(eval_pic);
        // Captured before any popup can be opened, because showPopShare writes alpha into this
        // object.
        lp = getWindow().getAttributes();

        initView();
        getEvalResult();
    }

    /**
     * initView - 初始化界面
     */
    private void initView(){
        back = (ImageView)findViewById(R.id.back);
        eval_logo = (ImageView)findViewById(R.id.eval_logo);
        eval_title = (TextView)findViewById(R.id.eval_title);
        eval_result = (TextView)findViewById(R.id.eval_result);
        eval_disc = (TextView)findViewById(R.id.eval_disc);
        eval_result_share = (TextView)findViewById(R.id.eval_result_share);
        eval_result_again = (TextView)findViewById(R.id.eval_result_again);

        back.setOnClickListener(this);
        eval_result_share.setOnClickListener(this);
        eval_result_again.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);//获取分辨率
        ViewGroup.LayoutParams para;
        para = eval_logo.getLayoutParams();
        int width = dm.widthPixels;
        // Same 261:1440 ratio as the intro screen, e.g. width 720 gives 187920/1440 = 130 pixels
        // after truncation.
        para.height = width*261/1440;
        eval_logo.setLayoutParams(para);

        // Inflated without a parent because a PopupWindow hosts it, not this activity's layout.
        shareView = LayoutInflater.from(this).inflate(R.layout.popu_share, null);

        popWechatMoments =(RelativeLayout)shareView.findViewById(R.id.WechatMoments);
        popWechat = (RelativeLayout)shareView.findViewById(R.id.Wechat);
        popQQ =  (RelativeLayout)shareView.findViewById(R.id.QQ);
        popSinaWeibo =  (RelativeLayout)shareView.findViewById(R.id.SinaWeibo);
        popcancel = (TextView)shareView.findViewById(R.id.cancel);

        // Popup rows share this activity's onClick; their ids (WechatMoments, Wechat, QQ,
        // SinaWeibo, cancel) route to their own cases there.
        popWechatMoments.setOnClickListener(this);
        popWechat.setOnClickListener(this);
        popQQ.setOnClickListener(this);
        popSinaWeibo.setOnClickListener(this);
        popcancel.setOnClickListener(this);
    }

    /***
     * initData - 初始化数据
     */
    private void initData(){
        ImageLoader.getInstance().displayImage(eval_pic,eval_logo,options);
        eval_title.setText(evalResult.evaltitle);
        eval_result.setText(evalResult.title);
        eval_disc.setText(evalResult.descp);
    }

    /**
     * getEvalResult - 获取评测结果
     */
    private void getEvalResult(){
        HttpConnectService service = new HttpConnectService();
        // resultId is appended as it is, and a null value becomes the text "null".
        service.setUrl("https://api.demo-host.example/v2/getEvalResult?access_token=" + GlobalVariables.access_token +"&id=" +resultId);
        service.setResultCode(CODE_GETEVALRESULT);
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
                // Every key must be present; a missing one throws, and initData is skipped with
                // the object only partly updated.
                evalResult.descp = jsonResult.getString("descp");
                evalResult.eid = jsonResult.getString("eid");
                evalResult.evaltitle = jsonResult.getString("evaltitle");
                evalResult.joinum = jsonResult.getString("joinum");
                evalResult.pic = jsonResult.getString("pic");
                evalResult.title = jsonResult.getString("title");
                // evalResult.pic is stored, but initData shows eval_pic from the intent.
                initData();
            } else if ("407".equalsIgnoreCase(status)) {
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                // LoginActivity opens on top without finishing this screen.
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            } else {
                // Any other status shows the server's message as a toast, and a missing message
                // key falls into the catch.
                MyToast.showToast(mContext, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // One switch serves both the main screen views and the popup rows.
        switch(v.getId()){
            case R.id.back:
                finish();
                this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.eval_result_share:
                showPopShare();
                break;
            case R.id.eval_result_again:
                // Only eval_id is passed, so the intro screen fetches its own details again;
                // finishing here removes the result screen from the back stack.
                Intent intent = new Intent(mContext,EvalBeginActivity.class);
                intent.putExtra("eval_id", eval_id);
                mContext.startActivity(intent);
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                finish();
                break;
            // popuShare is set in showPopShare, and these cases come from views that are visible
            // only inside that popup.
            case R.id.cancel:
                popuShare.dismiss();
                break;
            case R.id.WechatMoments:
                // Each platform row shares to its platform name with silent and captureView false,
                // then dismisses the popup, which triggers the listener that restores full
                // opacity.
                showShare(false,"WechatMoments",false);
                popuShare.dismiss();
                break;
            case R.id.Wechat:
                showShare(false,"Wechat",false);
                popuShare.dismiss();
                break;
            case R.id.QQ:
                showShare(false,"QQ",false);
                popuShare.dismiss();
                break;
            case R.id.SinaWeibo:
                showShare(false,"SinaWeibo",false);
                popuShare.dismiss();
                break;
        }
    }

    /***
     * showPopShare - 显示分享界面
     */
    private void showPopShare(){
        // A new PopupWindow is built on each tap, always wrapping the same shareView.
        popuShare = new PopupWindow(shareView);

        popuShare.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popuShare.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches and focus let a tap outside or the back key close the popup; the empty
        // ColorDrawable set below gives it the background older Android versions need for that.
        popuShare.setOutsideTouchable(true);
        popuShare.setFocusable(true);


        // Dims the whole activity window to 40% while the popup shows; onDismiss resets it to 1.0
        // for every way the popup closes.
        lp.alpha = 0.4f;
        getWindow().setAttributes(lp);

        popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        popuShare.setBackgroundDrawable(new ColorDrawable());
        // Anchored at the bottom of the screen at full width, with the height taken from the
        // content.
        popuShare.showAtLocation(shareView, Gravity.BOTTOM,0,0);
    }

    /**
     *
     * showShare - 分享到指定平台
     *
     * @param silent
     * @param platform
     * @param captureView
     */
    private void showShare(boolean silent, String platform, boolean captureView) {
        // The title and link use fixed text and an evaluation page addressed by eval_id, the text
        // adds the fetched evaluation title, and the image is eval_pic.
        OnekeyShare oks = new OnekeyShare();
        // title标题，微信、QQ和QQ空间等平台使用
        oks.setTitle("【示例应用】水晶球分享");
        // titleUrl QQ和QQ空间跳转链接
        oks.setTitleUrl("http://www.demo-host.example/evaluation/" + eval_id);
        // url在微信、微博，Facebook等平台中使用
        oks.setUrl("http://www.demo-host.example/evaluation/" + eval_id);
        // text是分享文本，所有平台都需要这个字段
        oks.setText("一起来测测吧:" + evalResult.evaltitle);
        oks.setImageUrl(eval_pic);
        // Every caller in this class passes a name, so the platform is always set.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setSilent(silent);

        // The share flow starts with this activity as its context.
        oks.show(this);
    }
}
