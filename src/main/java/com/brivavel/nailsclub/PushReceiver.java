package com.brivavel.nailsclub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

/**
 * An opened push shows PushActivity instead of the launcher. Parse passes the push's extras,
 * com.parse.Data among them, to the activity it starts.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected Class<? extends Activity> getActivity(Context context, Intent intent) {
		return PushActivity.class;
	}
}
