/*
 * A background thread that, when started, sends one GET request to the dictionary-version endpoint
 * through HttpConnectService, using result code 1 and an empty third argument. The reply is
 * delivered to getCallBack.
 */
package com.valvadex.wedoli;

import android.content.Context;

import com.valvadex.wedoli.http.GetCallBack;
import com.valvadex.wedoli.http.HttpConnectService;

/**
 * 保存字典
 *
 */
public class SavaCommonDictThread extends Thread implements GetCallBack {

	private static final int CONN_DICTVERSION = 1;

	private Context mContext;

	/**
	 * Keeps the given context for the request made in run().
	 */
	public SavaCommonDictThread(Context context) {
		mContext = context;
	}

	@Override
	public void run() {
		checkDictVersion();
	}

	private void checkDictVersion() {
		HttpConnectService serverConnect = new HttpConnectService();
		serverConnect.setUrl("https://api.appserver.example/v2/checkDictVersion");
		serverConnect.setResultCode(CONN_DICTVERSION);
		serverConnect.connectGet(mContext, this, "");
	}

	@Override
	public void getCallBack(int resultCode, String result) {
		
	}
}
