/*
 * Sets up shared libraries once per process, before any screen runs, and hands out analytics
 * trackers. onCreate gives the shared ImageLoader default options that cache every image in memory
 * and on disk, then initializes Parse. getTracker builds a Tracker the first time a TrackerName is
 * requested and returns that same instance on every later call.
 */
package com.brivavel.nailsclub;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.parse.Parse;

import java.util.HashMap;

public class myApplication extends Application {

	public enum TrackerName {
		APP_TRACKER
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayImageOptions opciones = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(opciones).build());
		Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
	}

	/**
	 * Synchronized so that two threads asking for a missing key cannot both create a Tracker; the
	 * HashMap has no locking of its own.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker("YOUR_ANALYTICS_TRACKING_ID"));
		}
		return mTrackers.get(trackerId);
	}
}
