/*
 * Renders a private-message conversation, choosing for each message a right-side layout when its
 * uid matches the logged-in uid and a left-side layout otherwise.
 */
package com.valvadex.wedoli.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zalmenex.com.R;

import com.valvadex.wedoli.MyApplication;
import com.valvadex.wedoli.object.ObjPrvLetter;
import com.valvadex.wedoli.util.GlobalVariables;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 私信对话：自己发的在右边，对方发的在左边，显示头像、内容和时间。
 */
public class PrvLetterDetailAdapter extends BaseAdapter {

	private List<ObjPrvLetter> letters;
	private LayoutInflater inflater;

	public PrvLetterDetailAdapter(Context context, List<ObjPrvLetter> letters) {
		this.inflater = LayoutInflater.from(context);
		this.letters = letters;
	}

	@Override
	public int getCount() {
		return letters.size();
	}

	@Override
	public Object getItem(int position) {
		return letters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ObjPrvLetter letter = letters.get(position);
		// A fresh view is inflated on every call and convertView is ignored, because a recycled
		// view could have the other side's layout.
		convertView = inflater.inflate(GlobalVariables.UID.equals(letter.uid) ? R.layout.feedback_item_msg_text_right
				: R.layout.feedback_item_msg_text_left, parent, false);
		// The avatar uses the avatar placeholder. The send time below treats created as seconds
		// and multiplies it by 1000 for Date, so 60 becomes 60000 ms, formatted in the device's
		// default time zone; a null created shows nothing.
		ImageLoader.getInstance().displayImage(letter.avatar,
				(ImageView) convertView.findViewById(R.id.iv_userhead), MyApplication.getDisplayOption());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(letter.content);
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(letter.created == null ? ""
				: new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(Long.valueOf(letter.created) * 1000)));
		return convertView;
	}
}
