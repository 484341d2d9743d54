// Stand-in for JPush's cn.jpush.android.api.JPushInterface. There is no push service: the activity
// life-cycle calls do nothing, and setting an alias and tags succeeds at once (code 0, reported on the
// main thread, as the push service reports it).
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	private JPushInterface() {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Always 0 here; real JPush can also report failure codes, such as timeouts.
				callback.gotResult(0, alias, tags);
			}
		});
	}
}
