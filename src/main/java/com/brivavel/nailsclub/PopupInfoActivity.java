/*
 * Shows the info popup layout and finishes when its image is tapped, returning to the screen
 * below; as a PostActivity it also inherits the back-key handling that reopens the menu if needed.
 */
package com.brivavel.nailsclub;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

public class PopupInfoActivity extends PostActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popupinfo);
		ImageView popup = (ImageView) this.findViewById(R.id.imageViewInfoBuscarRecetasX7);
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
		getMenuInflater().inflate(R.menu.popup_info, menu);
		return true;
	}

}
