/*
 * POST callback variant that also hands back a message id string.
 */
package com.valvadex.wedoli.http;

public interface PostCallBackWithMessageId{
	void postCallBack(int requestCode,String s,String stringId);
}
