/*
 * Plain static fields that any code reads and writes, with no locking and no storage of their own,
 * so every value lasts only as long as the process.
 */
package com.valvadex.wedoli.util;

/**
 * Session values shared by every screen: set at login/registration and by the screens that load or
 * change them. Strings default to non-null values because callers call equals() on them.
 */
public class GlobalVariables {
	public static String UID = "";
	/**
	 * Appended to request URLs as the access_token query parameter and read again on each request.
	 */
	public static String access_token = "";
	public static String PHONE = "";
	public static String AVATAR = "";
	public static String USERNAME = "";
	public static String EMAIL = "";
	public static String LOGINNAME = "";
	public static String COMPANY = "";
	public static String POSITION = "";
	/** Unread message count shown on the message tab. */
	public static int messageNum = 0;
	/** Who may see the phone / email: "0" only me, "1" friends, "2" everyone. */
	public static String mobile_privacy_state = "0";
	public static String email_privacy_state = "0";
	/** Push notification switches, "true" (on) or "false" (off). */
	public static String togbtn_interview = "true";
	public static String togbtn_cv_improper = "true";
	public static String togbtn_help_reply = "true";
	public static String togbtn_system_notif = "true";
	public static String togbtn_connection_notify = "true";
	/** What the pending WeChat payment is for: "event", "wallet" or another value. */
	public static String pay_what = "";
}
