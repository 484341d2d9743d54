/*
 * Callback contract that reports a file request's result code and its response text.
 */
package com.valvadex.wedoli.http;

public interface FileCallBack{
	void fileCallBack(int resultCode,String response );
}
