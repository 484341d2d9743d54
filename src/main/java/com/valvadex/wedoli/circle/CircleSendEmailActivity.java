/*
 * Composes a group email for one circle and submits it to the server. onCreate wires the views,
 * then reads the circle id from the launching intent and the bound address from GlobalVariables. A
 * tap on send checks the circle id, address, title and body in that order, and calls
 * sendCircleMail only when all are non-empty. The POST reply comes back through postCallBack,
 * which shows the server's message and closes the screen only when status is "200".
 */
package com.valvadex.wedoli.circle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

/**
 * 新建邮件
 */
public class CircleSendEmailActivity extends Activity implements View.OnClickListener, PostCallBack {
    private Context mContext;
    private ImageView back;
    private EditText email_content_title;
    private EditText email_content;
    private TextView my_email;
    private TextView circle_email_send;
    /**
     * Filled from the intent extra "circle_cid" in initData; onClick and sendCircleMail both read
     * it, so initData must run first.
     */
    private String circle_cid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_send_message);
        MyApplication.getInstance().addActivity(this);
        mContext = this;
        initView();
        initData();
    }

    private void initView() {
        back= (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        email_content_title= (EditText)findViewById(R.id.email_content_title);
        email_content= (EditText)findViewById(R.id.email_content);
        my_email= (TextView)findViewById(R.id.my_email);
        circle_email_send= (TextView)findViewById(R.id.circle_email_send);
        circle_email_send.setOnClickListener(this);
    }

    private void initData() {
        circle_cid=getIntent().getStringExtra("circle_cid");
        // An empty id only warns here; the screen stays open and the same check in onClick blocks
        // sending.
        if (circle_cid.equals("")){
            Toast.makeText(mContext,"没有获得圈子编号",Toast.LENGTH_SHORT).show();
        }
        // Without a bound address the label keeps its layout text, and onClick later refuses to
        // send.
        if (GlobalVariables.EMAIL.equals("")){
            Toast.makeText(mContext,"请先至个人中心绑定邮箱",Toast.LENGTH_SHORT).show();
        }else{
            my_email.setText(GlobalVariables.EMAIL);
        }
    }

    /**
     * Handles only the back and send views; any other id falls through the switch with no effect.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case  R.id.circle_email_send:
                // Checks stop at the first failure, so an empty title together with an empty body
                // shows only the title prompt.
                if (circle_cid.equals("")){
                    Toast.makeText(mContext,"没有获得圈子编号",Toast.LENGTH_SHORT).show();
                }else if(GlobalVariables.EMAIL.equals("")){
                    Toast.makeText(mContext,"请先至个人中心绑定邮箱",Toast.LENGTH_SHORT).show();
                }else if(email_content_title.getText().toString().equals("")){
                    Toast.makeText(mContext,"请输入邮件标题",Toast.LENGTH_SHORT).show();
                }else if(email_content.getText().toString().equals("")){
                    Toast.makeText(mContext,"请输入邮件内容",Toast.LENGTH_SHORT).show();
                }else{
                    sendCircleMail();
                }
                break;
        }
    }

    /**
     *
     * 圈子群发邮件接口
     */
    private void sendCircleMail() {
        // Title and content are read from the inputs again here, so they match the values that
        // passed validation.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        params.addBodyParameter("cid", circle_cid);
        params.addBodyParameter("email", GlobalVariables.EMAIL);
        params.addBodyParameter("title", email_content_title.getText().toString());
        params.addBodyParameter("content", email_content.getText().toString());
        HttpConnectService connectService = new HttpConnectService();
        // The access token goes in the query string, while the other values go in the POST body.
        connectService.setUrl("https://api.circle-app.example/v2/sendCircleMail?access_token=" + GlobalVariables.access_token);
        // This activity is passed as both context and PostCallBack, so the reply arrives in
        // postCallBack; the loading string is passed along with the request.
        connectService.connectPost(this, this, params, getResources().getString(R.string.loading));
    }

    /**
     * tag is not read, since sendCircleMail is the only request this activity makes.
     */
    public void postCallBack(int tag, String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);
            System.out.println(jsonObject);
            String status = jsonObject.getString("status");
            // getString turns a numeric status into text, so both 200 and "200" in the JSON match.
            if ("200".equalsIgnoreCase(status)) {
               MyToast.showToast(mContext,jsonObject.getString("message"));
                this.finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }else{
                MyToast.showToast(mContext,jsonObject.getString("message"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
