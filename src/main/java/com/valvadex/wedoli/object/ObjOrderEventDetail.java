/*
 * Holds one order record as nineteen public String fields; paymenttxt and orderstatustxt are
 * separate from payment and orderstatus, and nothing keeps either pair in step.
 */
package com.valvadex.wedoli.object;

public class ObjOrderEventDetail {

	public String id;
	public String ordernum;
	public String type;
	public String typeid;
	public String buyerid;
	public String sellerid;
	public String orderprice;
	public String walletprice;
	public String payment;
	public String paydate;
	public String amount;
	public String orderstatus;
	public String orderdate;
	public String paystatus;
	public String backprice;
	public String note;
	public String successed;
	public String paymenttxt;
	public String orderstatustxt;
	
}
