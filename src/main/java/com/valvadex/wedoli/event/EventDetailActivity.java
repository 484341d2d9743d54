/*
 * Shows one event's details and lets the user follow it, register for it and share it. Each time
 * the screen resumes it requests the event by the id passed in the intent, and getCallBack copies
 * the JSON reply into eventDetail before initData fills the views. initData also starts a
 * countdown to the registration deadline, renders the HTML description on a worker thread and
 * builds the tag chips. A follow click posts an add or delete request, and a successful reply
 * triggers a fresh fetch. A successful registration, reported through onActivityResult, opens a
 * dialog that leads to the share popup, whose rows hand a platform name to OnekeyShare.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.ObjEventDetail;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements both HTTP callback interfaces so that HttpConnectService delivers GET and POST
 * replies straight to this activity, on the same listener that handles every click.
 */
public class EventDetailActivity extends Activity implements View.OnClickListener,
		GetCallBack, PostCallBack {
	/**
	 * Set on the GET request and matched in getCallBack's switch; it is the only GET result code
	 * this screen issues.
	 */
	private static final int CODE_GETEVENTDETAIL = 0;
	private Context mContext;
	private Intent intent;
	/**
	 * The window's own attributes object is kept so the share popup can dim the screen and later
	 * restore it by changing alpha on this same instance.
	 */
	private WindowManager.LayoutParams lp;
	private ImageView back;
	private TextView event_share;
	private ImageView event_logo;
	private LinearLayout event_tag_layout;
	private TextView event_title;
	private TextView event_address;
	private TextView event_time;
	private TextView event_pubuname;
	private TextView event_joinnum;
	private TextView event_price;
	private TextView event_instruction;
	private TextView tv_more_instruction;
	private TextView event_follow;
	private TextView event_attend;
	private LinearLayout layout_event_photo_album_num;
	private FlowLayout flowLayout;
	private TextView event_apply_rest_time;
	private TextView event_photo_album_num;
	/**
	 * A single instance is filled field by field on every successful fetch, so values from an
	 * earlier reply stay in place until the next reply overwrites them.
	 */
	private ObjEventDetail eventDetail = new ObjEventDetail();
	/**
	 * Set to add when isfollow is 0 and to del when it is 1, then sent as the type body parameter;
	 * it stays null until the first detail reply arrives.
	 */
	private String eventCollectType = null;// 收藏模式
	private String event_eid;
	DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
	/**
	 * Formatting with this pattern and parsing the result back truncates a time to whole seconds,
	 * which is how the countdown math drops milliseconds.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * At most one countdown runs: the old one is cancelled before a new one is made and again in
	 * onDestroy.
	 */
	private TimeCount timeCount;

	/**
	 * Rebuilt from the comma-separated tag string on every initData run.
	 */
	private List<String> tagList = new ArrayList<String>();
	// 分享部分
	private View shareView;
	/**
	 * A new PopupWindow is created on every showPopShare call around the same shareView; onClick
	 * dismisses whichever one was created last.
	 */
	private PopupWindow popuShare;
	private RelativeLayout popWechatMoments;
	private RelativeLayout popWechat;
	private RelativeLayout popQQ;
	private RelativeLayout popSinaWeibo;
	private TextView popcancel;

	// 加载活动内容中的网络图片，相对路径补全为站点地址
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				URL url;
				// Any source that does not start with http, including a bare relative path, gets
				// the site root prefixed; both http and https sources are used as given.
				if (!source.startsWith("http")) {
					url = new URL("http://www.eventhub.example/" + source);
				} else {
					url = new URL(source);
				}
				// openStream blocks on the network, so this runs on whatever thread calls
				// Html.fromHtml, which here is the worker thread started in initData.
				drawable = Drawable.createFromStream(url.openStream(), "");
			} catch (Exception e) {
				e.printStackTrace();
				// A failed download yields a null drawable for that one image; the rest of the
				// HTML still renders.
				return null;
			}
			if (drawable != null) {
				// Without bounds a drawable has zero size and shows nothing inside the span, so it
				// is given its natural pixel size.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
			return drawable;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		MyApplication.getInstance().addActivity(this);
		lp = getWindow().getAttributes();
		mContext = this;

		initView();
		intent = getIntent();
		// The id is read in onCreate, and onResume always runs afterwards, so the first fetch
		// already has it.
		event_eid = intent.getStringExtra("event_eid");
	}

	@Override
	protected void onResume() {
		// Fetching on every resume refreshes join, follow and photo counts after returning from
		// the form, album or login screens; with no id the screen stays empty.
		if (event_eid != null) {
			getEventDetail();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (timeCount != null) {
			// Stops further onTick calls from touching views after the activity is gone.
			timeCount.cancel();
		}
		super.onDestroy();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		event_share = (TextView) findViewById(R.id.event_share);
		event_share.setOnClickListener(this);
		event_logo = (ImageView) findViewById(R.id.event_logo);
		event_title = (TextView) findViewById(R.id.event_title);
		event_address = (TextView) findViewById(R.id.event_address);
		event_time = (TextView) findViewById(R.id.event_time);
		event_pubuname = (TextView) findViewById(R.id.event_pubuname);
		event_joinnum = (TextView) findViewById(R.id.event_joinnum);
		event_price = (TextView) findViewById(R.id.event_price);
		event_instruction = (TextView) findViewById(R.id.event_instruction);
		tv_more_instruction = (TextView) findViewById(R.id.tv_more_instruction);
		tv_more_instruction.setOnClickListener(this);
		event_follow = (TextView) findViewById(R.id.event_follow);
		event_follow.setOnClickListener(this);
		event_attend = (TextView) findViewById(R.id.event_attend);
		event_attend.setOnClickListener(this);
		event_tag_layout = (LinearLayout) findViewById(R.id.event_tag_layout);
		layout_event_photo_album_num = (LinearLayout) findViewById(R.id.layout_event_photo_album_num);
		layout_event_photo_album_num.setOnClickListener(this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout);
		event_apply_rest_time = (TextView) findViewById(R.id.event_apply_rest_time);
		event_photo_album_num = (TextView) findViewById(R.id.event_photo_album_num);

		// Inflated once with no parent and reused by every popup that showPopShare creates.
		shareView = LayoutInflater.from(this).inflate(R.layout.popu_share, null);
		popWechatMoments = (RelativeLayout) shareView
				.findViewById(R.id.WechatMoments);
		popWechat = (RelativeLayout) shareView.findViewById(R.id.Wechat);
		popQQ = (RelativeLayout) shareView.findViewById(R.id.QQ);
		popSinaWeibo = (RelativeLayout) shareView.findViewById(R.id.SinaWeibo);
		popcancel = (TextView) shareView.findViewById(R.id.cancel);

		back.setOnClickListener(this);
		popWechatMoments.setOnClickListener(this);
		popWechat.setOnClickListener(this);
		popQQ.setOnClickListener(this);
		popSinaWeibo.setOnClickListener(this);
		popcancel.setOnClickListener(this);
	}

	/**
	 * Must run only after eventDetail holds a reply; started, ended and applydayed must be numeric
	 * strings, otherwise parseLong throws and the exception ends up in getCallBack's catch.
	 */
	private void initData() {
		ImageLoader.getInstance().displayImage(eventDetail.logo, event_logo,
				options);
		event_title.setText(eventDetail.title);
		event_address.setText(eventDetail.address);
		event_time.setText(VeDate.formatEventTimeWithoutSS(Long
				.parseLong(eventDetail.started))
				+ "—"
				+ VeDate.formatEventTimeWithoutSS(Long
						.parseLong(eventDetail.ended)));
		event_pubuname.setText(eventDetail.pubuname);
		event_joinnum.setText(eventDetail.joinnum + " 人");
		// Only these three spellings count as free; a value such as 0.000 or 0.5 falls through to
		// the paid label and colour.
		if (eventDetail.price.equals("0") || eventDetail.price.equals("0.0")
				|| eventDetail.price.equals("0.00"))
			event_price.setText("免费");
		else {
			event_price
					.setBackgroundColor(mContext.getResources().getColor(
							R.color.answer_false));
			event_price.setText("¥" + eventDetail.price);
		}
		// Any isfollow value other than 0 or 1 leaves both the button text and eventCollectType
		// unchanged.
		if (eventDetail.isfollow == 0) {
			eventCollectType = "add";
			event_follow.setText("收藏");
		} else if (eventDetail.isfollow == 1) {
			eventCollectType = "del";
			event_follow.setText("已收藏");
		}
		event_photo_album_num.setText(eventDetail.photonum);

		// The policy applies to the calling UI thread and only logs disk and network access there;
		// it does not block it.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		event_instruction.setMovementMethod(ScrollingMovementMethod
				.getInstance());
		// Replaces the scrolling method set just above; LinkMovementMethod extends
		// ScrollingMovementMethod, so the text still scrolls and its links become clickable.
		event_instruction.setMovementMethod(LinkMovementMethod.getInstance());
		// 内容中的图片在后台线程下载，取好后回到主线程显示
		final String content = eventDetail.content;
		// Html.fromHtml calls imgGetter synchronously for each img tag, so the downloads happen
		// off the UI thread, and the view is updated back on it through runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Spanned html = Html.fromHtml(content, imgGetter, null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						event_instruction.setText(html);
					}
				});
			}
		}).start();

		// 剩余报名时间
		if (timeCount != null) {
			// initData runs again after every refetch, so any earlier countdown is stopped before
			// a new one can replace it.
			timeCount.cancel();
		}
		String nowDate = sf.format(new Date());
		Date date = new Date();
		try {
			// Round-trips the current time through sf to drop milliseconds, so 12:00:05.870
			// becomes 12:00:05.000.
			date = sf.parse(nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Long nowDateL = date.getTime();
		// A user who already joined keeps the joined label but still sees the countdown; stopapply
		// 1 hides the countdown; otherwise the button stays active until the deadline passes.
		if (eventDetail.isjoin == 1) {
			event_attend.setText("我已报名");
			event_attend.setClickable(false);
			// applydayed is in seconds, so appending 000 turns it into milliseconds, e.g.
			// 1700000000 becomes 1700000000000; a positive gap starts a countdown that ticks every
			// 100 ms.
			if (getDayCount(eventDetail.applydayed + "000", nowDateL) > 0) {
				timeCount = new TimeCount(getDayCount(eventDetail.applydayed
						+ "000", nowDateL), 100);
				timeCount.start();
			} else {
				event_apply_rest_time.setText("报名已结束！");
			}
		} else if (eventDetail.stopapply.equals("1")) {
			event_attend.setText("停止报名");
			event_attend.setClickable(false);
			event_apply_rest_time.setVisibility(View.GONE);
		} else {
			if (getDayCount(eventDetail.applydayed + "000", nowDateL) > 0) {
				timeCount = new TimeCount(getDayCount(eventDetail.applydayed
						+ "000", nowDateL), 100);
				timeCount.start();
			} else {
				event_apply_rest_time.setText("报名已结束！");
				event_attend.setText("报名结束");
				event_attend.setBackgroundColor(mContext.getResources()
						.getColor(R.color.answer_false));
				event_attend.setClickable(false);
			}
		}
		// Checked after the registration branches so that an event whose end time has passed
		// overrides any label set above, joined or not.
		if (nowDateL > Long.parseLong(eventDetail.ended + "000")) {
			event_attend.setText("圆满结束");
			event_attend.setClickable(false);
		}

		// Tag
		tagList.clear();
		// An empty tag string hides the tag row, yet setFlowLayout is still called with the empty
		// list so chips from an earlier reply are removed.
		if (eventDetail.tag == null || eventDetail.tag.equals("")) {
			event_tag_layout.setVisibility(View.GONE);
		} else {
			// split drops trailing empty strings but keeps inner ones, so a,,b gives three
			// entries, one of them an empty chip.
			String[] tagArray = eventDetail.tag.split(",");
			for (int i = 0; i < tagArray.length; i++) {
				tagList.add(tagArray[i]);
			}
		}
		setFlowLayout(tagList);
	}

	// 布局动态显示Tag标签
	private void setFlowLayout(List<String> tagList) {
		// Clears every chip first, then inflates one chip per tag with attachToRoot false and adds
		// it, so repeated calls never stack chips; the layout is made visible even when the list
		// is empty.
		LayoutInflater inflater = LayoutInflater.from(this);
		flowLayout.removeAllViews();
		flowLayout.setVisibility(View.VISIBLE);
		System.out.println("tagList.size()=" + tagList.size());
		if (tagList.size() == 0) {
			return;
		}
		for (int i = 0; i < tagList.size(); i++) {
			View tagView = inflater.inflate(R.layout.circle_tag_layout,
					flowLayout, false);
			TextView tagName = (TextView) tagView.findViewById(R.id.tag_name);
			LinearLayout layout = (LinearLayout) tagView
					.findViewById(R.id.tag_all);
			tagName.setText(tagList.get(i));
			flowLayout.addView(tagView);
		}
	}

	// 报名剩余时间功能
	private Long getDayCount(String endString, Long startString) {
		// Despite the parameter names, endString is a millisecond string and startString is a
		// millisecond value; both are formatted and parsed through sf so each is cut to whole
		// seconds before subtracting.
		Date Ended = new Date(Long.valueOf(endString).longValue());
		Date Published = new Date(startString.longValue());

		String end = sf.format(Ended);
		String start = sf.format(Published);
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = sf.parse(end);
			date2 = sf.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// Returns end minus start in milliseconds, e.g. end 1700000000000 and now 1699999940000
		// give 60000, one minute; a past deadline gives zero or a negative value.
		Long msCount = cal1.getTimeInMillis() - cal2.getTimeInMillis();
		return msCount;
	}

	/**
	 * Built and started from initData on the UI thread, so its callbacks can update views
	 * directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Applies the same closed state that initData uses when the deadline has already
			// passed on load.
			event_apply_rest_time.setText("报名已结束！");
			event_attend.setText("报名结束");
			event_attend.setBackgroundColor(mContext.getResources().getColor(
					R.color.answer_false));
			event_attend.setClickable(false);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			event_apply_rest_time.setText("离报名结束剩余："
					+ formatTime(millisUntilFinished));
		}
	}

	// 计算报名剩余时间
	public static String formatTime(Long mss) {
		// Splits a millisecond count into days, hours, minutes and seconds, e.g. 90061000 gives 1
		// day, 1 hour, 1 minute, 1 second; each modulo removes the larger units first.
		long days = mss / (1000 * 60 * 60 * 24);
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return days + " 天 " + hours + " 小时 " + minutes + " 分 " + seconds
				+ " 秒 ";
	}

	// 请求和得到活动详情
	private void getEventDetail() {
		// The token and user id come from GlobalVariables; setting the result code lets
		// getCallBack know which reply it is parsing, and connectGet shows the loading text while
		// waiting.
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.eventhub.example/v2/getEventDetail?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&eid=" + event_eid);
		System.out.println("https://api.eventhub.example/v2/getEventDetail?uid="
				+ GlobalVariables.UID + "&eid=" + event_eid);
		service.setResultCode(CODE_GETEVENTDETAIL);
		service.connectGet(mContext, this,
				getResources().getString(R.string.loading));
	}

	// 活动收藏
	private void collectEvent() {
		// Sends add or del from eventCollectType; the button label only changes after the refetch
		// triggered in postCallBack brings a new isfollow.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("eid", event_eid);
		params.addBodyParameter("type", eventCollectType);
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.eventhub.example/v2/collectEvent?access_token="
				+ GlobalVariables.access_token);
		service.connectPost(this, this, params,
				getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		try {
			// status is read as a string; any missing key makes getString or getInt throw, the
			// catch only prints it, and the fields assigned before the failure keep their new
			// values.
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETEVENTDETAIL:
					JSONObject jsonEventDetail = jsonObject
							.getJSONObject("data");
					eventDetail.uid = jsonEventDetail.getString("uid");
					eventDetail.weight = jsonEventDetail.getString("weight");
					eventDetail.tag = jsonEventDetail.getString("tag");
					eventDetail.follownum = jsonEventDetail
							.getString("follownum");
					eventDetail.ended = jsonEventDetail.getString("ended");
					eventDetail.applycheck = jsonEventDetail
							.getString("applycheck");
					eventDetail.recommend = jsonEventDetail
							.getString("recommend");
					eventDetail.eid = jsonEventDetail.getString("eid");
					eventDetail.pubtype = jsonEventDetail.getString("pubtype");
					eventDetail.isjoin = jsonEventDetail.getInt("isjoin");
					eventDetail.changed = jsonEventDetail.getString("changed");
					eventDetail.city = jsonEventDetail.getString("city");
					eventDetail.isrefun = jsonEventDetail.getString("isrefun");
					eventDetail.refun = jsonEventDetail.getString("refun");
					eventDetail.title = jsonEventDetail.getString("title");
					eventDetail.created = jsonEventDetail.getString("created");
					eventDetail.eventnum = jsonEventDetail
							.getString("eventnum");
					eventDetail.joinnum = jsonEventDetail.getString("joinnum");
					eventDetail.pubpcid = jsonEventDetail.getString("pubpcid");
					eventDetail.applyday = jsonEventDetail
							.getString("applyday");
					eventDetail.eventprice = jsonEventDetail
							.getString("eventprice");
					eventDetail.note = jsonEventDetail.getString("note");
					eventDetail.logo = jsonEventDetail.getString("logo");
					eventDetail.unrefunreason = jsonEventDetail
							.getString("unrefunreason");
					eventDetail.prov = jsonEventDetail.getString("prov");
					eventDetail.viewnum = jsonEventDetail.getString("viewnum");
					eventDetail.tagid = jsonEventDetail.getString("tagid");
					eventDetail.applydayed = jsonEventDetail
							.getString("applydayed");
					eventDetail.refunover = jsonEventDetail
							.getString("refunover");
					eventDetail.status = jsonEventDetail.getString("status");
					eventDetail.website = jsonEventDetail.getString("website");
					eventDetail.pubavatar = jsonEventDetail
							.getString("pubavatar");
					eventDetail.pubuname = jsonEventDetail.getString("pubuname");
					eventDetail.themeid = jsonEventDetail.getString("themeid");
					eventDetail.photonum = jsonEventDetail.getString("photonum");
					eventDetail.provid = jsonEventDetail.getString("provid");
					eventDetail.cityid = jsonEventDetail.getString("cityid");
					eventDetail.content = jsonEventDetail.getString("content");
					eventDetail.price = jsonEventDetail.getString("price");
					eventDetail.address = jsonEventDetail.getString("address");
					eventDetail.styleid = jsonEventDetail.getString("styleid");
					eventDetail.isfollow = jsonEventDetail.getInt("isfollow");
					eventDetail.started = jsonEventDetail.getString("started");
					eventDetail.comnum = jsonEventDetail.getString("comnum");
					eventDetail.estatus = jsonEventDetail.getString("estatus");
					eventDetail.stopapply = jsonEventDetail
							.getString("stopapply");
					// Called only after every field has been copied, since initData reads many of
					// them.
					initData();
					break;
				default:
					break;

				}
			} else if ("407".equalsIgnoreCase(status)) {
				// Opens login without finishing this screen, so returning from it fires onResume
				// and refetches with the new credentials.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {
				// Any success reply here comes from the follow request, so the detail is fetched
				// again to refresh the follow label.
				getEventDetail(); // 刷新数据
			} else {
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取报名成功Request
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, not requestCode; the registration form is the only screen
		// this activity starts for a result.
		switch (resultCode) {
		case RESULT_OK:
			setDialog();
			break;

		default:
			break;
		}
	}

	private void setDialog() {
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.dialog_event_attend_success, null);

		TextView dialog_text = (TextView) layout.findViewById(R.id.dialog_text);
		dialog_text.setText("报名成功!");
		TextView btnConfirm = (TextView) layout.findViewById(R.id.btnConfirm);
		TextView btnMyEvent = (TextView) layout.findViewById(R.id.btnMyEvent);

		// Content is set after show(), because AlertDialog installs its own layout when first
		// shown and would replace a view set any earlier.
		final Dialog dialog = new AlertDialog.Builder(this).create();// 创建AlertDialog对象
		// The dialog can't be closed by an outside tap, so the user must choose one of its two
		// buttons.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		dialog.getWindow().setContentView(layout);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Confirming leads straight into the share popup for the newly joined event.
				showPopShare();
			}
		});

		btnMyEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyEventActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				// This screen is finished so that going back from the user's event list does not
				// return to it.
				EventDetailActivity.this.finish();
			}
		});
	}

	// handle the click event
	@Override
	public void onClick(View v) {
		// One listener serves the screen's buttons and the share popup's rows; the view id tells
		// them apart.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.event_share:
			showPopShare();
			break;
		case R.id.layout_event_photo_album_num:
			Intent intent = new Intent(mContext,
					EventPhotoAlbumActivity.class);
			intent.putExtra("event_title", eventDetail.title);
			intent.putExtra("event_eid", eventDetail.eid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.tv_more_instruction:
			Intent intent3 = new Intent(mContext, EventMoreInstructionActivity.class);
			intent3.putExtra("event_content", eventDetail.content);
			intent3.putExtra("event_title", eventDetail.title);
			mContext.startActivity(intent3);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.event_follow:
			collectEvent();
			break;
		case R.id.event_attend:
			Intent intent2 = new Intent(mContext,
					EventRegistFormActivity.class);
			intent2.putExtra("event_eid", eventDetail.eid);
			startActivityForResult(intent2, 0);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.cancel:
			// These ids exist only inside shareView, so these cases can only fire while a popup
			// exists.
			popuShare.dismiss();
			break;
		case R.id.WechatMoments:
			// Each share row starts sharing to its platform name and then closes the popup, which
			// also restores the window alpha.
			showShare(false, "WechatMoments", false);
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
		default:
			break;
		}
	}

	private void showPopShare() {
		// A PopupWindow needs an explicit width and height to appear; focusable plus outside
		// touchable lets a tap elsewhere or the back key close it.
		popuShare = new PopupWindow(shareView);
		/**
		 * 如果不设置宽度或高度，那么你的弹出窗口将不会弹出来
		 */
		popuShare.setWidth(LayoutParams.MATCH_PARENT);
		popuShare.setHeight(LayoutParams.WRAP_CONTENT);
		popuShare.setOutsideTouchable(true);
		popuShare.setFocusable(true);
		// Dims the activity window while the popup is open; the dismiss listener sets the same
		// attributes object back to full opacity.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuShare.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		// Some Android releases only dismiss a popup on an outside touch when it has a background
		// drawable, so an empty ColorDrawable is set.
		popuShare.setBackgroundDrawable(new ColorDrawable());
		popuShare.showAtLocation(shareView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Every caller passes a platform name and silent false, so OnekeyShare targets that platform
	 * directly and still shows its edit screen; the link is built from event_eid and the image
	 * from the event logo.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {
		final OnekeyShare oks = new OnekeyShare();
		// title标题，朋友圈、信息和QQ空间使用
		oks.setTitle("【活动家】活动分享");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl("http://www.eventhub.example/event/" + event_eid);
		// url在微信、微博，Facebook等平台中使用
		oks.setUrl("http://www.eventhub.example/event/" + event_eid);
		// text是分享文本
		oks.setText("一起去参加活动吧！: " + eventDetail.title);
		// imageUrl是网络图片的url
		oks.setImageUrl(eventDetail.logo);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setSilent(silent);
		// 启动分享GUI
		oks.show(this);
	}

}
