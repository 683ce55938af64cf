/*
 * Shows the text of a Parse push notification and lets the user share it. onCreate reads the JSON
 * payload from the launching intent's extras and puts its "alert" text on screen. The close button
 * and the back key both open MainActivity and finish this screen.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.parse.ParseAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public class PushActivity extends Activity {

	/**
	 * Kept in a field so that the share click listener can read the alert text later.
	 */
	protected String message;
	
	private long splashDelay = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push);

		// Tells Parse analytics that the app was opened from this push intent.
		ParseAnalytics.trackAppOpened(getIntent());
	
		ImageButton imageView = (ImageButton) findViewById(R.id.close);
		ImageButton btnShare = (ImageButton) findViewById(R.id.share);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mainIntent = new Intent().setClass(PushActivity.this,
						MainActivity.class);
				startActivity(mainIntent);
				finish();
			}
		});
		TextView txtCita = (TextView) findViewById(R.id.txtCita);
		Intent intent = getIntent();
		// Parse delivers the notification payload as a JSON string under this extra key.
		final String jsonData = intent.getExtras().getString(
				"com.parse.Data");

		try {
			JSONObject root = new JSONObject(jsonData);
			message = root.getString("alert");
			txtCita.setText(message);
			
			// The share listener is attached only after the alert is parsed, so with a bad payload
			// the share button does nothing and only the toast appears.
			btnShare.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_SEND);
			    	intent.setType("text/plain");
			    	// The shared text is the alert followed by a link and a hashtag.
			    	intent.putExtra(Intent.EXTRA_TEXT, message + " http://goo.gl/J9QGLZ #NailsClub");
			    	startActivity(Intent.createChooser(intent, "Share"));
				}
			});
		} catch (JSONException e) {

			Toast.makeText(getApplicationContext(),
					"Something went wrong with the notification",
					Toast.LENGTH_SHORT).show();
		}

	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		Intent mainIntent = new Intent().setClass(
				this, MainActivity.class);
			   startActivity(mainIntent);
			   finish();
			   // Returning false here skips the superclass key handling, so the back key is not
			   // processed a second time after finish().
			   return false;
		}

		return super.onKeyDown(keyCode, msg);
	}	
	
	

	
}
