/*
 * Base activity for the app's screens. It owns a broadcast receiver that finishes the activity
 * when the app-wide finish action arrives, with helpers to register it, unregister it and send
 * that broadcast, so one call can close every registered screen. It also overrides the back key to
 * reopen MenuActivity when no running task has the menu on top.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

public class PostActivity extends Activity{
	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.brivavel.nailsclub.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION"; // Broadcast action name used for communication with the receiver
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	
	/**
	 * One receiver per activity instance; register it before unregistering, since
	 * unregisterReceiver throws IllegalArgumentException for a receiver that was never registered.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();
	
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
				finish();
				}
			}
		}

	private static IntentFilter createIntentFilter() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		return intentFilter;
	}
	
	protected void registerBaseActivityReceiver() {
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}
	
	protected void unRegisterBaseActivityReceiver() {
		unregisterReceiver(baseActivityReceiver);
	}
	
	protected void closeAllActivities() {
		// Only activities that have registered their receiver finish; the others keep running.
		sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			 ArrayList<String> runningactivities= new ArrayList<String>();

		    ActivityManager am = (ActivityManager)this.getBaseContext().getSystemService (ACTIVITY_SERVICE);
		    // Collects the top activity of every running task; inserting at index 0 reverses the
		    // order, which does not matter for the contains check that follows.
		    List<ActivityManager.RunningTaskInfo> services = am.getRunningTasks (Integer.MAX_VALUE);
             for(int i1 = 0; i1<services.size(); i1++)
            {
                 runningactivities.add(0,services.get(i1).topActivity.toString()); 
            }
             // Si el menu no esta en ejecucion, vuelve a el en lugar de cerrar la app
             if(runningactivities.contains("ComponentInfo{com.brivavel.nailsclub/com.brivavel.nailsclub.MenuActivity}")){
            	
            }else{
            	 // When no task has the menu on top, the menu is started with CLEAR_TOP and
            	 // NEW_TASK and this screen finishes; when the menu is on top, nothing extra
            	 // happens.
            	 Intent mainIntent = new Intent().setClass(this, MenuActivity.class);
	             mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
	             startActivity(mainIntent);
	             overridePendingTransition(R.anim.animation, R.anim.animation2);
	             finish();
            	
            }
		}
		// The event is passed on in both branches, so the default back handling still runs.
		return super.onKeyDown(keyCode, event);
	}

}
