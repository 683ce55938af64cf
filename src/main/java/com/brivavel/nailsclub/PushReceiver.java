/*
 * Replaces Parse's handling of a tapped push: all of the push's extras are copied into an intent
 * for PushActivity, started with NEW_TASK because a receiver's context has no activity task of its
 * own.
 */
package com.brivavel.nailsclub;

import android.content.Context;
import android.content.Intent;

import com.parse.ParsePushBroadcastReceiver;

/**
 * An opened push shows PushActivity, with the push's extras (com.parse.Data among them), instead
 * of the launcher. PushActivity itself tells Parse analytics that the push opened the app.
 */
public class PushReceiver extends ParsePushBroadcastReceiver {

	@Override
	protected void onPushOpen(Context context, Intent intent) {
		Intent mainIntent = new Intent(context, PushActivity.class);
		mainIntent.putExtras(intent.getExtras());
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}
}
