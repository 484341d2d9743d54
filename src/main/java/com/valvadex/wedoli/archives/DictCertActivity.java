/*
 * Lets the user pick certificates for a résumé and save the choice to a server. On creation it
 * reads the locally stored certificate dictionary into two level lists, then fetches the user's
 * certificates. Dictionary certificates (ctype "0") go to the list adapter; custom ones become
 * toggleable labels in a header view. The save button sends both groups as one "0-cid" / "1-cid"
 * string and hands the saved set to MyCVActivity. A dialog adds a new custom certificate through a
 * separate POST whose reply is told apart by result code.
 */
package com.valvadex.wedoli.archives;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.zalmenex.com.R;

import com.valvadex.wedoli.BaseActivity;
import com.valvadex.wedoli.LoginActivity;
import com.valvadex.wedoli.adapter.DictCertAdapter;
import com.valvadex.wedoli.database.DBHelp;
import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;
import com.valvadex.wedoli.http.PostCallBack;
import com.valvadex.wedoli.object.DictCert;
import com.valvadex.wedoli.object.ObjGetDictCert;
import com.valvadex.wedoli.util.GlobalVariables;
import com.valvadex.wedoli.util.IsNullUtils;
import com.valvadex.wedoli.util.MyToast;
import com.valvadex.wedoli.view.FlowLayout;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DictCertActivity extends BaseActivity implements OnClickListener,
		GetCallBack, PostCallBack {

	/**
	 * Every row read from the local database; only rows of level 1 and 2 are copied into the two
	 * lists below, and rows of any other level are dropped.
	 */
	private List<DictCert> dataCert = new ArrayList<DictCert>();
	private List<DictCert> dictCertList1 = new ArrayList<DictCert>();
	private List<DictCert> dictCertList2 = new ArrayList<DictCert>();
	private ListView dict_cert;
	private TextView save;
	private DictCertAdapter dictCertAdapter;
	private TextView add_certTextView;
	private Dialog dialog;
	private TextView dialog_button_ok;
	private TextView dialog_button_cancel;
	private TextView title_dialog;
	private EditText dialog_text;
	private DbUtils dbUtils;
	/**
	 * Result codes passed to HttpConnectService so postCallBack can tell a save reply from an
	 * add-certificate reply.
	 */
	private final int CODE_SAVERESUMECERT = 0;
	private final int CODE_ADDCERT = 1;
	private String newCert;
	private Context mContext;
	private View footerView;
	private FlowLayout flowLayout;
	/**
	 * Every certificate from the last successful getCert reply, whatever its ctype; only filled
	 * here.
	 */
	private List<ObjGetDictCert> getDictCertListAll = new ArrayList<ObjGetDictCert>();
	private List<ObjGetDictCert> getDictCertListForMyCV = new ArrayList<ObjGetDictCert>();
	/**
	 * Certificates with ctype "0". The same list instance is given to the adapter, so clearing and
	 * refilling it and then calling notifyDataSetChanged refreshes the list.
	 */
	private List<ObjGetDictCert> getDictCertList = new ArrayList<ObjGetDictCert>();
	/**
	 * Custom certificates currently selected; this is the list the labels toggle and the save
	 * request sends with the "1-" prefix.
	 */
	private List<ObjGetDictCert> getDictCertCustomList = new ArrayList<ObjGetDictCert>();
	/**
	 * labelIds holds the view ids of every label shown (each id is the certificate cid);
	 * labelSelectIds holds those currently selected.
	 */
	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Integer> labelSelectIds = new ArrayList<Integer>();
	/**
	 * Static, so it is shared by every instance. This class only reads it, on save and after a
	 * successful save, and exposes it through the getter and setter below.
	 */
	private static List<ObjGetDictCert> cids = new ArrayList<ObjGetDictCert>();

	public static List<ObjGetDictCert> getCids() {
		return cids;
	}

	public static void setCids(List<ObjGetDictCert> cids) {
		DictCertActivity.cids = cids;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dict_cert);
		setTitle("\u8bc1\u4e66");
		mContext = DictCertActivity.this;
		dbUtils = DBHelp.getInstance(DictCertActivity.this);
		// If findAll throws, both level lists stay empty and the screen still builds and requests
		// the server list.
		try {
			dataCert = dbUtils.findAll(Selector.from(DictCert.class));
			for (int i = 0; i < dataCert.size(); i++) {
				if (dataCert.get(i).getLevel() == 1) {
					DictCert dictCert = new DictCert();
					dictCert.setId(dataCert.get(i).getId());
					dictCert.setLevel(dataCert.get(i).getLevel());
					dictCert.setName(dataCert.get(i).getName());
					dictCert.setUpid(dataCert.get(i).getUpid());
					dictCertList1.add(dictCert);
				} else if (dataCert.get(i).getLevel() == 2) {
					DictCert dictCert = new DictCert();
					dictCert.setId(dataCert.get(i).getId());
					dictCert.setLevel(dataCert.get(i).getLevel());
					dictCert.setName(dataCert.get(i).getName());
					dictCert.setUpid(dataCert.get(i).getUpid());
					dictCertList2.add(dictCert);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		initVIew();
		getCert();
	}

	private void initVIew() {
		add_certTextView = (TextView) findViewById(R.id.add_certTextView);
		dict_cert = (ListView) findViewById(R.id.dict_cert);
		dict_cert.setDividerHeight(0);
		save = (TextView) findViewById(R.id.save);
		save.setOnClickListener(this);
		// The footer layout holding the label FlowLayout is added as a list header. It must be
		// added before setAdapter so the header shows.
		footerView = LayoutInflater.from(this).inflate(
				R.layout.activity_dictcert_footer, null);
		flowLayout = (FlowLayout) footerView.findViewById(R.id.flowLayout);
		dict_cert.addHeaderView(footerView);
		// The adapter keeps these list objects, so they must later be changed in place rather than
		// reassigned.
		dictCertAdapter = new DictCertAdapter(this, dictCertList1,
				dictCertList2, getDictCertList);
		dict_cert.setAdapter(dictCertAdapter);
		add_certTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setDialog();
			}
		});
	}

	@Override
	public void onRightClick(View view) {
		super.onRightClick(view);
	}

	private void setDialog() {
		// A new dialog is built on each tap of the add button. It cannot be cancelled with Back,
		// so only the two buttons close it.
		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog);
		dialog.setCancelable(false);
		dialog.show();
		dialog_button_ok = (TextView) dialog.findViewById(R.id.dialog_button_ok);
		dialog_button_cancel = (TextView) dialog
				.findViewById(R.id.dialog_button_cancel);
		title_dialog = (TextView) dialog.findViewById(R.id.title_dialog);
		dialog_text = (EditText) dialog.findViewById(R.id.dialog_text);
		// Input is capped at 50 characters.
		dialog_text.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				50) });
		title_dialog.setText("\u6dfb\u52a0\u65b0\u8bc1\u4e66\uff1a");
		dialog_button_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				newCert = "";
				dialog.dismiss();
				hideSoftKeyboard(DictCertActivity.this);
			}
		});
		dialog_button_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty entry shows a toast and sends nothing. When the entry is accepted the
				// dialog stays open until postCallBack gets a 200 reply.
				if (!IsNullUtils.isNull(dialog_text.getText().toString())) {
					newCert = dialog_text.getText().toString();
					addCert();
				} else {
					MyToast.showToast(DictCertActivity.this,
							"\u8bc1\u4e66\u4e0d\u80fd\u4e3a\u7a7a");
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		String ids;
		switch (v.getId()) {
		// Builds the request string from the dictionary selections and then the custom selections.
		// For example, cids 5 and 7 plus custom cid 12 give "0-5,0-7,1-12". When both are empty,
		// an empty string is still sent.
		case R.id.save:
			ids = "";
			for (int i = 0; i < cids.size(); i++) {
				ids = ids + "0-" + cids.get(i).getCid() + ",";
			}
			// Drops the trailing comma left by the loop.
			if (!IsNullUtils.isNull(ids)) {
				ids = ids.substring(0, ids.length() - 1);
			}
			String ids2 = "";
			for (int i = 0; i < getDictCertCustomList.size(); i++) {
				ids2 = ids2 + "1-" + getDictCertCustomList.get(i).getCid() + ",";
			}
			if (!IsNullUtils.isNull(ids2)) {
				ids2 = ids2.substring(0, ids2.length() - 1);
			}
			String newIds = "";
			if (!IsNullUtils.isNull(ids) && !IsNullUtils.isNull(ids2)) {
				newIds = ids + "," + ids2;
			} else if (IsNullUtils.isNull(ids) && !IsNullUtils.isNull(ids2)) {
				newIds = ids2;
			} else if (!IsNullUtils.isNull(ids) && IsNullUtils.isNull(ids2)) {
				newIds = ids;
			}
			saveResumeCert(newIds);
			break;

		default:
			break;
		}
		// Labels use their cid as the view id, so a click whose id is in labelIds is a label
		// toggle. This check runs after the switch for every click.
		if (labelIds.contains(v.getId())) {
			if (labelSelectIds.contains(v.getId())) {
				// Wrapping the id in an Integer makes remove drop that value rather than the
				// element at that index.
				labelSelectIds.remove(new Integer(v.getId()));
				for (int i = 0; i < getDictCertCustomList.size(); i++) {
					if (getDictCertCustomList.get(i).getCid()
							.equals(v.getId() + "")) {
						getDictCertCustomList.remove(i);
					}
				}
				// A deselected label only gets its background reset to the base color; its text
				// color is not changed.
				v.setBackgroundColor(getResources().getColor(R.color.base));
			} else {
				labelSelectIds.add(v.getId());
				ObjGetDictCert getDictCert = new ObjGetDictCert();
				getDictCert.setCid(v.getId() + "");
				getDictCert.setCtype("1");
				getDictCert.setName(((TextView) v).getText().toString());
				// If the custom list still holds an entry with this cid, that entry's name
				// replaces the label text as the name.
				for (int i = 0; i < getDictCertCustomList.size(); i++) {
					if (Integer
							.valueOf(getDictCertCustomList.get(i).getCid()) == v
							.getId()) {
						getDictCert.setName(getDictCertCustomList.get(i)
								.getName());
					}
				}
				getDictCertCustomList.add(getDictCert);
				v.setBackgroundColor(getResources().getColor(R.color.zaned));
				((TextView) v).setTextColor(getResources().getColor(R.color.white));
			}

		}
	}

	/**
	 * Rebuilds every label from the custom list and marks each one selected, so any earlier
	 * deselection is lost. Each cid must parse as an integer, because Integer.valueOf throws
	 * otherwise.
	 */
	private void setFlowLayout() {
		flowLayout.removeAllViews();
		labelIds.clear();
		labelSelectIds.clear();
		for (int i = 0; i < getDictCertCustomList.size(); i++) {
			TextView textView = (TextView) LayoutInflater.from(this).inflate(
					R.layout.textview_label, flowLayout, false);
			textView.setText(getDictCertCustomList.get(i).getName());
			textView.setTextColor(getResources().getColor(R.color.white));
			textView.setBackgroundColor(getResources().getColor(R.color.zaned));
			textView.setId(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			textView.setOnClickListener(this);
			labelIds.add(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			labelSelectIds.add(Integer.valueOf(getDictCertCustomList.get(i)
					.getCid()));
			flowLayout.addView(textView);
		}
	}

	/**
	 * Sends the combined selection string for the current user. The reply arrives in postCallBack
	 * with CODE_SAVERESUMECERT.
	 */
	private void saveResumeCert(String cids) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("cids", cids);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_SAVERESUMECERT);
		servicepost
				.setUrl("https://api.certsite.example/v2/saveResumeCert?access_token="
						+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	/**
	 * Sends the dialog text as a new certificate name. The reply arrives in postCallBack with
	 * CODE_ADDCERT, which reads the new id from it.
	 */
	protected void addCert() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", GlobalVariables.UID);
		params.addBodyParameter("name", newCert);
		HttpConnectService servicepost = new HttpConnectService();
		servicepost.setResultCode(CODE_ADDCERT);
		servicepost.setUrl("https://api.certsite.example/v2/addCert?access_token="
				+ GlobalVariables.access_token);
		servicepost.connectPost(this, this, params, getResources().getString(R.string.loading));
	}

	/**
	 * Requests the user's certificates with uid in the query string; the reply goes to
	 * getCallBack.
	 */
	private void getCert() {
		HttpConnectService service = new HttpConnectService();
		service.setUrl("https://api.certsite.example/v2/getCert?access_token="
				+ GlobalVariables.access_token + "&uid=" + GlobalVariables.UID);
		service.connectGet(this, this, getResources().getString(R.string.loading));
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		// An empty reply is ignored silently. A reply that is not valid JSON or lacks status or
		// message only prints a stack trace.
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// All three lists are cleared first, so a repeated reply replaces the data
					// rather than appending to it.
					getDictCertList.clear();
					getDictCertListAll.clear();
					getDictCertCustomList.clear();
					JSONArray arrayCert = jsonObject.getJSONArray("data");
					for (int i = 0; i < arrayCert.length(); i++) {
						JSONObject jsonCert = arrayCert.optJSONObject(i);
						ObjGetDictCert getDictCert = new ObjGetDictCert();
						getDictCert.setCid(jsonCert.getString("cid"));
						getDictCert.setCtype(jsonCert.getString("ctype"));
						getDictCert.setName(jsonCert.getString("name"));
						getDictCertListAll.add(getDictCert);
						if (jsonCert.getString("ctype").equals("0")) {
							getDictCertList.add(getDictCert);
						} else {
							getDictCertCustomList.add(getDictCert);
						}
					}
					// The header is only made visible here, never hidden, and the labels are
					// rebuilt only when custom certificates exist.
					if(getDictCertCustomList.size()!=0){
						footerView.setVisibility(View.VISIBLE);
						setFlowLayout();
					}
					dictCertAdapter.notifyDataSetChanged();
				} else if("407".equalsIgnoreCase(status)){
					Intent intent = new Intent(mContext, LoginActivity.class);
					mContext.startActivity(intent);
					this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					
				} else{
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void postCallBack(int resultCode, String result) {
		if (!result.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				if (status.equals("200")) {
					// After a successful save, the shared dictionary selections and then the
					// custom selections are copied into new objects and passed to MyCVActivity
					// before this screen closes. The target list is never cleared, so repeated
					// saves in one instance append to it.
					if (resultCode == CODE_SAVERESUMECERT) {
						for (int i = 0; i < cids.size(); i++) {
							ObjGetDictCert getDictCert = new ObjGetDictCert();
							getDictCert.setCid(cids.get(i).getCid());
							getDictCert.setCtype(cids.get(i).getCtype());
							getDictCert.setName(cids.get(i).getName());
							getDictCertListForMyCV.add(getDictCert);
						}
						for (int i = 0; i < getDictCertCustomList.size(); i++) {
							ObjGetDictCert getDictCert = new ObjGetDictCert();
							getDictCert.setCid(getDictCertCustomList.get(i)
									.getCid());
							getDictCert.setCtype(getDictCertCustomList.get(i)
									.getCtype());
							getDictCert.setName(getDictCertCustomList.get(i)
									.getName());
							getDictCertListForMyCV.add(getDictCert);
						}
						MyCVActivity.setListCert(getDictCertListForMyCV);
						this.finish();
						this.overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					} else {
						// After a successful add, the new certificate's id is read from the
						// reply's "sid" and its type from "ctype". The name is the text that was
						// sent, and it joins the selected labels.
						dialog.dismiss();
						hideSoftKeyboard(this);
						ObjGetDictCert getDictCert = new ObjGetDictCert();
						getDictCert.setCid(jsonObject.getString("sid"));
						getDictCert.setCtype(jsonObject.getString("ctype"));
						getDictCert.setName(newCert);
						getDictCertCustomList.add(getDictCert);
						footerView.setVisibility(View.VISIBLE);
						setFlowLayout();
					}
				} else {
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
