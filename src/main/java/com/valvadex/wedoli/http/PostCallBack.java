/*
 * Callback contract that receives a POST request's request code and its response string.
 */
package com.valvadex.wedoli.http;

public interface PostCallBack{
	void postCallBack(int requestCode, String s);
}
