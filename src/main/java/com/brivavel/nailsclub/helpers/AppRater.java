/*
 * Counts app launches in the "apprater" preferences and, once enough launches and time have
 * passed, asks the user to rate the app in the store. app_launched runs on each launch, records
 * the count and first-launch time, and calls showRateDialog with its own editor. That editor lets
 * the "No, gracias" button persist a flag that makes later calls return at once. The shown dialog
 * is kept in the static alert so that each button can dismiss it.
 */
package com.brivavel.nailsclub.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivavel.nailsclub.R;

public class AppRater {
	private static final int DAYS_UNTIL_PROMPT = 1;
	private static final int LAUNCHES_UNTIL_PROMPT = 4;
	protected static AlertDialog alert;

	private static String APP_TITLE = "Nails Club";
	private static String APP_PNAME = "com.brivavel.nailsclub";

	public static void app_launched(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences("apprater",
				Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}

		// Replaces the fallback title and package name with the running app's values, used by the
		// dialog title and the store link.
		APP_PNAME = mContext.getPackageName();
		APP_TITLE = mContext.getResources().getString(R.string.app_name);

		SharedPreferences.Editor editor = prefs.edit();

		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// A stored 0 means no first launch has been recorded yet.
		Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}

		// The counter starts at 0, so the fourth call stores 4 and qualifies; the count keeps
		// rising, so every later launch qualifies too until dontshowagain is set.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// One day is 1*24*60*60*1000 = 86,400,000 ms, which fits in int arithmetic.
			if (System.currentTimeMillis() >= date_firstLaunch
					+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, editor);
			}
		}

		// Committed after the dialog call, so the new count and first-launch time are saved
		// whether or not the dialog appears.
		editor.commit();
	}

	public static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor editor) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(
				new ContextThemeWrapper(mContext, R.style.dialog_light));
		dialog.setTitle("Valorar " + APP_TITLE);

		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView tv = new TextView(mContext);
		tv.setText("Ayúdanos a crear la mayor comunidad de diseños de uñas.");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(20);
		tv.setPadding(10, 20, 10, 30);
		layout.addView(tv);

		LinearLayout llayout = new LinearLayout(mContext);
		llayout.setOrientation(LinearLayout.VERTICAL);

		Button b1 = new Button(mContext);
		b1.setText("VALORAR 5 ESTRELLAS");
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + APP_PNAME)));
				alert.dismiss();
			}
		});
		llayout.addView(b1);

		Button b2 = new Button(mContext);
		b2.setText("Recordarme después");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		llayout.addView(b2);

		Button b3 = new Button(mContext);
		b3.setText("No, gracias");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When a caller passes a null editor, the refusal is not saved and the dialog can
				// appear again.
				if (editor != null) {
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				alert.dismiss();
			}
		});
		llayout.addView(b3);

		layout.addView(llayout);

		dialog.setView(layout);
		alert = dialog.create();
		alert.show();
	}
}
