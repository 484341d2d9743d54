package com.valvadex.wedoli.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.notifi.AcceptNoNotifyActivity;
import com.valvadex.wedoli.notifi.AttentionNotifyActivity;
import com.valvadex.wedoli.notifi.CommentNotifyActivity;
import com.valvadex.wedoli.notifi.InterviewNotifyActivity;
import com.valvadex.wedoli.notifi.NotifiActivity;
import com.valvadex.wedoli.notifi.PrvLetterNotifyActivity;
import com.valvadex.wedoli.notifi.SysMsgNotifyActivity;
import com.valvadex.wedoli.object.ObjNotifyType;
import com.valvadex.wedoli.setting.FeedBackActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.valvadex.wedoli.view.CustomDialog;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主消息
 */
public class MessageFragment extends Fragment implements GetCallBack, PostCallBackWithMessageId, View.OnClickListener {
    private final int CODE_NOTIFYOPERATE = 0, CODE_NOTIFYOPERATEMORE = 1, CODE_NOTIFYTYPE = 2;
    private static final int CONN_SETMESSAGENUM = 3;

    DisplayImageOptions options = MyApplication.getDisplayOption();

    private List<ObjNotifyType> notifyall_list = new ArrayList<ObjNotifyType>();
    private ObjNotifyType seemsg = new ObjNotifyType(), acceptno = new ObjNotifyType(), comment = new ObjNotifyType(), sysadvice = new ObjNotifyType(), privatemsg = new ObjNotifyType(), sysmsg = new ObjNotifyType(), contacts = new ObjNotifyType();
    private Context mContext;
    private View mainView;
    private TextView message_clear_all,interview_content,acceptno_content,attention_content,sys_content,prvletter_content
            ,comment_content,feedback_content,interview_time,acceptno_time,attention_time,sys_time,prvletter_time
            ,comment_time,feedback_time;
    private RelativeLayout interview_layout,acceptno_layout,attention_layout,sys_layout,prvletter_layout
            ,comment_layout,feedback_layout;


    private DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE: // "确认"按钮全部标记为已读
                    notifyOperateMore("2");
                    dialog.dismiss();
                    break;
                case DialogInterface.BUTTON_NEGATIVE: // 取消
                    dialog.dismiss();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        mainView = inflater.inflate(R.layout.activity_notifi_list, null);
        initView();
        return mainView;
    }
    private void initView() {

        message_clear_all= (TextView) mainView.findViewById(R.id.message_clear_all);
        message_clear_all.setOnClickListener(this);
        interview_layout= (RelativeLayout) mainView.findViewById(R.id.interview_layout);
        interview_layout.setOnClickListener(this);
        acceptno_layout= (RelativeLayout) mainView.findViewById(R.id.acceptno_layout);
        acceptno_layout.setOnClickListener(this);
        attention_layout= (RelativeLayout) mainView.findViewById(R.id.attention_layout);
        attention_layout.setOnClickListener(this);
        sys_layout= (RelativeLayout) mainView.findViewById(R.id.sys_layout);
        sys_layout.setOnClickListener(this);
        prvletter_layout= (RelativeLayout) mainView.findViewById(R.id.prvletter_layout);
        prvletter_layout.setOnClickListener(this);
        comment_layout= (RelativeLayout) mainView.findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(this);
        feedback_layout= (RelativeLayout) mainView.findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(this);
        mainView.findViewById(R.id.notify_all_layout).setOnClickListener(this);
        interview_content= (TextView) mainView.findViewById(R.id.interview_content);
        acceptno_content= (TextView) mainView.findViewById(R.id.acceptno_content);
        attention_content= (TextView) mainView.findViewById(R.id.attention_content);
        sys_content= (TextView) mainView.findViewById(R.id.sys_content);
        prvletter_content= (TextView) mainView.findViewById(R.id.prvletter_content);
        comment_content= (TextView) mainView.findViewById(R.id.comment_content);
        feedback_content= (TextView) mainView.findViewById(R.id.feedback_content);
        interview_time= (TextView) mainView.findViewById(R.id.interview_time);
        acceptno_time= (TextView) mainView.findViewById(R.id.acceptno_time);
        attention_time= (TextView) mainView.findViewById(R.id.attention_time);
        sys_time= (TextView) mainView.findViewById(R.id.sys_time);
        prvletter_time= (TextView) mainView.findViewById(R.id.prvletter_time);
        comment_time= (TextView) mainView.findViewById(R.id.comment_time);
        feedback_time= (TextView) mainView.findViewById(R.id.feedback_time);
    }
    /**
     * 消息操作
     *
     * @param notifyid 通知id
     * @param position 哪个消息操作
     */
    public void notifyOperate(String notifyid, int position) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        params.addBodyParameter("notifyid", notifyid);
        params.addBodyParameter("type", "1");
        HttpConnectService servicepost = new HttpConnectService();
        servicepost.setResultCode(CODE_NOTIFYOPERATE);
        servicepost.setUrl("https://api.jobapp.example/v2/notifyOperate" + "?access_token=" + GlobalVariables.access_token);
        servicepost.connectPost(getActivity(), this, params, getResources().getString(R.string.loading), position + "");
    }

    /**
     * 一键置为已读
     *
     * @param type 属于哪个消息
     */
    public void notifyOperateMore(String type) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uid", GlobalVariables.UID);
        params.addBodyParameter("type", type);
        HttpConnectService servicepost = new HttpConnectService();
        servicepost.setResultCode(CODE_NOTIFYOPERATEMORE);
        servicepost.setUrl("https://api.jobapp.example/v2/notifyOperateMore" + "?access_token=" + GlobalVariables.access_token);
        servicepost.connectPost(getActivity(), this, params, getResources().getString(R.string.loading), "");
    }

    /**
     * 获取消息列表
     */
    void notifyType() {
        HttpConnectService service = new HttpConnectService();
        service.setResultCode(CODE_NOTIFYTYPE);
        service.setUrl("https://api.jobapp.example/v2/notifyType" + "?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
        System.out.println("https://api.jobapp.example/v2/notifyType" + "?uid=" + GlobalVariables.UID);
        service.connectGet(getActivity(), this, getResources().getString(R.string.loading));
    }

    @Override
    public void getCallBack(int resultCode, String result) {

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
            String status = jsonObject.getString("status");
            System.out.println(jsonObject);
            if ("200".equalsIgnoreCase(status)) {
                switch (resultCode) {
                    case CODE_NOTIFYTYPE:
                        analyzeMessage(jsonObject);
                        break;
                }
            } else if ("407".equalsIgnoreCase(status)) {

                // 未登录
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                MyToast.showToast(mContext, jsonObject.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void analyzeMessage(JSONObject jsonObject) throws JSONException {
        JSONObject notifyType = jsonObject.getJSONObject("data");
        // 面试/回访通知
        if (!notifyType.isNull("seemsg")) {
            JSONObject jsonSeemsg = new JSONObject(notifyType.getString("seemsg"));
            seemsg.jobpostion = jsonSeemsg.getString("jobposition");
            seemsg.created = jsonSeemsg.getString("created");
            seemsg.unread = jsonSeemsg.getString("unread");
            seemsg.username = jsonSeemsg.getString("username");
            notifyall_list.add(seemsg);
            if (!seemsg.username.equals("")) {
                interview_content.setText(seemsg.username + " 反馈了您的简历");
            }
            if (seemsg.unread.equals("0")) {
                interview_content.setVisibility(View.GONE);
                interview_time.setVisibility(View.GONE);
            }else {
                interview_layout.setVisibility(View.VISIBLE);
                interview_content.setVisibility(View.VISIBLE);
                interview_time.setVisibility(View.VISIBLE);
            }
            if (!seemsg.created.equals("")) {
                interview_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(seemsg.created)));
            }
            if (null != seemsg.unread) {
                GlobalVariables.messageNum = Integer.parseInt(seemsg.unread);
            }
        }
        // 不合适通知
        if (!notifyType.isNull("acceptno")) {
            JSONObject jsonAcceptno = new JSONObject(notifyType.getString("acceptno"));
            acceptno.created = jsonAcceptno.getString("created");
            acceptno.unread = jsonAcceptno.getString("unread");
            acceptno.username = jsonAcceptno.getString("username");
            acceptno.jobpostion = jsonAcceptno.getString("jobposition");
            notifyall_list.add(acceptno);
            if (!acceptno.username.equals("")){
                acceptno_content.setText(acceptno.username+" 觉得您的简历不合适 "+"  职位: "+acceptno.jobpostion);
            }
            if (acceptno.unread.equals("0")) {
                acceptno_time.setVisibility(View.GONE);
                acceptno_content.setVisibility(View.GONE);
            }else {
                acceptno_layout.setVisibility(View.VISIBLE);
                acceptno_content.setVisibility(View.VISIBLE);
                acceptno_time.setVisibility(View.VISIBLE);
            }
            if (!acceptno.created.equals("")){
                acceptno_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(acceptno.created)));
            }
            if (null != acceptno.unread) {
                GlobalVariables.messageNum += Integer.parseInt(acceptno.unread);
            }
        }
        // 讨论处消息
        if (!notifyType.isNull("comment")) {
            JSONObject jsonComment = new JSONObject(notifyType.getString("comment"));
            // 判断是哪一个
            comment.type = jsonComment.getString("type");
            if (comment.type.equals("topiccomment")) {// 评论了话题
                comment.topic = jsonComment.getString("topic");
                comment.created = jsonComment.getString("created");
                comment.unread = jsonComment.getString("unread");
                comment.username = jsonComment.getString("username");
                comment_content.setText(comment.username+"评论了话题: "+comment.topic);
                if (!comment.created.equals("")){
                    comment_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(comment.created)));
                }
            } else if (comment.type.equals("topicreply")) {// 回复了你
                comment.topic = jsonComment.getString("topic");
                comment.created = jsonComment.getString("created");
                comment.unread = jsonComment.getString("unread");
                comment.username = jsonComment.getString("username");
                comment_content.setText(comment.username+"在话题: "+comment.topic+" 中评论了你的回复");
                if (!comment.created.equals("")){
                    comment_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(comment.created)));
                }
            } else if (comment.type.equals("topiclaud")) {// 赞了你
                comment.topic = jsonComment.getString("topic");
                comment.created = jsonComment.getString("created");
                comment.unread = jsonComment.getString("unread");
                comment.username = jsonComment.getString("username");
                comment_content.setText(comment.username+" 赞了你的话题: "+comment.topic);
                if (!comment.created.equals("")){
                    comment_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(comment.created)));
                }
            } else {
                comment.unread = jsonComment.getString("unread");
            }
            if (comment.unread.equals("0")) {
                comment_time.setVisibility(View.GONE);
                comment_content.setVisibility(View.GONE);
            }else {
                comment_layout.setVisibility(View.VISIBLE);
                comment_content.setVisibility(View.VISIBLE);
                comment_time.setVisibility(View.VISIBLE);
            }
            if (null != comment.unread) {
                GlobalVariables.messageNum += Integer.parseInt(comment.unread);
            }
            notifyall_list.add(comment);
        }
        // 系统反馈消息
        if (!notifyType.isNull("sysadvice")) {
            JSONObject jsonSysadvice = new JSONObject(notifyType.getString("sysadvice"));
            sysadvice.created = jsonSysadvice.getString("created");
            sysadvice.unread = jsonSysadvice.getString("unread");
            sysadvice.content = jsonSysadvice.getString("content");
            notifyall_list.add(sysadvice);
            if (!sysadvice.content.equals("")){
                feedback_content.setText(sysadvice.content+"");
            }
            if (sysadvice.unread.equals("0")) {
                feedback_content.setVisibility(View.GONE);
                feedback_time.setVisibility(View.GONE);
            }else {
                feedback_layout.setVisibility(View.VISIBLE);
                feedback_content.setVisibility(View.VISIBLE);
                feedback_time.setVisibility(View.VISIBLE);
            }
            if (!sysadvice.created.equals("")){
                feedback_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(sysadvice.created)));
            }
        }
        // 私信消息
        if (!notifyType.isNull("privatemsg")) {
            JSONObject jsonPrivatemsg = new JSONObject(notifyType.getString("privatemsg"));
            privatemsg.username = jsonPrivatemsg.getString("username");
            privatemsg.created = jsonPrivatemsg.getString("created");
            privatemsg.unread = jsonPrivatemsg.getString("unread");
            privatemsg.content = jsonPrivatemsg.getString("content");
            notifyall_list.add(privatemsg);
            if (!privatemsg.username.equals("")){
                prvletter_content.setText(privatemsg.username+": "+privatemsg.content+"");
            }
            if (privatemsg.unread.equals("0")) {
                prvletter_content.setVisibility(View.GONE);
                prvletter_time.setVisibility(View.GONE);
            }else {
                prvletter_layout.setVisibility(View.VISIBLE);
                prvletter_content.setVisibility(View.VISIBLE);
                prvletter_time.setVisibility(View.VISIBLE);
            }
            if (!privatemsg.created.equals("")){
                prvletter_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(privatemsg.created)));
            }
            if (null != privatemsg.unread) {
                GlobalVariables.messageNum += Integer.parseInt(privatemsg.unread);
            }
        }
        // 系统消息
        if (!notifyType.isNull("sysmsg")) {
            JSONObject jsonSysmsg = new JSONObject(notifyType.getString("sysmsg"));
            // 判断是哪一个
            sysmsg.type = jsonSysmsg.getString("type");
            if (sysmsg.type.equals("addskill")) {// 贴了标签
                sysmsg.unread = jsonSysmsg.getString("unread");
                sysmsg.username = jsonSysmsg.getString("username");
                sysmsg.avatar = jsonSysmsg.getString("avatar");
                sysmsg.created = jsonSysmsg.getString("created");
                sys_content.setText(sysmsg.username+" 给你贴了标签");
                if (!sysmsg.created.equals("")){
                    sys_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(sysmsg.created)));
                }
            } else if (sysmsg.type.equals("sysmsg")) {// 系统消息
                sysmsg.created = jsonSysmsg.getString("created");
                sysmsg.unread = jsonSysmsg.getString("unread");
                sys_content.setText("系统消息");
                if (!sysmsg.created.equals("")){
                    sys_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(sysmsg.created)));
                }
            } else if (sysmsg.type.equals("invitecom")) {// 邀请评价TA的档案经历
                sysmsg.created = jsonSysmsg.getString("created");
                sysmsg.unread = jsonSysmsg.getString("unread");
                sysmsg.username = jsonSysmsg.getString("username");
                sys_content.setText(sysmsg.username+" 邀请您评价TA的档案经历");
                if (!sysmsg.created.equals("")){
                    sys_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(sysmsg.created)));
                }
            } else {
                sysmsg.unread = jsonSysmsg.getString("unread");
            }
            if (sysmsg.unread.equals("0")) {
                sys_content.setVisibility(View.GONE);
                sys_time.setVisibility(View.GONE);
            }else {
                sys_layout.setVisibility(View.VISIBLE);
                sys_content.setVisibility(View.VISIBLE);
                sys_time.setVisibility(View.VISIBLE);
            }
            notifyall_list.add(sysmsg);
            if (null != sysmsg.unread) {
                GlobalVariables.messageNum += Integer.parseInt(sysmsg.unread);
            }
        }
        // 联系人
        if (!notifyType.isNull("contacts")) {
            JSONObject jsonContacts = new JSONObject(notifyType.getString("contacts"));
            contacts.created = jsonContacts.getString("created");
            contacts.unread = jsonContacts.getString("unread");
            contacts.username = jsonContacts.getString("username");
            contacts.type = jsonContacts.getString("type");
            notifyall_list.add(contacts);
            if (contacts.type.equals("friendrequest")) {
                attention_content.setText(contacts.username + " 请求加你为好友");
            }
            if (contacts.unread.equals("0")) {
                attention_content.setVisibility(View.GONE);
                attention_time.setVisibility(View.GONE);
            }else {
                attention_layout.setVisibility(View.VISIBLE);
                attention_content.setVisibility(View.VISIBLE);
                attention_time.setVisibility(View.VISIBLE);
            }
            if (!contacts.created.equals("")){
                attention_time.setText(VeDate.formatHelpReplyTime(Long.parseLong(contacts.created)));
            }
            if (null != contacts.unread) {
                GlobalVariables.messageNum += Integer.parseInt(contacts.unread);
            }
        }
        if (interview_layout.getVisibility() == View.GONE && acceptno_layout.getVisibility() == View.GONE
                && comment_layout.getVisibility() == View.GONE && feedback_layout.getVisibility() == View.GONE
                && prvletter_layout.getVisibility() == View.GONE && sys_layout.getVisibility() == View.GONE
                && attention_layout.getVisibility() == View.GONE){
            Toast.makeText(mContext,"暂无消息",Toast.LENGTH_SHORT).show();
        }

        System.out.println(" GlobalVariables.messageNum=" + GlobalVariables.messageNum);
        TabsFragment.getInstance();
        TabsFragment.setMessageNum();
    }

    @Override
    public void postCallBack(int resultCode, String result, String object) {
        if (!result.equals("")) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                System.out.println(jsonObject);
                if (status.equals("200")) {
                    switch (resultCode) {
                        case CODE_NOTIFYOPERATEMORE:
                            notifyType();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_clear_all:
                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                builder.setTitle("是否全部标记为已读?");
                builder.setPositiveButton(R.string.confirm, dialogButtonClickListener);
                builder.setNegativeButton(R.string.cancel,
                        dialogButtonClickListener);
                builder.create().show();
                break;
            case R.id.interview_layout:
                Intent intentInt = new Intent(mContext, InterviewNotifyActivity.class);
                mContext.startActivity(intentInt);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.acceptno_layout:
                Intent intentAcpt = new Intent(mContext, AcceptNoNotifyActivity.class);
                mContext.startActivity(intentAcpt);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.attention_layout:
                Intent intentAttention = new Intent(mContext, AttentionNotifyActivity.class);
                mContext.startActivity(intentAttention);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.sys_layout:
                Intent intentSysMsg = new Intent(mContext, SysMsgNotifyActivity.class);
                mContext.startActivity(intentSysMsg);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.prvletter_layout:
                Intent intentPrvLI = new Intent(mContext, PrvLetterNotifyActivity.class);
                mContext.startActivity(intentPrvLI);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.comment_layout:
                Intent intentCom = new Intent(mContext, CommentNotifyActivity.class);
                mContext.startActivity(intentCom);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.feedback_layout:
                Intent intentFeed = new Intent(mContext, FeedBackActivity.class);
                mContext.startActivity(intentFeed);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.notify_all_layout:
                Intent intentAll = new Intent(mContext, NotifiActivity.class);
                mContext.startActivity(intentAll);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }
    @Override
    public void onResume() {
        MobclickAgent.onPageStart("MessageFragment"); //统计页面
        notifyType();
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("MessageFragment");
        super.onPause();
    }
}
