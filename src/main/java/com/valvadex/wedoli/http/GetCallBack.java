/*
 * Callback contract that receives a GET request's result code and its response body.
 */
package com.valvadex.wedoli.http;

public interface GetCallBack{
	void getCallBack(int resultCode,String response );
}
