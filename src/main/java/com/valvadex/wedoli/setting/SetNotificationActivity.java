/*
 * Lets the user switch five push-notification categories on or off. Each category's state lives in
 * GlobalVariables as a string, where exactly "false" means off and any other value means on, and
 * initView paints each switch from it. A tap sends notifySet with the category id and the opposite
 * value. On a 200 reply, postCallBack flips the matching global, repaints the switch and saves all
 * five values to the togbtn preferences. Because the flip depends on the current state and not on
 * the value sent, every request must ask for the opposite of what the global holds.
 */
package com.valvadex.wedoli.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “通知设置”界面
 *
 */
public class SetNotificationActivity extends Activity implements View.OnClickListener, PostCallBackWithMessageId, GetCallBack {

    private ImageView back;
    private TextView notice_all_state_text; // 显示是否已经设置全部推送
    /**
     * Each row holds one category, and the all-notifications toggle hides or shows all five rows
     * together.
     */
    private RelativeLayout interview_notice, cv_improper_notice, help_reply_notice, connection_notice, system_notice;
    private Button interview_TogBtn, cv_improper_TogBtn, help_reply_TogBtn, system_notif_TogBtn, connection_notice_TogBtn;
    private Context mContext;

    /**
     * Being static, this flag is shared by every instance of the activity and keeps its value for
     * the life of the process.
     */
    private static boolean notice_on_off_flag = true; // 判断是否已经进行了“全部消息提示”， true代表还没下一次单击是下面的if；
    // false代表已经进行“全部消息提示”, 下一次单击是else if;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setnotif);
        mContext = this;
        MyApplication.getInstance().addActivity(this);
        initView();
        // Server detail is requested after initView, so the switches already show the global state
        // while the request runs.
        notifySetDetail();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);

        interview_TogBtn = (Button) findViewById(R.id.interview_TogBtn);
        cv_improper_TogBtn = (Button) findViewById(R.id.cv_improper_TogBtn);
        help_reply_TogBtn = (Button) findViewById(R.id.help_reply_TogBtn);
        system_notif_TogBtn = (Button) findViewById(R.id.system_notif_TogBtn);
        connection_notice_TogBtn = (Button) findViewById(R.id.connection_notice_TogBtn);

        notice_all_state_text = (TextView) findViewById(R.id.notice_all_state_text);
        interview_notice = (RelativeLayout) findViewById(R.id.interview_notice);
        cv_improper_notice = (RelativeLayout) findViewById(R.id.cv_improper_notice);
        help_reply_notice = (RelativeLayout) findViewById(R.id.help_reply_notice);
        connection_notice = (RelativeLayout) findViewById(R.id.connection_notice);
        system_notice = (RelativeLayout) findViewById(R.id.system_notice);

        back.setOnClickListener(this);
        notice_all_state_text.setOnClickListener(this);
        connection_notice_TogBtn.setOnClickListener(this);
        system_notif_TogBtn.setOnClickListener(this);
        interview_TogBtn.setOnClickListener(this);
        cv_improper_TogBtn.setOnClickListener(this);
        help_reply_TogBtn.setOnClickListener(this);



        // Only the exact string "false" counts as off, so "true", an empty string or any other
        // value paints the switch on. The global must be non-null or equals throws.
        if (GlobalVariables.togbtn_interview.equals("false")) {
            interview_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
        } else {
            interview_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
        }

        if (GlobalVariables.togbtn_cv_improper.equals("false")) {
            cv_improper_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
        } else {
            cv_improper_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
        }

        if (GlobalVariables.togbtn_help_reply.equals("false")) {
            help_reply_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
        } else {
            help_reply_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
        }

        if (GlobalVariables.togbtn_system_notif.equals("false")) {
            system_notif_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
        } else {
            system_notif_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
        }

        if (GlobalVariables.togbtn_connection_notify.equals("false")) {
            connection_notice_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
        } else {
            connection_notice_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back: // 点击“返回”按钮
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                break;
            case R.id.notice_all_state_text: // 点击“全部消息提示”
                if (notice_on_off_flag == true) { // 如果true, notice_all_state_text显示“关闭”
                    // Turning everything off hides all five rows, then sends an off request only
                    // for switches that are currently on, because an off request for an
                    // already-off switch would make postCallBack flip it on.
                    interview_notice.setVisibility(View.GONE);
                    cv_improper_notice.setVisibility(View.GONE);
                    help_reply_notice.setVisibility(View.GONE);
                    connection_notice.setVisibility(View.GONE);
                    system_notice.setVisibility(View.GONE);

                    // 只关开着的开关：postCallBack 按当前状态切换开关
                    if (!GlobalVariables.togbtn_system_notif.equals("false")) notifySet("28", "1"); // 1是不通知，2是通知
                    if (!GlobalVariables.togbtn_help_reply.equals("false")) notifySet("25", "1");
                    if (!GlobalVariables.togbtn_cv_improper.equals("false")) notifySet("30", "1");
                    if (!GlobalVariables.togbtn_interview.equals("false")) notifySet("18", "1");
                    if (!GlobalVariables.togbtn_connection_notify.equals("false")) notifySet("16", "1");


                    // The label and flag change at once, before any reply. If one of the requests
                    // fails, that switch stays on while its row is hidden.
                    notice_all_state_text.setText("关闭");
                    notice_on_off_flag = false;

                } else if (notice_on_off_flag == false) { // 如果false,  notice_all_state_text显示“开启”
                    // Turning everything back on only shows the rows again. No request is sent, so
                    // each switch keeps the state the earlier callbacks left it in.
                    interview_notice.setVisibility(View.VISIBLE);
                    cv_improper_notice.setVisibility(View.VISIBLE);
                    help_reply_notice.setVisibility(View.VISIBLE);
                    connection_notice.setVisibility(View.VISIBLE);
                    system_notice.setVisibility(View.VISIBLE);

                    notice_all_state_text.setText("开启");					// notice_all_state_text文字显示“开启”
                    notice_on_off_flag = true;
                }
                break;

            case R.id.interview_TogBtn: // 面试邀请
                // Each switch sends the opposite of its global state: "false" sends 2 to turn it
                // on, anything else sends 1 to turn it off. The global itself changes only in
                // postCallBack, after the server accepts.
                if (GlobalVariables.togbtn_interview.equals("false")) {
                    notifySet("18", "2");
                } else {
                    notifySet("18", "1");
                }
                break;
            case R.id.cv_improper_TogBtn: // 简历被拒绝
                if (GlobalVariables.togbtn_cv_improper.equals("false")) {
                    notifySet("30", "2");
                } else {
                    notifySet("30", "1");
                }
                break;
            case R.id.help_reply_TogBtn: // 回答我帮
                if (GlobalVariables.togbtn_help_reply.equals("false")) {
                    notifySet("25", "2");
                } else {
                    notifySet("25", "1");
                }
                break;
            case R.id.connection_notice_TogBtn: // 新的联系人
                if (GlobalVariables.togbtn_connection_notify.equals("false")) {
                    notifySet("16", "2");
                } else {
                    notifySet("16", "1");
                }
                break;
            case R.id.system_notif_TogBtn: // 系统通知
                if (GlobalVariables.togbtn_system_notif.equals("false")) {
                    notifySet("28", "2");
                } else {
                    notifySet("28", "1");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 向服务器提交“通知设置”的情况
     */
    private void notifySet(String setid, String notice) {
        // Each call makes its own POST, so several can be in flight at once, as when the all-off
        // toggle sends up to five.
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        // setid 是接受推送消息的选项， notice是1或2， 1是不接受消息推送，2是接受消息推送
        params.addBodyParameter("setid", setid); // 	18，25，30，16，28分别代表：面试邀请，回答我帮，简历被拒绝，新的联系人，系统通知
        params.addBodyParameter("notice", notice); // 1是不通知，2是通知

        HttpConnectService serverConnection = new HttpConnectService();
        serverConnection.setUrl("https://api.app-backend.example/v2/notifySet" + "?access_token="
                + GlobalVariables.access_token);
        // setid is passed as the message id, so postCallBack gets it back and can tell which
        // switch the reply belongs to.
        serverConnection.connectPost(this, this, params,
                getResources().getString(R.string.loading), setid);
    }

    /**
     * 向服务器请求“通知设置”的情况
     */
    private void notifySetDetail() {
        HttpConnectService serverConnection = new HttpConnectService();
        serverConnection.setUrl("https://api.app-backend.example/v2/notifySetDetail" + "?access_token="
                + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
        // The reply arrives in getCallBack.
        serverConnection.connectGet(this, this,
                getResources().getString(R.string.loading));
    }


    @Override
    public void postCallBack(int resultCode, String result, String messageId) {
        try {
            // An empty reply is ignored entirely, leaving both the switch and its global
            // unchanged.
            if (!result.equals("")) { // 向服务器提交“通知设置”的结果（1是不接收推送通知， 2是接收 推送通知）

                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // Only a 200 status changes state. Any other status shows the server message and
                // leaves the switch as it was.
                if (status.equals("200")) {
                    // Each branch flips rather than sets. For example, with togbtn_interview at
                    // "true", a tap sends notifySet("18","1"), and here the non-"false" branch
                    // paints the switch off and stores "false".
                    if (messageId.equals("18")) {
                        if (GlobalVariables.togbtn_interview.equals("false")) {
                            interview_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
                            GlobalVariables.togbtn_interview = "true";
                        } else {
                            interview_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
                            GlobalVariables.togbtn_interview = "false";
                        }
                    } else if (messageId.equals("30")) {
                        if (GlobalVariables.togbtn_cv_improper.equals("false")) {
                            cv_improper_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);

                            GlobalVariables.togbtn_cv_improper = "true";
                        } else {
                            cv_improper_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);

                            GlobalVariables.togbtn_cv_improper = "false";
                        }
                    } else if (messageId.equals("25")) {
                        if (GlobalVariables.togbtn_help_reply.equals("false")) {
                            help_reply_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);

                            GlobalVariables.togbtn_help_reply = "true";
                        } else {
                            help_reply_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);

                            GlobalVariables.togbtn_help_reply = "false";
                        }

                    } else if (messageId.equals("16")) {
                        if (GlobalVariables.togbtn_connection_notify.equals("false")) {
                            connection_notice_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);
                            GlobalVariables.togbtn_connection_notify = "true";
                        } else {
                            connection_notice_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);
                            GlobalVariables.togbtn_connection_notify = "false";
                        }

                    } else {
                        // Any id other than 18, 30, 25 or 16 lands here and flips the system
                        // switch, which is why id 28 needs no explicit test.
                        if (GlobalVariables.togbtn_system_notif.equals("false")) {
                            system_notif_TogBtn.setBackgroundResource(R.drawable.setting_switch_on);

                            GlobalVariables.togbtn_system_notif = "true";
                        } else {
                            system_notif_TogBtn.setBackgroundResource(R.drawable.setting_switch_off);

                            GlobalVariables.togbtn_system_notif = "false";
                        }
                    }

                    // All five values are written with mode 0 on every success, so the saved file
                    // always mirrors the globals. Code that reads them back must use these keys,
                    // such as togbtn_connection_bool for the connection switch.
                    SharedPreferences togBtnSelf = this.getSharedPreferences("togbtn", 0);
                    togBtnSelf
                            .edit()
                            .putString("interview_bool", GlobalVariables.togbtn_interview)
                            .putString("cv_improper_bool", GlobalVariables.togbtn_cv_improper)
                            .putString("help_reply_bool", GlobalVariables.togbtn_help_reply)
                            .putString("system_notif_bool",
                                    GlobalVariables.togbtn_system_notif)
                            .putString("togbtn_connection_bool",
                                    GlobalVariables.togbtn_connection_notify).commit();

                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here, as for a non-JSON reply or a missing status or
            // message key. It is logged, and the switch stays unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            System.out.println(jsonObject);
            // A 200 reply changes nothing on screen. The switches keep the state initView read
            // from GlobalVariables, and the response is only printed.
            if ("200".equalsIgnoreCase(status)) {

            } else if ("407".equalsIgnoreCase(status)) {
                // A 407 opens LoginActivity on top of this screen without finishing it. Other
                // non-200 statuses are ignored.
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
                this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        } catch (Exception e) {
            // A malformed reply is only logged.
            e.printStackTrace();
        }
    }

}
