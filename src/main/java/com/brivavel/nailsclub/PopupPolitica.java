/*
 * Shows the policy popup without a title bar, which requestWindowFeature must set before
 * setContentView, and finishes when its close button is tapped; as a PostActivity it inherits the
 * menu-reopening back-key handling.
 */
package com.brivavel.nailsclub;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

public class PopupPolitica extends PostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popup_politica);
		
		ImageButton cerrar = (ImageButton) this.findViewById(R.id.cerrarPolitica);
		cerrar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.popup_politica, menu);
		return true;
	}

}
