/*
 * Builds a dialog with no window title from a layout that holds a title and two text buttons.
 * Builder collects the texts and listeners. create then inflates the layout, hides the title or
 * any button whose text was never set, and wires each button to its listener with BUTTON_POSITIVE
 * or BUTTON_NEGATIVE.
 */
package com.valvadex.wedoli.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zalmenex.com.R;

/**
 * 自定义对话框：标题以及确定、取消两个按钮。
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
			// The string resource is looked up at once; calling this setter makes the button
			// visible, and leaving it out hides the button.
			this.positiveText = context.getString(textRes);
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
			this.negativeText = context.getString(textRes);
			this.negativeListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context);
			// Must come before setContentView, which create calls last.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);

			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			titleView.setText(title);
			// Only a null title hides the view; an empty string still shows an empty title row.
			titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);

			bindButton(dialog, (TextView) layout.findViewById(R.id.custom_dialog_positive),
					positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			bindButton(dialog, (TextView) layout.findViewById(R.id.custom_dialog_negative),
					negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);

			// The dialog is returned without being shown.
			dialog.setContentView(layout);
			return dialog;
		}

		private void bindButton(final CustomDialog dialog, TextView button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// A button whose setter was never called stays hidden.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A supplied listener must dismiss the dialog itself; the dialog closes on its
					// own only when no listener was given.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
