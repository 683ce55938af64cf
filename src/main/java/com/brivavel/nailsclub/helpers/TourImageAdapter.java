/*
 * Supplies a ViewPager's pages, creating one ImageView per page in instantiateItem and removing it
 * in destroyItem. The page view itself is the key object, which is why isViewFromObject compares
 * by identity.
 */
package com.brivavel.nailsclub.helpers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brivavel.nailsclub.R;

/**
 * Las tres paginas del tour y una cuarta vacia: al llegar a ella TourActivity sale del tour.
 */
public class TourImageAdapter extends PagerAdapter {
	private Context context;
	private int[] imagenes = new int[] { R.drawable.tour_01, R.drawable.tour_02, R.drawable.tour_03 };

	public TourImageAdapter(Context context, int back) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return imagenes.length + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The extra page at position 3 gets no image, so it shows empty.
		if (position < imagenes.length) {
			imageView.setImageResource(imagenes[position]);
		}
		container.addView(imageView, 0);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((ImageView) object);
	}
}
