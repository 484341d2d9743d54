/*
 * Shows the details of one event registration order. onCreate reads an order id from the launching
 * intent, binds the views, and for a usable id starts a GET request. The response arrives in
 * getCallBack, which parses three nested JSON objects (event, order and event member) into the
 * three holder fields and then calls initData to copy them into the views. initData therefore
 * depends on initView having run and on all three holders having been filled. A 407 status opens
 * LoginActivity, and any other non-200 status shows the server's message as a toast.
 */
package com.valvadex.wedoli.event;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.ObjOrderEvent;
import com.valvadex.wedoli.object.ObjOrderEventDetail;
import com.valvadex.wedoli.object.ObjOrderEventMember;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.util.VeDate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 我报名的会议详情
 */
public class EventOrderDetailActivity extends Activity implements View.OnClickListener, GetCallBack {
	private Intent intent;
	private Context mContext;
	/**
	 * Stays null when the intent has no "orderid" extra. In that case, or when the value is "0",
	 * no request is sent and the views keep their layout defaults.
	 */
	private String orderid = null;
	
	/**
	 * Passed to the service as the result code. getCallBack does not check it, because this screen
	 * only ever sends this one request.
	 */
	private static final int CODE_GETEVENTORDERDETAIL = 0;
	
	private ImageView back;
	private RelativeLayout edit_name_layout, edit_mobilephone_layout, edit_email_layout, edit_company_name_layout, edit_position_layout;
	
	private TextView event_title, event_address, event_time, event_price, tv_name, tv_mobilephone, 
			tv_email, tv_company_name, tv_position, tv_ordernum, tv_orderdate, tv_paydate, tv_payment;
	private ImageView event_logo;
	
	/**
	 * The three holders start empty. getCallBack overwrites their fields in place before initData
	 * reads them.
	 */
	private ObjOrderEvent orderEvent = new ObjOrderEvent();
	private ObjOrderEventDetail orderEventDetail = new ObjOrderEventDetail();
	private ObjOrderEventMember orderEventMember = new ObjOrderEventMember();
	
	private DisplayImageOptions options = MyApplication.getDisplayDefaultOption();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_order_detail);
		mContext = this;
		
		MyApplication.getInstance().addActivity(this);
		
		intent = getIntent();
		orderid = intent.getStringExtra("orderid");
		
		// Views must be bound before the request starts, because the asynchronous callback ends in
		// initData, which writes straight to these fields.
		initView();
		if(orderid!=null&&!orderid.equals("0")){
			getOrderEventDetail();
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		
		event_title = (TextView) findViewById(R.id.event_title);
		event_address = (TextView) findViewById(R.id.event_address);
		event_time = (TextView) findViewById(R.id.event_time);
		event_logo = (ImageView) findViewById(R.id.event_logo);
		event_price = (TextView) findViewById(R.id.event_price);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		tv_position = (TextView) findViewById(R.id.tv_position);
		
		
		edit_name_layout = (RelativeLayout) findViewById(R.id.edit_name_layout);
		edit_mobilephone_layout = (RelativeLayout) findViewById(R.id.edit_mobilephone_layout);
		edit_email_layout = (RelativeLayout) findViewById(R.id.edit_email_layout);
		edit_company_name_layout = (RelativeLayout) findViewById(R.id.edit_company_name_layout);
		edit_position_layout = (RelativeLayout) findViewById(R.id.edit_position_layout);
		
		tv_ordernum = (TextView) findViewById(R.id.tv_ordernum);
		tv_orderdate = (TextView) findViewById(R.id.tv_orderdate);
		tv_paydate = (TextView) findViewById(R.id.tv_paydate);
		tv_payment = (TextView) findViewById(R.id.tv_payment);
	}
	
	private void initData() {
		event_title.setText(orderEvent.title);
		// The province is followed by a space, but the city and address are joined with no
		// separator. For example, prov "P", city "C" and address "A" display as "P CA".
		event_address.setText(orderEvent.prov+" "+orderEvent.city+orderEvent.address);
		// The started and ended values arrive as strings and must parse as longs. A
		// NumberFormatException thrown here leaves initData and is caught in getCallBack, so none
		// of the later views are filled.
		event_time.setText(VeDate.formatEventTimeWithoutSS(Long.parseLong(orderEvent.started))+"—"+VeDate.formatEventTimeWithoutSS(Long.parseLong(orderEvent.ended)));
		ImageLoader.getInstance().displayImage(orderEvent.logo, event_logo, options);
		event_price.setText("¥"+orderEvent.price);
		
		tv_ordernum.setText("订单号: "+orderEventDetail.ordernum);
		// orderdate and paydate go through the same Long.parseLong formatting as the event times,
		// so each must be a numeric string.
		tv_orderdate.setText("下单时间: "+VeDate.formatEventTimeWithoutSS(Long.parseLong(orderEventDetail.orderdate)));
		tv_paydate.setText("支付时间: "+VeDate.formatEventTimeWithoutSS(Long.parseLong(orderEventDetail.paydate)));
		tv_payment.setText("支付方式: "+orderEventDetail.paymenttxt);
		
		// Each member row is made visible only when its field is non-null and non-empty. Otherwise
		// the row keeps whatever visibility the layout gave it, and its text is never set.
		if(orderEventMember.username!=null&&!orderEventMember.username.equals("")){
			edit_name_layout.setVisibility(View.VISIBLE);
			tv_name.setText(orderEventMember.username);
		}
		if(orderEventMember.phone!=null&&!orderEventMember.phone.equals("")){
			edit_mobilephone_layout.setVisibility(View.VISIBLE);
			tv_mobilephone.setText(orderEventMember.phone);
		}
		if(orderEventMember.email!=null&&!orderEventMember.email.equals("")){
			edit_email_layout.setVisibility(View.VISIBLE);
			tv_email.setText(orderEventMember.email);
		}
		if(orderEventMember.company!=null&&!orderEventMember.company.equals("")){
			edit_company_name_layout.setVisibility(View.VISIBLE);
			tv_company_name.setText(orderEventMember.company);
		}
		if(orderEventMember.position!=null&&!orderEventMember.position.equals("")){
			edit_position_layout.setVisibility(View.VISIBLE);
			tv_position.setText(orderEventMember.position);
		}
	}
	
	private void getOrderEventDetail() {
		HttpConnectService service = new HttpConnectService();
		// The token and uid come from GlobalVariables, and the order id from the intent. All three
		// are concatenated into the query without encoding.
		service.setUrl("https://api.app.example/v2/orderEventDetail?access_token=" + GlobalVariables.access_token + "&uid=" + GlobalVariables.UID+"&orderid="+orderid);
		service.setResultCode(CODE_GETEVENTORDERDETAIL);
		// The loading string is handed to the service along with this activity as the callback,
		// and the response comes back through getCallBack.
		service.connectGet(mContext, this, getResources().getString(R.string.loading));
	}
	
	/**
	 * Any exception thrown while parsing or filling views is caught and printed. A missing key
	 * part-way through leaves the holders partly updated and initData never runs.
	 */
	public void getCallBack(int resultCode, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			// The status is read as a string and compared case-insensitively against "200" and
			// "407".
			String status = jsonObject.getString("status");
			if ("200".equalsIgnoreCase(status)) {// 返回正确值
				// "data" must contain "event", "order" and "eventmem" objects. getJSONObject and
				// getString throw when any of these keys is absent.
				JSONObject jsonOrder = jsonObject.getJSONObject("data");
				JSONObject jsonOrderEvent = jsonOrder.getJSONObject("event");
				orderEvent.eid = jsonOrderEvent.getString("eid");
				orderEvent.title = jsonOrderEvent.getString("title");
				orderEvent.logo = jsonOrderEvent.getString("logo");
				orderEvent.prov = jsonOrderEvent.getString("prov");
				orderEvent.city = jsonOrderEvent.getString("city");
				orderEvent.address = jsonOrderEvent.getString("address");
				orderEvent.started = jsonOrderEvent.getString("started");
				orderEvent.ended = jsonOrderEvent.getString("ended");
				orderEvent.price = jsonOrderEvent.getString("price");
				
				JSONObject jsonOrderDetail = jsonOrder.getJSONObject("order");
				orderEventDetail.id = jsonOrderDetail.getString("id");
				orderEventDetail.ordernum = jsonOrderDetail.getString("ordernum");
				orderEventDetail.orderdate = jsonOrderDetail.getString("orderdate");
				orderEventDetail.paydate = jsonOrderDetail.getString("paydate");
				orderEventDetail.orderprice = jsonOrderDetail.getString("orderprice");
				orderEventDetail.orderstatus = jsonOrderDetail.getString("orderstatus");
				orderEventDetail.payment = jsonOrderDetail.getString("payment");
				orderEventDetail.paymenttxt = jsonOrderDetail.getString("paymenttxt");
				
				JSONObject jsonOrderEventMem = jsonOrder.getJSONObject("eventmem");
				orderEventMember.mid = jsonOrderEventMem.getString("mid");
				orderEventMember.username = jsonOrderEventMem.getString("username");
				orderEventMember.phone = jsonOrderEventMem.getString("phone");
				orderEventMember.email = jsonOrderEventMem.getString("email");
				orderEventMember.company = jsonOrderEventMem.getString("company");
				orderEventMember.position = jsonOrderEventMem.getString("position");
				
				// Runs only after all three objects parsed, so the views are never filled from a
				// half-read response.
				initData();
				
			} else if("407".equalsIgnoreCase(status)){
				// 用户验证错误
				Intent intent = new Intent(mContext, LoginActivity.class);
				// This screen is not finished when login opens, so it stays on the back stack
				// beneath LoginActivity.
				mContext.startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				// When "message" is absent, getString throws and the catch below swallows it, so
				// no toast appears.
				String message = jsonObject.getString("message");// 返回提示错误信息
				MyToast.showToast(mContext, message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the back button is handled. overridePendingTransition comes right after finish so the
	 * slide-out animation replaces the default exit transition.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
}
