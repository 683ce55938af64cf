/*
 * Runs a paged tour from TourImageAdapter with a page indicator image. It leaves for MenuActivity
 * when the tour extra is 1, and for InicioActivity otherwise. It can leave by selecting page index
 * 3, pressing next on page 2, or, outside menu mode, touching the pager while it shows page 3.
 * onDestroy detaches background drawables from the view tree, then asks the runtime for a
 * collection.
 */
package com.brivavel.nailsclub;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.brivavel.nailsclub.helpers.TourImageAdapter;

public class TourActivity extends PostActivity {

	/**
	 * back comes from the "tour" extra. A value of 1 returns to MenuActivity at the end, and any
	 * other value, including 0 for a missing extra, goes to InicioActivity. salidas makes the touch
	 * handler leave only once.
	 */
	int back, salidas = 0;

	@Override
	protected void onDestroy()
	{
	    super.onDestroy();

	    unbindDrawables(findViewById(R.id.relayTour));
	    System.gc();
	}
	
	/**
	 * Clears each background drawable's callback so it no longer refers to its view. It recurses
	 * into children before removing them all. Any exception, including a null root view, ends the
	 * walk silently.
	 */
	private void unbindDrawables(View view)
	{
	    try {
	    	
	    if (view.getBackground() != null)
	    {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup)
	    {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
	        {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViews();
	    }
	    } catch (Exception e) {}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tour);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			back = extras.getInt("tour");
		}
		
		final ViewPager viewPager = (ViewPager)findViewById(R.id.viewPager);
		final TourImageAdapter adapter = new TourImageAdapter(this, back);
		viewPager.setAdapter(adapter);
		
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int imgPos = viewPager.getCurrentItem();
				
				if (salidas == 0) {
					if (back == 1) {
					} else {
						// In menu mode, touches never leave; only page selection or the button
						// does.
						if (imgPos == 3) {
							
								Intent mainIntent = new Intent()
										.setClass(TourActivity.this,
												InicioActivity.class);
								startActivity(mainIntent);
								overridePendingTransition(0, 0);
								TourActivity.this.finish();
								salidas++;
						}
					}
				}
				
				// Returning false leaves the touch to the ViewPager, so swiping still pages.
				return false;
			}
		});
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			ImageView indicadorTour = (ImageView)findViewById(R.id.imgIndicadorTour);
			int p;
			
			@Override
			public void onPageSelected(int position) {
				
				p = position;
				
				// Pages 0 to 2 only swap the indicator. Selecting page 3 leaves at once, with a
				// slide animation toward MenuActivity and none toward InicioActivity.
				switch (p) {
				case 0:
					indicadorTour.setImageResource(R.drawable.indicador_tour_01);
					break;

				case 1:
					indicadorTour.setImageResource(R.drawable.indicador_tour_02);
					break;
					
				case 2:
					indicadorTour.setImageResource(R.drawable.indicador_tour_03);
					break;

				case 3:

					if (back == 1) {
						
						Intent mainIntent = new Intent()
								.setClass(TourActivity.this,
										MenuActivity.class);
						startActivity(mainIntent);
						overridePendingTransition(R.anim.animation,
								R.anim.animation2);

						TourActivity.this.finish();
						
					} else {

						Intent mainIntent = new Intent()
								.setClass(TourActivity.this,
										InicioActivity.class);
						startActivity(mainIntent);
						overridePendingTransition(0, 0);

						TourActivity.this.finish();
					}

				break;
				}
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
		
		 ImageButton btnSiguiente = (ImageButton)findViewById(R.id.btnSiguientetour);
		 btnSiguiente.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Steps 0 to 1 to 2, and on page 2 leaves instead of showing page 3. The exit to
				// InicioActivity here uses a different transition from the swipe exit.
				int imgPos = viewPager.getCurrentItem();
				
				if (imgPos == 0) {
					
					viewPager.setCurrentItem(1);
					
				} else if (imgPos == 1) {
					
					viewPager.setCurrentItem(2);
					
				} else if (imgPos == 2) {

					if (back == 1) {
						
						Intent mainIntent = new Intent()
								.setClass(TourActivity.this,
										MenuActivity.class);
						startActivity(mainIntent);
						overridePendingTransition(R.anim.animation,
								R.anim.animation2);

						TourActivity.this.finish();
						
					} else {
						
						Intent mainIntent = new Intent()
								.setClass(TourActivity.this,
										InicioActivity.class);
						startActivity(mainIntent);
						overridePendingTransition(R.anim.animation3,
								R.anim.animation4);

						TourActivity.this.finish();
						
					}
				}
				
			}
		});

	}

}
