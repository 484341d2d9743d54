// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare: show() hands the share's title, text and
// link to Android's share sheet (ACTION_SEND, text/plain, in a chooser). The target platform, silent
// flag, image and notification have no counterpart in the share sheet and are accepted without effect.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private String title;
	private String titleUrl;
	private String url;
	private String text;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setPlatform(String platform) {
	}

	public void setSilent(boolean silent) {
	}

	public void setNotification(int iconResId, String title) {
	}

	/**
	 * Real OnekeyShare shows ShareSDK's own platform grid, or shares straight to a set platform;
	 * this stub always opens Android's chooser.
	 */
	public void show(Context context) {
		String link = url != null ? url : titleUrl;
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (link != null) {
			body.append(body.length() == 0 ? "" : "\n").append(link);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(send, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
