/*
 * Offers an alternative start screen with log in, register and skip buttons. Log in and register
 * pass isAlter = 1 to their screens and finish this one. Skip only finishes this screen, without
 * downloading anything or starting another screen.
 */
package com.brivavel.nailsclub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

public class InicioAlternativoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inicioalternativo);
		
		ImageButton iniciarSesion = (ImageButton) findViewById(R.id.imageButtonIA1X);
		ImageButton registrarme = (ImageButton) findViewById(R.id.imageButtonIA2X);
		ImageButton saltarPaso = (ImageButton) findViewById(R.id.imageButtonIA3X);
		
		iniciarSesion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent mainIntent = new Intent().setClass(InicioAlternativoActivity.this, IniciarSesionActivity.class);
				// IniciarSesionActivity reads isAlter = 1 and makes its back button return here
				// instead of to InicioActivity.
				mainIntent.putExtra("isAlter", 1);
				startActivity(mainIntent);
				finish();
			}
		});
		
		registrarme.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent().setClass(InicioAlternativoActivity.this, RegistroActivity.class);
				mainIntent.putExtra("isAlter", 1);
				startActivity(mainIntent);
				finish();
				
			}
		});
		
		saltarPaso.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Skipping only closes this screen; whatever is under it on the back stack is
				// shown.
				finish();
				
			}
		});
	}

	
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.inicio_alternativo, menu);
		
		return true;
	}

}
