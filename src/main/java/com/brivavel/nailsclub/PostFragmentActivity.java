/*
 * Base activity whose back key opens MenuActivity with the NEW_TASK and CLEAR_TOP flags, plays the
 * custom transition and finishes the current screen. Subclasses get this back handling by
 * extending it instead of FragmentActivity.
 */
package com.brivavel.nailsclub;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

/**
 * Actividad base que vuelve al menu principal al pulsar atras
 * @see android.support.v4.app.FragmentActivity
 */
public class PostFragmentActivity extends FragmentActivity{
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    Intent mainIntent = new Intent().setClass(
		    		this, MenuActivity.class);
			mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(mainIntent);
		   overridePendingTransition(R.anim.animation, R.anim.animation2);
		   finish();
		}

		return super.onKeyDown(keyCode, msg);
	}	
}
