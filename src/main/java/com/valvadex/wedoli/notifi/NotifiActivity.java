/*
 * Shows a paged, pull-to-refresh list of the current user's notifications from a remote service,
 * and lets the user delete one notice, or mark all read or clear all from a popup menu. A GET
 * request through notifyList fills objNotifiAllList in getCallBack, and the adapter draws rows
 * from that same list. POST requests for the single and bulk operations return through
 * postCallBack, which tells them apart by result code. pageindex is shared state: a pull-down
 * resets it to 1 and replaces the list, a pull-up raises it and appends, and a successful bulk
 * operation resets it and reloads. Row taps are routed by each notice's type string to detail
 * screens.
 */
package com.valvadex.wedoli.notifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.NotifiListAdapter;
import com.valvadex.wedoli.adapter.SelectLangAdapter;
import com.valvadex.wedoli.help.AnswerDetailActivity;
import com.valvadex.wedoli.help.HelpDetailActivity;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBackWithMessageId;
import com.valvadex.wedoli.object.ObjNotifiAll;
import com.valvadex.wedoli.util.GlobalVariables;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifiActivity extends BaseActivity implements GetCallBack,
		OnRefreshListener<ListView>, PostCallBackWithMessageId {
	/**
	 * Result codes handed to HttpConnectService and returned to postCallBack, which uses them to
	 * choose between removing one row and reloading the whole list.
	 */
	private final int CODE_NOTIFYOPERATE = 0;
	private final int CODE_NOTIFYOPERATEMORE = 1;

	private View view;
	private WindowManager.LayoutParams lp;
	private Context mContext;
	private DisplayMetrics dm;
	private PullToRefreshListView notifi_listView;

	/**
	 * 1-based page number sent with every list request; getCallBack clears the list only when it
	 * is 1, so it must be set before notifyList is called.
	 */
	private int pageindex = 1;
	/**
	 * Popup menu labels; onItemClick picks the action by comparing the chosen label with these
	 * literal strings, so a label changed here must also be changed there.
	 */
	private List<String> dataList = new ArrayList<String>();

	private PopupWindow popuNotifiType;// 消息类型
	private SelectLangAdapter<String> adapterNotifiType;// 消息类型 适配器
	private ListView listViewNotifiType;// 消息类型ListView
	private View selectView;// 消息类型弹出框

	private NotifiListAdapter notifiListAdapter;
	/**
	 * Backing list handed to the adapter by reference: every change must be followed by
	 * notifyDataSetChanged on the adapter.
	 */
	private List<ObjNotifiAll> objNotifiAllList = new ArrayList<ObjNotifiAll>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifi_list);
		mContext = this;
		setTitle("消息通知");
		setRightVisible();
		setRightResource(R.drawable.message_more_icon, "image");
		// Kept so the popup can dim this window while open and restore full opacity when
		// dismissed.
		lp = getWindow().getAttributes();
		initView();
		dataList.add("全标记为已读");
		dataList.add("清空所有通知");
		dataList.add("取消");
		// Loads the first page with an empty type filter; the labels above are only read later,
		// when the popup is built.
		notifyList("");
	}

	private void initView() {
		view = (View) findViewById(R.id.view);
		notifi_listView = (PullToRefreshListView) findViewById(R.id.notifi_listView);
		// BOTH allows pull-down and pull-up; onRefresh tells them apart by which loading view is
		// shown.
		notifi_listView.setMode(Mode.BOTH);
		notifi_listView.setOnRefreshListener(this);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The inner listener gives each row a way to report a plain tap or a delete back to this
		// activity, by list position.
		notifiListAdapter = new NotifiListAdapter(this, objNotifiAllList,
				dm.widthPixels, new onClickListener());
		notifi_listView.setAdapter(notifiListAdapter);
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
		popType();
	}

	/**
	 * 创建通知操作选择弹出框
	 */
	private void popType() {
		// The popup, its list and its adapter are rebuilt on every tap of the right button, so the
		// previous selection is not kept.
		selectView = LayoutInflater.from(this).inflate(
				R.layout.pop_selector_notifi, null);
		listViewNotifiType = (ListView) selectView.findViewById(R.id.list_one);
		adapterNotifiType = new SelectLangAdapter<String>(this, dataList);
		listViewNotifiType.setAdapter(adapterNotifiType);
		listViewNotifiType.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapterNotifiType.setSelectPosition(position);
				adapterNotifiType.notifyDataSetChanged();
				popuNotifiType.dismiss();
				pageindex = 1;
				// Mark-all-read sends type 2 and clear-all sends type 1, matching the codes in
				// notifyOperateMore's description.
				if (dataList.get(position).equals("全标记为已读")) {
					notifyOperateMore("2");
				} else if (dataList.get(position).equals("清空所有通知")) {
					notifyOperateMore("1");
				} else if (dataList.get(position).equals("取消")) {
					popuNotifiType.dismiss();
				}

			}
		});
		popuNotifiType = new PopupWindow(selectView);
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Popup width is half the screen width, e.g. 360 px on a 720 px wide display.
		popuNotifiType.setWidth(manager.getDefaultDisplay().getWidth() / 2);
		popuNotifiType.setHeight(LayoutParams.WRAP_CONTENT);
		popuNotifiType.setOutsideTouchable(true);
		popuNotifiType.setFocusable(true);
		// Dims the activity to 40% while the popup is open; the dismiss listener restores it
		// whether the popup closes by a menu choice or by a touch outside.
		lp.alpha = 0.4f;
		getWindow().setAttributes(lp);
		popuNotifiType.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// On older platform versions a PopupWindow dismisses on an outside touch only when it has
		// a background, so an empty ColorDrawable is set.
		popuNotifiType.setBackgroundDrawable(new ColorDrawable());
		// Anchored below the view with id view.
		popuNotifiType.showAsDropDown(view);
	}

	/**
	 * 清除消息
	 * 
	 * @param notifyid
	 *            消息Id
	 * @param position
	 *            列表位置
	 */
	public void notifyOperate(String notifyid, int position) {
		// Uses type 1 with a single notifyid. The row position is sent as the message id and comes
		// back as messageId in postCallBack, which removes that row: a delete on row 4 sends "4",
		// and a success removes index 4.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("notifyid", notifyid);
		params.addBodyParameter("type", "1");
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_NOTIFYOPERATE);
		servicepost.setUrl("https://api.notice-service.example/v2/notifyOperate"
				+ "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading),
				position + "");
	}

	/**
	 * 批量操作消息
	 * 
	 * @param type
	 *            操作类型，1=清空消息，2=标记为已读
	 */
	protected void notifyOperateMore(String type) {
		// Applies to all of the user's notices, so no notifyid is sent and the message id is
		// empty.
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("type", type);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_NOTIFYOPERATEMORE);
		servicepost.setUrl("https://api.notice-service.example/v2/notifyOperateMore"
				+ "?access_token=" + GlobalVariables.access_token);
		servicepost.connectPost(this, this, params,
				getResources().getString(R.string.loading), "");
	}

	/**
	 * 消息列表
	 * 
	 * @param type
	 *            类型
	 */
	private void notifyList(String type) {
		HttpConnectService service = new HttpConnectService();
		// Each page asks for 15 items. type is appended even when empty, so the first load sends
		// type= with no value and pageindex=1.
		service.setUrl("https://api.notice-service.example/v2/notifyList"
				+ "?access_token=" + GlobalVariables.access_token + "&uid="
				+ GlobalVariables.UID + "&type=" + type + "&pageindex="
				+ pageindex + "&pagesize=15");
		service.connectGet(this, this,
				getResources().getString(R.string.loading));
	}

	@SuppressLint("NewApi")
	@Override
	public void getCallBack(int resultCode, String result) {
		// Stops the pull-to-refresh animation before any parsing, so it stops even when the result
		// is empty or cannot be parsed.
		notifi_listView.onRefreshComplete();
		// An empty result leaves the list as it is.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws when status or message is missing; the catch below only prints
				// the trace, so the list stays unchanged.
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// Page 1 replaces the list; later pages are appended after the rows already
					// shown.
					if (pageindex == 1) {
						objNotifiAllList.clear();
					}
					JSONArray arrayNotifi = jsonObject.getJSONArray("data");
					for (int i = 0; i < arrayNotifi.length(); i++) {
						JSONObject jsonNotifi = arrayNotifi.optJSONObject(i);
						// Each field that is missing or JSON null is stored as "-", a placeholder
						// that onNormalItem checks before turning helpid or answerid into a
						// number.
						ObjNotifiAll objNotifiAll = new ObjNotifiAll();
						if (!jsonNotifi.isNull("type")) {
							objNotifiAll.setType(jsonNotifi.getString("type"));
						} else {
							objNotifiAll.setType("-");
						}

						if (!jsonNotifi.isNull("notifyid")) {
							objNotifiAll.setNotifyid(jsonNotifi
									.getString("notifyid"));
						} else {
							objNotifiAll.setNotifyid("-");
						}

						if (!jsonNotifi.isNull("view")) {
							objNotifiAll
									.setView(jsonNotifi.getString("view"));
						} else {
							objNotifiAll.setView("-");
						}

						if (!jsonNotifi.isNull("created")) {
							objNotifiAll.setCreated(jsonNotifi
									.getString("created"));
						} else {
							objNotifiAll.setCreated("-");
						}

						if (!jsonNotifi.isNull("avatar")) {
							objNotifiAll.setAvatar(jsonNotifi
									.getString("avatar"));
						} else {
							objNotifiAll.setAvatar("-");
						}

						if (!jsonNotifi.isNull("uid")) {
							objNotifiAll.setUid(jsonNotifi.getString("uid"));
						} else {
							objNotifiAll.setUid("-");
						}

						if (!jsonNotifi.isNull("username")) {
							objNotifiAll.setUsername(jsonNotifi
									.getString("username"));
						} else {
							objNotifiAll.setUsername("-");
						}

						if (!jsonNotifi.isNull("jobid")) {
							objNotifiAll
									.setJobid(jsonNotifi.getString("jobid"));
						} else {
							objNotifiAll.setJobid("-");
						}

						if (!jsonNotifi.isNull("jobposition")) {
							objNotifiAll.setJobposition(jsonNotifi
									.getString("jobposition"));
						} else {
							objNotifiAll.setJobposition("-");
						}

						if (!jsonNotifi.isNull("seeaddress")) {
							objNotifiAll.setSeeaddress(jsonNotifi
									.getString("seeaddress"));
						} else {
							objNotifiAll.setSeeaddress("-");
						}

						if (!jsonNotifi.isNull("seetime")) {
							objNotifiAll.setSeetime(jsonNotifi
									.getString("seetime"));
						} else {
							objNotifiAll.setSeetime("-");
						}

						if (!jsonNotifi.isNull("tagname")) {
							objNotifiAll.setTagname(jsonNotifi
									.getString("tagname"));
						} else {
							objNotifiAll.setTagname("-");
						}

						if (!jsonNotifi.isNull("touid")) {
							objNotifiAll.setTouid(jsonNotifi.getString("touid"));
						} else {
							objNotifiAll.setTouid("-");
						}

						if (!jsonNotifi.isNull("helptitle")) {
							objNotifiAll.setHelptitle(jsonNotifi
									.getString("helptitle"));
						} else {
							objNotifiAll.setHelptitle("-");
						}

						if (!jsonNotifi.isNull("helpid")) {
							objNotifiAll.setHelpid(jsonNotifi
									.getString("helpid"));
						} else {
							objNotifiAll.setHelpid("-");
						}

						if (!jsonNotifi.isNull("helpanswer")) {
							objNotifiAll.setHelpanswer(jsonNotifi
									.getString("helpanswer"));
						} else {
							objNotifiAll.setHelpanswer("-");
						}

						if (!jsonNotifi.isNull("answerid")) {
							objNotifiAll.setAnswerid(jsonNotifi
									.getString("answerid"));
						} else {
							objNotifiAll.setAnswerid("-");
						}

						if (!jsonNotifi.isNull("laudanswer")) {
							objNotifiAll.setLaudanswer(jsonNotifi
									.getString("laudanswer"));
						} else {
							objNotifiAll.setLaudanswer("-");
						}

						if (!jsonNotifi.isNull("content")) {
							objNotifiAll
									.setContent(jsonNotifi.getString("content"));
						} else {
							objNotifiAll.setContent("-");
						}

						objNotifiAllList.add(objNotifiAll);
					}
					notifiListAdapter.notifyDataSetChanged();
				} else if ("407".equalsIgnoreCase(status)) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					// Any other status shows the server's message as a toast.
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result, String messageId) {
		if (!result.equals("")) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					if (resultCode == CODE_NOTIFYOPERATE) {
						// messageId is the position string that notifyOperate sent, turned back
						// into an index.
						objNotifiAllList.remove(objNotifiAllList.get(Integer
								.valueOf(messageId)));
						notifiListAdapter.notifyDataSetChanged();
					} else if (resultCode == CODE_NOTIFYOPERATEMORE) {
						// After a bulk operation the list is not edited locally: it is cleared and
						// the first page is fetched again, so the rows match the server.
						pageindex = 1;
						objNotifiAllList.clear();
						notifiListAdapter.notifyDataSetChanged();
						notifyList("");
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Header shown means a pull-down: start over from page 1, clearing the rows first so old
		// ones are not shown while loading.
		if (refreshView.isHeaderShown()) {
			pageindex = 1;
			objNotifiAllList.clear();
			notifiListAdapter.notifyDataSetChanged();
			notifyList("");
		} else if (refreshView.isFooterShown()) {
			// Footer shown means a pull-up: fetch the next page, which getCallBack appends because
			// pageindex is no longer 1.
			pageindex += 1;
			notifyList("");
		}
	}

	/**
	 * 通知列表项点击处理
	 */
	private class onClickListener implements NotifiListAdapter.OnClickListener {

		@Override
		public void onNormalItem(int position) {
			// Chooses the screen by the notice's type; each branch passes the notifyid so the
			// target screen knows which notice was opened. Types other than those listed,
			// including sys, do nothing.
			if (objNotifiAllList.get(position).getType().equals("seemsg")) {
				Intent intent = new Intent(NotifiActivity.this,
						SeemsgActivity.class);
				intent.putExtra("Notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (objNotifiAllList.get(position).getType()
					.equals("acceptno")) {
				Intent intent = new Intent(NotifiActivity.this,
						AcceptnoActivity.class);
				intent.putExtra("Notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (objNotifiAllList.get(position).getType()
					.equals("addskill")) {
				Intent intent = new Intent(NotifiActivity.this,
						AddSkillActivity.class);
				intent.putExtra("Notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (objNotifiAllList.get(position).getType()
					.equals("helpfolcom")) {
				// helpfolcom and helpanswer open the help detail with type 3, helpcomment with
				// type 2. Only the first four branches apply the slide-in animation.
				Intent intent = new Intent(NotifiActivity.this,
						HelpDetailActivity.class);
				// The id extra is a String "-" when the helpid was missing and an Integer
				// otherwise, so the receiving screen gets different extra types; Integer.valueOf
				// throws NumberFormatException for any other non-numeric helpid.
				if (objNotifiAllList.get(position).getHelpid().equals("-")) {
					intent.putExtra("id", objNotifiAllList.get(position)
							.getHelpid());
				} else {
					intent.putExtra("id", Integer.valueOf(objNotifiAllList.get(
							position).getHelpid()));
				}
				intent.putExtra("type", 3);
				intent.putExtra("notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			} else if (objNotifiAllList.get(position).getType()
					.equals("helpanswer")) {
				Intent intent = new Intent(NotifiActivity.this,
						HelpDetailActivity.class);
				if (objNotifiAllList.get(position).getHelpid().equals("-")) {
					intent.putExtra("id", objNotifiAllList.get(position)
							.getHelpid());
				} else {
					intent.putExtra("id", Integer.valueOf(objNotifiAllList.get(
							position).getHelpid()));
				}
				intent.putExtra("type", 3);
				intent.putExtra("notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
			} else if (objNotifiAllList.get(position).getType()
					.equals("helpcomment")) {
				Intent intent = new Intent(NotifiActivity.this,
						HelpDetailActivity.class);
				if (objNotifiAllList.get(position).getHelpid().equals("-")) {
					intent.putExtra("id", objNotifiAllList.get(position)
							.getHelpid());
				} else {
					intent.putExtra("id", Integer.valueOf(objNotifiAllList.get(
							position).getHelpid()));
				}
				intent.putExtra("type", 2);
				intent.putExtra("notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				startActivity(intent);
			} else if (objNotifiAllList.get(position).getType()
					.equals("helpreplycom")) {
				// Reply notices open the answer detail, keyed by answerid under comid with the
				// same "-" or Integer rule, plus the help title.
				Intent intent = new Intent(NotifiActivity.this,
						AnswerDetailActivity.class);
				if (objNotifiAllList.get(position).getAnswerid().equals("-")) {
					intent.putExtra("comid", objNotifiAllList.get(position)
							.getAnswerid());
				} else {
					intent.putExtra("comid",
							Integer.valueOf(objNotifiAllList.get(position)
									.getAnswerid()));
				}
				intent.putExtra("notifyid", objNotifiAllList.get(position)
						.getNotifyid());
				intent.putExtra("title", objNotifiAllList.get(position)
						.getHelptitle());
				startActivity(intent);
			} else if (objNotifiAllList.get(position).getType().equals("sys")) {

			}
		}

		@Override
		public void onDelItem(int position) {
			// Passes the position along with the id so the POST response can find the row to
			// remove.
			notifyOperate(objNotifiAllList.get(position).getNotifyid(),
					position);
		}

	}
}
