/*
 * Shows a paged list of help requests with pull-to-refresh at both ends, plus a second mode that
 * swaps the title bar and list for a search box, a menu of personal lists and a flow of tag labels
 * fetched from the server. All three requests (list page, tags, detail) go through one
 * HttpConnectService: each call sets a result code, then the URL, then connects, and getCallBack
 * branches on that code. mHelps is shared by reference with HelpAdapter, so every change to it is
 * followed by notifyDataSetChanged. Tapping a row fetches its detail first and then hands the raw
 * response to SkillDetailActivity; tag taps and typed searches open SkillSearchActivity.
 */
package com.valvadex.wedoli.skill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.HelpAdapter;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.Help;
import com.valvadex.wedoli.object.Tag;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SkillActivity extends Activity implements OnClickListener, GetCallBack, OnRefreshListener<ListView>, OnEditorActionListener, OnItemClickListener {

    private RelativeLayout mBackLayout;
    private LinearLayout mReleaseHelpLayout;//发布求助板块
    private TextView mTitleTextView;
    private ImageView mTitleRightImageView;
    private PullToRefreshListView mListView;
    private HelpAdapter mAdapter;

    /**
     * Page number sent with the next list request; set to 1 before a fresh load and incremented by
     * a footer pull, so one footer pull after a fresh load sends pageindex=2.
     */
    private int pageindex;

    private HttpConnectService serverConnection;//网络连接
    /**
     * Same list instance HelpAdapter displays; list pages are appended to it, and it is cleared
     * only before a fresh load.
     */
    private List<Help> mHelps=new ArrayList<Help>();
    private RelativeLayout mTitleRightLayout;

    /**
     * When it passes the IsNullUtils.isNull check, list loads use the user-scoped URL carrying the
     * keyword; it is set back to "" whenever the screen returns to plain mode.
     */
    private String keywords;
    private EditText searchEditText;
    private TextView cancelTextView;

    /**
     * CODE_* values are request codes for startActivityForResult, while CONN_* values are handed
     * to HttpConnectService and come back in getCallBack, so equal numbers across the two groups
     * are never compared with each other.
     */
    private static final int CODE_SKILLSEARCH=4;
    private static final int CODE_RELEASEHELP=1;
    private static final int CONN_GETHELP=1;

    private static final int CONN_GETHELPTAG=2;
    private static final int CODE_HELPDETAIL=2;
    private LinearLayout mSecondTitleLayout;
    private RelativeLayout mFirstTitleLayout;
    private LinearLayout mSelectMenu;
    private FlowLayout mFlowLayout;
    private LayoutInflater mInflater;
    /**
     * The index of each tag in this list is also the view id given to its label in setFlowLayout,
     * which is how onClick maps a tapped label back to its tag.
     */
    private List<Tag> mTags=new ArrayList<Tag>();
    private TextView mSelectByLableTV,mReleaseTV,mAttentionTV,mAnswerTV;

    private static final int CONN_GETHELPDETAIL=5;
    /**
     * Copied from the tapped row in onItemClick before the detail request, then read in
     * getCallBack when the response arrives to fill the SkillDetailActivity extras.
     */
    private int skillId;
    private int type;
    private int uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView; initViews must then run
        // before firstGetHelpList, which uses mListView, mSelectMenu and mAdapter.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_skill);
        serverConnection=new HttpConnectService();
        mInflater=LayoutInflater.from(this);
        initViews();
        firstGetHelpList();
    }

    private void initViews() {
        mFirstTitleLayout=(RelativeLayout) findViewById(R.id.firstTitle);
        mSecondTitleLayout=(LinearLayout) findViewById(R.id.secondTitle);
        mTitleTextView=(TextView) findViewById(R.id.titleTextView);
        mTitleTextView.setText(getResources().getString(R.string.skill));
        mBackLayout=(RelativeLayout) findViewById(R.id.backLayout);
        mBackLayout.setOnClickListener(this);
        mTitleRightLayout=(RelativeLayout) findViewById(R.id.titleRightLayout);
        mTitleRightLayout.setOnClickListener(this);
        mTitleRightImageView=(ImageView) findViewById(R.id.titleRightIV);
        mTitleRightImageView.setImageResource(R.drawable.sideslip_icon);
        cancelTextView=(TextView) findViewById(R.id.cancelTextView);
        cancelTextView.setOnClickListener(this);

        //我要提问
        mReleaseHelpLayout=(LinearLayout) findViewById(R.id.releaseHelpLayout);
        mReleaseHelpLayout.setOnClickListener(this);

        mFlowLayout=(FlowLayout) findViewById(R.id.flowLayout);
        mSelectMenu=(LinearLayout) findViewById(R.id.selectMenuLayout);
        searchEditText=(EditText) findViewById(R.id.searchEditText);
        searchEditText.setOnEditorActionListener(this);
        mSelectByLableTV=(TextView) findViewById(R.id.selectByLableTV);
        mSelectByLableTV.setOnClickListener(this);
        mReleaseTV=(TextView) findViewById(R.id.myReleaseTV);
        mReleaseTV.setOnClickListener(this);
        mAttentionTV=(TextView) findViewById(R.id.myAttentionTV);
        mAttentionTV.setOnClickListener(this);
        mAnswerTV=(TextView) findViewById(R.id.myAnswerTV);
        mAnswerTV.setOnClickListener(this);
        mListView=(PullToRefreshListView) findViewById(R.id.listView);
        //设置模式可以是下拉，也可以是上拉
        mListView.setMode(Mode.BOTH);
        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mAdapter=new HelpAdapter(this, mHelps,false);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch(id){
            case R.id.backLayout:
                finish();
                break;
            // Enters search mode: hides the plain title and list, shows the search title and menu,
            // and fetches tags so the flow layout can be rebuilt.
            case R.id.titleRightLayout:
                mFirstTitleLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mSecondTitleLayout.setVisibility(View.VISIBLE);
                mSelectMenu.setVisibility(View.VISIBLE);
                getHelpSkillTag();
                break;
            // Leaves search mode and reloads page 1 with no keyword, clearing both the field and
            // the box so the next list URL is the plain one.
            case R.id.cancelTextView:
                mFirstTitleLayout.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
                mSecondTitleLayout.setVisibility(View.GONE);
                mSelectMenu.setVisibility(View.GONE);
                //将关键字设为空串
                keywords="";
                searchEditText.setText("");
                firstGetHelpList();
                break;
            case R.id.releaseHelpLayout:
                //判断是否已登录
                if(GlobalVariables.UID.equals("")){
                    Intent LoginIntent=new Intent(SkillActivity.this, LoginActivity.class);
                    startActivity(LoginIntent);
                }else{
                    Intent intent=new Intent(SkillActivity.this, ReleaseSkillActivity.class);
                    startActivityForResult(intent, CODE_RELEASEHELP);
                }
                break;
            // No action is taken for this entry.
            case R.id.selectByLableTV:
                break;
            case R.id.myReleaseTV:
                //跳转到我的求助
                //判断是否已登录
                if(GlobalVariables.UID.equals("")){
                    Intent LoginIntent=new Intent(SkillActivity.this, LoginActivity.class);
                    startActivity(LoginIntent);
                }else{
                    Intent intent=new Intent(SkillActivity.this, MyReleaseActivity.class);
                    // MyReleaseActivity is opened with type 1 here and with type 2 for the
                    // followed list below.
                    intent.putExtra("type", 1);
                    startActivity(intent);
                }
                break;
            case R.id.myAttentionTV:
                //跳转到我关注的求助
                //判断是否已登录
                if(GlobalVariables.UID.equals("")){
                    Intent LoginIntent=new Intent(SkillActivity.this, LoginActivity.class);
                    startActivity(LoginIntent);
                }else{
                    Intent intent=new Intent(SkillActivity.this, MyReleaseActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);
                }
                break;
            case R.id.myAnswerTV:
                //跳转到我回答的求助
                //判断是否已登录
                if(GlobalVariables.UID.equals("")){
                    Intent LoginIntent=new Intent(SkillActivity.this, LoginActivity.class);
                    startActivity(LoginIntent);
                }else{
                    Intent intent=new Intent(SkillActivity.this, MyAttentedActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                //标签点击事件
                if(id < mTags.size() && id >= 0){
                    keywords=mTags.get(id).name;
                    Intent intent=new Intent(SkillActivity.this, SkillSearchActivity.class);
                    intent.putExtra("keywords", keywords);
                    startActivityForResult(intent, CODE_SKILLSEARCH);
                }
                break;
        }
    }

    /**
     * 联网获取求助列表
     * */
    private void getHelpSkill(){
        try{
            // The result code has to be set before connectGet so getCallBack can route the reply;
            // since one service object is shared, only the code set last is kept.
            serverConnection.setResultCode(CONN_GETHELP);
            //url
            StringBuffer urlBuffer=new StringBuffer("");
            // A keyword switches to the user-scoped endpoint, which also carries uid and the
            // encoded keyword; otherwise the general list endpoint is used with only the page
            // parameters.
            if (!IsNullUtils.isNull(keywords)) {
                urlBuffer.append("https://api.service.example/v2/getUserHelpSkill?access_token="+GlobalVariables.access_token
                        +"&stypeid=2&uid="+GlobalVariables.UID+"&pageindex="+pageindex+"&pagesize=15");
                // URLEncoder escapes the keyword as UTF-8, for example a space becomes "+" and
                // each non-ASCII character becomes percent-encoded bytes.
                urlBuffer.append("&keywords="+URLEncoder.encode(keywords, "UTF-8"));
            } else {
                urlBuffer.append("https://api.service.example/v2/getHelpSkill?access_token="+GlobalVariables.access_token+"&stypeid=2"
                        +"&pageindex="+pageindex+"&pagesize=15");
            }
            serverConnection.setUrl(urlBuffer.toString());
            //执行网络连接操作
            serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 联网获取技能标签
     * */
    private void getHelpSkillTag(){
        try{
            serverConnection.setResultCode(CONN_GETHELPTAG);
            //url
            StringBuffer urlBuffer=new StringBuffer("");
            urlBuffer.append("https://api.service.example/v2/getHelpSkillTag?access_token="+GlobalVariables.access_token
                    +"&stypeid=2");
            serverConnection.setUrl(urlBuffer.toString());
            //执行网络连接操作
            serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void getCallBack(int resultCode, String result) {
        // Called first for every reply so the pull indicator stops even when the body cannot be
        // parsed.
        mListView.onRefreshComplete();
        try {
            JSONObject jsonObject=new JSONObject(result);
            String status=jsonObject.getString("status");
            if(resultCode==CONN_GETHELP){
                if ("200".equalsIgnoreCase(status)) {
                    JSONArray jsonArray=jsonObject.getJSONArray("datas");
                    // Rows are appended, not replaced: a fresh load already cleared mHelps before
                    // its request, so footer pages pile up after earlier ones.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonHelp=jsonArray.optJSONObject(i);
                        Help help=new Help();
                        // getInt and getString throw when a key is missing or of the wrong type;
                        // the catch below then keeps the rows already added and refreshes the
                        // adapter.
                        help.answernum=jsonHelp.getInt("answernum");
                        help.uid=jsonHelp.getInt("uid");
                        help.id=jsonHelp.getInt("id");
                        help.username=jsonHelp.getString("username");
                        help.title=jsonHelp.getString("title");
                        help.typevalue=jsonHelp.getString("typevalue");
                        help.avatar=jsonHelp.getString("avatar");
                        help.viewnum=jsonHelp.getInt("viewnum");
                        help.isaccept=jsonHelp.getInt("isaccept");
                        help.follownum=jsonHelp.getInt("follownum");
                        // The server's optype field is stored as help.type and later sent back as
                        // the type of the detail request.
                        help.type=jsonHelp.getInt("optype");
                        help.answer=jsonHelp.getString("comment");
                        mHelps.add(help);
                    }
                }else{
                    MyToast.showToast(this, jsonObject.getString("message"));
                }
                // The adapter is notified even when the status is not 200, so a header refresh
                // that cleared the list shows it empty.
                mAdapter.notifyDataSetChanged();
            }else if (resultCode == CONN_GETHELPTAG) {
                if ("200".equalsIgnoreCase(status)) {
                    // The old tags are dropped only on a successful reply, so a failed fetch
                    // leaves the previous labels in place.
                    mTags.clear();
                    JSONArray jsonArray=jsonObject.getJSONArray("tags");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonTag=jsonArray.optJSONObject(i);
                        Tag tag=new Tag();
                        tag.id=jsonTag.getInt("id");
                        tag.name=jsonTag.getString("name");
                        mTags.add(tag);
                    }
                    setFlowLayout();
                }else{
                    MyToast.showToast(this, jsonObject.getString("message"));
                }
            }else if (resultCode==CONN_GETHELPDETAIL) {
                // The detail reply is not parsed here; it is passed whole in the result extra,
                // together with the id, type and uid captured in onItemClick.
                Intent intent=new Intent(SkillActivity.this, SkillDetailActivity.class);
                intent.putExtra("id", skillId);
                intent.putExtra("type", type);
                intent.putExtra("uid", uid);
                intent.putExtra("result", result);
                startActivityForResult(intent, CODE_HELPDETAIL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 标签列表
     * */
    private void setFlowLayout(){
        // Clearing first keeps repeated tag fetches from stacking duplicate labels. Each label is
        // inflated with the flow layout as parent but not attached, so it gets that parent's
        // layout params before addView.
        mFlowLayout.removeAllViews();

        for (int i = 0; i < mTags.size(); i++) {
            TextView textView=(TextView) mInflater.inflate(R.layout.textview_label, mFlowLayout,false);
            textView.setText(mTags.get(i).name);
            // The list index becomes the view id so the default branch of onClick can look the tag
            // up again.
            textView.setId(i);
            textView.setOnClickListener(this);
            mFlowLayout.addView(textView);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A header pull restarts at page 1 and clears the visible rows before the request; a
        // footer pull keeps the rows and asks for the following page.
        if (refreshView.isHeaderShown()) {
            pageindex=1;
            mHelps.clear();
            mAdapter.notifyDataSetChanged();
            getHelpSkill();
        }else if (refreshView.isFooterShown()) {
            pageindex++;
            getHelpSkill();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Runs for any editor action. The typed text stays in keywords, and since
        // SkillSearchActivity is started without a result here, a later pull on this screen keeps
        // using the keyword URL until cancel resets it.
        keywords=searchEditText.getText().toString();
        if ("".equals(keywords)) {
            MyToast.showToast(this, getResources().getString(R.string.keyEmpty));
        }else {
            Intent intent=new Intent(this, SkillSearchActivity.class);
            intent.putExtra("keywords", keywords);
            startActivity(intent);
        }
        // Returning false leaves the editor's default action handling in place.
        return false;
    }

    /**
     * 清空数据
     * */
    private void firstGetHelpList(){
        // Shared fresh-load path: makes the list visible and hides the menu, resets to page 1,
        // clears the rows and requests again with whatever keywords holds.
        if (mListView.getVisibility()==View.GONE) {
            mListView.setVisibility(View.VISIBLE);
        }
        if (mSelectMenu.getVisibility()==View.VISIBLE) {
            mSelectMenu.setVisibility(View.GONE);
        }
        pageindex=1;
        mHelps.clear();
        mAdapter.notifyDataSetChanged();
        getHelpSkill();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //判断有否登录
        if(GlobalVariables.UID.equals("")){
            Intent LoginIntent=new Intent(SkillActivity.this, LoginActivity.class);
            startActivity(LoginIntent);
        }else{
            // The code treats position 0 as a header row of the pull-to-refresh list, so
            // position-1 indexes mHelps; for example, the first data row arrives as position 1 and
            // reads mHelps.get(0).
            skillId=mHelps.get(position-1).id;
            type=mHelps.get(position-1).type;
            uid=mHelps.get(position-1).uid;
            getHelpSkillDetail();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The release screen triggers a reload only when it returns result code 1; a return from
        // search restores plain mode and reloads whatever the result was.
        if (requestCode==CODE_RELEASEHELP) {
            if (resultCode==1) {
                keywords="";
                searchEditText.setText("");
                firstGetHelpList();
            }
        }else if (requestCode==CODE_SKILLSEARCH) {
            mFirstTitleLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            mSecondTitleLayout.setVisibility(View.GONE);
            mSelectMenu.setVisibility(View.GONE);
            //将关键字设为空串
            keywords="";
            searchEditText.setText("");
            firstGetHelpList();
        }
    }

    /**
     * 联网获取求助详情列表
     * */
    private void getHelpSkillDetail(){
        try{
            serverConnection.setResultCode(CONN_GETHELPDETAIL);
            //url
            StringBuffer urlBuffer=new StringBuffer("");
            // Always asks for page 1 with page size 15, using the id and type stored from the
            // tapped row and the signed-in user's uid.
            urlBuffer.append("https://api.service.example/v2/getHelpSkillDetail?access_token="+GlobalVariables.access_token
                    +"&id="+skillId+"&type="+type+"&uid="+GlobalVariables.UID+"&stypeid=2"+"&pageindex=1&pagesize=15");
            serverConnection.setUrl(urlBuffer.toString());
            //执行网络连接操作
            serverConnection.connectGet(this, this, getResources().getString(R.string.loading));
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
