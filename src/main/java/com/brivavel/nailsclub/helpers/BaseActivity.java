/*
 * Base Activity that gives subclasses a shared ImageLoader instance field.
 */
package com.brivavel.nailsclub.helpers;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class BaseActivity extends Activity {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
