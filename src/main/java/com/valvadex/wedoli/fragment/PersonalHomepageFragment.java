/*
 * Builds the user's profile page: it inflates the layout, sizes the header image to the screen
 * width and binds every tappable section to onClick. On each onResume a logged-in user (non-empty
 * GlobalVariables.UID) triggers a chain of GET requests. The profile-detail reply is stored in
 * SharedPreferences and GlobalVariables, parsed into personDetail and shown. That then fires the
 * UserIndex request, whose four job counters fill the status row. All replies, including the
 * résumé fetch started from a tap, arrive in the single getCallBack, which tells them apart by the
 * result code set on each HttpConnectService. Each section tap opens its activity, or
 * LoginActivity when no UID is set.
 */
package com.valvadex.wedoli.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.archives.ArchivesActivity;
import com.valvadex.wedoli.archives.MyCVActivity;
import com.valvadex.wedoli.circle.MyCircleActivity;
import com.valvadex.wedoli.eval.MyEvalActivity;
import com.valvadex.wedoli.event.MyEventActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.job.CollectedJobActivity;
import com.valvadex.wedoli.job.MyJobStateActivity;
import com.valvadex.wedoli.object.ObjPersonDetail;
import com.valvadex.wedoli.relation.MyRelationActivity;
import com.valvadex.wedoli.setting.SettingActivity;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.wallet.MyWalletActivity;
import com.valvadex.wedoli.worktest.MyWorktestActivity;
import com.makeramen.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类作用描述：个人主页界面Fragment
 * <p/>
 */

public class PersonalHomepageFragment extends Fragment implements View.OnClickListener, GetCallBack, PostCallBackWithMessageId {

    /**
     * Section layouts wired to this fragment in initView; onClick maps each one's view id to the
     * activity it opens.
     */
    private LinearLayout find_job_state_layout;
    private LinearLayout my_collection_layout;
    private LinearLayout my_attention_layout;
    private LinearLayout my_resume_layout;
    private LinearLayout my_archives_layout;
    private ImageView personal_setting;
    private RelativeLayout my_eval_layout;
    private RoundedImageView person_img;
    private TextView person_name;
    private TextView person_company_name;
    private TextView person_position_name;
    private LinearLayout person_info_layout;
    private LinearLayout my_circle_layout;
    private LinearLayout my_worktest_layout;
    private LinearLayout my_wallet_layout;
    private LinearLayout my_event_layout;

    /**
     * The four job-status cells each open MyJobStateActivity with their own job_state_flag, and
     * the matching TextViews below show counts from the UserIndex reply.
     */
    private LinearLayout delivered_layout;
    private LinearLayout seed_layout;
    private LinearLayout wait_interview_layout;
    private LinearLayout accept_no_layout;
    private TextView delivered_num;
    private TextView seed_num;
    private TextView wait_interview_num;
    private TextView accept_no_num;

    /**
     * Image-loading options shared through MyApplication, passed to ImageLoader when the avatar is
     * displayed in initData.
     */
    DisplayImageOptions options = MyApplication.getDisplayOption();
    private Context mContext;
    private View view;
    private LinearLayout person_job_state_layout;
    /**
     * Screen width in pixels, captured in onCreateView before initView reads it to size the header
     * image.
     */
    private int width;
    private String flags;

    /**
     * Holds the latest parsed profile and the job counters; analyzePersonDetail and the UserIndex
     * branch of getCallBack overwrite its fields in place.
     */
    private ObjPersonDetail personDetail = new ObjPersonDetail();

    /**
     * Tags set on each HttpConnectService so the shared getCallBack can tell which request a reply
     * belongs to; the three values must stay distinct.
     */
    private final int CODE_PERSONDETAIL = 1;
    private final int CODE_PERSONINDEX = 2;
    private final int GETRESUME_CODE = 10;


    /**
     * No-argument constructor, which the system needs to recreate the fragment; a fragment built
     * this way leaves flags null.
     */
    public PersonalHomepageFragment() {
    }

    public PersonalHomepageFragment(String flags) {
        this.flags = flags;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        System.out.println("onCreateView");
        // The host activity serves as the Context for every later request, Intent and
        // SharedPreferences lookup in this class.
        mContext = getActivity();
        // Reads the current display metrics so the header can be scaled to the real screen width
        // rather than a fixed size.
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        view = inflater.inflate(R.layout.personal_homepage_layout, null);
        // initView runs only after inflation and after width is set, because it looks views up in
        // view and derives the header height from width.
        initView();
        return view;
    }

    /**
     * Runs each time the page becomes visible, so the profile and counters are fetched again on
     * every return to this page, for example after editing them elsewhere.
     */
    @Override
    public void onResume() {
        System.out.println("onResume");
        // Starts page tracking under the same name that onPause ends, so each visit is recorded as
        // one page view.
        MobclickAgent.onPageStart("PersonalFragment");
        // An empty UID means no logged-in user; in that case no request is sent and the login
        // screen opens instead.
        if (!"".equals(GlobalVariables.UID)) {
            getPersonDetail();
        } else {
            mContext.startActivity(new Intent(mContext, LoginActivity.class));
            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }
        super.onResume();
    }

    /**
     * Header background image, resized in initView to keep a 750 by 450 aspect ratio.
     */
    private ImageView person_homepage_bg;

    /**
     * Copies personDetail into the header views; called from analyzePersonDetail once a detail
     * reply has been parsed.
     */
    private void initData(){
        // The avatar is always handed to ImageLoader, even when empty, so the loader's options
        // decide what an empty or missing URL shows.
        ImageLoader.getInstance().displayImage(personDetail.getAvatar(), person_img, options);
        // Name and company are set only when present, so an empty value leaves whatever text the
        // view already had.
        if (!IsNullUtils.isNull(personDetail.getUsername())) {
            person_name.setText(personDetail.getUsername());
        }
        if (!IsNullUtils.isNull(personDetail.getCompany())) {
            person_company_name.setText(personDetail.getCompany());
        }
        // Position falls back to a fixed placeholder text instead of keeping the old value.
        if (!IsNullUtils.isNull(personDetail.getPosition())) {
            person_position_name.setText(personDetail.getPosition());
        } else {
            person_position_name.setText("暂无职位");
        }
    }

    /**
     * Looks up every view in the inflated layout and registers this fragment as click listener for
     * the tappable ones; the count TextViews get no listener.
     */
    private void initView() {
        person_homepage_bg = (ImageView) view.findViewById(R.id.person_homepage_bg);
        ViewGroup.LayoutParams para;
        para = person_homepage_bg.getLayoutParams();
        // Keeps the header at a 750:450 ratio using integer arithmetic; for example a
        // 1080-pixel-wide screen gives 1080 * 450 / 750 = 648 pixels high.
        para.height = width * 450 / 750;
        person_homepage_bg.setLayoutParams(para);
        person_img = (RoundedImageView) view.findViewById(R.id.person_img);
        person_img.setOnClickListener(this);
        personal_setting = (ImageView) view.findViewById(R.id.personal_setting);
        personal_setting.setOnClickListener(this);
        person_name = (TextView) view.findViewById(R.id.person_name);
        person_company_name = (TextView) view.findViewById(R.id.person_company_name);
        person_position_name = (TextView) view.findViewById(R.id.person_position_name);
        person_info_layout = (LinearLayout) view.findViewById(R.id.person_info_layout);
        person_info_layout.setOnClickListener(this);
        person_job_state_layout = (LinearLayout) view.findViewById(R.id.person_job_state_layout);
        // Drawable alpha runs from 0 to 255, so 25 makes the status row background about ten
        // percent opaque while its text stays fully visible.
        person_job_state_layout.getBackground().setAlpha(25);
        find_job_state_layout = (LinearLayout) view.findViewById(R.id.find_job_state_layout);
        find_job_state_layout.setOnClickListener(this);
        my_resume_layout = (LinearLayout) view.findViewById(R.id.my_resume_layout);
        my_resume_layout.setOnClickListener(this);
        my_archives_layout = (LinearLayout) view.findViewById(R.id.my_archives_layout);
        my_archives_layout.setOnClickListener(this);
        my_collection_layout = (LinearLayout) view.findViewById(R.id.my_collection_layout);
        my_collection_layout.setOnClickListener(this);
        my_attention_layout = (LinearLayout) view.findViewById(R.id.my_attention_layout);
        my_attention_layout.setOnClickListener(this);
        my_circle_layout = (LinearLayout) view.findViewById(R.id.my_circle_layout);
        my_circle_layout.setOnClickListener(this);
        my_worktest_layout = (LinearLayout) view.findViewById(R.id.my_worktest_layout);
        my_worktest_layout.setOnClickListener(this);
        my_wallet_layout = (LinearLayout) view.findViewById(R.id.my_wallet_layout);
        my_wallet_layout.setOnClickListener(this);
        my_event_layout = (LinearLayout) view.findViewById(R.id.my_event_layout);
        my_event_layout.setOnClickListener(this);
        my_eval_layout = (RelativeLayout) view.findViewById(R.id.my_eval_layout);
        my_eval_layout.setOnClickListener(this);
        // Count cells: each layout takes taps, while its TextView is only filled by the UserIndex
        // reply.
        delivered_layout = (LinearLayout) view.findViewById(R.id.delivered_layout);
        delivered_layout.setOnClickListener(this);
        seed_layout = (LinearLayout) view.findViewById(R.id.seed_layout);
        seed_layout.setOnClickListener(this);
        wait_interview_layout = (LinearLayout) view.findViewById(R.id.wait_interview_layout);
        wait_interview_layout.setOnClickListener(this);
        accept_no_layout = (LinearLayout) view.findViewById(R.id.accept_no_layout);
        accept_no_layout.setOnClickListener(this);
        delivered_num = (TextView) view.findViewById(R.id.delivered_num);
        seed_num = (TextView) view.findViewById(R.id.seed_num);
        wait_interview_num = (TextView) view.findViewById(R.id.wait_interview_num);
        accept_no_num = (TextView) view.findViewById(R.id.accept_no_num);
    }

    /**
     * First request in the refresh chain, sent from onResume; its reply is handled under
     * CODE_PERSONDETAIL.
     */
    private void getPersonDetail() {
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.careers.example/v2/getPersonDetail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
        System.out.println("https://api.careers.example/v2/getPersonDetail?uid=" + GlobalVariables.UID);
        service.setResultCode(CODE_PERSONDETAIL);
        // getResources needs the fragment attached to an activity; when it is not, nothing is sent
        // and no callback follows.
        if (isAdded()) {
            service.connectGet(mContext, this, getResources().getString(R.string.loading));
        }
    }

    /**
     * Second request in the chain, sent only from analyzePersonDetail, so the counters are fetched
     * only after a detail reply has parsed fully.
     */
    private void getPersonIndex() {
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.careers.example/v2/UserIndex?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
        service.setResultCode(CODE_PERSONINDEX);
        if (isAdded()) {
            service.connectGet(mContext, this, getResources().getString(R.string.loading));
        }
    }

    /**
     * Required by PostCallBackWithMessageId; this fragment sends only GET requests, and each one
     * is answered through getCallBack.
     */
    @Override
    public void postCallBack(int resultCode, String result, String messageId) {

    }

    /**
     * Single entry point for all three GET replies; it checks the envelope status first and then
     * branches on resultCode.
     */
    @Override
    public void getCallBack(int resultCode, String result) {
        // An empty reply is ignored with no message to the user.
        if (!result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws when a key is absent, so a reply lacking status or message goes
                // straight to the catch block and nothing is updated.
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equals("200")) {
                    if (resultCode == CODE_PERSONDETAIL) {
                        // getString returns JSON text for a nested object as well as for a string,
                        // so personinfo parses either way.
                        JSONObject jsoninfo = new JSONObject(jsonObject.getString("personinfo"));
                        // Stores the login identity and contact fields under the user preferences
                        // file; commit writes them before the globals are updated.
                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("user", Context.MODE_PRIVATE);
                        sharedPreferences.edit()
                                .putString("uid", GlobalVariables.UID)
                                .putString("phone", jsoninfo.getString("phone"))
                                .putString("username", jsoninfo.getString("username"))
                                .putString("email", jsoninfo.getString("email"))
                                .putString("avatar", jsoninfo.getString("avatar"))
                                .putString("loginname", GlobalVariables.LOGINNAME)
                                .commit();
                        // Updates the in-memory copies that other screens read, before
                        // analyzePersonDetail runs. If that method then throws on a missing field,
                        // the stored and global values are already new but the views and counters
                        // are not refreshed.
                        GlobalVariables.PHONE = jsoninfo.getString("phone");
                        GlobalVariables.AVATAR = jsoninfo.getString("avatar");
                        GlobalVariables.USERNAME = jsoninfo.getString("username");
                        GlobalVariables.EMAIL = jsoninfo.getString("email");
                        analyzePersonDetail(jsonObject);
                    } else if (resultCode == GETRESUME_CODE) {
                            // The whole raw reply is passed to MyCVActivity under result, which
                            // leaves the résumé parsing to that activity.
                            Intent i = new Intent(mContext, MyCVActivity.class);
                            i.putExtra("result", result);
                            startActivity(i);
                            getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    } else if (resultCode == CODE_PERSONINDEX) {
                        // Counter payload; each key is optional, and a missing one leaves that
                        // TextView and its personDetail field unchanged from earlier loads.
                        JSONObject jsonPersonIndex = new JSONObject(jsonObject.getString("data"));
                        if (jsonPersonIndex.has("jobnonum")) {
                            personDetail.jobnonum = jsonPersonIndex.getString("jobnonum");
                            accept_no_num.setText(personDetail.jobnonum);
                        }

                        if (jsonPersonIndex.has("jobnoticenum")) {
                            personDetail.jobnoticenum = jsonPersonIndex.getString("jobnoticenum");
                            wait_interview_num.setText(personDetail.jobnoticenum);
                        }

                        if (jsonPersonIndex.has("jobreadnum")) {
                            personDetail.jobreadnum = jsonPersonIndex.getString("jobreadnum");
                            seed_num.setText(personDetail.jobreadnum);
                        }
                        if (jsonPersonIndex.has("jobsuccnum")) {
                            personDetail.jobsuccnum = jsonPersonIndex.getString("jobsuccnum");
                            delivered_num.setText(personDetail.jobsuccnum);
                        }
                    } else {
                        // A status 200 reply with an unrecognised result code only shows the
                        // server message.
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Status 407 opens the login screen; every other non-200 status is dropped
                    // without feedback.
                    if ("407".equalsIgnoreCase(status)) {
                        Intent i = new Intent(mContext, LoginActivity.class);
                        mContext.startActivity(i);
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON or a missing required key is only logged, leaving the screen as
                // it was.
                e.printStackTrace();
            }
        }
    }

    /**
     * 解析人员信息
     *
     * @param jsonObject
     * @throws JSONException
     */
    private void analyzePersonDetail(JSONObject jsonObject) throws JSONException {
        // Re-parses personinfo from the full reply. Every getString here is mandatory, so one
        // absent key aborts the method before the views are filled.
        JSONObject jsoninfo = new JSONObject(jsonObject.getString("personinfo"));
        personDetail.setCompany(jsoninfo.getString("company"));
        personDetail.setCredit(jsoninfo.getString("credit"));
        personDetail.setEmplauth(jsoninfo.getString("emplauth"));
        personDetail.setPosition(jsoninfo.getString("position"));
        personDetail.setQq(jsoninfo.getString("qq"));
        personDetail.setEmail(jsoninfo.getString("email"));
        personDetail.setPhone(jsoninfo.getString("phone"));
        personDetail.setAvatar(jsoninfo.getString("avatar"));
        personDetail.setUsername(jsoninfo.getString("username"));
        personDetail.setUrl(jsoninfo.getString("url"));
        // initData must come first so the header shows the new profile, and getPersonIndex follows
        // so the counters are requested only after a detail reply has parsed fully.
        initData();
        getPersonIndex();
    }

    /**
     * Every branch except settings repeats the same rule: open the target when UID is non-empty,
     * otherwise open LoginActivity; each uses the same slide-in transition.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.person_info_layout:
                // Header area and avatar both open ArchivesActivity with flag mine, the same as
                // the archives row further down.
                if (!"".equals(GlobalVariables.UID)) {
                    Intent intent = new Intent(mContext, ArchivesActivity.class);
                    Bundle b = new Bundle();
                    b.putString("flag", "mine");
                    intent.putExtras(b);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // Settings opens without a login check, so it stays reachable while logged out.
            case R.id.personal_setting:
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.person_img:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent intent1 = new Intent(mContext, ArchivesActivity.class);
                    Bundle b1 = new Bundle();
                    b1.putString("flag", "mine");
                    intent1.putExtras(b1);
                    startActivity(intent1);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent intent2 = new Intent(mContext, LoginActivity.class);
                    startActivity(intent2);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // The four count cells differ only in job_state_flag: delivered, seed, wait_interview
            // and accept_no, which MyJobStateActivity receives as an extra.
            case R.id.delivered_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyJobStateActivity.class);
                    mIntent.putExtra("job_state_flag", "delivered");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.seed_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyJobStateActivity.class);
                    mIntent.putExtra("job_state_flag", "seed");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.wait_interview_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyJobStateActivity.class);
                    mIntent.putExtra("job_state_flag", "wait_interview");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.accept_no_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyJobStateActivity.class);
                    mIntent.putExtra("job_state_flag", "accept_no");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // The résumé row starts a network request instead of opening a screen directly;
            // MyCVActivity opens later from getCallBack, and only if the reply has status 200.
            case R.id.my_resume_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    getResume();
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // The overall job-state row sends an empty job_state_flag, unlike the four count
            // cells, which each send a specific value.
            case R.id.find_job_state_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyJobStateActivity.class);
                    mIntent.putExtra("job_state_flag", "");
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // Same destination and flag as the header and avatar taps.
            case R.id.my_archives_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent intent3 = new Intent(mContext, ArchivesActivity.class);
                    Bundle b3 = new Bundle();
                    b3.putString("flag", "mine");
                    intent3.putExtras(b3);
                    startActivity(intent3);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            // The remaining rows each open their own activity with no extras.
            case R.id.my_attention_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyRelationActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;

            case R.id.my_circle_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyCircleActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.my_collection_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, CollectedJobActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.my_event_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyEventActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.my_worktest_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyWorktestActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.my_eval_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyEvalActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
            case R.id.my_wallet_layout:
                if (!"".equals(GlobalVariables.UID)) {
                    Intent mIntent = new Intent(mContext, MyWalletActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    Intent mIntent = new Intent(mContext, LoginActivity.class);
                    startActivity(mIntent);
                    getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                }
                break;
        }
    }

    /**
     * Fetches the résumé under GETRESUME_CODE; like the other requests it is skipped when the
     * fragment is not attached.
     */
    private void getResume() {
        HttpConnectService service = new HttpConnectService();
        service.setUrl("https://api.careers.example/v2/getResume?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
        service.setResultCode(GETRESUME_CODE);
        if (isAdded()) {
            service.connectGet(mContext, this, getResources().getString(R.string.loading));
        }
    }

    /**
     * Ends the page-tracking session opened in onResume under the matching page name.
     */
    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PersonalFragment");
        super.onPause();
    }
}
