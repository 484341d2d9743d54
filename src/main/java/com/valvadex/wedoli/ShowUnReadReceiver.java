/*
 * Forwards broadcasts carrying the red-point action to the listener set through setListener by
 * calling showPoint. Other actions, and any broadcast received before a listener is set, are
 * ignored.
 */
package com.valvadex.wedoli;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//小红点接收广播
public class ShowUnReadReceiver extends BroadcastReceiver {
	
	private UnReadNewsListener unReadNewsListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("app.widoli.com.showRedPoint")){
			if(unReadNewsListener!=null){
				unReadNewsListener.showPoint();
			}
		}
	}

	public void setListener(UnReadNewsListener listener){
		this.unReadNewsListener = listener;
	}
	
	public interface UnReadNewsListener{
		void showPoint();
	}
}
