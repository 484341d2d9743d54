/*
 * Shows an invite image for the logged-in user. onCreate wires the back button and requests the
 * image URL for the current access token and uid. getCallBack loads the returned imagesurl into
 * erweima_logo through the shared ImageLoader with the app's display options. A 407 status opens
 * LoginActivity, and other failures show the server message.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * “推荐给朋友”
 *
 */
public class RecommendActivity extends Activity implements GetCallBack,
                                                           View.OnClickListener {

    Context mContext;
    ImageView back, erweima_logo;
    /**
     * Display options are fetched once from MyApplication, when the activity object is
     * constructed.
     */
    DisplayImageOptions options = MyApplication.getDisplayOption();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        erweima_logo = (ImageView) findViewById(R.id.erweima_logo);

        getInviteImg();
    }

    private void getInviteImg() {
        // No result code is set, and getCallBack never reads resultCode, because this screen makes
        // only one request.
        HttpConnectService serverConnection = new HttpConnectService();
        serverConnection.setUrl("https://api.app-backend.example/v2/userInviteUrl" + "?access_token="
                + GlobalVariables.access_token + "&uid="
                + GlobalVariables.UID);
        serverConnection
                .connectGet(mContext, this, getResources().getString(R.string.loading));
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back: // 点击“返回”按钮
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");

            if ("200".equalsIgnoreCase(status)) {
                // The image URL is read from a top-level imagesurl key beside status.
                String url = jsonObject.getString("imagesurl");
                ImageLoader.getInstance().displayImage(url, erweima_logo, options);
            } else {
                if ("407".equalsIgnoreCase(status)) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // Login opens on top of this screen, which stays in the back stack.
                    mContext.startActivity(intent);
                    this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    MyToast.showToast(mContext, jsonObject.getString("message"));
                }
            }

        } catch (Exception e) {
            // A malformed reply or a missing key is only logged, and the image view is left
            // untouched.
            e.printStackTrace();
        }
    }
}
