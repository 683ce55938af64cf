/*
 * Lets the user pick a category and type search text, then hands both to ResultadoBusquedaActivity
 * as a search of type 2. The spinner is filled from Categoria.getCategorias(this, true) through
 * SpinAdapter, and each selection stores the chosen category id in idCategoria. The search button
 * reads the text field at click time, writes type, text and category id into
 * ResultadoBusquedaActivity's static fields, starts it and finishes this screen. The back button
 * returns to MainActivity, and showDialog offers a message box with a single dismiss button.
 */
package com.brivavel.nailsclub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.brivavel.nailsclub.adapters.SpinAdapter;
import com.brivavel.nailsclub.entities.Categoria;
import com.brivavel.nailsclub.entities.Post;

import java.util.ArrayList;
import java.util.List;

public class BuscaPostActivity extends PostActivity {
	private Spinner spinner1, spinner2;
	private List<String> lista;
	public static Post post = new Post();
	/**
	 * Holds 0 until the spinner reports a selection, and that 0 is what the search sends if none
	 * has been reported.
	 */
	private int idCategoria;
	private int back;
	/**
	 * Static, so any class can reach the adapter of the most recently created instance of this
	 * screen.
	 */
	public static SpinAdapter adapterSpin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_busca_post);
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-Bold.otf");
		Typeface tf1 = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-Regular.otf");
	    spinner2 = (Spinner) findViewById(R.id.spinner2);
	    lista = new ArrayList<String>(); 

	    List<Categoria> categorias = Categoria.getCategorias(BuscaPostActivity.this, true);
	    adapterSpin = new SpinAdapter(
                this,
                android.R.layout.simple_spinner_item,
                categorias);
	    
	    spinner2.setAdapter(adapterSpin);
	    spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
                // The position indexes the adapter's list, so getItem returns the category shown
                // at that row.
                Categoria categoria = adapterSpin.getItem(position);
				idCategoria = categoria.getId_categoria();
			}
			public void onNothingSelected(AdapterView<?> parent) {

			}
    	});
	
	    ImageButton buscar = (ImageButton) findViewById(R.id.imageButtonBuscaPost1);
		buscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText textoBuscar = (EditText) findViewById(R.id.searchView1);
				// The results screen takes its input from these static fields, not Intent extras,
				// so all three must be written before startActivity below.
				ResultadoBusquedaActivity.tipo  = 2;
				// The text is read when the button is tapped; an empty field sends an empty
				// string.
				ResultadoBusquedaActivity.cadena = textoBuscar.getText().toString();
				ResultadoBusquedaActivity.id = idCategoria;
				Intent mainIntent = new Intent().setClass(BuscaPostActivity.this, ResultadoBusquedaActivity.class);
	            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	            startActivity(mainIntent);
	            overridePendingTransition(R.anim.animation3, R.anim.animation4);
					finish();
			}
		});
	    
	    ImageButton atras = (ImageButton) findViewById(R.id.btnretroceso);
		atras.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both branches start MainActivity with the same flags and animation, so the value
				// of back does not change what happens.
				if(back ==1){
					Intent mainIntent = new Intent().setClass(BuscaPostActivity.this, MainActivity.class);
		            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(mainIntent);
		            overridePendingTransition(R.anim.animation, R.anim.animation2);
		            finish();
				}else{
					Intent mainIntent = new Intent().setClass(BuscaPostActivity.this, MainActivity.class);
		            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            startActivity(mainIntent);
		            overridePendingTransition(R.anim.animation, R.anim.animation2);
		            finish();
					
				}
			}
		});	
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.busca_receta, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The title is optional and is set only when it is non-null, while the message is always
	 * shown.
	 */
	public void showDialog(String title, CharSequence message)
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Volver", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // cancel closes the dialog; because setCancelable(false) blocks the back key and
                // outside taps, this button is the only way to close it.
                dialog.cancel();
            }
        });
        builder.setCancelable(false);
        builder.show();    
	}

}
