/*
 * Shows a paged, filterable list of events and keeps it in step with four drop-down filters:
 * region, theme, time and price. Each filter popup records its choice in a field, resets the page
 * to 1 and calls getEventList, which builds the request from every filter field that is set.
 * Replies come back through getCallBack with the result code passed to HttpConnectService, and the
 * parsed events are added to eventList, the list that the adapter displays. Theme and region
 * choices come from the local database, read on a background thread into lists that the popup
 * adapters already hold. Time and price choices are built in code.
 */
package com.valvadex.wedoli.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.EventListAdapter;
import com.valvadex.wedoli.adapter.SelectAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.event.EventDetailActivity;
import com.valvadex.wedoli.event.SearchEventActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.object.DictCity;
import com.valvadex.wedoli.object.DictEventTheme;
import com.valvadex.wedoli.object.DictTemp;
import com.valvadex.wedoli.object.ObjEvent;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.MyToast;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the filter bars, as the HTTP callback target, and as the
 * pull-to-refresh listener. All of these run against the same filter and paging fields.
 */
public class EventFragment extends Fragment implements View.OnClickListener,
		GetCallBack, PullToRefreshBase.OnRefreshListener<ListView> {
	private Context mContext;
	private DbUtils dbUtils;
	private View view;
	private LinearLayout select_event_address;
	private WindowManager.LayoutParams lp;
	private ListView listViewAddressOne;
	private ListView listViewAddressTwo;
	private LayoutInflater inflater;
	private View selectAddress;
	private SelectAdapter<DictCity> adapterCityOne;
	private SelectAdapter<DictCity> adapterCityTwo;
	/**
	 * Every DictCity row read from the database; only rows at level 1 and level 2 are copied
	 * onward.
	 */
	private List<DictCity> dataCity = new ArrayList<DictCity>();
	/**
	 * Level-1 regions shown in the left column of the region popup. Index 0 acts as the "no region
	 * filter" entry.
	 */
	private List<DictCity> dataCity1 = new ArrayList<DictCity>();
	/**
	 * Level-2 regions. They are never shown directly; they are filtered by upid into dataCity3.
	 */
	private List<DictCity> dataCity2 = new ArrayList<DictCity>();
	/**
	 * Right-column contents for the level-1 region currently chosen. The list is rebuilt on every
	 * left-column tap.
	 */
	private List<DictCity> dataCity3 = new ArrayList<DictCity>();
	private int provcode;
	private int citycode;
	private PopupWindow popuAddress;
	private String addressString;
	private String eventThemeString;
	private TextView tv_event_address;
	private TextView tv_event_time;
	private TextView tv_event_theme;
	private TextView tv_event_price;
	/**
	 * Remembers the left-column row so that picking the first right-column entry can map back to
	 * that level-1 region.
	 */
	private int dataCity1position;
	private ImageView search_event;
	private RelativeLayout selectEventThemeLayout;
	private RelativeLayout selectEventTimeLayout;
	private RelativeLayout selectEventPriceLayout;
	private View selectEventTheme;
	private View selectEventTime;
	private View selectEventPrice;
	private ListView listViewEventTheme;
	private ListView listViewrEventTime;
	private ListView listViewEventPrice;
	private PopupWindow popuEventTheme;
	private PopupWindow popuEventTime;
	private PopupWindow popuEventPrice;
	private SelectAdapter<DictEventTheme> adapterEventTheme;
	private SelectAdapter<DictTemp> adapterEventTime;
	private SelectAdapter<DictTemp> adapterEventPrice;
	private List<DictEventTheme> eventThemeList = new ArrayList<DictEventTheme>();
	private List<DictEventTheme> tempEventThemeList = new ArrayList<DictEventTheme>();
	private List<DictTemp> eventTimeList = new ArrayList<DictTemp>();
	private List<DictTemp> eventPriceList = new ArrayList<DictTemp>();
	private String eventTimeString;
	private String eventTimeID;
	private String eventPriceString;
	/**
	 * Using -1 as "no price filter" is needed because the "free" choice parses to 0, and 0 must
	 * still be sent.
	 */
	private int eventPriceID = -1;
	/**
	 * Zero means no theme filter, so getEventList leaves the theme parameter out.
	 */
	private int eventThemeID;
	private PullToRefreshListView eventList_listview;
	private ArrayList<ObjEvent> eventList = new ArrayList<ObjEvent>();
	private EventListAdapter eventListAdapter;
	/**
	 * Passed to HttpConnectService and matched in getCallBack to route the reply.
	 */
	private static final int CODE_GETEVENTLIST = 0;
	/**
	 * One-based page number. Page 1 replaces the list contents, and higher pages append to them.
	 */
	private int pageindex;
	/**
	 * Id of the chosen region at either level. Zero leaves the city parameter out of the request.
	 */
	private int addressID; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity();
		view = inflater.inflate(R.layout.event_main_layout, null);
		// The same attributes object is changed and reapplied whenever a popup opens or closes, to
		// dim or restore the activity window.
		lp = getActivity().getWindow().getAttributes();
		dbUtils = DBHelp.getInstance(mContext);
		this.inflater = LayoutInflater.from(mContext);
		initView();
		// The first page is requested with no filters set, so every optional parameter is left
		// out.
		pageindex = 1;
		getEventList();

		// Database reads run off the UI thread. The results are added into lists that the popup
		// adapters share, so they show up the next time a popup is drawn.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					List<DictEventTheme> themes = dbUtils.findAll(Selector
							.from(DictEventTheme.class));
					if (themes != null) {
						eventThemeList.addAll(themes);
					}
					// The region tables are read only when at least one theme row exists. With no
					// themes, the region popup's left column stays empty.
					if (eventThemeList != null && eventThemeList.size() > 0) {
						System.out.println(eventThemeList.size());
						dataCity = dbUtils.findAll(Selector
								.from(DictCity.class));

						// Rows at level 1 and level 2 are copied into fresh objects. Rows at any
						// other level are skipped.
						for (int i = 0; dataCity != null && i < dataCity.size(); i++) {
							if (dataCity.get(i).getLevel() == 1) {
								DictCity temp = new DictCity();
								temp.setId(dataCity.get(i).getId());
								temp.setLevel(dataCity.get(i).getLevel());
								temp.setName(dataCity.get(i).getName());
								temp.setUpid(dataCity.get(i).getUpid());
								dataCity1.add(temp);

							} else if (dataCity.get(i).getLevel() == 2) {
								DictCity temp = new DictCity();
								temp.setId(dataCity.get(i).getId());
								temp.setLevel(dataCity.get(i).getLevel());
								temp.setName(dataCity.get(i).getName());
								temp.setUpid(dataCity.get(i).getUpid());
								dataCity2.add(temp);
							}
						}

					}
				} catch (DbException e) {
					e.printStackTrace();
				}
			}

		}).start();

		// Each key, such as "week", is sent as the time parameter. The text is shown in the filter
		// bar once picked.
		eventTimeList.clear();
		eventTimeList.add(new DictTemp("over", "已结束"));
		eventTimeList.add(new DictTemp("week", "最近一周"));
		eventTimeList.add(new DictTemp("today", "今天"));
		eventTimeList.add(new DictTemp("tomorrow", "明天"));
		eventTimeList.add(new DictTemp("weekend", "周六和周日"));
		eventTimeList.add(new DictTemp("month", "本月"));

		// Values are whole numbers as text so the price handler can parse them to int. "0" means
		// free.
		eventPriceList.clear();
		eventPriceList.add(new DictTemp("0", "免费"));
		eventPriceList.add(new DictTemp("50", "<50"));
		eventPriceList.add(new DictTemp("200", "<200"));
		eventPriceList.add(new DictTemp("500", "<500"));
		eventPriceList.add(new DictTemp("800", "<800"));
		eventPriceList.add(new DictTemp("1200", "<1200"));

		// Runs after the time and price lists are filled, because each popup's adapter is built on
		// those same list objects.
		initCityPopup();
		initEventThemePopup();
		initEventTimePopup();
		initEventPricePopup();
		return view;
	}

	private void initView() {

		select_event_address = (LinearLayout) view
				.findViewById(R.id.select_event_address);
		select_event_address.setOnClickListener(this);

		selectEventThemeLayout = (RelativeLayout) view
				.findViewById(R.id.selectEventThemeLayout);
		selectEventThemeLayout.setOnClickListener(this);

		selectEventTimeLayout = (RelativeLayout) view
				.findViewById(R.id.selectEventTimeLayout);
		selectEventTimeLayout.setOnClickListener(this);

		selectEventPriceLayout = (RelativeLayout) view
				.findViewById(R.id.selectEventPriceLayout);
		selectEventPriceLayout.setOnClickListener(this);

		tv_event_address = (TextView) view.findViewById(R.id.tv_event_address);
		tv_event_theme = (TextView) view.findViewById(R.id.tv_event_theme);
		tv_event_time = (TextView) view.findViewById(R.id.tv_event_time);
		tv_event_price = (TextView) view.findViewById(R.id.tv_event_price);

		search_event = (ImageView) view.findViewById(R.id.search_event);
		search_event.setOnClickListener(this);

		eventList_listview = (PullToRefreshListView) view
				.findViewById(R.id.event_list);
		// BOTH enables pulling from the header to reload and pulling from the footer to page.
		// onRefresh tells the two apart.
		eventList_listview.setMode(PullToRefreshBase.Mode.BOTH);
		eventList_listview.setOnRefreshListener(this);
		eventListAdapter = new EventListAdapter(mContext, eventList);
		eventList_listview.setAdapter(eventListAdapter);
		eventList_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(mContext, EventDetailActivity.class);
				// The pull-to-refresh list counts its own header row in item positions, so the
				// position minus one indexes eventList.
				intent.putExtra("event_eid", eventList.get(position - 1).eid);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * Builds the request URL with a fixed page size of 15 and appends a parameter only for each
	 * filter that differs from its "unset" value. For example, with region 12 and the free price
	 * chosen, the URL ends "&pagesize=15&city=12&price=0". The request is started with a loading
	 * message, and the reply arrives in getCallBack.
	 */
	private void getEventList() {
		HttpConnectService connectService = new HttpConnectService();
		String url = "https://api.events.example/v2/getEventList?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID
				+ "&pageindex=" + pageindex + "&pagesize=" + 15;
		
		 StringBuffer buffer = new StringBuffer();
		 buffer.append(url);
		 if(addressID!=0){
			 buffer.append("&city="+addressID);
		 }
		 if(eventThemeID!=0){
			 buffer.append("&theme="+eventThemeID);
		 }
		 if(eventTimeID!=null){
			 buffer.append("&time="+eventTimeID);
		 }
		// Compared with -1 rather than 0 so that the free price choice is still sent.
		if(eventPriceID!=-1){
			 buffer.append("&price="+eventPriceID);
		 }
		connectService.setUrl(buffer.toString());
		connectService.setResultCode(CODE_GETEVENTLIST);
		connectService.connectGet(mContext, this, getResources().getString(
				R.string.loading));
	}

	// Pulling down reloads the first page, pulling up loads the next one
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			getEventList();
		} else if (refreshView.isFooterShown()) {
			// The page number goes up before the request is sent. getCallBack reads this value to
			// decide whether to append or replace.
			pageindex++;
			getEventList();
		}
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// Called first so the refresh indicator stops even when the status is an error or parsing
		// throws.
		eventList_listview.onRefreshComplete();
		try {
			JSONObject jsonObject = new JSONObject(result);
			System.out.println(jsonObject);
			String status = jsonObject.getString("status");
			// The status arrives as text, so it is compared as a string, not a number.
			if ("200".equalsIgnoreCase(status)) {
				switch (resultCode) {
				case CODE_GETEVENTLIST:

					JSONArray jsonArray = jsonObject.getJSONArray("data");
					// Page 1 means a pull-down reload or a new filter choice, so earlier results
					// are dropped before the new ones are added. Later pages append.
					if (pageindex == 1) {
						eventList.clear();
					}
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each listed key must be present, because getString throws when a key is
						// missing. The outer catch then ends processing of this reply.
						JSONObject jsonEvent = jsonArray.optJSONObject(i);
						ObjEvent event = new ObjEvent();
						event.uid = jsonEvent.getString("uid");
						event.logo = jsonEvent.getString("logo");
						event.prov = jsonEvent.getString("prov");
						event.title = jsonEvent.getString("title");
						event.price = jsonEvent.getString("price");
						event.address = jsonEvent.getString("address");
						event.ended = jsonEvent.getString("ended");
						event.started = jsonEvent.getString("started");
						event.eventprice = jsonEvent.getString("eventprice");
						event.eid = jsonEvent.getString("eid");
						event.city = jsonEvent.getString("city");
						eventList.add(event);

					}
					eventListAdapter.notifyDataSetChanged();

					break;
				}
			} else if ("407".equalsIgnoreCase(status)) {

				// Status 407 sends the user to the login screen instead of showing the server
				// message.
				Intent intent = new Intent(mContext, LoginActivity.class);
				mContext.startActivity(intent);
			} else {
				// Any status other than 200 or 407 shows the server's message field as a toast.
				MyToast.showToast(mContext, jsonObject.getString("message"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_event_address:
			// The window is dimmed to 0.4 while a popup is open. The dismiss listener set just
			// below puts the alpha back to 1, whichever way the popup closes.
			lp.alpha = 0.4f;

			getActivity().getWindow().setAttributes(lp);
			popuAddress
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
			popuAddress.showAsDropDown(select_event_address);
			break;

		case R.id.search_event:
			Intent intent = new Intent(mContext, SearchEventActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;

		case R.id.selectEventThemeLayout:
			lp.alpha = 0.4f;

			getActivity().getWindow().setAttributes(lp);
			popuEventTheme
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
			popuEventTheme.showAsDropDown(selectEventThemeLayout);
			break;
		case R.id.selectEventTimeLayout:
			lp.alpha = 0.4f;

			getActivity().getWindow().setAttributes(lp);
			popuEventTime
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
			popuEventTime.showAsDropDown(selectEventTimeLayout);
			break;
		case R.id.selectEventPriceLayout:
			lp.alpha = 0.4f;

			getActivity().getWindow().setAttributes(lp);
			popuEventPrice
					.setOnDismissListener(new PopupWindow.OnDismissListener() {
						@Override
						public void onDismiss() {
							lp.alpha = 1f;
							getActivity().getWindow().setAttributes(lp);
						}
					});
			popuEventPrice.showAsDropDown(selectEventPriceLayout);
			break;

		default:
			break;

		}

	}

	/**
	 * Builds the two-column region picker. The left column lists level-1 regions. Tapping one
	 * fills the right column with its level-2 children, headed by an entry meaning "whole region".
	 * A final choice sets addressID, updates the label and reloads from page 1.
	 */
	private void initCityPopup() {
		selectAddress = inflater.inflate(R.layout.pop_selector_two, null);
		listViewAddressOne = (ListView) selectAddress
				.findViewById(R.id.list_two_left);
		listViewAddressOne.setDividerHeight(0);

		adapterCityOne = new SelectAdapter<DictCity>(mContext, dataCity1);
		listViewAddressOne.setAdapter(adapterCityOne);

		listViewAddressTwo = (ListView) selectAddress
				.findViewById(R.id.list_two_right);
		listViewAddressTwo.setDividerHeight(0);
		// The right column stays hidden until a left-column row is tapped.
		listViewAddressTwo.setVisibility(View.INVISIBLE);

		adapterCityTwo = new SelectAdapter<DictCity>(mContext, dataCity3);
		listViewAddressTwo.setAdapter(adapterCityTwo);

		listViewAddressOne.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				listViewAddressTwo.setVisibility(View.VISIBLE);
				dataCity1position = position;
				adapterCityOne.setSelectPosition(position);
				int idOne = dataCity1.get(position).getId();
				dataCity3.clear();
				// The first left-column row clears the region filter right away: addressID becomes
				// 0 and the popup closes without showing a second column.
				if (position == 0) {
					provcode = 0;
					citycode = 0;
					popuAddress.dismiss();

					addressString = dataCity1.get(position).getName();
					addressID = 0;
					pageindex = 1;
					getEventList();
					tv_event_address.setText(addressString);

				} else {
					// A synthetic first entry with id 0 stands for the whole chosen region. Its
					// children follow in database order. For example, if idOne is 5 and the
					// children of 5 are 51 and 52, the list becomes [entry 0, 51, 52].
					DictCity dictCity0 = new DictCity();
					dictCity0.setId(0);
					dictCity0.setUpid(idOne);
					dictCity0.setLevel(2);
					dictCity0.setName("不限");
					dataCity3.add(dictCity0);
					for (int i = 0; i < dataCity2.size(); i++) {
						if (dataCity2.get(i).getUpid() == idOne) {
							DictCity temp = new DictCity();
							temp.setId(dataCity2.get(i).getId());
							temp.setLevel(dataCity2.get(i).getLevel());
							temp.setName(dataCity2.get(i).getName());
							temp.setUpid(dataCity2.get(i).getUpid());

							dataCity3.add(temp);
						}
					}
				}

				// A fresh adapter replaces the old one so that adapterCityTwo, which the
				// right-column click handler uses, always refers to the adapter now on screen.
				adapterCityTwo = new SelectAdapter<DictCity>(mContext,
						dataCity3);
				listViewAddressTwo.setAdapter(adapterCityTwo);
				adapterCityOne.notifyDataSetChanged();
				adapterCityTwo.notifyDataSetChanged();
			}
		});

		listViewAddressTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterCityTwo.setSelectPosition(position);
				adapterCityTwo.notifyDataSetChanged();
				// Position 0 is the synthetic entry, so the filter uses the remembered level-1
				// region. In the example above, it sends city 5, while position 2 sends city 52.
				if (position == 0) {
					provcode = dataCity1.get(dataCity1position).getId();
					addressString = dataCity1.get(dataCity1position).getName();
					addressID = dataCity1.get(dataCity1position).getId();
				} else {
					citycode = dataCity3.get(position).getId();
					addressString = dataCity3.get(position).getName();
					addressID = dataCity3.get(position).getId();
				}
				popuAddress.dismiss();
				tv_event_address.setText(addressString);
				pageindex = 1;
				getEventList();
			}
		});

		popuAddress = new PopupWindow(selectAddress);
		popuAddress.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popuAddress.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuAddress.setOutsideTouchable(true);
		popuAddress.setFocusable(true);
		// Giving the popup a background, together with outside touch and focus, lets a tap outside
		// it or the back key close it. Closing it also runs the dismiss listener that undims the
		// window.
		popuAddress.setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * Single-column theme picker built on eventThemeList. That list is filled later by the
	 * database thread, so the popup may be empty until the read finishes.
	 */
	private void initEventThemePopup() {
		selectEventTheme = inflater.inflate(R.layout.pop_selector_one, null);
		listViewEventTheme = (ListView) selectEventTheme
				.findViewById(R.id.list_one);
		listViewEventTheme.setDividerHeight(0);

		adapterEventTheme = new SelectAdapter<DictEventTheme>(mContext,
				eventThemeList);
		listViewEventTheme.setAdapter(adapterEventTheme);

		listViewEventTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterEventTheme.setSelectPosition(position);
				adapterEventTheme.notifyDataSetChanged();
				popuEventTheme.dismiss();
				eventThemeString = eventThemeList.get(position).getName();
				// A theme value must be numeric text. Otherwise parseInt throws inside the click
				// handler.
				eventThemeID = Integer.parseInt(eventThemeList.get(position)
						.getValue());
				tv_event_theme.setText(eventThemeString);
				pageindex = 1;
				getEventList();
			}
		});

		popuEventTheme = new PopupWindow(selectEventTheme);
		popuEventTheme.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popuEventTheme.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuEventTheme.setOutsideTouchable(true);
		popuEventTheme.setFocusable(true);
		popuEventTheme.setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * Single-column time picker. Its fixed keys are sent as text, with no parsing.
	 */
	private void initEventTimePopup() {
		selectEventTime = inflater.inflate(R.layout.pop_selector_one, null);
		listViewrEventTime = (ListView) selectEventTime
				.findViewById(R.id.list_one);
		listViewrEventTime.setDividerHeight(0);

		adapterEventTime = new SelectAdapter<DictTemp>(mContext, eventTimeList);
		listViewrEventTime.setAdapter(adapterEventTime);

		listViewrEventTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterEventTime.setSelectPosition(position);
				adapterEventTime.notifyDataSetChanged();
				popuEventTime.dismiss();
				eventTimeString = eventTimeList.get(position).getName();
				// The key is kept as a string. A null key means no time filter has been chosen
				// yet.
				eventTimeID = eventTimeList.get(position).getValue();
				tv_event_time.setText(eventTimeString);
				pageindex = 1;
				getEventList();
			}
		});

		popuEventTime = new PopupWindow(selectEventTime);
		popuEventTime.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popuEventTime.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuEventTime.setOutsideTouchable(true);
		popuEventTime.setFocusable(true);
		popuEventTime.setBackgroundDrawable(new ColorDrawable());

	}

	/**
	 * Single-column price picker. Its values are parsed to int and sent as the price parameter.
	 */
	private void initEventPricePopup() {
		selectEventPrice = inflater.inflate(R.layout.pop_selector_one, null);
		listViewEventPrice = (ListView) selectEventPrice
				.findViewById(R.id.list_one);
		listViewEventPrice.setDividerHeight(0);

		adapterEventPrice = new SelectAdapter<DictTemp>(mContext, eventPriceList);
		listViewEventPrice.setAdapter(adapterEventPrice);

		listViewEventPrice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterEventPrice.setSelectPosition(position);
				adapterEventPrice.notifyDataSetChanged();
				popuEventPrice.dismiss();
				eventPriceString = eventPriceList.get(position).getName();
				tv_event_price.setText(eventPriceString);
				// Each choice parses to a value of 0 or more, which takes the filter off its -1
				// "unset" value. No choice in this popup sets it back to -1.
				eventPriceID = Integer.parseInt(eventPriceList.get(position)
						.getValue());
				pageindex = 1;
				getEventList();
			}
		});

		popuEventPrice = new PopupWindow(selectEventPrice);
		popuEventPrice.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popuEventPrice.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popuEventPrice.setOutsideTouchable(true);
		popuEventPrice.setFocusable(true);
		popuEventPrice.setBackgroundDrawable(new ColorDrawable());

	}

}
