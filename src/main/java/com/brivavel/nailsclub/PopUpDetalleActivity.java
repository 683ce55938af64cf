/*
 * Displays the detail popup layout and finishes as soon as its image is tapped, returning to the
 * screen below; as a PostActivity it also inherits the back-key handling that reopens the menu.
 */
package com.brivavel.nailsclub;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

public class PopUpDetalleActivity extends PostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_up_detalle);
		ImageView popup = (ImageView) this.findViewById(R.id.popupdetallereceta);
        popup.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();  
			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pop_up_detalle, menu);
		return true;
	}

}
